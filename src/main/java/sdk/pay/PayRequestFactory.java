/*
 * Shows a dialog that holds a WebView with the H5 payment page, and reports the outcome to a
 * PayListener. The static factories build a parameter map (login and app keys from buildBuyParams,
 * then goods or recharge keys) and turn it into a URL-encoded query string. They pass that string
 * to the constructor, which appends it to the sandbox or live page address chosen by YsdkCore. The
 * WebViewClient hands app-scheme links to other apps, and it treats the success URL that
 * buildBuyParams put under "su" as a finished payment: it dismisses the dialog and sends a success
 * PayRet. The close button, and Back with no page history, send a failure PayRet instead.
 */
package sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import sdk.base.lib.core.common.log.Logger2;
import app.res.ResourceIdUtil;
import app.user.LoginManager;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PayRequestFactory extends Dialog {

    /**
     * Receives the PayRet objects built below; when it is null, results are dropped but the dialog
     * still closes or navigates as usual.
     */
    private PayListener payListener;

    public PayRequestFactory(@NonNull Context context, String url, PayListener payListener) {
        super(context);
        // The owner activity is set only when the context is an Activity; any other context leaves
        // the dialog without an owner.
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
        // Must run before setContentView further down, because a window feature can't be requested
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.payListener = payListener;
        final WebView webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // This is the field initialised below; field initialisers run after super() and before the
        // rest of the constructor body, so it is already non-null here.
        webView.setWebViewClient(webViewClient);

        // The factory's query string goes straight after the '?', so a sandbox build loads the
        // sandbox page followed by pairs such as "m=buy&sandbox=1&".
        String payUrl = (YsdkCore.getInstance().isSandbox() ? "https://sandbox.pay.qq.com/h5/index.shtml?" : "https://pay.qq.com/h5/index.shtml?")
                + url;

        Logger2.info("YSDK.H5PayDialog", "load pay url");

        webView.loadUrl(payUrl);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger2.info("YSDK.H5PayDialog", "keyCode= " + keyCode + " , action= " + event.getAction() + " , canGoBack= " + webView.canGoBack());
                // Only the key-up of Back is handled. With page history, the WebView steps back
                // and the key is consumed. With none, a failure PayRet is sent, and returning
                // false leaves the key to the dialog's own Back handling, which cancels it because
                // configureWindow makes it cancelable.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        Logger2.info("YSDK.H5PayDialog", "can go back");
                        webView.goBack();
                        return true;
                    } else {
                        if (payListener != null) {
                            PayRet payRet = new PayRet();
                            payRet.ret = 1;
                            payRet.flag = 4003;
                            payRet.msg = "pay error";
                            payListener.OnPayNotify(payRet);
                        }
                    }
                }
                return false;
            }
        });

        // The layout is inflated with the SDK core context, not the dialog's, and it must contain
        // the container id and close-button id looked up below, or findViewById returns null.
        View content = LayoutInflater.from(YsdkCore.getInstance().getContext()).inflate(ResourceIdUtil.getLayoutId("com_tencent_ysdk_h5_pay_dialog"), null);
        setContentView(content);

        int webViewWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        int webViewHeight = FrameLayout.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(webViewWidth, webViewHeight);
        FrameLayout webViewContainer = findViewById(ResourceIdUtil.getId("com_tencent_h5_pay_webview_container"));
        webViewContainer.addView(webView, frameLayoutParams);

        // The close button reports the same failure values as Back with no history, then dismisses
        // the dialog.
        findViewById(ResourceIdUtil.getId("com_tencent_h5_pay_webview_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payListener != null) {
                    PayRet payRet = new PayRet();
                    payRet.ret = 1;
                    payRet.flag = 4003;
                    payRet.msg = "pay error";
                    payListener.OnPayNotify(payRet);
                }
                dismiss();
            }
        });

        this.configureWindow();
    }

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading that URL itself;
     * returning false lets it load normally.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.info("YSDK.H5PayDialog", "shouldOverrideUrlLoading url= " + url);

            // A WebView can't open these schemes, so they go to an ACTION_VIEW intent started from
            // the view's context, and the pay page stays where it was.
            if (url != null && (url.startsWith("mqqapi://") || url.startsWith("weixin://") || url.startsWith("sms://"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url != null && url.equals("https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK")) {
                Logger2.info("YSDK.H5PayDialog", "shouldOverrideUrlLoading pay success");
                dismiss();
                if (payListener != null) {
                    Logger2.info("YSDK.H5PayDialog", "notify pay result");

                    PayRet payRet = new PayRet();
                    payRet.flag = 0;
                    payRet.ret = 0;
                    payRet.msg = "pay success";
                    payRet.payState = 0;
                    payListener.OnPayNotify(payRet);
                }
                return true;
            }
            // Any other URL, including null, loads in the WebView.
            return false;
        }
    };

    /**
     * Buy params are built first and goods params second, so "goods" overwrites the "c" value set
     * for QQ or WeChat; payParam must be non-null because its fields are read directly.
     */
    public static PayRequestFactory createGoodsDialog(@NonNull Context context, PayBuyGoodsPara payParam, PayListener payListener) {
        Map params = new HashMap();
        params = buildBuyParams(params);
        params = buildGoodsParams(params, payParam.goodsTokenUrl, payParam.zoneId, payParam.saveValue, payParam.prodcutId);
        String queryString = toQueryString(params);
        return new PayRequestFactory(context, queryString, payListener);
    }

    /**
     * Same pipeline as createGoodsDialog, but it adds recharge keys and keeps the "c" value from
     * the login platform.
     */
    public static PayRequestFactory createRechargeDialog(@NonNull Context context, String zoneId, String offerId, PayListener payListener) {
        Map params = new HashMap();
        params = buildBuyParams(params);
        params = buildRechargeParams(params, zoneId, offerId);
        String queryString = toQueryString(params);
        Logger2.info("YSDK.H5PayDialog", "buildRechargeH5PayDialog");
        return new PayRequestFactory(context, queryString, payListener);
    }

    /**
     * Fills the keys common to both dialog kinds. Only QQ and WeChat logins add the account,
     * session, openid and openkey keys: QQ sends the pay token as openkey and WeChat sends the
     * access token. A login on any other platform gets only the shared keys that follow.
     */
    private static Map buildBuyParams(Map payParams) {
        if (payParams == null) {
            payParams = new HashMap();
        }
        payParams.put("m", "buy");

        UserLoginRet loginRet = LoginManager.getInstance().getLoginRet();
        if (loginRet.platform == ePlatform.QQ.val()) {
            payParams.put("c", "game");
            payParams.put("account", "qq");
            payParams.put("sessionid", "openid");
            payParams.put("sessiontype", "kp_actoken");
            payParams.put("openid", loginRet.open_id);
            payParams.put("openkey", loginRet.getPayToken());
        } else if (loginRet.platform == ePlatform.WX.val()) {
            payParams.put("c", "wechat_game");
            payParams.put("account", "wechat");
            payParams.put("sessionid", "hy_gameid");
            payParams.put("sessiontype", "wc_actoken");
            payParams.put("openid", loginRet.open_id);
            payParams.put("openkey", loginRet.getAccessToken());
        }

        payParams.put("wxAppid", YsdkCore.getInstance().getWxAppId());
        payParams.put("wxAppid2", YsdkCore.getInstance().getWxAppId());
        payParams.put("sandbox", YsdkCore.getInstance().isSandbox() ? "1" : "0");
        payParams.put("appid", YsdkCore.getInstance().getAppId());
        payParams.put("pf", loginRet.pf);
        payParams.put("pfkey", loginRet.pf_key);
        // The success address the WebViewClient waits for; the two strings must stay identical, or
        // a finished payment is never reported.
        payParams.put("su", "https://pay.qq.com/YSDK_H5_PAY_SUCCESS_CALLBACK");
        return payParams;
    }

    /**
     * Adds recharge keys on top of the buy params; a null map is replaced with a fresh one.
     */
    private static Map buildRechargeParams(Map payParams, String zoneid, String offerId) {
        if (payParams == null) {
            payParams = new HashMap();
        }
        payParams.put("n", offerId);
        payParams.put("_version", "v3");
        payParams.put("as", "1");
        payParams.put("zoneid", zoneid);
        return payParams;
    }

    private static Map buildGoodsParams(Map payParams, String goodsTokenUrl,
                                        String zoneId, String saveValue,
                                        String productId) {
        // An empty map is replaced too; createGoodsDialog always passes the buy params, which
        // already hold "m" and the shared keys.
        if (payParams == null || payParams.isEmpty()) {
            payParams = new HashMap();
        }
        payParams.put("params", goodsTokenUrl);
        payParams.put("c", "goods");
        payParams.put("prodcutId", productId);
        Logger2.info("YSDK_PAY", "productId= " + productId);
        return payParams;
    }

    /**
     * Joins the entries as key=value pairs in HashMap iteration order. Each value is URL-encoded
     * as UTF-8 (so "a b" becomes "a+b"), and each pair is followed by '&': {m=buy, as=1} gives
     * "m=buy&as=1&" or the reverse order. A null or empty map gives "". An exception, such as a
     * null value, ends the loop, and the pairs added so far are returned.
     */
    private static String toQueryString(Map params) {
        if (params == null || params.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        try {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = URLEncoder.encode(entry.getValue(), Charset.forName("UTF-8").name());
                builder.append(key).append("=").append(value);
                builder.append("&");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = builder.toString();
        Logger2.info("YSDK.H5PayDialog", "generatePayParams done");

        return url;
    }

    /**
     * Makes Back and outside taps cancel the dialog, stretches the window to full width and
     * height, and anchors it at the bottom.
     */
    public void configureWindow() {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        Window win = this.getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(params);
            win.setGravity(Gravity.BOTTOM);
        }
    }
}
