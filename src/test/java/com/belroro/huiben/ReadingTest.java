/*
 * Shows page 1 of book 1 and waits for the book name, author and publisher, then for exactly one
 * POST to /read/push whose URL-decoded line has the bookName in JSON. A readable book must not
 * bring a new alert dialog. Showing book 2 must bring the private-book alert. After that, frames
 * produce no recognize requests until the alert's positive button is pressed.
 */
package com.belroro.huiben;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: camera frames are recognized, the book is shown and pushed; a book the device may not read is stopped. */
public class ReadingTest extends MainScreenBase {

    @Test
    public void recognizedBookShownAndPushed_unreadableBookStopped() throws Exception {
        toReadingScreen();
        // Saved as a baseline, so a new alert dialog can be detected by identity.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        showPage(1, 1);
        TextView bookName = view(R.id.tv_bookName);
        waitFor("book info", () -> bookName.getText().toString().contains("小熊的一天"));
        assertEquals("作者：林小溪", ((TextView) view(R.id.tv_author)).getText().toString());
        assertEquals("出版社：晨光童书出版社", ((TextView) view(R.id.tv_publisher)).getText().toString());
        waitFor("book pushed", () -> requests("POST /read/push") == 1);
        String push = "";
        for (String r : server.requests()) {
            if (r.startsWith("POST /read/push")) {
                // Keeps the last push line, decoded so the JSON can be matched as plain text.
                push = URLDecoder.decode(r, "UTF-8");
            }
        }
        assertTrue(push, push.contains("\"bookName\":\"小熊的一天\""));
        assertSame(upgrade, ShadowAlertDialog.getLatestAlertDialog());

        // Book 2 is unreadable for this device (stand-in data): recognition stops, the dialog says so.
        showPage(2, 1);
        waitFor("private book dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != upgrade);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("月亮船为私有书籍，请联系发布商获取权限", shadowOf(dialog).getMessage().toString());
        int recognized = requests("/brs/recognize");
        shadowOf(camera()).invokePreviewCallback(frame(1, 2));
        shadowOf(camera()).invokePreviewCallback(frame(1, 2));
        // Gives any request from those frames 300 ms of real time to reach the server before
        // counting.
        Thread.sleep(300);
        assertEquals(recognized, requests("/brs/recognize"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        showPage(1, 2);
        // Once the positive button is pressed, a new page must be recognized again.
        waitFor("recognizing again", () -> requests("/brs/recognize") > recognized);
    }
}
