package com.cytaria.accounting.easy.bean;

/**
 * 设置安全手机的请求
 */
public class SettingSecureBean {
    /**
     * Has setters only. These fields are never read back through this class.
     */
    private String mobile;
    private String verifyCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
