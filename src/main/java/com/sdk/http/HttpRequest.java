/*
 * Holds the method, URL, parameters, headers, files, response type and retry count for one HTTP
 * request, and turns the parameters into a URL-encoded query string.
 */
package com.sdk.http;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import base.core.response.ResponseType;
import base.core.util.SdkUtils;
import com.sdk.config.SdkConfig;

/**
 * http 请求封装对象
 */
public class HttpRequest<T> implements Serializable {
    public static final String TAG = HttpRequest.class.getName();
    /**
     * Read once from the config when the class loads, and used to decide whether buildQuery logs
     * its failures.
     */
    public static final Boolean DEBUG_LOG = SdkConfig.DEBUG;

    /**
     * 请求method，默认为GET
     */
    public String method = HttpConstants.Method.GET.toString();

    /**
     * 请求地址
     */
    public String url;

    /**
     * 请求参数
     */
    public TreeMap<String, Object> params;

    /**
     * 自定义返回类型
     */
    public ResponseType<T> responseType;

    /**
     * 自定义header
     */
    public HashMap<String, Object> headers;

    /**
     * 自定义Files
     */
    public ArrayList<File> files;

    /**
     * 重试次数
     */
    public int retries = 0;

    /**
     * 参数转换query字符串
     */
    public String buildQuery(TreeMap<String, Object> params) throws Exception {
        // This stays null when params is null, so the method returns null, while a map whose
        // entries are all skipped gives an empty string.
        StringBuilder query = null;
        try {
            if (params != null) {
                query = new StringBuilder();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String name = entry.getKey();
                    Object value = entry.getValue();
                    // Entries with a null value or an empty name are dropped; for example {a=1,
                    // b=null, c="x y"} becomes "a=1&c=x+y", with keys in TreeMap order.
                    if (value != null && SdkUtils.isNotEmpty(name)) {
                        String val = URLEncoder.encode(value.toString(), "UTF-8");
                        query.append(name).append("=").append(val).append("&");
                    }
                }
                // strip the trailing separator, if any parameter was appended
                if (query.length() > 0) {
                    query.deleteCharAt(query.length() - 1);
                }
            }
        } catch (Exception e) {
            SdkUtils.log(TAG, e.getMessage(), DEBUG_LOG);
            // The cause is only logged, and the new exception does not carry it.
            throw new Exception("http请求参数出错");
        }
        return query != null ? query.toString() : null;
    }


    public ResponseType<T> getResponseType() {
        return responseType;
    }

    public String getMethod() {
        return method;
    }

    public int getRetries() {
        return retries;
    }

    public String getUrl() {
        return url;
    }


}
