/*
 * Holds one ad platform's distribution settings within an ad zone: its number, id string,
 * priority, request share, timing and display limits. All fields are public with defaults, and
 * toString prints only platId, adIdVals, percent and priority.
 */
package com.valdarix.jh.config;

public class DAUAdPlatDistribConfig {
    public int  platId = 0;               //广告平台编号
    /**
     * Comma-separated ids; MimoVideoAdapter reads the first two as app id and zone id.
     */
    public String adIdVals = "";         //广告平台ID值
    public int  priority = 0;             //优先级
    public double  percent = 0;              //请求分配比
    public double reqInter = 0;           //一个广告平台的两个请求之间至少要间隔的时间
    public double banShowTime = 0;        //(0:代表不等待)用户在加载其它平台之前，等待此广告平台继续加载的时间（s）
    /**
     * Four comma-separated counts; "0,0,0,0" means no limit.
     */
    public String timesLimit = "0,0,0,0";           //30天、1天、1小时、间隔最大显示广告量限制   0、0、0、0代表无限制
    public int  clsbtnPosition = 0;           //关闭按钮位置 0、1、2、3、4 上左 上右 下左 下右 中
    public String clsbtnSize = "0,0";               //关闭按钮尺寸 格式：（width,height）
    public int ensure = 0;

    public double maxReqFailTimes = 0;   //最大请求轮询次数
    public double retryTimes = 0;   //重复请求次数


    @Override
    public String toString() {
        String result = String.format("platId=%s, adIdVals=%s, percent=%s, priority=%s"
                ,this.platId ,this.adIdVals ,this.percent ,this.priority);
        return result;
    }


}
