/*
 * Stand-in for the catalog host SDK's JDataType: the catalog's field data types.
 */
package almero.connector.jdk;

public enum JDataType {
    Boolean, Byte, Short, Integer, Long, Float, Double, String, Date, Timestamp, Binary, Struct, Unknown
}
