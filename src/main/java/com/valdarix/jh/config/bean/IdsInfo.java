/*
 * Holds one ad platform's entry inside a zone, with the same settings as DAUAdPlatDistribConfig
 * under different names, such as platformId for platId and idVals for adIdVals. @Keep keeps the
 * class through code shrinking. timesLimit and clsbtnSize default to zero strings, ensure defaults
 * to 0, and idVals defaults to null. The accessors only store and return values.
 */
package com.valdarix.jh.config.bean;

import android.support.annotation.Keep;

@Keep
public class IdsInfo {

    //优先级
    private int priority;
    //广告平台ID
    private int platformId;
    //第三方配置信息
    private String idVals;
    //请求分配比
    private double percent;
    //是否保底，0不保底，1保底
    private int ensure = 0;
    //请求轮询次数
    private double maxReqFailTimes;
    //失败重试请求次数
    private double retryTimes;
    //请求间隔时间
    private double reqInter;
    //次数间隔展示限制（30天、1天、1小时、间隔）
    private String timesLimit = "0,0,0,0";
    //不展示平台时长
    private double banShowTime;
    //关闭按钮位置
    private int clsbtnPosition;
    //宽高格式前者与后者以英文逗号隔开（0，0）表示未设置
    private String clsbtnSize = "0,0";


    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getPercent() {
        return percent;
    }

    /**
     * No format check; holds comma-separated platform ids.
     */
    public void setIdVals(String idVals) {
        this.idVals = idVals;
    }

    public String getIdVals() {
        return idVals;
    }

    public void setReqInter(double reqInter) {
        this.reqInter = reqInter;
    }

    public double getReqInter() {
        return reqInter;
    }

    public void setBanShowTime(double banShowTime) {
        this.banShowTime = banShowTime;
    }

    public double getBanShowTime() {
        return banShowTime;
    }

    /**
     * Stored as given; expected to hold four comma-separated counts.
     */
    public void setTimesLimit(String timesLimit) {
        this.timesLimit = timesLimit;
    }

    public String getTimesLimit() {
        return timesLimit;
    }

    /**
     * Accessor names use ClsBtn while the field is clsbtnPosition.
     */
    public void setClsBtnPosition(int clsbtnPosition) {
        this.clsbtnPosition = clsbtnPosition;
    }

    public int getClsBtnPosition() {
        return clsbtnPosition;
    }

    public void setClsBtnSize(String clsbtnSize) {
        this.clsbtnSize = clsbtnSize;
    }

    public String getClsBtnSize() {
        return clsbtnSize;
    }

    /**
     * Per the field comment, 0 means no fallback and 1 means fallback.
     */
    public void setEnsure(int ensure) {
        this.ensure = ensure;
    }

    public int getEnsure() {
        return ensure;
    }

    /**
     * Held as a double even though it counts polls.
     */
    public void setMaxReqFailTimes(double maxReqFailTimes) {
        this.maxReqFailTimes = maxReqFailTimes;
    }

    public double getMaxReqFailTimes() {
        return maxReqFailTimes;
    }

    /**
     * Held as a double even though it counts retries.
     */
    public void setRetryTimes(double retryTimes) {
        this.retryTimes = retryTimes;
    }

    public double getRetryTimes() {
        return retryTimes;
    }
}
