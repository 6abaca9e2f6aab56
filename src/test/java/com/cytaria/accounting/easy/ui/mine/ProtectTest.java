package com.cytaria.accounting.easy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Keeping the reminders alive: each row opens its system page, then the guide over it. */
public class ProtectTest extends AppTest {
    @Test
    public void usageAccessOpensItsSystemPageAndTheGuide() {
        ProtectJDActivity protect = Robolectric.buildActivity(ProtectJDActivity.class).setup().get();
        protect.findViewById(R.id.pro_usage).performClick();
        // getNextStartedActivity hands out starts in order, so the settings page must be started
        // before the guide.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(protect).getNextStartedActivity().getAction());
        // The guide starts after a delay. Idling 500 ms lets that delay run, so it must stay at or
        // under 500 ms or the next check finds nothing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(UsageDialogActivity.class.getName(), shadowOf(protect).getNextStartedActivity().getComponent().getClassName());
    }
}
