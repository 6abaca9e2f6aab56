package com.cytaria.accounting.easy.host;

import static org.junit.Assert.assertTrue;

import com.cytaria.accounting.easy.util.UserManager;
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
    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
    }

    @After
    public void endProcess() throws Exception {
        ContextFunctionsKt.stopKoin();
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        UserManager.getInstance().setUser(null);
    }

    /** Runs the main looper, as the phone would, until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
