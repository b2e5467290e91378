/*
 * Builds the GET url for one scene's message fetch from the token, the ids of used-up messages
 * and, for failed pays, an error code; newResponse supplies a fresh LoginResponse to parse the
 * reply.
 */
package app.msgbox.impl.net;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.ResponseRequest;
import com.tencent.ysdk.shell.framework.request.ResponseCallback;

import sdk.base.lib.core.common.log.Logger2;
import sdk.plugin.impl.core.base.http.UrlUtil;

/**
 * Asks the backend for the messages of one scene: after a login, after a pay, after a failed pay.
 */
public class LoginRequest extends ResponseRequest<LoginResponse>
{
    public enum RequestType
    {
        /**
         * The constant names are sent as the scene value, so renaming one changes what the backend
         * receives.
         */
        login, afterpay, afterpayFailed
    }

    public final RequestType type;
    public final ePlatform platform;
    public final String openId;
    public final String token;
    /** Ids of messages already shown as often as they may be, joined by "_". */
    public final String msgIds;
    /**
     * Sent as an empty value until setErrorCode is called.
     */
    public String errorCode = "";

    public LoginRequest(RequestType type, ePlatform platform, String openId, String token, String msgIds,
                        ResponseCallback<LoginResponse> callback)
    {
        super("/msgbox/get_msg", callback);
        this.type = type;
        this.platform = platform;
        this.openId = openId;
        this.token = token;
        this.msgIds = msgIds;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public String getUrl()
    {
        StringBuilder sb = new StringBuilder(getBaseUrl());
        // For example, afterpayFailed gives ?scene=afterpayFailed.
        sb.append("?scene=").append(type.name());
        sb.append("&token=").append(UrlUtil.encode(token));
        sb.append("&msg_ids=").append(UrlUtil.encode(msgIds));
        sb.append("&pay_errorcode=").append(UrlUtil.encode(errorCode));
        try
        {
            // If the common parameters throw, the error is logged and the url is returned without
            // them.
            sb.append(getCommonParams(platform, openId));
        } catch (Exception e)
        {
            Logger2.error("YSDK MSGBOX", "common params: " + e);
        }
        return sb.toString();
    }

    @Override
    protected LoginResponse newResponse()
    {
        return new LoginResponse();
    }
}
