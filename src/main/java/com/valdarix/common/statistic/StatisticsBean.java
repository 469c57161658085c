/*
 * Holds one statistics event record: event name, label, trigger count, duration and date, plus
 * bookkeeping fields. Each column of StatisticsDao's table maps one-to-one onto a field here. The
 * transient fields, uuid, tstamp, status, upid and ver, are skipped by Java serialization, so a
 * serialized bean, such as one inside RqStatisBean's data list, carries only event, label, times,
 * du and date.
 */
package com.valdarix.common.statistic;

import java.io.Serializable;

public class StatisticsBean implements Serializable {
    private static final long serialVersionUID = -2971439513633469868L;
    /**
     * uuid is the table's primary key but is still transient, so it is stored locally and never
     * serialized.
     */
    private transient String uuid;//UUID
    private String event;//事件
    private String label;//标签
    private Integer times;//该事件触发的次数
    private Long du;//事件持续的时长
    private String date;//日期
    private transient Long tstamp;//时间戳
    private transient Integer status;//状态
    private transient String upid;//统计数据唯一id
    private transient String ver;//数据修改的版本号

    /**
     * Parameters follow the table's column order, which is how StatisticsDao.readEntity passes
     * cursor values into it.
     */
    public StatisticsBean(String uuid, String event, String label, Integer times, Long du, String date, Long tstamp, Integer status, String upid, String ver) {
        this.uuid = uuid;
        this.event = event;
        this.label = label;
        this.times = times;
        this.du = du;
        this.date = date;
        this.tstamp = tstamp;
        this.status = status;
        this.upid = upid;
        this.ver = ver;
    }

    /**
     * Used with StatisticsDao.readEntity(cursor, entity, offset), which then fills every field.
     */
    public StatisticsBean() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(Integer times) {
        this.times = times;
    }

    public Long getDu() {
        return du;
    }

    public void setDu(Long du) {
        this.du = du;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getTstamp() {
        return tstamp;
    }

    public void setTstamp(Long tstamp) {
        this.tstamp = tstamp;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
