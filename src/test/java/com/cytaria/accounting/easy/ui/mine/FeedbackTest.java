package com.cytaria.accounting.easy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import com.cytaria.accounting.easy.R;
import com.cytaria.accounting.easy.host.AppTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Feedback: a contact phone is required, then the server takes it and the screen closes. */
public class FeedbackTest extends AppTest {
    @Test
    public void feedbackNeedsAPhoneAndIsSent() throws Exception {
        FeedbackEasyActivity feedback = Robolectric.buildActivity(FeedbackEasyActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_idea)).setText("希望能按周看账单");
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("1380000");
        feedback.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so the idea typed above is kept and is not entered again.
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13800000041");
        feedback.findViewById(R.id.tv_commit).performClick();
        // The screen closes only after the server answers, so wait rather than assert at once.
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
    }
}
