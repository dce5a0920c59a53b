/*
 * Serializable bean that pairs a MsgDesc description with a T808Message payload. It is the element
 * type that StringToMessage emits and that the windowed LocationCollect stage consumes. Both
 * fields start as null until they are set.
 */
package com.zw.stream.entity;

import java.io.Serializable;

public class Message implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 描述内容
     */
    private MsgDesc desc;

    /**
     * 消息实体
     */
    private T808Message data;

    /**
     * 获取描述内容
     * @return
     */
    public MsgDesc getDesc() {
        return desc;
    }

    /**
     * 设置描述内容
     * @param desc
     */
    public void setDesc(MsgDesc desc) {
        this.desc = desc;
    }

    /**
     * 获取消息实体
     * @return
     */
    public T808Message getData() {
        return data;
    }

    /**
     * 设置消息实体
     * @param data
     */
    public void setData(T808Message data) {
        this.data = data;
    }
}
