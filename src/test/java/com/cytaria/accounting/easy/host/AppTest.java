package com.cytaria.accounting.easy.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.core.content.FileProvider;
import com.cytaria.accounting.easy.api.JDApiResult;
import com.cytaria.accounting.easy.bean.SingleBillBean;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.ui.login.LoginPhoneEasyActivity;
import com.cytaria.accounting.easy.util.UserManager;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import com.umeng.commonsdk.UMConfigure;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

/**
 * Base of every test and of the start command: one stub server for the JVM, reached as the HTTP
 * proxy, and after each test the app's process ends, as on a phone.
 */
@RunWith(AppHost.class)
public abstract class AppTest {
    /**
     * Static, so a single server serves every test in the JVM.
     */
    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start();
            // Only plain HTTP goes through these properties. HTTPS would read https.proxyHost.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    @After
    public void endProcess() throws Exception {
        // Requests still under way end and reach their screens while the app lives, not in the
        // next test's set-up: the server has to stay idle for 200 ms.
        for (int quiet = 0; quiet < 10; quiet = server.busy() ? 0 : quiet + 1) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Restores the real port in case the test left the server unreachable.
        serverUnreachable(false);
        // Koin is global. Stopping it lets the next test's Application start it again without an
        // already-started error.
        ContextFunctionsKt.stopKoin();
        // Dropping the default EventBus makes the next getDefault build a new one, so subscribers
        // from ended screens get no later events.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The singleton outlives the simulated process, so the user is cleared by hand.
        UserManager.getInstance().setUser(null);
        // Resetting isInit lets the next Application run the SDK's initialization again.
        java.lang.reflect.Field sdk = UMConfigure.class.getDeclaredField("isInit");
        sdk.setAccessible(true);
        sdk.set(null, false);
        // FileProvider caches path strategies per authority, built from the old context.
        java.lang.reflect.Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    private static int phones;

    /** A phone number no test has used yet, for a user of its own. */
    protected static String newPhone() {
        // The first call gives 13900000001, which passes isPhoneNumber. Numbers are unique only
        // within one JVM.
        return String.format("139%08d", ++phones);
    }

    /** Signs in on the sign-in screen by SMS code, as the user does. */
    protected static void signIn(String phone) throws InterruptedException {
        LoginPhoneEasyActivity login = Robolectric.buildActivity(LoginPhoneEasyActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.tv_get_sms).performClick();
        // The code becomes readable only after the stub server has handled the SMS request.
        waitFor(() -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_sms)).setText(server.smsCode(phone));
        login.findViewById(R.id.iv_select_agree).performClick();
        afterASecond();
        login.findViewById(R.id.tv_btn).performClick();
        // The login screen finishes itself once sign-in succeeds.
        waitFor(login::isFinishing);
    }

    /** Points the app at a closed port, as when the network fails while the phone reports online. */
    protected static void serverUnreachable(boolean unreachable) {
        // Port 1 is closed, so connections are refused at once instead of timing out.
        System.setProperty("http.proxyPort", unreachable ? "1" : String.valueOf(server.getPort()));
    }

    /** Adds a bill through the app's client, for the signed-in user. */
    protected static void addBill(int type, String name, String amount, String date) throws InterruptedException {
        addBill(type, name, amount, date, "");
    }

    protected static void addBill(int type, String name, String amount, String date, String remarks) throws InterruptedException {
        SingleBillBean bill = new SingleBillBean();
        bill.setBillType(type);
        bill.setBillName(name);
        bill.setBillAmount(amount);
        bill.setBillDate(date);
        bill.setRemarks(remarks);
        // Any code other than 200 fails the calling test here.
        assertEquals(200, Api.<JDApiResult<Object>>call((s, c) -> s.saveSingleBill(bill, c)).getCode());
    }

    /** Lets the double-tap guard's second pass before the next tap. */
    protected static void afterASecond() {
        // Moves elapsedRealtime by exactly RxUtils.INTERVAL, which the guard's >= accepts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Runs the main looper, as the phone would, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Each round runs the tasks posted to the main
        // thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last pass so work posted in the final round runs before the assertion.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
