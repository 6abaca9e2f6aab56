package com.cytaria.accounting.easy.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.bean.FromLoginMsg;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.MainActivityZs;
import com.cytaria.accounting.easy.ui.home.bill.AppendBillJDActivity;
import com.cytaria.accounting.easy.ui.home.bill.BillDetailsJDActivity;
import com.cytaria.accounting.easy.util.SPUtils;
import com.cytaria.accounting.easy.util.SharedPreUtils;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's bills: added signed out or in, uploaded on sign-in, opened and deleted. */
public class HomeTest extends AppTest {
    private ActivityController<MainActivityZs> home;
    private MainActivityZs main;

    /**
     * The view with this id anywhere in the home activity.
     */
    private View home(int id) {
        return main.findViewById(id);
    }

    /**
     * The home fragment's views appear after setup, so the test waits for tv_expend before any
     * lookup.
     */
    private void openHome() throws InterruptedException {
        home = Robolectric.buildActivity(MainActivityZs.class, new Intent().putExtra("type", 1)).setup();
        main = home.get();
        waitFor(() -> main.findViewById(R.id.tv_expend) != null);
    }

    /**
     * Adds a bill through the screen the home button starts, then hands that screen's result back
     * to home by hand, since Robolectric does not deliver it.
     */
    private void appendBill(String amount) throws InterruptedException {
        // A second passes before the add button is tapped again.
        afterASecond();
        home(R.id.iv_append_bill).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        AppendBillJDActivity screen = Robolectric.buildActivity(AppendBillJDActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(screen::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the month's first bill, under its day's header, and opens its details. */
    private BillDetailsJDActivity openFirstBill() throws InterruptedException {
        RecyclerView list = (RecyclerView) home(R.id.rv_month_bill);
        // Position 0 is the day's header, so the first bill sits at position 1.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item_content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BillDetailsJDActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BillDetailsJDActivity.class, intent).setup().get();
    }

    private String expend() {
        return ((TextView) home(R.id.tv_expend)).getText().toString();
    }

    @Test
    public void billsKeptSignedOutGoToTheServerOnSignIn() throws Exception {
        openHome();
        assertEquals(View.VISIBLE, home(R.id.ll_no_login_hint).getVisibility());
        appendBill("12.5");
        waitFor(() -> expend().equals("12.50"));
        // Signed out, the bill is kept only in the phone's "billInfoList".
        assertEquals(1, SharedPreUtils.getInstance().getDataList("billInfoList").size());

        signIn("13800000021");
        // Signing in uploads the bills kept on the phone and then empties that list. The total
        // stays 12.50, now read from the server.
        waitFor(() -> "本地数据上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SharedPreUtils.getInstance().getDataList("billInfoList").isEmpty());
        waitFor(() -> expend().equals("12.50") && home(R.id.ll_no_login_hint).getVisibility() == View.GONE);
    }

    @Test
    public void billsKeptSignedOutStayWhenTheirUploadMeetsAnExpiredSignIn() throws Exception {
        openHome();
        appendBill("12.5");
        // An expired token makes the upload triggered by the sign-in event fail, so the bill must
        // stay on the phone.
        SPUtils.getInstance().put("token", "expired");
        EventBus.getDefault().post(new FromLoginMsg(1));
        waitFor(() -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SharedPreUtils.getInstance().getDataList("billInfoList").size());
    }

    @Test
    public void leavingHomeWhileItsMonthLoadsDoesNotCrash() throws Exception {
        signIn(newPhone());
        openHome();
        waitFor(() -> home(R.id.ll_month_no_bill).getVisibility() == View.VISIBLE);
        List<Throwable> crashes = new ArrayList<>();
        // Collects exceptions thrown on this thread after the activity is destroyed. The handler
        // is cleared in finally.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The socket is bound but never accepted or answered, so requests pointed at it stay
        // pending.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            afterASecond();
            home(R.id.iv_append_bill).performClick();
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            // A cancelled add still makes home reload its month, and that load stays pending while
            // home is destroyed.
            shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
            waitFor(() -> true);
            home.destroy();
            // The pause and the second waitFor let work queued around the destroy run before
            // crashes are checked.
            Thread.sleep(200);
            waitFor(() -> true);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void aSignedInUserAddsABillOnTheServerAndDeletesItFromItsDetails() throws Exception {
        signIn("13800000022");
        openHome();
        appendBill("30");
        waitFor(() -> expend().equals("30.00"));

        BillDetailsJDActivity details = openFirstBill();
        assertEquals("30.00", ((TextView) details.findViewById(R.id.tv_amount)).getText().toString());
        details.findViewById(R.id.tv_delete).performClick();
        // With the server unreachable the delete fails: its toast names the ConnectException and
        // the details screen stays open.
        serverUnreachable(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertFalse(details.isFinishing());
        serverUnreachable(false);
        // A second passes before the delete is retried.
        afterASecond();
        details.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        waitFor(details::isFinishing);
        // Home refreshes only when it gets the details' result, passed here by hand.
        shadowOf(main).receiveResult(details.getIntent(), 0, null);
        waitFor(() -> home(R.id.ll_month_no_bill).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBillKeptOnThePhoneIsEditedAndDeletedFromItsDetails() throws Exception {
        openHome();
        appendBill("12.5");
        BillDetailsJDActivity details = openFirstBill();
        details.findViewById(R.id.tv_editor).performClick();
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        AppendBillJDActivity edit = Robolectric.buildActivity(AppendBillJDActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_amount)).setText("20");
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        shadowOf(details).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("20.00", ((TextView) details.findViewById(R.id.tv_amount)).getText().toString());
        // The edit is saved back into the phone's list, not only shown on screen.
        assertEquals("20.00", SharedPreUtils.getInstance().getDataList("billInfoList").get(0).getHomeBillBean().getTotalExpenditureAmount());

        details.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // A bill kept on the phone is deleted at once, so no wait is needed here.
        assertTrue(details.isFinishing());
        shadowOf(main).receiveResult(details.getIntent(), 0, null);
        // An empty month shows its expense as "0", not "0.00".
        waitFor(() -> expend().equals("0") && home(R.id.ll_month_no_bill).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSignedInUserDeletesAWholeDayFromItsSwipeMenu() throws Exception {
        signIn(newPhone());
        openHome();
        appendBill("30");
        appendBill("5");
        // Both bills fall on the same day: 30 + 5 = 35.00.
        waitFor(() -> expend().equals("35.00"));
        RecyclerView list = (RecyclerView) home(R.id.rv_month_bill);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Position 0 is the day header. The first entry of its swipe menu deletes every bill of
        // that day.
        ViewGroup menu = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe_right);
        menu.getChildAt(0).performClick();
        waitFor(() -> expend().equals("0") && home(R.id.ll_month_no_bill).getVisibility() == View.VISIBLE);
    }

    /** The views of one type under a view, in layout order. */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void anotherMonthIsChosenWithThePicker() throws Exception {
        signIn(newPhone());
        addBill(2, "交通", "3", "2026-03-10");
        openHome();
        home(R.id.ll_month_choose).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = find(picker, NumberPicker.class);
        // The first wheel is the year and the second the month.
        wheels.get(0).setValue(2026);
        wheels.get(1).setValue(3);
        // The confirm button has no id to look up, so it is found by its text.
        find(picker, TextView.class).stream().filter(v -> v.getText().toString().equals("确定")).findFirst().get().performClick();
        // The month shows with two digits, and the total is the 3.00 bill of 03-10.
        assertEquals("03", ((TextView) home(R.id.tv_month)).getText().toString());
        waitFor(() -> expend().equals("3.00"));
    }
}
