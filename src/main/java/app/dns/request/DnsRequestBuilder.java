/*
 * Collects lookup settings through chained setters that each return this, and build() passes the
 * builder to the DnsRequest constructor. That constructor reads every field back through the
 * static getters. Values are copied at build time, so later setter calls on the same builder leave
 * a request that was already built unchanged. No setter here assigns cacheOnly or extras, so they
 * reach the request as false and null unless the public fields are set directly.
 */
package app.dns.request;

import android.net.Network;

import java.util.Map;

public final class DnsRequestBuilder {
    public int timeout;
    public int connectTimeout;
    public Network network;
    public String server;
    public String domain;
    public boolean cacheOnly;
    public boolean allowFallback;
    public String hostname;

    public String fallbackHost;
    public Map extras;
    /**
     * These static accessors take the builder as an argument instead of acting on this, and the
     * DnsRequest constructor reads the builder through them.
     */
    public static int getTimeout(DnsRequestBuilder builder) {
        return builder.timeout;
    }
    public static int getConnectTimeout(DnsRequestBuilder builder) {
        return builder.connectTimeout;
    }
    public static Network getNetwork(DnsRequestBuilder builder) {
        return builder.network;
    }
    public static String getServer(DnsRequestBuilder builder) {
        return builder.server;
    }
    public static String getDomain(DnsRequestBuilder builder) {
        return builder.domain;
    }

    public static boolean isCacheOnly(DnsRequestBuilder builder) {
        return builder.cacheOnly;
    }
    public static boolean isAllowFallback(DnsRequestBuilder builder) {
        return builder.allowFallback;
    }
    public static String getHostname(DnsRequestBuilder builder) {
        return builder.hostname;
    }

    public static String getFallbackHost(DnsRequestBuilder builder) {
        return builder.fallbackHost;
    }
    public static Map getExtras(DnsRequestBuilder builder) {
        return builder.extras;
    }

    public final DnsRequestBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public final DnsRequestBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }
    public final DnsRequestBuilder setNetwork(Network network) {
        this.network = network;
        return this;
    }
    public final DnsRequestBuilder setServer(String server) {
        this.server = server;
        return this;
    }
    public final DnsRequestBuilder setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    /**
     * Sets the three fallback fields together, so each call overwrites all three, passing nulls
     * through as given.
     */
    public final DnsRequestBuilder configure(boolean allowFallback, String hostname, String fallbackHost) {
        this.allowFallback = allowFallback;
        this.hostname = hostname;
        this.fallbackHost = fallbackHost;
        return this;
    }
    /**
     * Each call creates a new request from the current fields; zero timeouts are stored as zero
     * here and only defaulted by the request's getters.
     */
    public final DnsRequest build() {
        return new DnsRequest(this);
    }
}
