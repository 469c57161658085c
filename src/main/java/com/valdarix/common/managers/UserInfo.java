/*
 * Holds a user's profile, login identity and location in public fields, and flattens them with app
 * and device details into one text form via toString(Context). Callers set the fields directly;
 * the defaults are empty strings, zeros, country CN and type QQ.
 */
package com.valdarix.common.managers;

import android.content.Context;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;

import java.util.HashMap;

@Keep
public class UserInfo {
    /**
     * Sent by ordinal, so TOURIST is 0, QQ is 1 and FACEBOOK is 7; reordering or inserting
     * constants changes the numbers already sent.
     */
    public enum UserType{
        TOURIST,
        QQ,
        WECHAT,
        SINA,
        SDK,
        PHONE,
        APP,
        FACEBOOK
    }
    public String userId = "";
    public String userName ="";
    public String password ="";
    public String nickName = "";
    public String icon = "";

    public String phone = "";
    public String email = "";

    public int age = 0;
    public int gender = 0;

    public UserType type = UserType.QQ;

    public String openId = "";
    public String unionId = "";

    // QQ 相关信息
    public int qq_vipLevel = 0;
    public int qq_yellowVipLevel = 0; //是不是qq黄钻会员

    // 地址信息
    public String city = "";
    public String province = "";
    public String country = "CN";
    public Double lon = 0.0;
    public Double lat = 0.0;

    // 自定义扩展
    public String ext = ""; // 扩展字段需要转成json格式

    public String toString(Context ctx) {
        HashMap<String,Object> m = new HashMap<String, Object>();

        m.put("userId", this.userId);
        m.put("userName", this.userName);
        m.put("password", this.password);
        m.put("nickName", this.nickName);
        m.put("icon", this.icon);
        m.put("phone", this.phone);
        m.put("age", this.age);
        m.put("gender", this.gender);
        m.put("email",this.email);

        // A null type throws NullPointerException here.
        m.put("type", this.type.ordinal());
        m.put("openId", this.openId);
        m.put("unionId", this.unionId);

        m.put("qq_vipLevel",this.qq_vipLevel);
        m.put("qq_yellowVipLevel",this.qq_yellowVipLevel);

        m.put("city", this.city);
        m.put("province", this.province);
        m.put("country", this.country);
        m.put("lon", this.lon);
        m.put("lat", this.lat);

        // The version and package name come from the given context; plat is always the fixed code
        // A.
        m.put("app_version", UserApp.getVersionName(ctx));
        m.put("app_name", UserApp.getAppPkgName(ctx));
        m.put("plat","A");

        m.put("ext",this.ext);

        // A missing device id becomes an empty string so the key is always present.
        String deviceId = UserApp.getDeviceId(false);
        if ( deviceId == null ){
            deviceId ="";
        }

        m.put("deviceId", deviceId);
        // HashMap.toString gives {key=value, ...} in no fixed order, not JSON, and strings are
        // neither quoted nor escaped.
        return  m.toString();
    }

}
