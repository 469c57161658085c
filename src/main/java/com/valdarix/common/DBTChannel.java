/*
 * Lists distribution channels, each with a channel code used for matching and a display name, and
 * maps a code string back to its constant.
 */
package com.valdarix.common;

import android.text.TextUtils;

/**
 * 渠道包
 */
public enum DBTChannel {

    HUAWEI("huawei", "华为"),
    XIAOMI("xiaomi", "小米"),
    OPPO("oppo", "oppo"),
    VIVO("vivo", "vivo"),
    MEIZU("meizu", "魅族"),
    LENOVO("lenovo", "联想"),
    JINLI("jinli", "金立"),
    LETV("letv", "乐视"),
    ZTE("zte", "中兴"),
    TENCENT("tencent", "应用宝"),
    BAIDU("baidu", "百度手机助手"),
    MARKET91("91", "91"),
    ANZHUO("anzhuo", "安卓"),
    IQIYI("iqiyi", "爱奇艺"),
    ALI("ali", "阿里"),
    WANDOUJIA("wandoujia", "豌豆荚"),
    UC("uc", "UC"),
    JIUYOU("jiuyou", "九游"),
    MARKET360("360", "360手机助手"),
    ANZHI("anzhi", "安智"),
    SOUGOU("sougou", "搜狗"),
    MUMAYI("muayi", "木蚂蚁"),
    MARKET2345("2345", "2345"),
    MARKET4399("4399", "4399"),
    yidong("yidong", "移动"),
    LIANTONG("liantong", "联通"),
    TIANYI("tianyi", "电信"),
    GOOGLE("google", "Google Play"),
    SAMSUNG("samsung", "Samsung"),
    AMAZON("amazon", "Amazon");

    /**
     * Linear scan that compares the channel code, not the enum name: getChannel("huawei") returns
     * HUAWEI, while "HUAWEI", an empty or null string, or an unknown code returns null.
     */
    public static DBTChannel getChannel(String chn) {
        for (DBTChannel v : DBTChannel.values()) {
            if (v.equals(chn)) {
                return v;
            }
        }
        return null;
    }

    /**
     * An overload rather than an override of Object.equals; it compares only the channel code and
     * is false for empty or null input.
     */
    public boolean equals(String chn) {
        return !TextUtils.isEmpty(chn) && channel.equals(chn);
    }


    private String channel;
    private String name;

    DBTChannel(String channel, String name) {
        this.channel = channel;
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The setters change fields of a shared enum constant, which alters what getChannel matches
     * across the whole process.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
