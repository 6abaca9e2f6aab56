package com.cytaria.accounting.easy.ui.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.MainActivityZs;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The privacy PIN: a secure phone first, then the PIN, which the next start asks for. */
public class SecurityTest extends AppTest {
    /**
     * Taps the digit keys for a string of '0'–'9'. Any other char indexes outside keys and throws.
     */
    private static void type(NumberPassJDActivity pad, String digits) {
        int[] keys = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (char digit : digits.toCharArray()) pad.findViewById(keys[digit - '0']).performClick();
    }

    @Test
    public void aPinSetAfterASecurePhoneIsAskedForAtTheNextStart() throws Exception {
        String phone = newPhone();
        signIn(phone);
        PasswordJDActivity settings = Robolectric.buildActivity(PasswordJDActivity.class).setup().get();
        TextView securePhone = settings.findViewById(R.id.tv_phone);
        // The PIN switch first asks for a secure phone, and none is set yet.
        waitFor(() -> securePhone.getText().toString().equals("未设置"));
        settings.findViewById(R.id.sw_privacy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_phone)).setText(phone);
        dialog.findViewById(R.id.tv_send).performClick();
        // The stub server records the SMS code it sent, and the test types it back.
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) dialog.findViewById(R.id.ed_code)).setText(server.smsCode(phone));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> securePhone.getText().toString().equals(phone));

        // With the phone set, the same switch opens the PIN pad instead.
        settings.findViewById(R.id.sw_privacy).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        NumberPassJDActivity pad = Robolectric.buildActivity(NumberPassJDActivity.class, intent).setup().get();
        type(pad, "1234");
        // The first four digits are followed by a request to confirm them.
        assertEquals("确认4位数字密码", ((TextView) pad.findViewById(R.id.tv_top)).getText().toString());
        type(pad, "1234");
        waitFor(pad::isFinishing);

        // The next start of home must open the PIN check before anything else.
        MainActivityZs main = Robolectric.buildActivity(MainActivityZs.class, new Intent().putExtra("type", 1)).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertTrue(lock.getBooleanExtra("isCode", false));
        NumberPassJDActivity check = Robolectric.buildActivity(NumberPassJDActivity.class, lock).setup().get();
        waitFor(() -> ((TextView) check.findViewById(R.id.tv_top)).getText().toString().equals("输入4位数字密码"));
        // A wrong PIN shows a toast and keeps the check open.
        type(check, "4321");
        assertEquals("您输入的密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        type(check, "1234");
        assertTrue(check.isFinishing());
        assertEquals(MainActivityZs.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

        // Cancelling the PIN needs the server: offline it stays set and the screen stays open.
        NumberPassJDActivity cancel = Robolectric.buildActivity(NumberPassJDActivity.class, new Intent().putExtra("isChecked", true)).setup().get();
        waitFor(() -> ((TextView) cancel.findViewById(R.id.tv_top)).getText().toString().equals("取消4位数字密码"));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network the cancel fails with a toast.
        type(cancel, "1234");
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cancel.isFinishing());
        shadowOf(network).setActiveNetworkInfo(online);
        // The failed attempt leaves all four digits entered. Deleting the last one and retyping
        // "4" submits 1234 again.
        cancel.findViewById(R.id.iv_delete).performClick();
        type(cancel, "4");
        waitFor(cancel::isFinishing);
    }
}
