/*
 * Builds ExplainActivity and FeedBackActivity in turn, with the SplashActivityTest host prepared.
 * For each one it clicks the iv_back view and checks that the activity is finishing.
 */
package com.belroro.huiben;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belroro.huiben.activity.ExplainActivity;
import com.belroro.huiben.activity.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the explain and feedback screens open and their back button closes them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private void opensAndGoesBack(Class<? extends Activity> screen) {
        // The host is prepared again before each screen is built; its returned server is not
        // needed here.
        SplashActivityTest.host();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void explainAndFeedbackScreens() {
        opensAndGoesBack(ExplainActivity.class);
        opensAndGoesBack(FeedBackActivity.class);
    }
}
