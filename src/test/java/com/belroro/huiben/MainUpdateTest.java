/*
 * Follows the forced update path from init success, where the upgrade dialog shows the server's
 * description. A directory is first placed at the path where update.apk is written, so the
 * download fails, which must bring a second version check and a new dialog. Once the directory is
 * removed, the download reaches 100 percent and the file holds the server's content. The activity
 * then finishes after starting an install intent that uses the app's FileProvider URI.
 */
package com.belroro.huiben;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroro.huiben.fragment.dialog.UpgradeDialogFragment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a newer version is offered (forced), downloaded with progress and installed; a failed download is retried. */
public class MainUpdateTest extends MainScreenBase {

    @Test
    public void forcedUpdateDownloadsRetriesAndInstalls() throws Exception {
        activity.onInitSuccess();
        waitFor("upgrade dialog", () -> fragment(UpgradeDialogFragment.class) != null);
        UpgradeDialogFragment first = fragment(UpgradeDialogFragment.class);
        TextView description = first.getDialog().findViewById(R.id.tv_update_description);
        assertTrue(description.getText().toString().contains("识别更快"));

        // The download cannot be written: it fails, and the update check runs again.
        File apk = new File(activity.getFilesDir(), "update.apk");
        // A directory at the target path makes writing the downloaded file fail.
        assertTrue(apk.mkdirs());
        clickInDialog(first, R.id.btn_update);
        assertEquals(View.VISIBLE, view(R.id.ll_app_update).getVisibility());
        // The new dialog must be a different instance from the first, which shows the check ran
        // again and the old dialog was not left open.
        waitFor("retried update check", () -> requests("bit.api.check.version") == 2
                && fragment(UpgradeDialogFragment.class) != null && fragment(UpgradeDialogFragment.class) != first);

        assertTrue(apk.delete());
        clickInDialog(fragment(UpgradeDialogFragment.class), R.id.btn_update);
        // Finishing the activity marks the end of the install step, after the intent has been
        // started.
        waitFor("install intent", () -> activity.isFinishing());
        ProgressBar progress = view(R.id.progressBar);
        assertEquals(100, progress.getProgress());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("stand-in APK"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.belroro.huiben.fileprovider/files/update.apk"), install.getData());
        // Read permission on the content URI must be granted, so the installer can open the file.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
