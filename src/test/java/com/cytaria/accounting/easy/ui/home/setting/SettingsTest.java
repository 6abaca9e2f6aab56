package com.cytaria.accounting.easy.ui.home.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.splash.SplashActivityZs;
import com.cytaria.accounting.easy.ui.wb.WebActivity;
import com.cytaria.accounting.easy.util.MmkvUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Settings: the agreement pages the start fetched, and the version check. */
public class SettingsTest extends AppTest {
    @Test
    public void theAgreementLinksFetchedAtTheStartOpenFromSettings() throws Exception {
        Robolectric.buildActivity(SplashActivityZs.class).setup();
        waitFor(() -> !MmkvUtil.INSTANCE.getString("user_agreement").isEmpty());
        SettingAllJDActivity settings = Robolectric.buildActivity(SettingAllJDActivity.class).setup().get();
        settings.findViewById(R.id.rl_xy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MmkvUtil.INSTANCE.getString("user_agreement"), page.getStringExtra("url"));
        assertEquals("用户协议", page.getStringExtra("title"));
    }

    @Test
    public void theVersionCheckSaysThisIsTheLatest() throws Exception {
        SettingAllJDActivity settings = Robolectric.buildActivity(SettingAllJDActivity.class).setup().get();
        settings.findViewById(R.id.cl_version).performClick();
        waitFor(() -> "您已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
