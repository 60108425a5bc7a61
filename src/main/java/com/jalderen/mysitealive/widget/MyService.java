/*
 * Hands each widget list request a new MyFactory built from the application context and the
 * request's intent.
 */
package com.jalderen.mysitealive.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MyFactory(getApplicationContext(), intent);
    }
}
