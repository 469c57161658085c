/*
 * Holds settings common to every ad-zone type, which the banner, interstitial, native, splash and
 * video configs extend. It also holds the zone's list of platform distribution entries.
 */
package com.valdarix.jh.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DAUAdzBaseConfig {

    public String appId                  = "";     //appID
    public String adzCode                = "";     //标准接入配置里面的广告位code，强匹配
    public String adzId                  = "";     //广告位ID

    public int  adzType                  = -1;    //广告类型
    public int adzUnionType              = 0;     //广告类型的联合值
    public String adzUnionIdVals          = "";    //多个union平台的ids

    public int adzRefreshVer = 0;
    public int adSize = 0;
    public int acceptType             = 0;
    public double skipOutTime = 2;//弹框关闭超时时间表示几秒跳过弹框
    /**
     * Defaults to 8 seconds; DAUSplashConfig lowers it to 3 in its constructor.
     */
    public double reqOutTime = 8;//请求超时时间表示几秒超时请求


    /**
     * Synchronized wrapper: single calls lock the list, but callers that iterate it must
     * synchronize on the list themselves.
     */
    public List<DAUAdPlatDistribConfig> adPlatDistribConfigs = Collections.synchronizedList(new ArrayList<DAUAdPlatDistribConfig>());

    public DAUAdzBaseConfig() {

    }

    @Override
    public String toString() {
        String result = String.format("adzCode=%s, adzId=%s, adzType=%s, adzUnionType=%s, adPlatDistribConfigs=%s"
                , adzCode
                , adzId
                , adzType
                , adzUnionType
                , adPlatDistribConfigs.toString());
        return result;
    }


}
