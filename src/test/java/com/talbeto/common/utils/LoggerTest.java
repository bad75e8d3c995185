/*
 * Exercises Logger's file rotation and packing on the test phone's external storage. The test
 * writes enough to cross MAX_SIZE twice, then unpacks the archive with Commons Compress to check
 * what went in.
 */
package com.talbeto.common.utils;

import com.talbeto.AppTestBase;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoggerTest extends AppTestBase {

    // Rotation at 2 MiB keeps one backup; the log and backup packed into upload.tgz.
    @Test
    public void rotatesToOneBackupAndPacksBoth() throws Exception {
        Logger.init();
        File dir = new File(CommonUtils.getExternalStoragePath() + "/Hdd_hddunity/Log");
        // Each line is 64 KiB, so 33 of them make 2112 KiB, which is 2 MiB plus 64 KiB, just past
        // the limit, forcing one rotation.
        char[] line = new char[64 * 1024];
        java.util.Arrays.fill(line, 'x');
        for (int i = 0; i < 33; i++) {
            Logger.error("t", new String(line));
        }
        File log = new File(dir, "hddunity.txt");
        File backup = new File(dir, "hddunity-bak.txt");
        assertTrue(backup.length() >= Logger.MAX_SIZE);
        assertTrue(log.length() < Logger.MAX_SIZE);
        // This marker goes into the fresh log; after the next 33 lines rotate again it must turn
        // up in the backup, which shows that the old backup was replaced rather than a second one
        // added.
        Logger.warn("t", "second log");
        for (int i = 0; i < 33; i++) {
            Logger.error("t", new String(line));
        }
        // After two rotations, only the log and one backup are in the directory.
        assertEquals(2, dir.listFiles().length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(backup.toPath())).contains("second log"));

        String packed = Logger.compiressAndTarLog();
        assertEquals(new File(dir, "upload.tgz").getPath(), packed);
        List<String> names = new ArrayList<>();
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GZIPInputStream(new FileInputStream(packed)))) {
            // Names and sizes are collected in archive order, so the final check also fixes the
            // order: the current log first, then the backup.
            for (org.apache.commons.compress.archivers.ArchiveEntry e; (e = tar.getNextEntry()) != null; ) {
                names.add(e.getName() + ":" + e.getSize());
            }
        }
        assertEquals(java.util.Arrays.asList("hddunity.txt:" + log.length(), "hddunity-bak.txt:" + backup.length()), names);
    }
}
