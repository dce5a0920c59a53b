package com.zw.stream.entity;

import java.io.Serializable;

/**
 * Same fields and accessors as T808Message but without its constructors; it pairs a T808MsgHead
 * with a LocationInfo body.
 */
public class LocationMessage implements Serializable {

    //序列化ID
    private static final long serialVersionUID = 1L;
    //消息头
    private T808MsgHead msgHead;
    //消息体
    private LocationInfo msgBody;

    /**
     * 获取消息头
     *
     * @return T808MsgHead
     */
    public T808MsgHead getMsgHead() {
        return msgHead;
    }

    /**
     * 设置消息头
     *
     * @param msgHead
     */
    public void setMsgHead(T808MsgHead msgHead) {
        this.msgHead = msgHead;
    }

    /**
     * 获取消息体
     *
     * @return LocationInfo
     */
    public LocationInfo getMsgBody() {
        return msgBody;
    }

    /**
     * 设置消息体
     *
     * @param msgBody
     */
    public void setMsgBody(LocationInfo msgBody) {
        this.msgBody = msgBody;
    }
}
