/*
 * Small screen helpers: tinting a drawable, converting dp to px, and checking for landscape.
 */
package com.belroro.huiben.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class ScreenUtil {

    /**
     * A copy of the drawable tinted with the colour.
     */
    public static Drawable GetTintDrawable(Context context, int drawableResId, int colorResId) {
        // mutate gives this drawable its own state, so the tint does not change other uses of the
        // same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorResId));
        return drawable;
    }

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds positive values: 7 dp at density 1.5 gives 10.5 +
        // 0.5 = 11 px.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
