/*
 * Bean for a work notification's send progress, holding a percentage and a status code; nothing
 * here checks that the percentage stays within 0 to 100 or that the status is one of the listed
 * codes.
 */
package com.zalmevel.emobile.module.cp.api.bean.message;

import java.io.Serializable;

/**
 * Description:钉钉工作通知发送进度
 */
public class CpDdMessageProcess implements Serializable {
    private static final long serialVersionUID = 3263014339318713357L;

    /**
     * 进度百分比
     */
    private Integer progressInPercent;
    /**
     * 0未开始 1处理中 2处理完毕
     */
    private Integer status;

    public Integer getProgressInPercent() {
        return progressInPercent;
    }

    public void setProgressInPercent(Integer progressInPercent) {
        this.progressInPercent = progressInPercent;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
