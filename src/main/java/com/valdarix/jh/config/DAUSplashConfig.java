package com.valdarix.jh.config;

/**
 * Splash zone with a shorter request timeout.
 */
public class DAUSplashConfig extends DAUAdzBaseConfig {
    public int skipBtn = 1; //是否显示跳过按钮, 0 不显示、 1 显示
    public double showMaxTime = 5;   //启动页展示时间


    public DAUSplashConfig(){
        // Overrides the base default of 8 seconds.
        this.reqOutTime = 3;//请求超时时间重写写几秒超时请求
    }

}
