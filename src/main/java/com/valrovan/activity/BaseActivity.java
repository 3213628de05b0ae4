/*
 * Resolves layouts and views by resource name at run time rather than through generated R
 * constants. The subclasses here build their screens with layout() and id(), and wire a close
 * button with finishOnClick. The static start helper lets code that holds any Context open one of
 * these screens.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * An Activity that looks its layout and views up by name.
 */
public class BaseActivity extends Activity {

    /**
     * Starts a screen from any context; outside an Activity it needs a task of its own.
     */
    protected static void start(Context context, Intent intent) {
        // An application or service context has no task to put the new screen in, so Android
        // refuses the start unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A tap on the view closes this screen.
     */
    protected void finishOnClick(String viewName) {
        // The id comes from id(viewName), so the view must exist in the layout already set by
        // setContentView. finish() is the subclass's own override when it has one, so its close
        // work runs on this tap too.
        findViewById(id(viewName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected int layout(String name) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in this
        // package.
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    protected int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
