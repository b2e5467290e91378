/*
 * Copies an input stream to an output stream through the caller's buffer and returns the number of
 * bytes copied.
 */
package com.efs.sdk.net.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copy through a caller's buffer.
 */
public final class StreamUtil {

    public static long copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        long total = 0;
        int read;
        // Loops until end of stream. Neither stream is closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        return total;
    }
}
