/*
 * Decompresses gzip data written to this stream and passes the plain bytes on to a wrapped stream.
 * Writes go into a pipe, and a task on a shared cached thread pool reads the other end through
 * GZIPInputStream and copies the result into the target stream. close() ends the pipe's input,
 * then waits for that task and rethrows its failure, so the output is complete and decompression
 * errors surface only once close has returned.
 */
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

public final class GunzipOutputStream extends FilterOutputStream {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Future<Void> future;

    private GunzipOutputStream(OutputStream outputStream, Future<Void> future) {
        super(outputStream);
        this.future = future;
    }

    public static GunzipOutputStream create(OutputStream outputStream) {
        try {
            PipedInputStream pipedInputStream = new PipedInputStream();
            // The filter's own stream is the pipe's writing end; the caller's stream is written
            // only by the task. Once the pipe's buffer fills, writes block until the task drains
            // it.
            return new GunzipOutputStream(new PipedOutputStream(pipedInputStream), executor.submit(new GunzipTask(pipedInputStream, outputStream)));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Loops on future.get so an interrupt never abandons the wait. An ExecutionException's cause
     * is passed to ExceptionUtil for IOException, Error and RuntimeException, and any other cause
     * is wrapped in a RuntimeException.
     */
    private static <T> T getAndRethrow(Future<T> future) throws IOException {
        while (true) {
            try {
                return future.get();
            } catch (InterruptedException unused) {
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                ExceptionUtil.propagateIfInstanceOf(cause, IOException.class);
                ExceptionUtil.propagateIfInstanceOf(cause, Error.class);
                ExceptionUtil.propagateIfInstanceOf(cause, RuntimeException.class);
                throw new RuntimeException(cause);
            }
        }
    }

    @Override
    public final void close() {
        try {
            try {
                // Closing the writing end is what gives the task's GZIPInputStream its end of
                // input; without it the task never finishes and the wait below never returns.
                super.close();
            } catch (Throwable closeError) {
                try {
                    // The task is still awaited after a failed close, but an IOException from the
                    // task is dropped so the close error is the one thrown.
                    getAndRethrow(this.future);
                } catch (IOException ignored) {
                    // the close failure takes precedence
                }
                throw closeError;
            }
            getAndRethrow(this.future);
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class GunzipTask implements Callable<Void> {
        private final InputStream in;
        private final OutputStream out;

        public GunzipTask(InputStream inputStream, OutputStream outputStream) {
            this.in = inputStream;
            this.out = outputStream;
        }

        private Void gunzip() throws IOException {
            // The GZIPInputStream constructor reads the gzip header, so the task blocks here until
            // the first bytes are written.
            GZIPInputStream gZIPInputStream = new GZIPInputStream(this.in);
            try {
                StreamUtil.copy(gZIPInputStream, this.out, new byte[1024]);
                return null;
            } finally {
                gZIPInputStream.close();
                this.out.close();
            }
        }

        @Override
        public final Void call() throws IOException {
            return gunzip();
        }
    }
}
