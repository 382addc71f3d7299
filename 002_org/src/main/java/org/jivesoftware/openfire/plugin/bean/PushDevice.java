/*
 * Carries one push status string, which PushDbUtil fills from a cached JSON copy or from a table
 * row.
 */
package org.jivesoftware.openfire.plugin.bean;

public class PushDevice {

	private String pushStatus;

	public String getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(String pushStatus) {
		this.pushStatus = pushStatus;
	}

}
