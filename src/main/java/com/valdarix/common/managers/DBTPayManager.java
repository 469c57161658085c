/*
 * Contract for a payment and login platform manager. It covers Application- and Activity-time
 * setup, buying a product and notifying its result, forwarding activity lifecycle and results, the
 * exit flow, and third-party login. Outcomes come back through the nested ExitDelegate,
 * LoginDelegate and PayDelegate callbacks.
 */
package com.valdarix.common.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.valdarix.common.pay.DBTPayData;

@Keep
public interface DBTPayManager {

  void init(Activity act);

  /**
   * In DBTPayManagerCom, false skips the login attempt entirely.
   */
  void init(Activity act,boolean isAutoLogin);

  void initInApplication(Application act);

  void buyProduct(Activity act, DBTPayData data, PayDelegate publicPayDelegate);

  void notifyProductRes(Activity act, DBTPayData data, PayDelegate publicPayDelegate);

  void resume(Activity act);

  void pause(Activity act);

  void stop(Activity act);

  void onActivityResult(int requestCode, int resultCode, Intent data);

  void exit(Activity act, ExitDelegate delegate);

  // 第三方渠道登录，结果通过 delegate 回调
  void thirdUserLogin(Activity act, LoginDelegate delegate);

  @Keep
  public interface ExitDelegate {
    public void showExit();

    public void onExit();
  }

  @Keep
  public interface LoginDelegate {
    public void onLoginSuccess(@NonNull UserInfo info);

    public void onLoginFailed(int errorCode, @NonNull String errorMsg);
  }

  @Keep
  public interface PayDelegate {
    public void onPaySuccess(@NonNull String orderno, @NonNull String productId);

    public void onPayFailed(@NonNull String orderno, @NonNull String productId);

    public void onNotifySuccess();

    public void onNotifyFailed(@NonNull String code, @NonNull String errorCode);
  }
}
