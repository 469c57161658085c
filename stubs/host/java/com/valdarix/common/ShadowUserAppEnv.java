// Stand-in for the SDK maker's native library libvaldarix.so (a Robolectric shadow of UserAppEnv's natives):
// the payload encryption actions "3" and "5" hand the text back unencrypted, so the stand-in server can read it.
package com.valdarix.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UserAppEnv.class)
public class ShadowUserAppEnv {
    @Implementation
    protected Object jniCall(String actionKey, Object data) {
        return "3".equals(actionKey) || "5".equals(actionKey) ? data : null;
    }
}
