package com.cytaria.accounting.easy.bean;

/**
 * 用户安全设置：安全手机和隐私密码（未设置时为空）
 */
public class QuerySecurityBean {
    /**
     * There are no setters, so these fields stay null unless a reflective parser fills them.
     */
    private String secureMobile;
    private String privacyPassword;

    public String getSecureMobile() {
        return secureMobile;
    }

    public String getPrivacyPassword() {
        return privacyPassword;
    }
}
