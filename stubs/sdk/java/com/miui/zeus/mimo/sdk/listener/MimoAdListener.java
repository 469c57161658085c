// Stand-in for the Xiaomi Mimo ad SDK (not served by any registry): the ad worker listener.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdPresent();

    void onAdLoaded(int count);

    void onAdFailed(String error);

    void onAdDismissed();

    void onAdClick();

    void onStimulateSuccess();
}
