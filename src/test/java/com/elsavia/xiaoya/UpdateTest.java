/*
 * Checks the update flow with the app running under Robolectric. With a city saved, launching
 * MainActivity must lead to a version/check call and an update dialog showing the new version's
 * title and notes. After external storage is mounted and the dialog's positive button is pressed,
 * the served package must be written as app.apk in the app's download cache directory.
 */
package com.elsavia.xiaoya;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.elsavia.xiaoya.ui.activity.MainActivity;
import com.elsavia.xiaoya.util.AppSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionOfferedAndDownloaded() throws Exception {
        new AppSetting(RuntimeEnvironment.getApplication()).saveCity(12);
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // idleUntil's boolean is asserted, so the test fails instead of hanging if no dialog has
        // appeared within 5000.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // The dialog has to follow a version/check request that the test server recorded.
        assertTrue(server.calls.contains("version/check"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新闻列表加载更快"));

        // Robolectric's device reports no external storage until told it has one
        assertEquals(Environment.MEDIA_REMOVED, Environment.getExternalStorageState());
        // Storage is mounted before the click, so the download that the positive button starts
        // finds external storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(((XYApplication) RuntimeEnvironment.getApplication()).getCacheDirDownload(), "app.apk");
        byte[] served = "stand-in update package 1.1.0".getBytes(StandardCharsets.UTF_8);
        // The download finishes asynchronously, so the test polls until the file reaches the
        // served length. The content is compared only after that, because the file could reach the
        // right size with different bytes.
        assertTrue(Host.idleUntil(() -> apk.length() == served.length, 5000));
        assertEquals(new String(served, StandardCharsets.UTF_8), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
