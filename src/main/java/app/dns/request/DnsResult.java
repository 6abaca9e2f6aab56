/*
 * Holds a result code, which starts at -1, a message and JSON.
 */
package app.dns.request;

import org.json.JSONObject;

public final class DnsResult {
    public int code = -1;
    public String message = "";
    public JSONObject json;
}
