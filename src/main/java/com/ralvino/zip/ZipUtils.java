/*
 * Copies each file entry of a zip into destDir in entry order through one shared 8 KB buffer,
 * turning directory entries into folders; the zip is closed even when an entry fails, while files
 * written before the failure stay on disk.
 */
package com.ralvino.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Extracts every entry of the zip into the directory, creating folders as needed and
     * overwriting files of the same name.
     */
    public static void unzip(File zipFile, String destDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // Making the parent here handles zips that list files without separate directory
                // entries.
                if (parent != null) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int length;
                    // read returns -1 at the entry's end, which ends the copy.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
