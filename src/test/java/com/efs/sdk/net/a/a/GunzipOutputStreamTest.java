/*
 * Checks that GunzipOutputStream.create wraps a target stream so that gzip bytes written to it
 * come out decompressed in the target, and that a cut-short gzip stream surfaces as an IOException
 * when the stream is closed. The gzip helper builds each input with the JDK's GZIPOutputStream.
 */
package com.efs.sdk.net.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class GunzipOutputStreamTest {

    /**
     * Compresses in memory. The try block closes the GZIPOutputStream before the bytes are read
     * out, so the gzip trailer is already written.
     */
    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void wholeStreamIsGunzippedIntoTarget() throws IOException {
        byte[] text = "hello efs, hello efs, hello efs".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        OutputStream stream = GunzipOutputStream.create(target);
        // The whole gzip stream goes in with one write. Output is only checked after close, so
        // close must finish delivering every decompressed byte into target.
        stream.write(gzip(text));
        stream.close();
        assertArrayEquals(text, target.toByteArray());
    }

    @Test
    public void truncatedStreamFailsOnClose() throws IOException {
        byte[] zipped = gzip("truncated payload".getBytes(StandardCharsets.UTF_8));
        OutputStream stream = GunzipOutputStream.create(new ByteArrayOutputStream());
        // Dropping the last 6 bytes cuts into the 8-byte gzip trailer (CRC and length), so the
        // decompressor runs out of input early.
        stream.write(Arrays.copyOf(zipped, zipped.length - 6));
        try {
            stream.close();
            fail("a truncated gzip stream must fail on close");
        } catch (IOException expected) {
            // the worker's EOFException comes back through close()
        }
    }
}
