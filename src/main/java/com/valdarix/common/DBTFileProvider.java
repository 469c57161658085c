/*
 * Subclasses the support FileProvider only to log when the provider is created, and otherwise
 * behaves as its parent.
 */
package com.valdarix.common;

import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;
import android.util.Log;

@Keep
public class DBTFileProvider extends FileProvider {
    private  static  final String TAG = DBTFileProvider.class.getSimpleName();

    @Override
    public boolean onCreate() {
        Log.d(TAG,"onCreate");
        return super.onCreate();
    }
}
