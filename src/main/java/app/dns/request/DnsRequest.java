/*
 * Holds the settings of one DNS lookup, copied from a DnsRequestBuilder through its static getters
 * when the request is constructed. The fields stay public and mutable afterwards, and the timeout
 * getters substitute 3000 when the stored value is zero or negative.
 */
package app.dns.request;

import android.net.Network;

import java.util.Map;

public final class DnsRequest {
    public int timeout;
    public int connectTimeout;
    public Network network;
    public int retryCount;
    public String server;
    public String domain;
    public boolean cacheOnly;
    public boolean allowFallback;
    public String hostname;
    public String fallbackHost;
    public Map extras;

    public DnsRequest(DnsRequestBuilder builder) {
        this.timeout = DnsRequestBuilder.getTimeout(builder);
        this.connectTimeout = DnsRequestBuilder.getConnectTimeout(builder);
        this.network = DnsRequestBuilder.getNetwork(builder);
        // The retry counter always starts at zero, whatever the builder holds.
        this.retryCount = 0;
        this.server = DnsRequestBuilder.getServer(builder);
        this.domain = DnsRequestBuilder.getDomain(builder);
        this.cacheOnly = DnsRequestBuilder.isCacheOnly(builder);
        this.allowFallback = DnsRequestBuilder.isAllowFallback(builder);
        this.hostname = DnsRequestBuilder.getHostname(builder);
        this.fallbackHost = DnsRequestBuilder.getFallbackHost(builder);
        this.extras = DnsRequestBuilder.getExtras(builder);
    }

    public final int getTimeout() {
        // Example: a stored timeout of 0 or -5 returns 3000, while 1500 is returned unchanged.
        return timeout > 0 ? timeout : 3000;
    }
    public final int getConnectTimeout() {
        return connectTimeout > 0 ? connectTimeout : 3000;
    }
}
