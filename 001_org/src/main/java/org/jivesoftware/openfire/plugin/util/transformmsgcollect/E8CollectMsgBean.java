/*
 * One collected chat message of the old system (SysFavourite row).
 */
package org.jivesoftware.openfire.plugin.util.transformmsgcollect;

/**
 * Mutable holder for one favourite row of the old system. Every field is kept as a String, with no
 * parsing or checks, so dates and ids arrive exactly as read and any conversion happens wherever
 * the bean is consumed.
 */
public class E8CollectMsgBean {
    /**
     * Id of the collecting user; the test fills the SysFavourite RESOURCEID column with the
     * collector.
     */
    private String resourceid;
    /**
     * Still the date text as stored, for example "2026-01-02 10:00:00", not epoch milliseconds.
     */
    private String adddate;
    private String id;
    /**
     * The misspelled name stands as it is; the getter and setter carry the same spelling.
     */
    private String favourtieobjid;
    /**
     * Message type of the collected item, such as RC:TxtMsg or RC:VcMsg in the test rows.
     */
    private String msgobjname;
    private String senderid;
    private String contenthtml;
    private String content;

    public String getResourceid() {
        return resourceid;
    }

    public void setResourceid(String resourceid) {
        this.resourceid = resourceid;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFavourtieobjid() {
        return favourtieobjid;
    }

    public void setFavourtieobjid(String favourtieobjid) {
        this.favourtieobjid = favourtieobjid;
    }

    public String getMsgobjname() {
        return msgobjname;
    }

    public void setMsgobjname(String msgobjname) {
        this.msgobjname = msgobjname;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getContenthtml() {
        return contenthtml;
    }

    public void setContenthtml(String contenthtml) {
        this.contenthtml = contenthtml;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
