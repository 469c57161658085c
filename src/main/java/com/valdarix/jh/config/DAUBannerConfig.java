package com.valdarix.jh.config;

/**
 * Banner zone settings; times are in seconds.
 */
public class DAUBannerConfig extends DAUAdzBaseConfig {
    public double banRefreshTime = 30;    //Banner刷新间隔
    public int closeBtn = 0;//是否显示关闭按钮, 0 不显示、 1 显示
    public double banCloseTime = 60;//banner存在时间


}
