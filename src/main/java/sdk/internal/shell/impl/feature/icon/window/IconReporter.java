/*
 * Sends icon events through ErrorReporter after adding the current icon version under the key
 * icon_version. Each method uses the caller's extras map when one is given and creates one when it
 * is null. A passed map is therefore changed in place, and any earlier icon_version in it is
 * replaced. reportClickEvent and reportRequestParams stamp the time in seconds, while reportEvent
 * passes milliseconds.
 */
package sdk.internal.shell.impl.feature.icon.window;

import app.icon.IconVersionManager;
import app.user.LoginManager;
import app.report.ErrorReporter;
import sdk.internal.shell.impl.feature.report.ReportField;
import sdk.internal.shell.impl.feature.report.ReportPolicy;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

public class IconReporter {

    /**
     * Mutable holder for reportRequestParams. Its event, type, name, extras, location, source,
     * platform, callback and tag go to ErrorReporter in that order, with type as the code and name
     * as the message.
     */
    public static class ReportEvent {

        public int type;

        public String platform;

        public String name;

        public String event;

        public Map extras;

        public String tag;

        public String source;

        public ReportField location;

        public ReportPolicy callback;

        public void setCallback(ReportPolicy reportPolicy) {
            this.callback = reportPolicy;
        }

        public void setExtras(Map map) {
            this.extras = map;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setLocation(ReportField reportField) {
            this.location = reportField;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static void reportClickEvent(String event, int code, String msg, Map map, ReportPolicy reportPolicy, String extra) {
        String version = IconVersionManager.getInstance().getVersion();
        if (map == null) {
            map = new HashMap();
        }
        map.put("icon_version", version);
        // Integer division truncates the time to whole seconds, e.g. 12345 ms becomes 12.
        ErrorReporter.reportEvent(event, code, msg, map, System.currentTimeMillis() / 1000, true, reportPolicy, extra);
    }

    public static void reportEvent(String event, int code, String msg, int platform, String openId, Map map) {
        String version = IconVersionManager.getInstance().getVersion();
        if (map == null) {
            map = new HashMap();
        }
        map.put("icon_version", version);
        // Unlike the other two methods, the time here stays in milliseconds.
        ErrorReporter.reportEvent(event, code, msg, platform, openId, map, System.currentTimeMillis(), true);
    }

    public static void reportEventWithLogin(String event, int code, String msg, Map map) {
        // Platform and open_id come from the login result at call time, so events carry whoever is
        // logged in when reported.
        UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
        reportEvent(event, code, msg, loginRet.platform, loginRet.open_id, map);
    }

    public static void reportRequestParams(ReportEvent reportEvent) {
        String version = IconVersionManager.getInstance().getVersion();
        if (reportEvent.extras == null) {
            reportEvent.extras = new HashMap();
        }
        reportEvent.extras.put("icon_version", version);
        ErrorReporter.reportEvent(reportEvent.event, reportEvent.type, reportEvent.name, reportEvent.extras, System.currentTimeMillis() / 1000, true, reportEvent.location, reportEvent.source, reportEvent.platform, reportEvent.callback, reportEvent.tag);
    }
}
