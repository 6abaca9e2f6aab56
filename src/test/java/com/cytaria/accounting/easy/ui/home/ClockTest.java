package com.cytaria.accounting.easy.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.service.TimeService;
import com.cytaria.accounting.easy.util.SharedPreUtils;
import java.time.LocalTime;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A daily reminder: kept on the phone, and the reminder service notifies at its minute. */
public class ClockTest extends AppTest {
    /**
     * Adds a reminder through the clock screen, then checks that destroying the reminder service
     * stops it and recreating it notifies.
     */
    @Test
    public void aReminderForThisMinuteIsKeptAndNotifies() throws Exception {
        // The reminder is set for the current minute: begin early enough that it lasts the test.
        while (LocalTime.now().getSecond() > 50) Thread.sleep(200);
        ClockJDActivity clock = Robolectric.buildActivity(ClockJDActivity.class).setup().get();
        clock.findViewById(R.id.tv_add).performClick();
        // The time dialog is committed untouched, so the reminder is set for the current minute.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        List<?> times = SharedPreUtils.getInstance().getDataTimeList("timeList");
        assertEquals(1, times.size());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.rv_month_bill).getVisibility());
        // Saving the reminder starts TimeService. The same intent is reused below to build the
        // service directly.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimeService.class.getName(), service.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) clock.getSystemService(Context.NOTIFICATION_SERVICE);
        // A reminder is recognised only by its notification title.
        BooleanSupplier reminded = () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "时间到！！！！！".equals(n.extras.getString(Notification.EXTRA_TITLE)));
        // A service destroyed right after creation must post nothing, which the 1.5 s wait then
        // checks.
        Robolectric.buildService(TimeService.class, service).create().destroy();
        Thread.sleep(1500);
        assertFalse(reminded.getAsBoolean());
        // Recreated and left running, the service posts the reminder within the current minute.
        Robolectric.buildService(TimeService.class, service).create();
        waitFor(reminded);
    }
}
