package com.elsavia.xiaoya;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;
import stubserver.Host;

import static org.robolectric.Shadows.shadowOf;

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

    /**
     * MyDialog closes itself from a timer thread, which would otherwise reach the next test's
     * main looper with a window of this one.
     */
    @After
    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        ShadowChoreographer.setPaused(false);
        serverUp();
    }

    /** Points the app at a closed port, so every request fails as with an unreachable server. */
    protected static void serverDown() {
        System.setProperty("http.proxyPort", "1");
    }

    protected static void serverUp() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Sets the device's active network (null: none, as CheckNetwork sees it); returns the one it had. */
    protected static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return had;
    }

    /**
     * For tests that watch a timed banner: paused frames keep a running animation from moving the
     * clock on (one idle step could otherwise pass a 2 s banner).
     */
    protected static void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }
}
