package com.cytaria.accounting.easy.ui.home.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.phone.dialog.VersionDialog;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.splash.SplashActivityZs;
import com.cytaria.accounting.easy.ui.wb.WebActivity;
import com.cytaria.accounting.easy.util.MmkvUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/** Settings: the agreement pages the start fetched, and the update offer. */
public class SettingsTest extends AppTest {
    @Test
    public void theAgreementLinksFetchedAtTheStartOpenFromSettings() throws Exception {
        // The start screen fetches the agreement links into MMKV, and settings reads them from
        // there.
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
    public void aNewerPublishedVersionIsOfferedWithItsDownload() throws Exception {
        // The published version is restored in finally, so other tests see the stub's own.
        StubServer.Version published = server.getVersion();
        try {
            // The last argument false leaves the "later" button shown.
            server.setVersion(new StubServer.Version("9.1.0", "修复了若干问题", "http://example.org/jz.apk", false));
            SettingAllJDActivity settings = Robolectric.buildActivity(SettingAllJDActivity.class).setup().get();
            settings.findViewById(R.id.cl_version).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本 V9.1.0", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
            assertEquals("修复了若干问题", ((TextView) offer.findViewById(R.id.tv_body)).getText().toString());
            assertEquals(View.VISIBLE, offer.findViewById(R.id.tv_later).getVisibility());
            // Updating opens the download link in a VIEW intent.
            offer.findViewById(R.id.tv_update).performClick();
            Intent download = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://example.org/jz.apk", download.getDataString());

            offer.dismiss();
            // Set to true, the update is forced and "later" is hidden.
            server.setVersion(new StubServer.Version("9.2.0", "必须更新", "http://example.org/jz.apk", true));
            // A second passes before the version row is tapped again.
            afterASecond();
            settings.findViewById(R.id.cl_version).performClick();
            // The first offer stays the latest dialog until the new one is shown.
            waitFor(() -> ShadowDialog.getLatestDialog() != offer);
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_later).getVisibility());
        } finally {
            server.setVersion(published);
        }
    }
}
