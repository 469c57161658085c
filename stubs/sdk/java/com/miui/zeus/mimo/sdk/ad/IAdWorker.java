// Stand-in for the Xiaomi Mimo ad SDK (not served by any registry): a worker for banner, interstitial and native ads.
package com.miui.zeus.mimo.sdk.ad;

import android.view.View;

public interface IAdWorker {
    void loadAndShow(String posId);

    void load(String posId);

    void show();

    boolean isReady();

    void recycle();

    View updateAdView(View convertView, int index);
}
