package com.belroro.huiben;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Job 13: the page dims 15 s after the last touch (here the first recognition), over 5 s. */
@Config(instrumentedPackages = "com.belroro.huiben.utils.ProtectEyeModuleUtils") // its clock is the looper's
public class EyeProtectTest extends MainScreenBase {

    @Test
    public void pageDimsFifteenSecondsAfterLastTouch() {
        toReadingScreen();
        showPage(1, 1);
        TextView bookName = view(R.id.tv_bookName);
        waitFor("book info", () -> bookName.getText().length() > 0);
        View bg = view(R.id.view_bg);
        idleFor(14000);
        assertEquals(0, bg.getBackground().getAlpha());
        idleFor(1000 + 5000);
        assertEquals(153, bg.getBackground().getAlpha());
    }
}
