/*
 * Base class for SDK-backed pay managers. It holds the init and login flags that subclass SDK
 * callbacks set, and turns init and thirdUserLogin into a login attempt that waits for SDK init.
 * initInApplication should run first: it resets the flags and starts SDK init, whose callback is
 * expected to set isInitSuccess. Until that happens, initLogin re-checks every 3 seconds, up to 3
 * times, and then calls loginPaySDK. Results arrive through loginSucceed and loginFail. Purchase
 * and lifecycle methods are empty here so subclasses override only what their SDK needs.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;
import com.valdarix.common.pay.DBTPayData;

@Keep
abstract public class DBTPayManagerCom implements DBTPayManager {

  protected boolean isTestPayModel = false;
  protected boolean isInitSuccess = false;
  protected boolean isLoginSuccess = false;
  protected boolean isRetryLogin = false;
  /**
   * Counts delayed retries; only initInApplication resets it, so after 3 retries any later login
   * attempt gives up at once.
   */
  protected int retryLoginCount = 0;

  protected abstract void initPaySDK(Application ctx);

  protected abstract void exitPaySDK(Activity act, ExitDelegate delegate);

  protected abstract void loginPaySDK(Activity act, LoginDelegate delegate);

  protected void buyPaySDK(Activity act, DBTPayData data, String orderno,
      PayDelegate publicPayDelegate) {
  }

  @Override public void init(Activity act) {
    // The one-argument form always attempts login.
    init(act, true);
  }

  @Override public void init(Activity act, boolean isAutoLogin) {
    initLogin(act, isAutoLogin, null);
  }

  @Override public void thirdUserLogin(Activity act, LoginDelegate delegate) {
    initLogin(act, true, delegate);
  }

  /**
   * Resetting before initPaySDK keeps a stale isInitSuccess from an earlier run from letting login
   * start before the new init finishes.
   */
  @Override public void initInApplication(Application act) {
    log("initInApplication");
    // 重置初始化和登录状态
    isInitSuccess = false;
    isLoginSuccess = false;
    isRetryLogin = false;
    retryLoginCount = 0;
    initPaySDK(act);
  }

  @Override public void buyProduct(Activity act, DBTPayData data, PayDelegate publicPayDelegate) {
  }

  @Override public void notifyProductRes(Activity act, DBTPayData data,
      PayDelegate publicPayDelegate) {
  }

  @Override public void resume(Activity act) {
  }

  @Override public void pause(Activity act) {
  }

  @Override public void stop(Activity act) {
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override public void exit(Activity act, ExitDelegate delegate) {
    log("退出游戏");
    exitPaySDK(act, delegate);
  }

  // SDK未初始化成功时延迟重试登录，最多3次
  protected void initLogin(final Activity act, final boolean isAutoLogin,
      final LoginDelegate delegate) {
    // With isAutoLogin false nothing happens: no login, no state change, no delegate callback.
    if (isAutoLogin) {
      log("开始登录");
      if (!isInitSuccess) {
        // Trace: calls at counts 0, 1 and 2 each schedule a retry, and each retry increments the
        // count before calling again; the fourth call sees 3 and stops, after about 9 seconds.
        if (retryLoginCount >= 3) {
          log("重试了3次放弃重试");
          isRetryLogin = false;
        } else {
          isRetryLogin = true;
          log("初始化没有成功,延迟3秒再登录");
          // The no-arg Handler binds to the calling thread's Looper, so this must be called on a
          // thread that has one, such as the main thread.
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              retryLoginCount += 1;
              initLogin(act, isAutoLogin, delegate);
            }
          }, 3000);
        }
      } else {
        // Init has succeeded, so the retry flag is cleared and login is handed to the SDK.
        isRetryLogin = false;
        loginPaySDK(act, delegate);
      }
    }
  }

  /////////////////////////////////公用log//////////////////
  protected void log(String content) {
    UserApp.LogD("DBT-PayManager", content);
  }

  /////////////////////////////////公用回调//////////////////
  protected void loginSucceed(UserInfo info, LoginDelegate delegate) {
    log("登陆成功");
    // The flag is set before the delegate runs, so the callback already sees the logged-in state.
    isLoginSuccess = true;
    if (delegate != null) {
      delegate.onLoginSuccess(info);
    }
  }

  protected void loginFail(LoginDelegate delegate) {
    // The generic failure uses code -1.
    this.loginFail(-1, "登入失败", delegate);
  }

  protected void loginFail(int errCode, String errMsg, LoginDelegate delegate) {
    log("登陆失败错误码：" + errCode + " 错误Msg:" + errMsg);
    isLoginSuccess = false;
    if (delegate != null) {
      delegate.onLoginFailed(errCode, errMsg);
    }
  }
}
