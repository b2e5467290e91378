/*
 * Turns the profile answer into a code and, when the backend reports success with a nickname, a
 * QqPerson; a failure copies the transport code into code instead.
 */
package app.sdk.plugin.core.modules.login.user.qq.task;

import app.login.user.QqPerson;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.BaseResponse;

import sdk.plugin.impl.core.base.http.JsonResponse;

/**
 * The QQ user's profile from the backend: code 0 with the person, or the error.
 */
public class QqUserInfoResult extends BaseResponse {
    /**
     * Stays -1 until parseBody or handleFailure sets it.
     */
    public int code = -1;
    public QqPerson person;

    @Override
    public void parseBody(JsonResponse body) {
        parseBase(body);
        code = ret;
        // Without a nickname the person stays null even on code 0, which QqUserInfoTask takes as
        // no profile to store.
        if (code == 0 && body.has("nickname")) {
            person = new QqPerson();
            person.openId = body.optString("openid");
            person.nickName = body.optString("nickname");
            person.gender = body.optString("gender");
            person.province = body.optString("province");
            person.city = body.optString("city");
            person.country = body.optString("country");
            person.setAvatar(ePlatform.QQ, body.optString("figureurl"));
        }
    }

    @Override
    public void handleFailure(int code, String msg) {
        super.handleFailure(code, msg);
        this.code = code;
    }

    @Override
    public String toString() {
        // Example: a result with code 0 prints as code=0& followed by the base class text.
        return "code=" + code + "&" + super.toString();
    }
}
