/*
 * Writes and reads whole files as UTF-8 text and deletes files, reporting failures by logging or
 * by a null result rather than by throwing.
 */
package com.talbeto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Replaces the file's content with value, creating its folder when needed.
     */
    public static void writeFileData(String path, String value) {
        File file = new File(path);
        // mkdirs returns false when the folder already exists, and that result is ignored; a
        // folder that cannot be made shows up as the IOException below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes(UTF8));
        } catch (IOException e) {
            // The failure is logged and swallowed, so a caller cannot tell that the write failed.
            Logger.error(TAG, "write " + path + ":" + e.getMessage());
        }
    }

    /**
     * The file's content, null when it cannot be read.
     */
    public static String readFileData(String path) {
        File file = new File(path);
        // The buffer is sized from the length before the file is opened; a missing file has length
        // 0 and then fails to open, which gives null.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // Loops because read may return fewer bytes than asked; if the file shrinks, end of
            // stream stops early and only the bytes read are decoded.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void removeFile(String path) {
        // The boolean result of delete is ignored.
        new File(path).delete();
    }
}
