package standin;

/*
 * Stand-in for the device's address book (the contacts provider): Robolectric has none, so this one answers
 * queries on ContactsContract's authority with the phone numbers put in it, one row a number, with the
 * columns asked for, ordered by name. The start puts a few in it; a test puts its own.
 */

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PhoneContacts extends ReadOnlyProvider {

    /** Name and number of each entry. */
    private final List<String[]> phones = new ArrayList<>();

    /** Puts an address book holding these (name, number) pairs in the device's place. */
    public static void install(String... namesAndNumbers) {
        PhoneContacts book = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        for (int i = 0; i + 1 < namesAndNumbers.length; i += 2) {
            book.phones.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        book.phones.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(projection);
        for (int i = 0; i < phones.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case ContactsContract.CommonDataKinds.Phone._ID:
                        row[c] = i + 1;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME:
                    case ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY:
                        row[c] = phones.get(i)[0];
                        break;
                    case ContactsContract.CommonDataKinds.Phone.NUMBER:
                        row[c] = phones.get(i)[1];
                        break;
                    case ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY:
                        row[c] = "lookup" + (i + 1);
                        break;
                    default:
                        row[c] = null;
                }
            }
            rows.addRow(row);
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
    }
}
