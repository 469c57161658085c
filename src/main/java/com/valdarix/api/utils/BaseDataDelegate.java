/*
 * Callback base for data requests: subclasses must handle a failure message and may override
 * either success hook, for one response or for a list.
 */
package com.valdarix.api.utils;

import java.util.List;

public abstract class BaseDataDelegate {
    //数据请求成功
    public void onRecieveSuccess(ResponseData responseData) {
    }

    /**
     * 数据请求成功
     */
    public void onRecieveSuccess(List<ResponseData> responseData) {
    }

    /**
     * 数据请求失败
     */
    public abstract void onRecieveFailed(String msg);
}
