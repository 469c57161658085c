package com.valdarix.common.ct;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;

import java.lang.reflect.Field;

/**
 * 资源标识和标识解析URL<br/>
 */
@Keep
public class CtUrlHelper {

    /** 支持URL形式<br/>
     * res://string/xx表示获取string.xml中<string name="xx">yyy</string>，<br/>
     * 等效于getResources().getString(R.string.xx)<br/><br/>
     *
     * res://drawable/icon表示获取@drawable/icon中的icon，<br/>
     * 等效于getResources().getDrawable(R.drawable.icon)<br/><br/>
     *
     * res://layout/login表示获取layout下名为login的xml<br/>
     * 等效于getResources().getLayout(R.layout.login)<br/><br/>
     *
     * 可选包名：res://包名:类型/名称<br/>
     * */

    public final static String CLICK_TARGET_URL = "Click_Target_Url";

    /**
     * Set once from UserApp.curApp() and never reset, so every later lookup uses that app's
     * resources and package.
     */
    private static Resources ress = null;
    private static String pkgName = "";
    public static void initRes(){
        // If curApp() is still null, nothing is cached and the next URL lookup tries again.
        if (ress == null && UserApp.curApp() != null){
            ress = UserApp.curApp().getResources();
            pkgName = UserApp.curApp().getPackageName();
        }
    }
    /**
     * 解析资源URL,若未找到返回0
     * @param theResUrl	res://string/xxx
     * @return 0:未找到,否则为ID
     * */
    public static int getAndroidResourceIdOfURL(String theResUrl){
        int resId = 0;

        if (theResUrl==null || theResUrl.length()==0)
            return 0;

        String resUrl = theResUrl.trim();
        if (resUrl==null || resUrl.length()==0)
            return 0;

        if(ress==null)
            initRes();

        if (ress != null){
            if(resUrl.startsWith("res://")){
                resUrl = resUrl.substring(6);
                int po = resUrl.indexOf(':');
                String pkg = pkgName;
                if(po > 0){
                    pkg = resUrl.substring(0, po);
                    resUrl = resUrl.substring(po + 1);
                }
                // Continuing the example, the slash is at 8, so tp is "drawable" and the name is
                // "icon"; with no slash, tp stays null and the whole remainder is passed as the
                // name.
                po = resUrl.indexOf('/');
                String tp = null;
                if(po > 0){
                    tp = resUrl.substring(0, po);
                    resUrl = resUrl.substring(po+1);
                }
                // getIdentifier returns 0 when nothing matches, which callers treat as not found.
                resId = ress.getIdentifier(resUrl, tp, pkg);
            }
        }
        return resId;
    }

    public static String getAndroidResourceString(Context ctx,String strName){
        String resurl = "res://string/" + strName;
        int resid = getAndroidResourceIdOfURL(resurl);
        String val = null;
        // An ID of 0 skips the read, so the method returns "" rather than null.
        if (resid > 0) {
            if (ctx == null) {
                ctx = UserApp.curApp();
            }
            val = ctx.getResources().getString(resid);
        }
        if (val == null) val = "";
        return val;
    }

    public static int getIdByName(String typeName, String name)
    {
        Context ctx = UserApp.curApp();
        // Stays -1 only if the lookup throws; an unknown name makes getIdentifier return 0
        // instead.
        int id = -1;
        try {
            id = ctx.getResources().getIdentifier(name, typeName, ctx.getPackageName());
        }catch (Exception e){
        }
        return id;
    }

    public static Object getIdsByName(String typeName,String name){
        String pkgName = UserApp.curApp().getPackageName();
        Object resultID = null;
        try {
            Class<?> desireClass = null;
            // Loads the app's generated R class, whose inner classes are named like
            // "pkg.R$string", so the part after "$" is the type name compared below.
            Class<?> R = Class.forName(pkgName+".R");
            Class<?> subclasses[] = R.getClasses();
            for (int i = 0; i < subclasses.length; i++) {
                if (subclasses[i].getName().split("\\$")[1].equals(typeName)) {
                    desireClass = subclasses[i];
                    break;
                }
            }
            if (desireClass!=null) {
                Field fileld = desireClass.getField(name);
                // The fields are static, so the object argument is not used; the boxed value is
                // returned. Any failure, such as a missing R class or field, leaves the result
                // null.
                resultID = fileld.get(desireClass);
            }
            return  resultID;
        }catch (Exception e){

        }
        return resultID;
    }

}
