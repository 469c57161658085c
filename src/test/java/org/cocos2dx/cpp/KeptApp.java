package org.cocos2dx.cpp;

/**
 * The app as a device runs it: Android never calls onTerminate there, so MainApp's cleanup (which stops the SDK's
 * counters for good) does not run between the tests of one class, and each test starts the app afresh.
 */
public class KeptApp extends MainApp {
    /**
     * Left empty so MainApp's cleanup never runs.
     */
    @Override
    public void onTerminate() {
    }
}
