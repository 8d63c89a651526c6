/*
 * Stand-in for Motorola's framework class motorola.android.appwidget.MotoAppWidgetManager
 * (not to be had outside Motorola's firmware): answers a widget's span in home-screen cells
 * from the size its host gave it (AppWidgetManager's options, min width and height in dp).
 */
package motorola.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

public class MotoAppWidgetManager {

    private final AppWidgetManager mAppWidgetManager;

    private MotoAppWidgetManager(Context context) {
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }

    public static MotoAppWidgetManager getInstance(Context context) {
        return new MotoAppWidgetManager(context);
    }

    /**
     * @return {spanX, spanY} of the widget, or null if the host told nothing of its size.
     *         A widget of n cells is at least 70 * n - 30 dp wide (Android's widget design rule).
     */
    public int[] getMotoAppWidgetSpanSizes(int appWidgetId) {
        Bundle options = mAppWidgetManager.getAppWidgetOptions(appWidgetId);
        int width = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int height = options == null ? 0 : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new int[] { Math.max(1, (width + 30) / 70), Math.max(1, (height + 30) / 70) };
    }
}
