package com.cytaria.accounting.easy.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cytaria.accounting.easy.bean.UserBean;
import com.cytaria.accounting.easy.host.Api;
import com.cytaria.accounting.easy.host.AppTest;
import com.cytaria.accounting.easy.util.SPUtils;
import java.util.Collections;
import org.junit.Test;

public class NetworkTest extends AppTest {
    @Test
    public void touristGetsATokenAndAnUnknownTokenMustSignIn() throws Exception {
        JDApiResult<UserBean> tourist = Api.call((s, c) -> s.getToken(Collections.emptyMap(), c));
        assertEquals(200, tourist.getCode());
        assertFalse(tourist.getData().getToken().isEmpty());
        assertNull(tourist.getData().getPhoneNumber());

        SPUtils.getInstance().put("token", "no-such-token");
        JDApiResult<com.cytaria.accounting.easy.bean.QuerySecurityBean> expired = Api.call((s, c) -> s.getQuerySecurity(c));
        assertEquals(501, expired.getCode());
        assertEquals("请先登录", expired.getMessage());
    }
}
