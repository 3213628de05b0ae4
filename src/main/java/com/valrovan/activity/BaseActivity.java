package com.valrovan.activity;

import android.app.Activity;

/**
 * An Activity that looks its layout and views up by name.
 */
public class BaseActivity extends Activity {

    protected int layout(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    protected int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
