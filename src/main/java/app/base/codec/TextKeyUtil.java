package app.base.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Keys made from content: the MD5 hex of a text (a file-name-safe key for a URL) or of a file.
 */
public class TextKeyUtil {
    /**
     * Null text, or an MD5 provider that is missing, gives "" instead of throwing. Otherwise the
     * key is always 32 lowercase hex characters, because MD5 yields 16 bytes.
     */
    public static String toKey(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return hex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The MD5 hex of the file's content; "" when it can't be read. */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. An empty file
            // therefore hashes no bytes at all.
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            return hex(md5.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns the signed byte into 0..255, so the byte -1 prints as "ff" and never
            // as a longer negative form.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
