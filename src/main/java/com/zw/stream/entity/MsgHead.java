package com.zw.stream.entity;

import java.io.Serializable;

/**
 * msg-head
 */
public class MsgHead implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息ID
     */
    protected Integer msgID = 0;

    /**
     * 消息类型
     */
    protected Integer type = 0;

    /**
     * 消息流水号
     */
    protected Integer msgSN = 0;

    /**
     * 获取消息ID
     * @return
     */
    public Integer getMsgID() {
        // The boxed fields start at 0, so getters return 0 rather than null unless a setter stored
        // null.
        return msgID;
    }

    /**
     * 设置消息ID
     * @param msgID
     */
    public void setMsgID(Integer msgID) {
        // Setters accept null, and callers that unbox the result would then throw.
        this.msgID = msgID;
    }

    /**
     * 获取消息类型
     * @return
     */
    public Integer getType() {
        return type;
    }

    /**
     * 设置消息类型
     * @param type
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * 获取消息流水号
     * @return
     */
    public Integer getMsgSN() {
        return msgSN;
    }

    /**
     * 设置消息流水号
     * @param msgSN
     */
    public void setMsgSN(Integer msgSN) {
        this.msgSN = msgSN;
    }
}
