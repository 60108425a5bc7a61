/*
 * Applies each partial RemoteViews update to the view Robolectric holds for every listed widget
 * id, so views the update does not set keep their earlier state.
 */
package com.jalderen.mysitealive;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home screen's merge of a partial widget update into the shown widget, which Robolectric leaves out. */
@Implements(AppWidgetManager.class)
public class PartialUpdates extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            // reapply changes the existing view in place rather than inflating a new one.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
