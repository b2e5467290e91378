// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory. Its QR sign-in
// answers on the main thread, as a user scanning at once: a PNG QR image drawn from the request's
// hash (also written to a temp file, whose path is passed), then "scanned", then Err_OK with a
// one-time code issued for the scanning user (WXAPIFactory.issueCode). stopAuth drops the answers
// not yet given.
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DiffDevOAuthFactory {
    private DiffDevOAuthFactory() {
    }

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new QrAuth();
    }

    private static final class QrAuth implements IDiffDevOAuth {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private OAuthListener listener;
        private int session;

        @Override
        public boolean auth(String appId, String scope, String nonce, String timestamp, String signature,
                OAuthListener authListener) {
            final int current = ++session;
            listener = authListener;
            final String request = appId + ":" + scope + ":" + nonce + ":" + timestamp + ":" + signature;
            final byte[] png = drawQrCode(request);
            final String path = save(png);
            // The code comes from the local WXAPIFactory table with no network call, whereas
            // WeChat's sign-in gets its QR code and code from its servers after a real scan.
            final String code = WXAPIFactory.issueCode(appId, request);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == session && listener != null) {
                        listener.onAuthGotQrcode(path, png);
                    }
                }
            });
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == session && listener != null) {
                        listener.onQrcodeScanned();
                    }
                }
            });
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (current == session && listener != null) {
                        listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
                    }
                }
            });
            return true;
        }

        @Override
        public boolean stopAuth() {
            session++;
            return true;
        }

        @Override
        public void removeAllListeners() {
            listener = null;
        }

        /**
         * The image is pseudo-random black and white pixels seeded by the request's hash, not an
         * encoded QR code, unlike WeChat's image, which a phone can scan.
         */
        private static byte[] drawQrCode(String request) {
            int size = 32;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            long seed = request.hashCode();
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    seed = seed * 6364136223846793005L + 1442695040888963407L;
                    bitmap.setPixel(x, y, (seed >>> 63) == 0 ? Color.WHITE : Color.BLACK);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        private static String save(byte[] png) {
            try {
                File file = File.createTempFile("wx_qrcode", ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(png);
                }
                return file.getAbsolutePath();
            } catch (IOException e) {
                return "";
            }
        }
    }
}
