package com.cytaria.accounting.easy.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.MainActivityZs;
import com.cytaria.accounting.easy.ui.home.HomeJDFragment;
import com.cytaria.accounting.easy.util.AgreementStore;
import com.umeng.commonsdk.UMConfigure;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start: consent first, the SDKs only after it, then the home screen. */
public class SplashTest extends AppTest {
    @Test
    public void agreeingStartsTheSdksAndOpensHome() throws Exception {
        SplashActivityZs splash = Robolectric.buildActivity(SplashActivityZs.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Showing the consent dialog alone must not start the SDK.
        assertFalse(UMConfigure.isInit());
        dialog.findViewById(R.id.tv_agree).performClick();
        // Agreeing stores consent and starts the SDK at once, before any idling.
        assertTrue(AgreementStore.INSTANCE.isAgreed());
        assertTrue(UMConfigure.isInit());

        // Four seconds must cover the splash delay before home. A longer delay fails this check.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityZs.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivityZs main = Robolectric.buildActivity(MainActivityZs.class, home).setup().get();
        // The home fragment may attach after setup, so wait for it before reading tv_year.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmen_main) instanceof HomeJDFragment);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year, ((TextView) main.findViewById(R.id.tv_year)).getText().toString());
    }

    @Test
    public void decliningClosesTheAppWithoutStartingTheSdks() {
        SplashActivityZs splash = Robolectric.buildActivity(SplashActivityZs.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AgreementStore.INSTANCE.isAgreed());
        // Declining closes the splash, stores no consent and leaves the SDK off.
        assertFalse(UMConfigure.isInit());
    }
}
