package com.elsavia.xiaoya;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;
import stubserver.Host;

/** Each test class gets its own stub API server on a free port; the app reaches it by the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = Host.serve();
    }

    @AfterClass
    public static void stopServer() {
        Host.unserve(server);
    }

    @Before
    public void loggedOut() {
        SessionManager.getInstance().logout();
        while (Host.nextIntent() != null) {
            // drop what an earlier test left
        }
    }
}
