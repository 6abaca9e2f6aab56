package com.cytaria.accounting.easy.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.ui.home.out1.OutToJDActivity;
import com.cytaria.accounting.easy.util.FileUtils;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A month's budget against its bills, and the bills of a date range exported as CSV. */
public class BudgetAndExportTest extends AppTest {
    /**
     * Every test here starts signed in as a fresh user with an expense of 12.50 on 03-05 and an
     * income of 100 on 03-06, both in March 2026.
     */
    @Before
    public void bills() throws Exception {
        signIn(newPhone());
        addBill(2, "餐饮", "12.5", "2026-03-05");
        addBill(1, "工资", "100", "2026-03-06");
    }

    /**
     * Text of the TextView with this id under root. The cast fails if the view is of another type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Content of the most recently shown popup window. A popup opened from another popup is the
     * one returned.
     */
    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /**
     * Types into the amount popup and confirms it. A rejected amount leaves the same popup latest,
     * so the next call types into it again.
     */
    private static void enterAmount(String amount) {
        View popup = popup();
        ((EditText) popup.findViewById(R.id.et_amount)).setText(amount);
        popup.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void aTotalBudgetShowsOverspendingUntilItIsRaised() throws Exception {
        // The budget screen is opened for March, the month of both bills.
        BudgetJDActivity budget = Robolectric.buildActivity(BudgetJDActivity.class,
                new Intent().putExtra("month", "2026-03")).setup().get();
        View screen = budget.getWindow().getDecorView();
        budget.findViewById(R.id.ll_total).performClick();
        // A lone "." is entered first and the test goes on to type "10" into the latest popup.
        // Only the 10 ends up as the budget.
        enterAmount(".");
        enterAmount("10");
        // The residue counts expenses only: 10 - 12.50 = -2.50. The income of 100 is not added.
        waitFor(() -> text(screen, R.id.tv_residue).equals("-2.50"));
        assertEquals(View.VISIBLE, budget.findViewById(R.id.tv_exceed).getVisibility());

        // A second passes before ll_total is tapped again.
        afterASecond();
        budget.findViewById(R.id.ll_total).performClick();
        // Once a budget exists, tapping the total opens a menu, and its edit entry opens the
        // amount popup.
        popup().findViewById(R.id.tv_edit).performClick();
        enterAmount("100");
        // 100 - 12.50 = 87.50, so the overspending notice is hidden again.
        waitFor(() -> text(screen, R.id.tv_residue).equals("87.50"));
        assertEquals(View.GONE, budget.findViewById(R.id.tv_exceed).getVisibility());
        // 87.50 of 100 is 87.5%, shown rounded as 88%.
        assertEquals("88%", text(screen, R.id.tv_percent));
    }

    @Test
    public void aCategoryBudgetIsAddedAndDeletedFromItsPopup() throws Exception {
        BudgetJDActivity budget = Robolectric.buildActivity(BudgetJDActivity.class,
                new Intent().putExtra("month", "2026-03")).setup().get();
        RecyclerView list = budget.findViewById(R.id.rv_budget);
        budget.findViewById(R.id.tv_add_type).performClick();
        // The first category offered is 餐饮, the one with the 12.50 expense.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        enterAmount("20");
        // The row binds after the budget is saved, so the test waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("餐饮", text(row, R.id.tv_name));
        row.performClick();
        popup().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void exportWritesTheRangesBillsAndRefusesAnEndBeforeTheStart() throws Exception {
        // The note contains a comma, so the CSV writer must quote that field.
        addBill(2, "交通", "3", "2026-03-07", "打车, 两人");
        OutToJDActivity export = Robolectric.buildActivity(OutToJDActivity.class).setup().get();
        ((TextView) export.findViewById(R.id.tv_start_time)).setText("2026-03-06");
        ((TextView) export.findViewById(R.id.tv_end_time)).setText("2026-03-05");
        // End 03-05 comes before start 03-06. The export is refused with a toast and no screen is
        // started.
        export.findViewById(R.id.btn_confirm).performClick();
        assertEquals("结束时间必须大于等于开始时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(export).getNextStartedActivity());

        ((TextView) export.findViewById(R.id.tv_start_time)).setText("2026-03-01");
        ((TextView) export.findViewById(R.id.tv_end_time)).setText("2026-03-31");
        // Committing the date dialog unchanged must keep the start shown, which is 03-01.
        export.findViewById(R.id.cl_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).performClick();
        assertEquals("2026-03-01", text(export.getWindow().getDecorView(), R.id.tv_start_time));
        afterASecond();
        export.findViewById(R.id.btn_confirm).performClick();
        // A started activity marks the end of the export, so the file is read only after that.
        waitFor(() -> shadowOf(export).peekNextStartedActivity() != null);
        // The file name carries the range as "<start> 至 <end>".
        File csv = new File(FileUtils.INSTANCE.getDir(export), "/记账/记账账单2026-03-01 至 2026-03-31.csv");
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        // The header and rows end with a trailing comma whenever the note is empty.
        assertEquals("日期,收支类型,类别,金额,备注,", lines.get(0));
        // Four lines: the header plus three bills, the 03-06 income included.
        assertEquals(4, lines.size());
        // Expenses are written negative with two decimals: 12.5 becomes -12.50.
        assertEquals(true, lines.contains("2026-03-05,支出,餐饮,-12.50,"));
        assertEquals(true, lines.contains("2026-03-07,支出,交通,-3.00,\"打车, 两人\""));
    }
}
