package com.valdarix;

import com.valdarix.server.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Starts the stand-in server and points the app at it before Robolectric starts the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; all tests of a subclass share this server.
        server = new StandInServer().start(0).pointAppHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
