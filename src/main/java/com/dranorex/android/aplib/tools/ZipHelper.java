/*
 * Packs a list of files into a new zip archive at best compression, placed under WORKSPACE_DIR and
 * named after the current time in milliseconds. zip opens the output streams and hands each path
 * to _addZipEntry, which copies one file in as an entry named by its last path segment. A failure
 * inside one entry is printed without stopping the rest, while a failure of the archive itself
 * makes zip return null.
 */
package com.dranorex.android.aplib.tools;

import com.dranorex.android.aplib.common.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    public static File zip(List<String> sourceEntries) {
        try {
            File fOutputDir = new File(Constants.WORKSPACE_DIR);
            if (!fOutputDir.exists()) {
                fOutputDir.mkdirs();
            }
            File file = new File(fOutputDir, System.currentTimeMillis() + ".zip");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ZipOutputStream zos = new ZipOutputStream(bos);
            zos.setLevel(Deflater.BEST_COMPRESSION);
            for (String entry : sourceEntries) {
                _addZipEntry(entry, zos);
            }
            zos.finish();
            zos.close();
            bos.close();
            fos.close();
            return file;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * For example, /data/a/photo.jpg becomes the entry photo.jpg, stamped with the file's
     * last-modified time. If two sources share a file name, putNextEntry throws for the duplicate
     * name, so only the first of them is kept.
     */
    private static void _addZipEntry(String sourcePath, ZipOutputStream zos) {
        BufferedInputStream bis = null;
        try {
            File fSource = new File(sourcePath);
            String zipEntryName = sourcePath.substring(sourcePath.lastIndexOf(File.separator) + 1);
            bis = new BufferedInputStream(new FileInputStream(fSource));
            ZipEntry entry = new ZipEntry(zipEntryName);
            entry.setTime(fSource.lastModified());
            zos.putNextEntry(entry);
            byte[] buffer = new byte[4096];
            int readLen = 0;
            while ((readLen = bis.read(buffer, 0, buffer.length)) != -1) {
                zos.write(buffer, 0, readLen);
            }
            zos.closeEntry();
            bis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (bis != null) bis.close();
            } catch (Exception cx) {
                cx.printStackTrace();
            }
        }
    }
}
