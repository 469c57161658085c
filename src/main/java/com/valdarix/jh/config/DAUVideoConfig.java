package com.valdarix.jh.config;

/**
 * Video zone settings.
 */
public class DAUVideoConfig extends DAUAdzBaseConfig {
    public int closeBtn = 0; //是否显示关闭按钮, 0 不显示、 1 显示

}
