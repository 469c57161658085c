package com.valdarix.jh.config.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Ad-zone config document (local asset or net response), kept from code shrinking because fields
 * are filled by name from parsed config.
 */
@Keep
public class AdzConfig {

    //返回码，仅网络配置有
    private String code;

    /**
     * No field has a default; each stays null unless the parsed config sets it.
     */
    private String appId;

    //配置版本
    private String cfgVer;

    //"1" 上报附加设备信息
    private String adsUpMoreDtl;

    /**
     * Null, not empty, when the config has no adzs entry.
     */
    private List<Adzs> adzs;

    public String getCode() {
        return code;
    }

    public String getAppId() {
        return appId;
    }

    public String getCfgVer() {
        return cfgVer;
    }

    public String getAdsUpMoreDtl() {
        return adsUpMoreDtl;
    }

    public List<Adzs> getAdzs() {
        return adzs;
    }
}
