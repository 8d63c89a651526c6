/*
 * Stand-in for Motorola's framework class motorola.android.appwidget.MotoAppWidgetProvider
 * (not to be had outside Motorola's firmware): an AppWidgetProvider that also tells its widget the
 * span, in cells, that the host gives it, through the Moto hooks onResize and the extended onUpdate.
 */
package motorola.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class MotoAppWidgetProvider extends AppWidgetProvider {

    /** The host changed the widget's size: hand the new span to the Moto hooks. */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        int[] span = MotoAppWidgetManager.getInstance(context).getMotoAppWidgetSpanSizes(appWidgetId);
        if (span == null) {
            return;
        }
        onResize(context, appWidgetManager, appWidgetId, span[0], span[1]);
        onUpdate(context, appWidgetManager, appWidgetId, null, span[0], span[1]);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Uri appWidgetUri, int appWidgetExtraX, int appWidgetExtraY) {
    }

    public void onResize(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, int extraWidth, int extraHeight) {
    }
}
