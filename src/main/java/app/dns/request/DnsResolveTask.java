/*
 * Runs one DNS resolution pass for the host reported by NetworkInfo. It creates a report for that
 * host and tags it with the network type, the type "dns" and the app info. It then asks DnsCache
 * for a result in one lookup mode and, if that comes back empty, in a second mode. A non-empty
 * result is saved with an expiry time, otherwise a failure step is recorded. The host's report is
 * then finished, and any Throwable is printed instead of propagated.
 */
package app.dns.request;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.core.internal.net.report.ErrorCode;
import app.sdk.core.internal.net.report.KeyNames;
import app.sdk.core.internal.net.report.NetworkInfo;
import app.sdk.core.internal.net.report.ReportFactory;
import app.sdk.core.internal.net.report.ReportParams;
import app.sdk.core.internal.net.report.ResolveReport;
import app.sdk.core.internal.net.util.ReportText;
import app.sdk.core.internal.net.task.BaseTask;

public final class DnsResolveTask extends BaseTask {
    public Context context;
    public DnsResolveTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            String host = NetworkInfo.getHost();
            String net = NetworkInfo.getNetType(context);
            ResolveReport report = ReportFactory.create(host);
            report.setNetType(net);
            report.setType("dns");
            report.setAppInfo(ReportParams.getAppInfo(context));
            String cacheKey = ReportText.describe(KeyNames.CACHE_KEY);
            // First lookup mode, then the second one if nothing came back
            String result = DnsCache.lookup(cacheKey, host, 0);
            if (TextUtils.isEmpty(result)) {
                result = DnsCache.lookup(cacheKey, host, 1);
            }
            // Saving the result and setting its expiry happen under the DnsCache class lock, so
            // other code that locks the same class never sees one without the other.
            synchronized (DnsCache.class) {
                if (!TextUtils.isEmpty(result)) {
                    DnsCache.save(result);
                    // Expiry is the current time plus the TTL; for example, with a TTL of 60000
                    // and a current time of T, the entry expires at T + 60000.
                    DnsCache.setExpireTime(System.currentTimeMillis() + DnsCache.getTtl());
                    ResolveReport step = ReportFactory.create(host);
                    step.setCode(0);
                    step.setMessage("success");
                } else {
                    ResolveReport step = ReportFactory.create(host);
                    step.setCode(80011);
                    step.setMessage(ReportText.describe(ErrorCode.RESOLVE_FAILED));
                }
            }
            // Reached on success and on failure alike; it is skipped only when an earlier step
            // throws.
            ReportFactory.finish(host);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
