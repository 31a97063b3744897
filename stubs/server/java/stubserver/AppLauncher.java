/*
 * Stand-in for the device's launcher: starts the stub API server, then opens the app's launcher
 * activity (as the manifest declares it, in the application class it names) under Robolectric,
 * lets the app's own code run on, starts each screen it asks for and prints every screen it
 * reaches with the texts it shows. Not a test: run it with the README's start command.
 */
package stubserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        ApiServer server = Host.serve();
        try {
            Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Host.launch(start);
            String shown = "";
            long quietSince = System.currentTimeMillis();
            long seconds = Long.getLong("launcher.seconds", 20);
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 5000) {
                Host.idle(200);
                Activity next = Host.next();
                if (next != null) {
                    screen = next;
                }
                String now = Host.screen(screen);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    now += " | dialog:" + Host.texts(dialog.getWindow().getDecorView());
                }
                if (!now.equals(shown)) {
                    System.out.println("SCREEN " + now);
                    shown = now;
                    quietSince = System.currentTimeMillis();
                }
            }
        } finally {
            Host.unserve(server);
        }
    }
}
