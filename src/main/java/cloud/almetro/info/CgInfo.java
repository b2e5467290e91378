/*
 * Holds the login parameters handed over by a cloud game host, with a nested builder that fills
 * them. A CgInfo counts as valid only once CgInfoBuilder.build() has set its flag, so the shared
 * EMPTY instance, which getInstance() also returns, reports invalid. The builder writes straight
 * into one CgInfo: parseExtraData decodes the extra-data string and derives cgExtra, yybInfo and
 * yybIdentityInfo from it, and withLoginChannel derives platform from the channel number.
 */
package cloud.almetro.info;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONObject;

import app.common.codec.StringCodec;
import sdk.base.lib.core.common.log.Logger2;

public class CgInfo {

    public static final CgInfo EMPTY = new CgInfo();
    public String source;
    public String hostAppid;
    public String hostUserId;
    public String hostUserToken;
    /**
     * Defaults to 6, the mode CgHandlerRegistry maps to CgInnerLoginHandler; CgInfoParser
     * overrides it with 1 when no loginMode key is present.
     */
    public int loginMode = 6;
    public String offerId = "";
    public String payToken = "";
    public int hostUserType = 0;
    public String cloudUserId = "";
    public String cloudUserToken = "";
    public String data = "";
    public String cgExtra = "";
    /**
     * Stays EMPTY when the extra data is empty or "none".
     */
    public CgYybInfo yybInfo = CgYybInfo.EMPTY;
    public CgIdentityInfo yybIdentityInfo = CgIdentityInfo.EMPTY;
    public int loginChannel = 0;
    /**
     * Set only by build(); EMPTY and fresh instances keep false.
     */
    public boolean valid = false;
    /**
     * Derived from loginChannel by the builder; a direct field write can make the two disagree.
     */
    public ePlatform platform = ePlatform.None;
    public String proxyCode = "";
    public String refreshToken = "";

    /**
     * Returns the shared invalid EMPTY object, not a new one, so any change to it is seen by every
     * caller.
     */
    public static CgInfo getInstance() {
        return EMPTY;
    }

    /**
     * Treats null and any unbuilt object as invalid.
     */
    public static boolean isValidInfo(CgInfo info) {
        return info != null && info.isValid();
    }

    public String getProxyCode() {
        return proxyCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSource() {
        return source;
    }

    public CgIdentityInfo getYybIdentityInfo() {
        return yybIdentityInfo;
    }

    /**
     * Falls back to CgYybInfo.EMPTY if the field was set to null.
     */
    public CgYybInfo getYybInfo() {
        return yybInfo == null ? CgYybInfo.EMPTY : yybInfo;
    }

    public boolean isValid() {
        return valid;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getCloudUserToken() {
        return cloudUserToken;
    }

    public String getHostAppid() {
        return hostAppid;
    }

    public String getHostUserId() {
        return hostUserId;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPayToken() {
        return payToken;
    }

    public ePlatform getPlatform() {
        return platform;
    }

    @Override
    public String toString() {
        return "CGInfo{" +
                "source='" + source + '\'' +
                ", hostAppid='" + hostAppid + '\'' +
                ", hostUserId='" + hostUserId + '\'' +
                ", hostUserToken='" + hostUserToken + '\'' +
                ", loginMode=" + loginMode +
                ", offerId='" + offerId + '\'' +
                ", payToken='" + payToken + '\'' +
                ", hostUserType=" + hostUserType +
                ", cloudUserId='" + cloudUserId + '\'' +
                ", cloudUserToken='" + cloudUserToken + '\'' +
                ", data='" + data + '\'' +
                ", cgExtra='" + cgExtra + '\'' +
                ", yybInfo=" + yybInfo +
                ", yybIdentityInfo=" + yybIdentityInfo +
                ", loginChannel=" + loginChannel +
                ", isValid=" + valid +
                ", platform=" + platform +
                ", proxyCode='" + proxyCode + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                '}';
    }

    /**
     * Fluent setters return this, so calls chain; build() returns the same object the setters
     * wrote, so later setter calls still change it.
     */
    public static class CgInfoBuilder {

        public CgInfo info = new CgInfo();

        public CgInfoBuilder() {
        }

        public CgInfoBuilder withSource(String source) {
            info.source = source;
            return this;
        }

        public CgInfoBuilder withHostAppid(String hostAppid) {
            info.hostAppid = hostAppid;
            return this;
        }

        public CgInfoBuilder withHostUserId(String hostUserId) {
            info.hostUserId = hostUserId;
            return this;
        }

        public CgInfoBuilder withHostUserToken(String hostUserToken) {
            info.hostUserToken = hostUserToken;
            return this;
        }

        public CgInfoBuilder withLoginMode(int loginMode) {
            info.loginMode = loginMode;
            return this;
        }

        public CgInfoBuilder withOfferId(String offerId) {
            info.offerId = offerId;
            return this;
        }

        public CgInfoBuilder withPayToken(String payToken) {
            info.payToken = payToken;
            return this;
        }

        public CgInfoBuilder withHostUserType(int hostUserType) {
            info.hostUserType = hostUserType;
            return this;
        }

        public CgInfoBuilder withCloudUserId(String cloudUserId) {
            info.cloudUserId = cloudUserId;
            return this;
        }

        public CgInfoBuilder withCloudUserToken(String cloudUserToken) {
            info.cloudUserToken = cloudUserToken;
            return this;
        }

        /**
         * Sets both fields together, e.g. channel 1 gives WX and channel 2 gives None.
         */
        public CgInfoBuilder withLoginChannel(int loginChannel) {
            info.loginChannel = loginChannel;
            info.platform = toPlatform(loginChannel);
            return this;
        }

        public CgInfoBuilder withProxyCode(String proxyCode) {
            info.proxyCode = proxyCode;
            return this;
        }

        /**
         * Empty or "none" input resets only data, leaving cgExtra, yybInfo and yybIdentityInfo at
         * their current values.
         */
        public CgInfoBuilder parseExtraData(String extraData) {
            if (TextUtils.isEmpty(extraData) || "none".equals(extraData)) {
                info.data = "";
                return this;
            }

            // data keeps the decoded text, not the input.
            extraData = StringCodec.decode(extraData);
            info.data = extraData;
            // Malformed text becomes an empty JSONObject, so the three lookups below run against
            // no keys.
            JSONObject jo = parseJson(extraData);
            info.cgExtra = getOthersExtra(jo);
            info.yybInfo = CgYybInfo.fromJson(jo);
            info.yybIdentityInfo = CgIdentityInfo.fromJson(jo);
            return this;
        }


        /**
         * Missing or empty "others_extra" becomes the literal "none", the same marker
         * parseExtraData treats as no data.
         */
        public final String getOthersExtra(JSONObject jo) {
            String others = jo.optString("others_extra");
            return TextUtils.isEmpty(others) ? "none" : others;
        }

        /**
         * Never returns null: empty input and parse errors both give an empty object.
         */
        public final JSONObject parseJson(String data) {
            if (TextUtils.isEmpty(data)) {
                return new JSONObject();
            }
            try {
                return new JSONObject(data);
            } catch (Exception e) {
                Logger2.error("YSDK", e.getMessage());
                return new JSONObject();
            }
        }

        /**
         * Channel 0 is QQ; a missing loginChannel key read with optInt is also 0, so it maps to
         * QQ.
         */
        public final ePlatform toPlatform(int loginChannel) {
            switch (loginChannel) {
                case 0:
                    return ePlatform.QQ;
                case 1:
                    return ePlatform.WX;
                default:
                    return ePlatform.None;
            }
        }


        /**
         * The only place valid becomes true.
         */
        public CgInfo build() {
            info.valid = true;
            return info;
        }


    }

}
