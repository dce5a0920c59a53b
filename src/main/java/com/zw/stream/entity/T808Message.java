/*
 * Serializable bean that pairs a T808MsgHead header with a LocationInfo body. It has the same
 * shape as LocationMessage, but adds a no-argument constructor and a constructor that sets both
 * parts at once.
 */
package com.zw.stream.entity;

import java.io.Serializable;

/**
 * 位置消息
 */
public class T808Message implements Serializable {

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

    public T808Message() {
    }

    /**
     * Stores the given references directly, so later changes to the passed header or body are seen
     * through this message.
     */
    public T808Message(T808MsgHead msgHead, LocationInfo msgBody) {
        this.msgHead = msgHead;
        this.msgBody = msgBody;
    }
}
