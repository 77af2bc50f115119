package standin;

/*
 * A content provider that the start puts in a device app's place (the address book, the gallery): it only
 * answers reads, as the app only reads from them.
 */

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is read only.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is read only.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is read only.");
    }
}
