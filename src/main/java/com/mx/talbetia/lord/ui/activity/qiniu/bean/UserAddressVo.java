package com.mx.talbetia.lord.ui.activity.qiniu.bean;

/**
 * 直播间-用户收货地址
 */
public class UserAddressVo {
}
