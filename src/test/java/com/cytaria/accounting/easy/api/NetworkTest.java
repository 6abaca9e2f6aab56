package com.cytaria.accounting.easy.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.cytaria.accounting.easy.bean.HomeBillBean;
import com.cytaria.accounting.easy.bean.QuerySecurityBean;
import com.cytaria.accounting.easy.bean.UserBean;
import com.cytaria.accounting.easy.bean.YearBill;
import com.cytaria.accounting.easy.host.Api;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.util.SPUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The app's own client against the server: sign-in, bills, month list, year bill, expiry. */
public class NetworkTest extends AppTest {
    /** Signs in by SMS code through the client and stores the token as the app does. */
    static UserBean signInByClient(String phone) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phone);
        assertEquals(200, Api.<JDApiResult<Object>>call((s, c) -> s.getSMS(params, c)).getCode());
        params.put("code", server.smsCode(phone));
        JDApiResult<UserBean> login = Api.call((s, c) -> s.login(params, c));
        assertEquals(200, login.getCode());
        SPUtils.getInstance().put("token", login.getData().getToken());
        return login.getData();
    }

    @Test
    public void touristGetsATokenAndAnUnknownTokenMustSignIn() throws Exception {
        JDApiResult<UserBean> tourist = Api.call((s, c) -> s.getToken(Collections.emptyMap(), c));
        assertEquals(200, tourist.getCode());
        assertFalse(tourist.getData().getToken().isEmpty());
        assertNull(tourist.getData().getPhoneNumber());

        SPUtils.getInstance().put("token", "no-such-token");
        JDApiResult<QuerySecurityBean> expired = Api.call((s, c) -> s.getQuerySecurity(c));
        assertEquals(501, expired.getCode());
        assertEquals("请先登录", expired.getMessage());
    }

    @Test
    public void billsAddedAfterSmsSignInShowInTheMonthListAndTheYearBill() throws Exception {
        UserBean user = signInByClient("13800000001");
        assertEquals("13800000001", user.getPhoneNumber());
        addBill(2, "餐饮", "12.5", "2026-03-05");
        addBill(1, "工资", "100", "2026-03-05");
        addBill(2, "交通", "3", "2026-02-10");

        HomeBillBean march = Api.<JDApiResult<HomeBillBean>>call((s, c) -> s.getMonthBill("2026-03", c)).getData();
        assertEquals("100.00", march.getTotalIncomeAmount());
        assertEquals("12.50", march.getTotalExpenditureAmount());
        assertEquals("2026-02", march.getLastMonth());
        assertEquals("", march.getNextMonth());
        assertEquals(1, march.getDailyBillDetailList().size());
        HomeBillBean.DailyBillDetail day = march.getDailyBillDetailList().get(0);
        assertEquals("2026-03-05", day.getBillDate());
        assertEquals("12.50", day.getExpenditureAmount());
        assertEquals(2, day.getUserAccountBooks().size());

        YearBill year = Api.<JDApiResult<YearBill>>call((s, c) -> s.getYearBill(2026, c)).getData();
        assertEquals("84.50", year.getTotalBalance());
        assertEquals(2, year.getYearBillList().size());
        assertEquals("3月", year.getYearBillList().get(0).getMonth());
        assertEquals("-3.00", year.getYearBillList().get(0).getLastMonthBalance());
    }

    @Test
    public void aWrongSmsCodeDoesNotSignIn() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", "13800000002");
        Api.<JDApiResult<Object>>call((s, c) -> s.getSMS(params, c));
        String code = server.smsCode("13800000002");
        params.put("code", code.equals("1111") ? "2222" : "1111");
        JDApiResult<UserBean> login = Api.call((s, c) -> s.login(params, c));
        assertNotEquals(200, login.getCode());
        assertNull(login.getData());
    }
}
