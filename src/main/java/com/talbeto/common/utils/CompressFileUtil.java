/*
 * Packs files into a tar archive and gzips a stream, both by pushing bytes through the shared copy
 * loop. tarCompression opens and closes its own output file, while gzipCompression leaves both of
 * its streams open for the caller to close.
 */
package com.talbeto.common.utils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class CompressFileUtil {

    /**
     * Writes a tar archive of the files, each under its own file name, to targetPath.
     */
    public static void tarCompression(String[] files, String targetPath) throws IOException {
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new FileOutputStream(targetPath))) {
            // POSIX long-name mode lets entry names longer than the tar header's 100-byte name
            // field be written instead of raising an error.
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (String path : files) {
                File file = new File(path);
                // The entry takes the file's size and times, but only the last path segment
                // becomes its name, so two inputs with the same file name give two entries with
                // the same name.
                tar.putArchiveEntry(new TarArchiveEntry(file, file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, tar);
                }
                // Each entry must be closed before the next putArchiveEntry; closing tar at the
                // end of the try block then writes the end-of-archive records.
                tar.closeArchiveEntry();
            }
        }
    }

    /**
     * Gzips what the input holds into the output; neither is closed.
     */
    public static void gzipCompression(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        copy(in, gzip);
        // finish writes the gzip trailer without closing out, which close would also do.
        gzip.finish();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Copies until read reports end of stream as -1; the buffer has 8192 bytes, so a read of 0
        // does not occur here.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
