/*
 * Turns SDK events into report requests; the shorter overloads fill in platform 0, an empty open
 * id, ReportPolicy.Default or an empty extra. The ten-argument reportEvent wraps the values in a
 * ReportRequest, which fixes its query string in the constructor, and hands it to RequestManager.
 * The login, pay and exception helpers only choose the event name, the force flag or the code.
 */
package app.report;

import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.stat.DelayReport;
import com.tencent.ysdk.shell.framework.request.BaseRequest;
import com.tencent.ysdk.shell.framework.request.RequestManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.sdk.core.impl.modules.stat.delay.DelayReportQueue;
import sdk.base.lib.core.common.log.Logger2;
import sdk.internal.shell.impl.feature.report.ReportField;
import sdk.internal.shell.impl.feature.report.ReportPolicy;
import sdk.plugin.impl.core.base.http.JsonResponse;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Sends the SDK's events to the backend's report path. Every member ends in the full
 * reportEvent; the shorter forms leave out what the caller does not know.
 */
public class ErrorReporter {
    public static final String REPORT_PATH = "/stat/report";

    public static void reportEvent(String event, int code, String msg, int platform, String openId,
            Map extras, long time, boolean force, ReportPolicy policy, String extra) {
        // Only this overload creates a request; every other one reaches the backend through it.
        RequestManager.getInstance().send(new ReportRequest(event, code, msg, platform, openId, extras, time,
                force, policy, extra));
    }

    public static void reportEvent(String event, int code, String msg, int platform, String openId,
            Map extras, long time, boolean force) {
        reportEvent(event, code, msg, platform, openId, extras, time, force, ReportPolicy.Default, "");
    }

    public static void reportEvent(String event, int code, String msg, Map extras, long time, boolean force,
            ReportPolicy policy, String extra) {
        reportEvent(event, code, msg, 0, "", extras, time, force, policy, extra);
    }

    public static void reportEvent(String event, int code, String msg, Map extras, long time, boolean force) {
        reportEvent(event, code, msg, 0, "", extras, time, force, ReportPolicy.Default, "");
    }

    /** An event that names where it happened and what it came from. */
    public static void reportEvent(String event, int code, String msg, Map extras, long time, boolean force,
            ReportField field, String source, String platform, ReportPolicy policy, String extra) {
        // Copies the extras so the caller's map is left unchanged; null extras start an empty map.
        Map values = extras == null ? new HashMap() : new HashMap(extras);
        if (field != null) {
            // report_field is added only when a field is given, while source and platform are put
            // even when null.
            values.put("report_field", field.name());
        }
        values.put("source", source);
        // The platform goes into the extras as a string, and the numeric platform parameter is
        // sent as 0.
        values.put("platform", platform);
        reportEvent(event, code, msg, 0, "", values, time, force, policy, extra);
    }

    /** A login that succeeded. */
    public static void reportSuccess(int code, String msg, int platform, String openId, Map extras, long time,
            boolean force, ReportPolicy policy, String extra) {
        reportEvent("YSDK_User_Login_Success", code, msg, platform, openId, extras, time, force, policy, extra);
    }

    /** A login that failed. */
    public static void reportFailure(int code, String msg, int platform, String openId, Map extras, long time,
            boolean force, ReportPolicy policy, String extra) {
        reportEvent("YSDK_User_Login_Fail", code, msg, platform, openId, extras, time, force, policy, extra);
    }

    /** A pay request that the game started. */
    public static void reportPayEvent(int code, String msg, Map extras, long time, ReportPolicy policy,
            String extra) {
        // Pay requests and pay results are both sent with force set.
        reportEvent("YSDK_Pay_Request", code, msg, extras, time, true, policy, extra);
    }

    /** The same, sent once the launch reports have gone. */
    public static void reportPayEventDeferred(final int code, final String msg, final Map extras, final long time,
            final ReportPolicy policy, final String extra) {
        // The arguments are captured now, so the report carries the time given here, not the time
        // it is finally sent.
        DelayReportQueue.getInstance().enqueue(new DelayReport(new Runnable() {
            @Override
            public void run() {
                reportPayEvent(code, msg, extras, time, policy, extra);
            }
        }));
    }

    /** The result of a pay. */
    public static void reportPayResult(int flag, String msg, Map extras, long time, ReportPolicy policy,
            String extra) {
        reportEvent("YSDK_Pay_Result", flag, msg, extras, time, true, policy, extra);
    }

    public static void reportPayResult(PayRet ret) {
        // The pay flag becomes the code, with the current time and no extras.
        reportPayResult(ret.flag, ret.msg, null, System.currentTimeMillis(), ReportPolicy.Default, "");
    }

    public static void reportException(String tag, Throwable e) {
        Map values = new HashMap();
        // String.valueOf turns a null tag or exception into the text null instead of failing.
        values.put("tag", String.valueOf(tag));
        values.put("exception", String.valueOf(e));
        Logger2.error("YSDK_REPORT", String.valueOf(e));
        // Exceptions use code -1, and the message and the exception extra carry the same text.
        reportEvent("YSDK_Exception", -1, String.valueOf(e), values, System.currentTimeMillis(), true);
    }

    /** One event on its way to the report path. */
    public static class ReportRequest extends BaseRequest {
        /**
         * Fixed in the constructor, so the url never changes after creation.
         */
        public final String query;

        public ReportRequest(String event, int code, String msg, int platform, String openId, Map extras,
                long time, boolean force, ReportPolicy policy, String extra) {
            super(REPORT_PATH);
            StringBuilder sb = new StringBuilder();
            sb.append("event=").append(UrlUtil.encode(event));
            // Numbers are appended as they are; only string values go through UrlUtil.encode.
            sb.append("&code=").append(code);
            sb.append("&msg=").append(UrlUtil.encode(msg));
            sb.append("&platform=").append(platform);
            sb.append("&openid=").append(UrlUtil.encode(openId));
            sb.append("&time=").append(time);
            // force true is sent as 1 and false as 0.
            sb.append("&force=").append(force ? 1 : 0);
            // A null policy sends an empty value.
            sb.append("&policy=").append(policy == null ? "" : policy.getValue());
            sb.append("&extra=").append(UrlUtil.encode(extra));
            // The extras go as one encoded JSON object, and null extras send {}.
            sb.append("&ext=").append(UrlUtil.encode(extras == null ? "{}" : new JSONObject(extras).toString()));
            query = sb.toString();
        }

        @Override
        public String getUrl() {
            return getBaseUrl() + "?" + query;
        }

        @Override
        public void onSuccess(int code, JsonResponse body) {
            // Logs the reply's ret field, or -1 when it is absent; a failure is only logged, with
            // no retry here.
            Logger2.debug("YSDK_REPORT", "reported " + body.optInt("ret", -1));
        }

        @Override
        public void onFailure(int code, String msg) {
            Logger2.warn("YSDK_REPORT", "report failed: " + code + " " + msg);
        }
    }
}
