package com.mellario.free;

/**
 * 支付订单信息
 */
public class PayOrder {
    /** 支付金额 */
    public int payAmount;
    /** 订单标题 */
    public String title;
}
