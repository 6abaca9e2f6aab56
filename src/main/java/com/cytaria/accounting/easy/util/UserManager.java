package com.cytaria.accounting.easy.util;

import com.cytaria.accounting.easy.bean.UserBean;

/**
 * 当前用户（游客或已登录用户），取得用户信息后保存，退出登录时清空
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    /**
     * Null before user info arrives and after setUser(null). Callers have to check for it.
     */
    private UserBean user;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
