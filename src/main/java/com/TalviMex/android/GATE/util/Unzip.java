/*
 * Extracts a zip archive into a target location that is joined to each entry name as a plain
 * string prefix, so a directory location needs a trailing separator. The constructor creates the
 * location first. unzip then streams entries one at a time, skips any entry whose resolved path
 * lands outside the base directory, creates the parent folders and copies the file bytes in
 * 2048-byte chunks.
 */
package com.TalviMex.android.GATE.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {
    private String _zipFile;
    private String _location;
    String[] splitString;

    public Unzip(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        _dirChecker(location);
    }

    public void unzip() {
        try  {
            FileInputStream fin = new FileInputStream(_zipFile);
            BufferedInputStream bin = new BufferedInputStream(fin);
            ZipInputStream zin = new ZipInputStream(bin);
            ZipEntry ze = null;
            try {
                while ((ze = zin.getNextEntry()) != null) {
                    if (!isInsideLocation(ze.getName())) {
                        continue;
                    }
                    // For the entry "a/b/c.txt", the split gives [a, b, c.txt]: pass 0 creates
                    // location+"a", and pass 1 creates the parent of location+"a/b/c.txt".
                    splitString = ze.getName().split("/");

                    for (int i = 0; i < splitString.length-1;i++) {
                        if (i == 0) {
                            _dirChecker(_location + splitString[i]);
                        }else{
                            _dirChecker(new File(_location + ze.getName()).getParent());
                        }
                    }

                    if (ze.isDirectory()) {
                        _dirChecker(_location + ze.getName());
                        continue;
                    }

                    FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                    byte data[] = new byte[2048];
                    int count;
                    BufferedOutputStream dest = new BufferedOutputStream(fout, 2048);
                    try {
                        // A read of -1 marks the end of the current entry, not of the archive, so
                        // the outer loop moves on to the next entry.
                        while ((count = zin.read(data, 0, 2048)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                    } finally {
                        dest.close();
                    }
                }
            } finally {
                fin.close();
                bin.close();
                zin.close();
                zin.close();
            }
        } catch(Exception e) {
            // Exceptions are printed and swallowed, and files written before the failure stay on
            // disk.
            e.printStackTrace();
        }

    }
    /**
     * When _location has no trailing separator (e.g. "/data/out"), names are appended as
     * "/data/outname", so the base becomes the parent "/data". Canonical paths resolve ".." and
     * symlinks, so "../x" under "/data/out/" resolves to "/data/x" and is rejected.
     */
    private boolean isInsideLocation(String name) throws IOException {
        File base = new File(_location).getAbsoluteFile();
        if (!(_location.isEmpty() || _location.endsWith("/") || _location.endsWith(File.separator))) {
            base = base.getParentFile();
        }
        String basePath = base.getCanonicalPath();
        String targetPath = new File(_location + name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    private static void _dirChecker(String dir) {
        File f = new File(dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
