/*
 * Holds one ad zone's settings and the list of its per-platform IdsInfo entries. @Keep stops code
 * shrinking tools from removing or renaming the class. Each field has a plain getter and setter
 * with no validation or defaults, so unset numbers read as zero and unset strings and the list
 * read as null. Two getters return boxed Double from primitive fields, so they are never null.
 */
package com.valdarix.jh.config.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Adzs {

    //code =》 zkey
    private String zkey;

    /**
     * Zone id; null until setAdzId is called.
     */
    private String adzId;

    private String jhId;
    private int jhType;
    /**
     * Banner refresh interval; zero until set, unlike DAUBannerConfig's default of 30.
     */
    private double banRefreshTime;
    private double banCloseTime;
    private int adzVer;
    //关闭按钮设置
    private int closeBtn;
    private int zoneType;
    //广告位尺寸
    private int zoneSize;
    //接受类型
    private int acceptType;
    /**
     * Stored and returned as given; the units are not set here.
     */
    private double rotaTimeout;
    //请求超时时长
    private double reqTimeout;
    private int splaClickSkip;
    //开屏最大展示时长
    private int splaMaxShowTm;
    /**
     * One entry per ad platform; null until setIdsInfo is called.
     */
    private List<IdsInfo> idsInfo;

    public void setZkey(String zkey) {
        this.zkey = zkey;
    }

    public String getZkey() {
        return zkey;
    }

    public void setAdzId(String adzId) {
        this.adzId = adzId;
    }

    public String getAdzId() {
        return adzId;
    }

    public void setJhId(String jhId) {
        this.jhId = jhId;
    }

    public String getJhId() {
        return jhId;
    }

    public void setJhType(int jhType) {
        this.jhType = jhType;
    }

    public int getJhType() {
        return jhType;
    }

    public void setBanRefreshTime(double banRefreshTime) {
        this.banRefreshTime = banRefreshTime;
    }

    /**
     * Autoboxed from the primitive field, so it returns 0.0 rather than null when unset.
     */
    public Double getBanRefreshTime() {
        return banRefreshTime;
    }

    public void setBanCloseTime(double banCloseTime) {
        this.banCloseTime = banCloseTime;
    }

    /**
     * Autoboxed like getBanRefreshTime, so it is never null.
     */
    public Double getBanCloseTime() {
        return banCloseTime;
    }

    public void setAdzVer(int adzVer) {
        this.adzVer = adzVer;
    }

    public int getAdzVer() {
        return adzVer;
    }

    public void setCloseBtn(int closeBtn) {
        this.closeBtn = closeBtn;
    }

    public int getCloseBtn() {
        return closeBtn;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneSize(int zoneSize) {
        this.zoneSize = zoneSize;
    }

    public int getZoneSize() {
        return zoneSize;
    }

    public void setAcceptType(int acceptType) {
        this.acceptType = acceptType;
    }

    public int getAcceptType() {
        return acceptType;
    }

    public void setRotaTimeout(double rotaTimeout) {
        this.rotaTimeout = rotaTimeout;
    }

    public double getRotaTimeout() {
        return rotaTimeout;
    }

    public void setReqTimeout(double reqTimeout) {
        this.reqTimeout = reqTimeout;
    }

    public double getReqTimeout() {
        return reqTimeout;
    }

    public void setSplaClickSkip(int splaClickSkip) {
        this.splaClickSkip = splaClickSkip;
    }

    public int getSplaClickSkip() {
        return splaClickSkip;
    }

    public void setSplaMaxShowTm(int splaMaxShowTm) {
        this.splaMaxShowTm = splaMaxShowTm;
    }

    public int getSplaMaxShowTm() {
        return splaMaxShowTm;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show here.
     */
    public void setIdsInfo(List<IdsInfo> idsInfo) {
        this.idsInfo = idsInfo;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<IdsInfo> getIdsInfo() {
        return idsInfo;
    }

}
