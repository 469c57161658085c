// Stand-in for the Xiaomi game SDK (sign-in and exit; not served by any registry): called members only.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
