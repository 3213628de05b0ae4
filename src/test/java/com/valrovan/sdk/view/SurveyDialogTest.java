/*
 * Tests that SurveyDialog opens its survey URL in a browser only when built with linkEnabled true,
 * that the click keeps the dialog open, and that the close button dismisses it.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.SdkTestBase;
import com.valrovan.sdk.util.ResourceHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyDialogTest extends SdkTestBase {

    private SurveyDialog show(Activity activity, boolean linkEnabled) {
        SurveyDialog dialog = new SurveyDialog(activity, linkEnabled, "https://survey.example/q1");
        dialog.show();
        return dialog;
    }

    private void click(SurveyDialog dialog, String id) {
        dialog.findViewById(ResourceHelper.with(dialog.getContext()).getViewId(id)).performClick();
    }

    @Test
    public void theSurveyOpensItsLinkOnlyWhenEnabledAndCloseDismissesIt() {
        Activity activity = gameActivity();
        SurveyDialog disabled = show(activity, false);
        click(disabled, "ly_wenjuanpopup_pic");
        // With the link disabled a click on the picture starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        SurveyDialog dialog = show(activity, true);
        click(dialog, "ly_wenjuanpopup_pic");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://survey.example/q1", intent.getDataString());
        // Opening the link leaves the dialog showing; only the close button dismisses it.
        assertTrue(dialog.isShowing());
        click(dialog, "img_wenjuanpopup_close");
        assertFalse(dialog.isShowing());
    }
}
