package com.cytaria.accounting.easy.bean;

/**
 * 设置隐私密码的请求
 */
public class SetPasswordBean {
    /**
     * Both values are sent as entered. Nothing here checks that they match.
     */
    private String privacyPassword;
    private String confirmPrivacyPassword;

    public void setPrivacyPassword(String privacyPassword) {
        this.privacyPassword = privacyPassword;
    }

    public void setConfirmPrivacyPassword(String confirmPrivacyPassword) {
        this.confirmPrivacyPassword = confirmPrivacyPassword;
    }
}
