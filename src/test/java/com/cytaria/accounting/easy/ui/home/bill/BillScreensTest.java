package com.cytaria.accounting.easy.ui.home.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.home.SearchJDActivity;
import com.cytaria.accounting.easy.ui.home.SharePicJDActivity;
import com.github.mikephil.charting.charts.LineChart;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens that read the bills back: year bill and its share picture, chart, search. */
public class BillScreensTest extends AppTest {
    /**
     * Both bills fall on 2026-03-05: an expense of 12.50 and an income of 100.
     */
    @Before
    public void bills() throws Exception {
        signIn(newPhone());
        addBill(2, "餐饮", "12.5", "2026-03-05");
        addBill(1, "工资", "100", "2026-03-05");
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theYearBillShowsTotalsAndSharesAMonthAsAPicture() throws Exception {
        BillJDActivity year = Robolectric.buildActivity(BillJDActivity.class,
                new Intent().putExtra("chooseMonth", "2026-03")).setup().get();
        // The balance is 100 - 12.50 = 87.50, split into "87." and its decimals "50".
        waitFor(() -> text(year, R.id.tv_year_balance).equals("87."));
        assertEquals("50", text(year, R.id.tv_year_balance_dot));
        // The expense shows as "12." plus decimals held in a separate view.
        assertEquals("12.", text(year, R.id.tv_year_expend));
        RecyclerView rows = year.findViewById(R.id.rv_year_bill);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent share = shadowOf(year).getNextStartedActivity();
        assertEquals("2026年3月", share.getStringExtra("time"));
        SharePicJDActivity picture = Robolectric.buildActivity(SharePicJDActivity.class, share).setup().get();
        assertTrue(text(picture, R.id.tv_card).contains("收入：100.00"));
        picture.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(picture).getNextStartedActivity();
        // Sharing starts a chooser wrapping the send intent, and the image is that intent's
        // stream.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared picture must have been written into the files dir and be non-empty.
        assertTrue(new File(picture.getFilesDir(), image.getLastPathSegment()).length() > 0);
    }

    @Test
    public void theChartTotalsAMonthAndATapShowsThatDaysBills() throws Exception {
        BillChartJDActivity chart = Robolectric.buildActivity(BillChartJDActivity.class).setup().get();
        // The chart's total counts only the 12.50 expense.
        waitFor(() -> text(chart, R.id.tv_total).equals("总支出：12.50"));
        LineChart line = chart.findViewById(R.id.line_chart);
        float density = chart.getResources().getDisplayMetrics().density;
        // The test takes the plot to lie 16 dp in from each side. March's 31 days give 30 gaps, so
        // day 5 is 4/30 of the way across.
        float x = 16 * density + (line.getWidth() - 32 * density) * 4 / 30f;
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // A down and an up 50 ms apart at one point make a tap.
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        waitFor(() -> chart.getPopupWindow().isShowing());
        TextView amount = chart.getPopupWindow().getContentView().findViewById(R.id.tv_amount);
        assertEquals("当日总支出：12.50", amount.getText().toString());
        assertEquals("餐饮", chart.getJDChartMarkerAapter().getData().get(0).getBillName());
    }

    @Test
    public void searchFindsABillByItsCategoryAndOpensIt() throws Exception {
        SearchJDActivity search = Robolectric.buildActivity(SearchJDActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("工资");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView rows = search.findViewById(R.id.rv_search);
        // Position 0 is a header, so the found bill sits at position 1.
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals("100.00", details.getStringExtra("billAmount"));
        // The details get the bill's month with it.
        assertEquals("2026-03", details.getStringExtra("chooseMonth"));
    }
}
