package com.efs.sdk.net.a.a;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

public final class e extends FilterOutputStream {
    private static final ExecutorService b = Executors.newCachedThreadPool();
    private final Future<Void> a;

    private e(OutputStream outputStream, Future<Void> future) {
        super(outputStream);
        this.a = future;
    }

    public static e a(OutputStream outputStream) {
        try {
            PipedInputStream pipedInputStream = new PipedInputStream();
            // Bytes written to the returned stream pass through the pipe and are gunzipped on a
            // pooled thread into outputStream. The pipe is connected before the task can read.
            return new e(new PipedOutputStream(pipedInputStream), b.submit(new a_2(pipedInputStream, outputStream)));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Blocks until the task ends. An interrupt does not end the wait; get() is retried.
     */
    private static <T> T a(Future<T> future) throws IOException {
        while (true) {
            try {
                return future.get();
            } catch (InterruptedException unused) {
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                d.a(cause, IOException.class);
                d.a(cause, Error.class);
                d.a(cause, RuntimeException.class);
                // Any cause still here is rethrown wrapped in an unchecked exception.
                throw new RuntimeException(cause);
            }
        }
    }

    @Override // java.io.FilterOutputStream, java.io.Closeable, java.io.OutputStream, java.lang.AutoCloseable
    public final void close() {
        try {
            try {
                // Closing the pipe's writing end gives the reader end-of-stream, so decompression
                // can finish. Waiting on the task before this would block forever.
                super.close();
            } catch (Throwable closeError) {
                try {
                    // The task is still awaited so it ends, but the close error is what
                    // propagates.
                    a(this.a);
                } catch (IOException ignored) {
                    // the close failure takes precedence
                }
                throw closeError;
            }
            // Waiting here lets decompression errors surface from close().
            a(this.a);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class a_2 implements Callable<Void> {
        private final InputStream a;
        private final OutputStream b;

        public a_2(InputStream inputStream, OutputStream outputStream) {
            this.a = inputStream;
            this.b = outputStream;
        }

        private Void a() throws IOException {
            // The constructor reads the gzip header, so it blocks until the writer has sent those
            // bytes.
            GZIPInputStream gZIPInputStream = new GZIPInputStream(this.a);
            try {
                i.a(gZIPInputStream, this.b, new byte[1024]);
                return null;
            } finally {
                gZIPInputStream.close();
                this.b.close();
            }
        }

        @Override // java.util.concurrent.Callable
        public final Void call() throws IOException {
            return a();
        }
    }
}
