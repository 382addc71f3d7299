/*
 * The history message a collected message of the old system matches; empty until one is found.
 */
package org.jivesoftware.openfire.plugin.util.transformmsgcollect;

public class EM7MsgBean {
    private String msgid;
    private String msgcontent;
    private String classname;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public boolean isNull() {
        return msgid == null;
    }
}
