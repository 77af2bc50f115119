package standin;

/*
 * Stand-in for the device's gallery (the media provider): Robolectric has none. The start's "choose" puts the file
 * a person picks in it and hands the app its content:// address, as a gallery does; a query answers the columns
 * asked for (the file's path under MediaStore's _data, its name, size and type), and the file opens for reading.
 */

import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends ReadOnlyProvider {

    private static Gallery installed;
    private final List<File> files = new ArrayList<>();

    /** Puts the file in the gallery (set up in the media provider's place on first use) and returns its address. */
    static Uri add(File file) {
        if (installed == null) {
            installed = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }
        installed.files.add(file.getAbsoluteFile());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, installed.files.size());
    }

    private File file(Uri uri) throws FileNotFoundException {
        // an address that names no picture (the collection's own, which the picker's type is asked of) holds none
        String last = uri.getLastPathSegment();
        long id = last != null && last.matches("\\d+") ? Long.parseLong(last) : 0;
        if (id < 1 || id > files.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return files.get((int) id - 1);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        MatrixCursor rows = new MatrixCursor(columns);
        try {
            File file = file(uri);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Images.Media._ID:
                        row[c] = ContentUris.parseId(uri);
                        break;
                    case MediaStore.Images.Media.DATA:
                        row[c] = file.getPath();
                        break;
                    case MediaStore.Images.Media.DISPLAY_NAME:
                        row[c] = file.getName();
                        break;
                    case MediaStore.Images.Media.SIZE:
                        row[c] = file.length();
                        break;
                    case MediaStore.Images.Media.MIME_TYPE:
                        row[c] = getType(uri);
                        break;
                    default:
                        row[c] = null;
                }
            }
            rows.addRow(row);
        } catch (FileNotFoundException e) {
            // no such picture: no row
        }
        return rows;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        try {
            String name = file(uri).getName();
            return "image/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase().replace("jpg", "jpeg");
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
