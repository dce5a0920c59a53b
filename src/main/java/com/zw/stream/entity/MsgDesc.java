/*
 * Serializable header of an incoming record, holding the monitored object's ID and the message ID.
 * msgID is a boxed Integer, so it can be null when a record carries JSON null there.
 * StringToMessageTest expects such records, and those with any ID other than 512, to be dropped.
 */
package com.zw.stream.entity;

import java.io.Serializable;

/**
 * msg-desc
 */
public class MsgDesc implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 监控对象ID
     */
    private String monitorId;

    /**
     * 消息ID
     */
    private Integer msgID;

    /**
     * 获取监控对象ID
     * @return
     */
    public String getMonitorId() {
        return monitorId;
    }

    /**
     * 设置监控对象ID
     * @param monitorId
     */
    public void setMonitorId(String monitorId) {
        this.monitorId = monitorId;
    }

    /**
     * 获取消息ID
     * @return
     */
    public Integer getMsgID() {
        return msgID;
    }

    /**
     * 设置消息ID
     * @param msgID
     */
    public void setMsgID(Integer msgID) {
        this.msgID = msgID;
    }
}
