/*
 * Receives the accumulated online seconds and the interval in seconds after each save.
 */
package com.valdarix.common.statistic;

import android.support.annotation.Keep;

@Keep
public interface DBTOnlineTimeCallback {

    void onLiveTimeSave(Long liveTimeS, int interval);
}
