package com.cytaria.accounting.easy.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.MainActivityZs;
import com.cytaria.accounting.easy.ui.home.BudgetJDActivity;
import com.cytaria.accounting.easy.util.MmkvUtil;
import com.cytaria.accounting.easy.util.SPUtils;
import com.cytaria.accounting.easy.util.UserManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Signing in by SMS code, from a home button that a signed-out user may not use. */
public class LoginTest extends AppTest {
    @Test
    public void aBindCodeThatCannotReachTheServerSaysSo() throws Exception {
        String phone = newPhone();
        SMSEasyActivity sms = Robolectric.buildActivity(SMSEasyActivity.class, new Intent().putExtra("phone", phone)).setup().get();
        // Opening the screen with a "phone" extra must on its own make the server hold a code. The
        // server is cut off only after that, so the code request is not the call that fails.
        waitFor(() -> server.smsCode(phone) != null);
        serverUnreachable(true);
        ((EditText) sms.findViewById(R.id.et_sms)).setText("1234");
        // String.valueOf turns a missing toast into "null", so contains never runs on null. The
        // bind fails while the screen stays open.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertFalse(sms.isFinishing());
    }

    @Test
    public void aSignedOutUserIsSentToSignInAndSignsInBySmsCode() throws Exception {
        MainActivityZs main = Robolectric.buildActivity(MainActivityZs.class).setup().get();
        // This waits until a token is stored. Even then the budget button leads to sign-in, so a
        // stored token alone does not count as signed in.
        waitFor(() -> main.findViewById(R.id.tv_budget) != null && !SPUtils.getInstance().getString("token", "").isEmpty());
        main.findViewById(R.id.tv_budget).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginPhoneEasyActivity.class.getName(), intent.getComponent().getClassName());

        String phone = newPhone();
        LoginPhoneEasyActivity login = Robolectric.buildActivity(LoginPhoneEasyActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_get_sms).performClick();
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = server.smsCode(phone);
        ((EditText) login.findViewById(R.id.et_sms)).setText(code);
        login.findViewById(R.id.tv_btn).performClick();
        // Without the agreement ticked, even the right code is refused, and the toast shows at
        // once, with no wait.
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_select_agree).performClick();

        ((EditText) login.findViewById(R.id.et_sms)).setText(code.equals("1111") ? "2222" : "1111");
        afterASecond();
        login.findViewById(R.id.tv_btn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open for another try.
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_sms)).setText(code);
        afterASecond();
        login.findViewById(R.id.tv_btn).performClick();
        waitFor(login::isFinishing);
        // Signing in stores the phone both on the user and under "phone" in MmkvUtil.
        assertEquals(phone, UserManager.getInstance().getUser().getPhoneNumber());
        assertEquals(phone, MmkvUtil.INSTANCE.getString("phone"));

        afterASecond();
        main.findViewById(R.id.tv_budget).performClick();
        // Once signed in, the same button opens the budget screen instead.
        assertEquals(BudgetJDActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
