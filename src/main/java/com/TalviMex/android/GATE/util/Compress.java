package com.TalviMex.android.GATE.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the given files into a single zip archive at _zipFile, replacing any existing file there.
 * zip() returns false when an I/O error left no complete archive.
 */
public class Compress {
    /**
     * Used both as the copy chunk size and as the input stream buffer size.
     */
    private static final int BUFFER = 80000;
    private String[] _files;
    private String _zipFile;

    public Compress(String[] files, String zipFile)
    {
        _files = files;
        _zipFile = zipFile;
    }

    public boolean zip()
    {
        try  {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(_zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            try {
            byte data[] = new byte[BUFFER];

            // Names are taken without directories, so two files with the same name collide.
            // ZipOutputStream then throws ZipException and the zip stops there.
            for(int i = 0; i < _files.length; i++)
            {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                try {

                // entries are stored flat, by file name only
                out.putNextEntry(new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1)));
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1)
                {
                    // Only count bytes are written, because the final read usually fills less than
                    // BUFFER.
                    out.write(data, 0, count);
                }

                } finally {
                    origin.close();
                }
            }

            } finally {
                // Closing finishes the archive; until then the zip is incomplete.
                out.close();
            }
            return true;
        } catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
