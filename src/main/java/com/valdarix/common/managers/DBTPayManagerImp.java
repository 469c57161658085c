/*
 * Pay manager backed by the Mi game center SDK. initPaySDK reads the app ID and key from
 * DBTConstant and sets isInitSuccess in the init callback, which unblocks the base class's delayed
 * login. loginPaySDK maps the SDK's login result codes onto loginSucceed and loginFail. exitPaySDK
 * shows the SDK exit flow and reports only a confirmed exit.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.Keep;

import com.valdarix.common.DBTConstant;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

@Keep
public class DBTPayManagerImp extends DBTPayManagerCom {

  @Override protected void initPaySDK(Application ctx) {
    MiAppInfo appInfo = new MiAppInfo();
    appInfo.setAppId(DBTConstant.getValue("xiaomiAppId"));
    appInfo.setAppKey(DBTConstant.getValue("xiaomiAppKey"));
    MiCommplatform.Init(ctx, appInfo, new OnInitProcessListener() {
      // Both callback arguments are ignored; any completed init counts as success.
      @Override public void finishInitProcess(List<String> arg0, int arg1) {
        log("initInApplication success");
        isInitSuccess = true;
      }
    });
  }

  @Override protected void exitPaySDK(Activity act, final ExitDelegate delegate) {
    MiCommplatform.getInstance().miAppExit(act, new OnExitListner() {
      @Override public void onExit(int code) {
        // 10001：用户确认退出
        if (code == 10001) {
          // 处理您的游戏实体的退出
          if (delegate != null) {
            delegate.onExit();
          }
        }
      }
    });
  }

  @Override protected void loginPaySDK(final Activity act, final LoginDelegate delegate) {
    MiCommplatform.getInstance().miLogin(act, new OnLoginProcessListener() {
      @Override public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
        switch (code) {
          // Success with null account info is reported as the generic -1 failure.
          case 0:
            // 登录成功
            if (accountInfo != null) {
              UserInfo info = new UserInfo();
              // Only the SDK's user ID and nickname are copied into UserInfo.
              info.userId = accountInfo.getUid();
              info.nickName = accountInfo.getNikename();
              loginSucceed(info, delegate);
            } else {
              loginFail(delegate);
            }
            break;
          // Login is still running, so no callback is made and isLoginSuccess stays as it was.
          case -18006:
            // 登录动作执行中
            log("登录操作正在进行中");
            break;
          case -102:
            // 登录失败
            loginFail(-102, "MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL", delegate);
            break;
          case -12:
            // 登录被取消
            loginFail(-12, "MI_XIAOMI_PAYMENT_ERROR_CANCEL", delegate);
            break;
          // Any unlisted code is reported as the generic -1 failure.
          default:
            loginFail(delegate);
            break;
        }
      }
    });
  }


}
