/*
 * Checks DBHelper's test_json reads against the shared instance returned by getInstance. Setup
 * clears the static db_helper so that each test gets a helper for its own application context.
 */
package com.TalviMex.android.GATE.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.TalviMex.android.GATE.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private DBHelper db;

    @Before
    public void setUp() {
        // Without clearing the singleton, a helper from an earlier test's application would be
        // handed back.
        DBHelper.db_helper = null;
        db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedTestJsonIsReadBackAsTheUsersLastTest() {
        // Two rows for 501 and a later one for 777: the last test of 501 must be 9002, so rows of
        // other users are ignored even when they are newer.
        db.insertTestJson("501", "100386", "9001", "{\"q\":1}", 1, 0, "Mock 1", 65, "180", 0L, 0, 1);
        db.insertTestJson("501", "100386", "9002", "{\"q\":2}", 1, 0, "Mock 2", 65, "180", 0L, 0, 0);
        db.insertTestJson("777", "100386", "9003", "{\"q\":3}", 1, 0, "Mock 3", 65, "180", 0L, 0, 0);

        int last = db.getLastTestJSON("501");
        // getLastTestJSON returns a row id, which is then used in an id= condition to read that
        // row's columns.
        assertEquals("9002", db.getValue("test_json", "test_id", "id=" + last));
        assertEquals("{\"q\":2}", db.getValue1("test_json", "Jsonstring", "id=" + last));
        // 9001 was the only row inserted with a last argument of 1, and that 1 is read back under
        // ENTERED_VIA_ANALYSIS.
        assertEquals("1", db.getValue("test_json", Constants.ENTERED_VIA_ANALYSIS, "test_id='9001'"));
        // A user with no rows gives 0 from getLastTestJSON and null from getValue.
        assertEquals(0, db.getLastTestJSON("nobody"));
        assertNull(db.getValue("test_json", "test_id", "user_id='nobody'"));
    }
}
