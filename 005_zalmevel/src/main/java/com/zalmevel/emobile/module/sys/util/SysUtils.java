/*
 * Declares a deprecated class that has no fields, constructors or methods.
 */
package com.zalmevel.emobile.module.sys.util;

@Deprecated
public class SysUtils {

}
