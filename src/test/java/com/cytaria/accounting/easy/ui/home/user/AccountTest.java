package com.cytaria.accounting.easy.ui.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.MainActivityZs;
import com.cytaria.accounting.easy.util.SPUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account from the home screen: nickname, signing out, closing the account. */
public class AccountTest extends AppTest {
    private MainActivityZs main;

    @Before
    public void home() throws Exception {
        signIn(newPhone());
        main = Robolectric.buildActivity(MainActivityZs.class).setup().get();
        waitFor(() -> main.findViewById(R.id.ll_info) != null);
    }

    private UserInfoEasyActivity openUserInfo() {
        main.findViewById(R.id.ll_info).performClick();
        // Peeked, not taken, so the request stays queued for the test to take and answer.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UserInfoEasyActivity.class, intent).setup().get();
    }

    private String homeName() {
        return ((TextView) main.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void aNewNicknameIsSavedAndShownOnHome() throws Exception {
        UserInfoEasyActivity info = openUserInfo();
        info.findViewById(R.id.tv_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).setText("小账本");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // A saved nickname sets result code 1000, which home must receive to refresh.
        waitFor(() -> shadowOf(info).getResultCode() == 1000);
        info.finish();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1000, shadowOf(info).getResultIntent());
        waitFor(() -> homeName().equals("小账本"));
    }

    @Test
    public void signingOutLeavesATouristAndAnEmptyHome() throws Exception {
        UserInfoEasyActivity info = openUserInfo();
        info.findViewById(R.id.tv_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(info::isFinishing);
        waitFor(() -> homeName().equals("未登录"));
    }

    @Test
    public void aClosedAccountsTokenNoLongerSignsIn() throws Exception {
        // The current token is kept so it can be tried again after the account is closed.
        String token = SPUtils.getInstance().getString("token", "");
        LogoutAccount1JDActivity notice = Robolectric.buildActivity(LogoutAccount1JDActivity.class).setup().get();
        notice.findViewById(R.id.tv_next).performClick();
        // Without the agreement ticked, next starts nothing.
        assertEquals(null, shadowOf(notice).getNextStartedActivityForResult());
        notice.findViewById(R.id.ll_select_agree).performClick();
        // A second passes before next is tapped again.
        afterASecond();
        notice.findViewById(R.id.tv_next).performClick();
        Intent intent = shadowOf(notice).getNextStartedActivityForResult().intent;
        LogoutAccount2JDActivity confirm = Robolectric.buildActivity(LogoutAccount2JDActivity.class, intent).setup().get();
        confirm.findViewById(R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitFor(confirm::isFinishing);
        waitFor(() -> homeName().equals("未登录"));

        // Restoring the closed account's token must not sign in again. The next start reports it
        // expired and replaces it.
        SPUtils.getInstance().put("token", token);
        Robolectric.buildActivity(MainActivityZs.class).setup();
        waitFor(() -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(token, SPUtils.getInstance().getString("token", ""));
    }
}
