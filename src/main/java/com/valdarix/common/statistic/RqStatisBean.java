/*
 * Holds one statistics upload: device and user identifiers, channel, app and OS versions, and a
 * list of StatisticsBean event records. It has no logic beyond getters and setters, and every
 * field is a nullable reference, so any value left unset stays null.
 */
package com.valdarix.common.statistic;

import java.io.Serializable;
import java.util.ArrayList;

public class RqStatisBean implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible edits to the class; change
     * it only when the old serialized form must be rejected.
     */
    private static final long serialVersionUID = 1598006517919521054L;
    /**
     * Boxed Integer, so "not set" (null) is different from 0.
     */
    private Integer fstTime;//首次启动标志
    private String adrid;//androidID
    private String imei;//用户唯一标记1
    private String imsi;//用户唯一标记2
    private String devsn;//用户序列号
    private String mac;//mac地址
    private String deviceId;//设备id
    private String installVer;//安装包版本号
    private String uuid;//数据统计每项的UUID原始cmid
    private String chnl;//渠道号
    private String dbtid;//dbt登录用户id
    private String appVer;//app版本号
    private String pkg;//游戏包名
    private String devType;//手机类型
    private String osVer;//手机版本
    /**
     * Serializing this bean serializes the list as well, and each StatisticsBean in it drops its
     * transient fields, so uuid, tstamp, status, upid and ver are left out.
     */
    private ArrayList<StatisticsBean> data;//统计数据

    public Integer getFstTime() {
        return fstTime;
    }

    public void setFstTime(Integer fstTime) {
        this.fstTime = fstTime;
    }

    public String getAdrid() {
        return adrid;
    }

    public void setAdrid(String adrid) {
        this.adrid = adrid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getDevsn() {
        return devsn;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getInstallVer() {
        return installVer;
    }

    public void setInstallVer(String installVer) {
        this.installVer = installVer;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getChnl() {
        return chnl;
    }

    public String getDbtid() {
        return dbtid;
    }

    public void setDbtid(String dbtid) {
        this.dbtid = dbtid;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this bean.
     */
    public ArrayList<StatisticsBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list rather than copying it; null is accepted.
     */
    public void setData(ArrayList<StatisticsBean> data) {
        this.data = data;
    }
}
