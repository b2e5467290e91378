package com.tencent.ysdk.shell.framework.apk;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the comment of an APK's zip directory, where the channel id is written.
 */
public class ApkCommentReader {

    /**
     * Returns the archive's comment, or null when it has none.
     */
    public static String readComment(String apkPath) throws IOException {
        // try-with-resources closes the zip even when reading the comment throws.
        try (ZipFile zipFile = new ZipFile(apkPath)) {
            return zipFile.getComment();
        }
    }
}
