/*
 * Holds one native ad's display fields as a key/value map and forwards show, click and remove
 * actions on the host's view to a listener.
 */
package com.valdarix.jh.adapters;

import android.view.View;

import java.util.HashMap;

/**
 * 适合自渲染 情况  广告渲染 信息 图片 标题 描述
 */
public class DAUNativeAdsInfo {

    private HashMap<String, Object> content;
    private DAUNativeAdsInfoListener listener;
    public DAUNativeAdsInfo(DAUNativeAdsInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Returns "" when no map is set or the key is absent; any other value is converted with
     * toString.
     */
    public String getContentValue(String contentKey){
        String con = "";
        if(content != null){
            Object o = content.get(contentKey);
            if(o != null){
                con = o.toString();
            }
        }

        return con;
    }

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    public void setListener(DAUNativeAdsInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Each forwarding method does nothing while no listener is set.
     */
    public void attachAdView(View view){
        if(listener != null){
            listener.onShowNativeAd(view);
        }
    }
    public void onClickAd(View view){
        if(listener != null){
            listener.onClickNativeAd(view);
        }
    }
    public void onRemoveAd(View view){
        if(listener != null){
            listener.onRemoveNativeAd(view);
        }
    }

    public interface DAUNativeAdsInfoListener{
        void onShowNativeAd(View view);
        void onClickNativeAd(View view);
        void onRemoveNativeAd(View view);
    }
}
