package app.common.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text codec for the data exchanged with the cloud-game host: remote event payloads are encoded,
 * the launch info's extraData arrives encoded. decode(encode(s)) equals s.
 */
public class StringCodec {

    /**
     * Null text throws NullPointerException.
     */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Text that is not in the encoded form is returned as it is.
     */
    public static String decode(String text) {
        try {
            // Text that is not valid Base64 comes back unchanged. Text that happens to be valid
            // Base64 is decoded even if it was never encoded, so "abcd" does not come back as
            // "abcd".
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
