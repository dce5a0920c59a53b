/*
 * Extends the generic MsgHead header with the fields of a T808-style header. It adds the body
 * length, the encryption and sub-package flags, the peer mobile number, and the total and current
 * package counts. The boxed Integer fields start at 0, and mobile starts as null. Because every
 * setter accepts null, a getter can return null after a set, and unboxing that value would throw.
 */
package com.zw.stream.entity;

/**
 * msg-head
 */
public class T808MsgHead extends MsgHead {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息体属性中的长度信息
     */
    protected Integer bodySize = 0;

    /**
     * 消息体中的加密信息
     */
    protected Integer encrypt = 0;

    /**
     * 消息体中的封包信息
     */
    protected Integer subPackage = 0;

    /**
     * 联端手机号
     */
    protected String mobile;

    /**
     * 此消息的分包总数
     */
    protected Integer packageSum = 0;

    /**
     * 此消息的分包计数
     */
    protected Integer packageNO = 0;

    /**
     * 获取消息体属性中的长度信息
     * @return
     */
    public Integer getBodySize() {
        return bodySize;
    }

    /**
     * 设置消息体属性中的长度信息
     * @param bodySize
     */
    public void setBodySize(Integer bodySize) {
        this.bodySize = bodySize;
    }

    /**
     * 获取消息体中的加密信息
     * @return
     */
    public Integer getEncrypt() {
        return encrypt;
    }

    /**
     * 设置消息体中的加密信息
     * @param encrypt
     */
    public void setEncrypt(Integer encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * 获取消息体中的封包信息
     * @return
     */
    public Integer getSubPackage() {
        return subPackage;
    }

    /**
     * 设置消息体中的封包信息
     * @param subPackage
     */
    public void setSubPackage(Integer subPackage) {
        this.subPackage = subPackage;
    }

    /**
     * 获取联端手机号
     * @return
     */
    public String getMobile() {
        return mobile;
    }

    /**
     * 设置联端手机号
     * @param mobile
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 获取此消息的分包总数
     * @return
     */
    public Integer getPackageSum() {
        return packageSum;
    }

    /**
     * 设置此消息的分包总数
     * @param packageSum
     */
    public void setPackageSum(Integer packageSum) {
        this.packageSum = packageSum;
    }

    /**
     * 获取此消息的分包计数
     * @return
     */
    public Integer getPackageNO() {
        return packageNO;
    }

    /**
     * 设置此消息的分包计数
     * @param packageNO
     */
    public void setPackageNO(Integer packageNO) {
        this.packageNO = packageNO;
    }

    /**
     * Leaves every inherited and declared Integer at 0 and mobile null; callers fill the rest
     * through setters.
     */
    public T808MsgHead() {
    }

    /**
     * Sets only the message ID, the serial number inherited from MsgHead, and mobile. Type,
     * bodySize, the flags and the package counts all stay at 0.
     */
    public T808MsgHead(Integer msgID, String mobile, Integer msgSN) {
        this.msgID = msgID;
        this.mobile = mobile;
        this.msgSN = msgSN;
    }
}
