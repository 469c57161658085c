/*
 * Fallback pay manager for builds without a payment platform, and every method logs its call.
 * thirdUserLogin always fails with code -999, and exit asks the game to show its own exit prompt
 * through showExit. buyProduct and notifyProductRes never call the pay delegate, so a purchase
 * gets no result callback.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.Keep;

import com.valdarix.common.UserApp;
import com.valdarix.common.pay.DBTPayData;

@Keep
public class DBTPayManagerTest implements DBTPayManager {
  @Override public void init(Activity ctx) {
    UserApp.LogD("DBTPayManagerTest init ");
  }

  @Override public void init(Activity ctx, boolean isLogin) {
    UserApp.LogD("DBTPayManagerTest init isLogin:" + isLogin);
  }

  @Override public void thirdUserLogin(Activity ctx, LoginDelegate delegate) {
    UserApp.LogD("DBTPayManagerTest thirdUserLogin ");
    // A null delegate simply gets no login result.
    if (delegate != null) {
      delegate.onLoginFailed(-999, "没有集成支付平台登录");
    }
  }

  @Override public void initInApplication(Application ctx) {
    UserApp.LogD("DBTPayManagerTest initInApplication ");
  }

  @Override public void buyProduct(Activity ctx, DBTPayData data, PayDelegate publicPayDelegate) {
    // data must not be null, because toString is called on it.
    UserApp.LogD("DBTPayManagerTest buyProduct data:" + data.toString());
  }

  @Override public void notifyProductRes(Activity ctx, DBTPayData data,
      PayDelegate publicPayDelegate) {
    UserApp.LogD("DBTPayManagerTest notifyProductRes ");
  }

  @Override public void resume(Activity ctx) {
    UserApp.LogD("DBTPayManagerTest resume ");
  }

  @Override public void pause(Activity ctx) {
    UserApp.LogD("DBTPayManagerTest pause ");
  }

  @Override public void stop(Activity ctx) {
    UserApp.LogD("DBTPayManagerTest stop ");
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    UserApp.LogD("DBTPayManagerTest onActivityResult ");
  }

  @Override public void exit(Activity ctx, ExitDelegate delegate) {
    UserApp.LogD("DBTPayManagerTest exit ");

    // With a null delegate, exit only logs and nothing is shown.
    if (delegate != null) {
      delegate.showExit();
    }
  }
}
