// Stand-in for the Xiaomi Mimo ad SDK (not served by any registry): the init result listener.
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
