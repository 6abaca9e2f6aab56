package com.cytaria.accounting.easy.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import java.time.Duration;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.util.MmkvUtil;
import com.cytaria.accounting.easy.util.SPUtils;
import com.cytaria.accounting.easy.util.ToastUtils;
import com.cytaria.accounting.easy.util.UserManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Signing in by SMS code, from the check that sends a signed-out user to the sign-in screen. */
public class LoginTest extends AppTest {
    @Test
    public void aSignedOutUserSignsInBySmsCode() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ToastUtils.INSTANCE.checkLogin(caller, 1));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginPhoneEasyActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<LoginPhoneEasyActivity> controller = Robolectric.buildActivity(LoginPhoneEasyActivity.class, intent).setup();
        LoginPhoneEasyActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000009");
        login.findViewById(R.id.tv_get_sms).performClick();
        waitFor(() -> server.smsCode("13800000009") != null);
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.et_sms)).setText(server.smsCode("13800000009"));
        login.findViewById(R.id.tv_btn).performClick();
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_select_agree).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.tv_btn).performClick();
        waitFor(login::isFinishing);

        assertEquals("13800000009", UserManager.getInstance().getUser().getPhoneNumber());
        assertFalse(SPUtils.getInstance().getString("token", "").isEmpty());
        assertEquals("13800000009", MmkvUtil.INSTANCE.getString("phone"));
        assertTrue(ToastUtils.INSTANCE.checkLogin(caller, 1));
    }
}
