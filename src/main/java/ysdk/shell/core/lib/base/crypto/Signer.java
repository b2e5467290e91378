package ysdk.shell.core.lib.base.crypto;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a text with the game's app key (config APP_KEY): the lowercase hex of its HMAC-SHA1.
 * The result is plain hex, so it can stand in a query string as it is.
 */
public class Signer {
    public String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the app key with "&" appended, for example "abc" gives "abc&".
            mac.init(new SecretKeySpec((YsdkCore.getInstance().getAppKey() + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps negative bytes as two hex digits; a 20-byte SHA1 gives 40
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives an empty signature instead of an exception.
            return "";
        }
    }
}
