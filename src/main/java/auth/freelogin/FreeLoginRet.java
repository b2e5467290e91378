/*
 * Login result built from a cloud session, adding a plain accessToken to the base UserLoginRet;
 * fromSession turns a CgLoginContext into either a failure or a filled success result.
 */
package auth.freelogin;

import cloud.almetro.info.CgLoginContext;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

public class FreeLoginRet extends UserLoginRet {
    public String accessToken;

    /**
     * Defaults are an empty token and platform value 8, which fromSession keeps only for a null
     * context.
     */
    public FreeLoginRet() {
        accessToken = "";
        platform = 8;
    }

    /**
     * A null context gives ret -1 and flag 103104 with nothing else set; otherwise ret and flag
     * are 0 and the ids, token, pf and pf_key come from the context.
     */
    public static FreeLoginRet fromSession(final CgLoginContext context) {
        FreeLoginRet ret = new FreeLoginRet();

        if (context == null) { // session empty
            ret.ret = -1;
            ret.flag = 103104;
            return ret;
        }

        ret.ret = 0;
        ret.flag = 0;
        ret.open_id = context.getCloudUserId();
        ret.accessToken = context.getCloudUserToken();
        ret.pf = context.getExtra();
        ret.pf_key = context.getPayload();
        ret.msg = "free login succ!";
        // The platform is set from the context before the QQ test below reads it.
        ret.platform = context.getPlatform().val();

        // Only QQ results get tokens: type 2 holds the launch info's pay token and type 6 the
        // access token, in that order.
        if (ret.platform == ePlatform.QQ.val()) {
            UserToken token = new UserToken();
            token.type = 2;
            token.value = context.getInfo().getPayToken();
            ret.token.add(token);

            UserToken accessToken = new UserToken();
            accessToken.type = 6;
            accessToken.value = ret.accessToken;
            ret.token.add(accessToken);
        }
        return ret;
    }

    @Override
    public String toString() {
        return "FreeLoginRet{" +
                "access_token='" + accessToken + '\'' +
                ", platform=" + platform +
                ", open_id='" + open_id + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", pf='" + pf + '\'' +
                ", pf_key='" + pf_key + '\'' +
                ", create_timestamp=" + create_timestamp +
                ", update_timestamp=" + update_timestamp +
                ", token=" + token +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }

}
