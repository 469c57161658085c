// Stand-in for the Xiaomi game SDK (sign-in and exit; not served by any registry): called members only.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> loginMethod, int code);
}
