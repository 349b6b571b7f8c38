/*
 * Callback type that hands a listener an ordered map of result data on success.
 */
package com.mx.talbetia.lord.interfaces;

import com.google.gson.internal.LinkedHashTreeMap;

/**
 * 地区商城信息监听
 * 
 */
public interface AreaMallListenr {

    public void onSucceed(LinkedHashTreeMap<String, Object> back);

}
