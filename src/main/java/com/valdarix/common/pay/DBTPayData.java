/*
 * Carries the data for one payment: product, order numbers, pay channel, currency, amount, and the
 * result status and message. All fields are public and none are checked.
 */
package com.valdarix.common.pay;

import android.support.annotation.Keep;

/**
 * 用于参加支付的数据格式
 *
 */
@Keep
public class DBTPayData {
    /**
     * 虚拟计费点ID
     */
    public String prodId;

    /**
     * 虚拟计费点名称
     */
    public String prodName;

    /**
     * 产品描述
     */
    public String body;

    /**
     * 商户订单号(自定义的,不要带空格)
     */
    public String cpOrderNo;

    /**
     * 渠道支付类型
     */
    public String payChnl;

    /**
     * 货币币种
     */
    public String currency;

    /**
     * 实际支付金额
     */
    public Float amount;

    /**
     * 购买成功回调关键字
     */
    public String cpReceipt;

    /**
     * 支付情况
     */
    public String cpResStatus;

    /**
     * 支付异常时传递的异常信息
     */
    public String cpResMsg;

    /**
     * 远程服务端的支付订单号
     */
    public String orderNo;

    /**
     * Prints every field. Unset strings and an unset amount show as null, and amount is the only
     * value printed without quotes.
     */
    @Override
    public String toString() {
        return "DBTPayData{" +
                "prodId='" + prodId + '\'' +
                ", prodName='" + prodName + '\'' +
                ", body='" + body + '\'' +
                ", cpOrderNo='" + cpOrderNo + '\'' +
                ", payChnl='" + payChnl + '\'' +
                ", currency='" + currency + '\'' +
                ", amount=" + amount +
                ", cpReceipt='" + cpReceipt + '\'' +
                ", cpResStatus='" + cpResStatus + '\'' +
                ", cpResMsg='" + cpResMsg + '\'' +
                ", orderNo='" + orderNo + '\'' +
                '}';
    }
}
