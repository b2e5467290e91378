// Stand-in for QQ connect's sign-in screen (com.tencent.tauth.AuthActivity): the user agrees at once.
// A login answers with an openid and tokens derived from the app id and package (fresh tokens each
// time); a share answers ret 0. The result goes back to the caller's onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONObject;

public class AuthActivity extends Activity {
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_RESPONSE = "key_response";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String appId = request.getStringExtra(EXTRA_APP_ID);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            if (ACTION_LOGIN.equals(request.getStringExtra(EXTRA_ACTION))) {
                String openId = digest(appId + ":" + getPackageName()).toUpperCase();
                String accessToken = digest(appId + ":" + openId + ":" + System.nanoTime());
                String pf = "qq_m_qq-" + appId;
                response.put("openid", openId);
                response.put("access_token", accessToken);
                // Fixed here at 7776000 seconds, which is 90 days; QQ connect sends the lifetime
                // of the token it granted.
                response.put("expires_in", "7776000");
                response.put("pay_token", digest(accessToken + ":pay"));
                response.put("pf", pf);
                response.put("pfkey", digest(pf + ":" + accessToken));
                response.put("scope", request.getStringExtra(EXTRA_SCOPE));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE, response.toString()));
        finish();
    }

    private static String digest(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes()).toString().replace("-", "");
    }
}
