package com.valrovan.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.valrovan.SdkTestBase;
import com.valrovan.example.GameActivity;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.view.ProtocolDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends SdkTestBase {

    private SplashActivity launch() {
        ProtocolManager.getInstance().saveProtocol(RuntimeEnvironment.getApplication(), "1", server.baseUrl() + "/protocol.html");
        Intent launchIntent = new Intent().putExtra("from_push", "p1");
        return Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
    }

    private void click(Dialog dialog, String id) {
        // Relies on the shared ResourceHelper having been set up through getInstance(Context)
        // before this runs, since the no-argument getInstance returns null until then.
        dialog.findViewById(ResourceHelper.getInstance().getViewId(id)).performClick();
    }

    @Test
    public void agreeShowsTheSplashThenStartsTheGameWithTheLaunchExtras() {
        SplashActivity splash = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        click(agreement, "ln_fusion_protocal_agree");
        ImageView image = splash.findViewById(ResourceHelper.getInstance().getViewId("ln_splash_img"));
        assertNotNull(image.getDrawable());
        // Right after agreeing nothing has started yet. The game intent only appears once queued
        // work has run on the looper.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("from_push"));
        // agreed once: the next launch goes straight on
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The comparison is by identity: the latest dialog is still the first launch's object, so
        // the second launch created none.
        assertTrue(ShadowDialog.getLatestDialog() == agreement);
        assertNotNull(((ImageView) again.findViewById(ResourceHelper.getInstance().getViewId("ln_splash_img"))).getDrawable());
    }

    @Test
    public void anUnknownGameActivityShowsTheMessageAfterTheSplash() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Rewrites the splash activity's meta-data in the shadow package manager so that
        // mainActivity names a class that does not exist. The test expects SplashActivity to read
        // that value when choosing what to start.
        ActivityInfo info = packageManager.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class), PackageManager.GET_META_DATA);
        info.metaData.putString("mainActivity", "com.valrovan.example.NoSuchActivity");
        shadowOf(packageManager).addOrUpdateActivity(info);
        SplashActivity splash = launch();
        click(ShadowDialog.getLatestDialog(), "ln_fusion_protocal_agree");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No entry for game", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no start of any activity was recorded.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anAgreementWithoutAPageStillClosesThroughItsButtons() {
        // The page URL is empty, and the button labels mean agree and disagree. Only the buttons'
        // behaviour is checked.
        ProtocolDialog dialog = new ProtocolDialog(gameActivity(), "", "同意", "不同意", new ProtocolDialog.ProtocolCallback() {
            @Override
            public void onAgree() {
                results.add("agree");
            }

            @Override
            public void onClose() {
                results.add("close");
            }
        });
        dialog.show();
        click(dialog, "ln_fusion_protocal_agree");
        // Exactly one callback: agreeing reports agree and not close as well.
        assertEquals("[agree]", results.toString());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void closeEndsTheApp() {
        SplashActivity splash = launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The cancel click must reach System.exit, which exits() intercepts. The splash must also
        // be finishing, with no game activity started.
        assertTrue(exits(() -> click(agreement, "ln_fusion_protocal_cancel")));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
