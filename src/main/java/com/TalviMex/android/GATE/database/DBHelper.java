/*
 * Wraps one SQLiteDatabase opened through AppData and gives the rest of the app generic query,
 * insert, update and delete calls, plus a few methods tied to specific tables. getInstance lazily
 * builds one shared instance and opens it. Every other method reads the db field, so open must
 * have run first or the call fails on a null handle. getTableRecords hands its cursor to the
 * caller, while most other read methods close theirs. Many methods catch and log errors, so a
 * failure shows up as a default such as 0, null or an empty string rather than an exception.
 */
package com.TalviMex.android.GATE.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.TalviMex.android.GATE.model.SelectMainCatSingleHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class DBHelper {

	/**
	 * Holds the last count from getFullCount; being static, it is shared by every instance and
	 * thread.
	 */
	public static int no;
	public static DBHelper db_helper;
	private SQLiteDatabase db;
	private final Context context;
	private final AppData dbHelper;

	
	/**
	 * The instance is stored before open runs. If open throws IllegalStateException, the exception
	 * is dropped and later calls return the same instance without opening it again. The context
	 * from the first call stays referenced by the static field.
	 */
	public static DBHelper getInstance(Context context) {
		try {
			if (db_helper == null) {
				db_helper = new DBHelper(context);
				db_helper.open();
			}
		}catch (IllegalStateException e) {
		}
		
		return db_helper;
	}
	public DBHelper(Context _context) {
		this.context = _context;
		// AppData ignores the name and version passed here and always uses its own fixed values.
		dbHelper = new AppData(context,	"testanalysis_gate.db", null,
				18);
	}

	public void close() {
		// Requires open to have been called, because db is null until then.
		if (db.isOpen())
			db.close();
	}
	
	public boolean dbOpenCheck(){
		try {
			// A null db throws here, and the catch turns that into false.
			return  db.isOpen();
		} catch (Exception e) {
		}
		return false;
	}
	

	// Falls back to a read-only database if it cannot be opened for writing
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.v("open database Exception",
					"error==" + e.getMessage());
			db = dbHelper.getReadableDatabase();
		}
	}
	
	

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert reports a failed insert. The 0
	 * default remains only when some other exception escapes, such as a null db.
	 */
	public long insertContentVals(String tab_name,
			ContentValues ContentValues) {

		long result = 0;
		try {
			result = db.insert(tab_name, null, ContentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Returns the given columns of all rows matching the where clause
	public Cursor getTableRecords(String tableName, String[] tableColumns,
			String whereClause, String orderBy) {

		// The cursor is returned open, so the caller owns it and must close it. whereClause is raw
		// SQL with no bound arguments.
		return db.query(false, tableName, tableColumns, whereClause, null,
				null, null, orderBy, null);
	}

	/**
	 * Returns the number of rows of table that match the where clause and stores it in no. If the
	 * query path throws, the previous value of no is returned.
	 */
	public int getFullCount(String table, String where) {

		Cursor cursor = db.query(false, table, null,
				where, null, null, null, null, null);
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				no = cursor.getCount();
				cursor.close();
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return no;

	}
	
	
	public int getLastTestJSON(String user_id){
		int id = 0;
		Cursor c = null;
		// The query overload that takes a CancellationSignal exists only from API 16, so older
		// devices use raw SQL. The newer path matches with LIKE, where % or _ in user_id act as
		// wildcards and ASCII case is ignored; the older path needs an exact match.
		if(Build.VERSION.SDK_INT>=16){
			 c = db.query(true, "test_json", 
					new String[]{"id"}, "user_id LIKE ?", new String[]{String.valueOf(user_id)}, null, null, "id DESC", "1", null);
		}else{
			 c = db.rawQuery("SELECT id FROM test_json WHERE user_id = ? ORDER BY id DESC LIMIT 1", new String[]{String.valueOf(user_id)});
			CommonUtilities._Log(CommonUtilities.logs.e, "DB", user_id);
		}
		
		try {
			// With LIMIT 1 the loop reads at most one row, the one with the highest id. With no
			// rows, id stays 0.
			if(c.moveToFirst()){
				do {
					id = c.getInt(0);
				}while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		c.close();
		return id;
	}
	
	public void deleteRecords(String table, String where, String[] whereArgs){
		try {
			db.delete(table, where, whereArgs);
			// VACUUM rebuilds the whole file after every delete to return freed pages. If it
			// fails, the delete has still been applied.
			db.execSQL("vacuum");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void insertTtaken(String user_id, String testid, String ttaken) {
		try {
			ContentValues insertttaken = new ContentValues();
			insertttaken.put("test_id", testid);
			insertttaken.put("user_id", user_id);
			insertttaken.put("ttakenId", ttaken);
			// Failures are only logged, and the returned row id is discarded.
			db.insert("ttaken_table", null, insertttaken);

		} catch (Exception dbTAB) {

			Log.v("Insert Tab Excption", "error msg= " + dbTAB.getMessage());
		}
	}
	
	public void insertTestJson(String user_id, String pref_id, String testid, String TestJson,
			int mockTest, int language, String testName, int totq, String time, long resume_time, int test_started, int enteredViaAnalysis) {
		try {
			ContentValues insertTestJson = new ContentValues();

			insertTestJson.put("test_id", testid);
			insertTestJson.put("user_id", user_id);
			insertTestJson.put("main_cat_id", pref_id);
			insertTestJson.put("Jsonstring", TestJson);
			insertTestJson.put("isMock", mockTest);
			insertTestJson.put("language", language);
			insertTestJson.put("test_name", testName);
			insertTestJson.put("totalquestions", totq);
			insertTestJson.put("time", time);
			// These keys match the test_json columns created in AppData; the id column is left to
			// AUTOINCREMENT.
			insertTestJson.put(Constants.ENTERED_VIA_ANALYSIS, enteredViaAnalysis);
			insertTestJson.put("time_to_resume_test", resume_time);
			insertTestJson.put("test_started", test_started);
			db.insert("test_json", null, insertTestJson);

		} catch (Exception dbTAB) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Insert Tab Excption", "error msg= "+dbTAB.getMessage());
		}
	}
	
	public void insertTGTree(String catId, String mainCatTree) {
		try{
			ContentValues insertTGTree = new ContentValues();
			insertTGTree.put("cat_id", catId);
			insertTGTree.put("tg_tree", mainCatTree);
			// Any exception is swallowed without logging, so a failed insert leaves no trace.
			db.insert("test_generator_table", null, insertTGTree);
		} catch(Exception dbTAB){
			
		}
	}
	
	public Integer[] getValuesInt(boolean distinct, String table, String columns, String where, String orderBy) {
		ArrayList<Integer> results = new ArrayList<Integer>();
		Cursor cursor = null;
		try{
			cursor = db.query(distinct, table, new String[]{columns},
					where, null, null, null, orderBy, null);

			// columns names a single column, looked up by name in each row. No rows gives null
			// rather than an empty array, so callers must check for null.
			if (cursor.moveToFirst()) {
				do {
					results.add(cursor.getInt(cursor.getColumnIndex(columns)));
				} while (cursor.moveToNext());
			} else
				return null;
			// cursor.getCount() equals the number of rows added, so the array is filled exactly.
			return results.toArray(new Integer[cursor.getCount()]);

		}finally{
			cursor.close();
		}
	}
	
public String getValue(String table, String columns, String where) {

		// Ordering by id means that when several rows match, the value comes from the row with the
		// lowest id.
		Cursor cursor = db.query(false, table, new String[] { columns },
				where, null, null, null, "id", null);

		String json = null;
		try {
			if (cursor.moveToFirst()) {
				json = cursor.getString(0);
				return json; 
			} else
				return null;

		} finally {
			cursor.close();
		}
	}

// Reads a large text value in chunks of 1500000 characters
public String getValue1(String table, String columns, String where) {

    // table, columns and where are pasted into the SQL text without escaping, so where must be a
    // complete, valid condition.
    Cursor cursor = db.rawQuery("select  substr("+columns+",       1, 1500000)  from "+table+ " where "+where,
                    null);
    String json = "";
    try {
        if (cursor != null && cursor.moveToFirst()) {
            json= cursor.getString(0);
            // A second read, of characters 1,500,001 to 3,000,000, happens only when the first
            // part has at least 1,000,000 characters. For a 2,000,000-character value, the parts
            // are 1,500,000 and 500,000 characters. For a 1,200,000-character value, the second
            // substr starts past the end and adds an empty string. Characters beyond 3,000,000 are
            // not returned.
            if(json.length()>=1000000){
                    cursor.close();
                    cursor = db.rawQuery("select  substr("+columns+",1500001, 1500000)  from "+table+ " where "+where,
                                    null);
                    
                    if (cursor != null)
                    if (cursor.moveToFirst()) {
                        json= json+cursor.getString(0);
                    }
            }
            // With no matching row, the method logs and falls through to return null.
            return json;
        } else
        	CommonUtilities._Log(CommonUtilities.logs.e, "DBHelper", "returns null");
    } finally {
        cursor.close();
    }

	return null;
}

public String[] getValues(boolean distinct, String table, String columns, String where, String orderBy) {
	ArrayList<String> results = new ArrayList<String>();
	Cursor cursor = null;
	try{
		cursor = db.query(distinct, table, new String[]{columns},
				where, null, null, null, orderBy, null);

		// This follows the same pattern as getValuesInt but reads text; it returns null, not an
		// empty array, when nothing matches.
		if (cursor.moveToFirst()) {
			do {
				results.add(cursor.getString(cursor.getColumnIndex(columns)));
			} while (cursor.moveToNext());
		} else
			return null;
		return results.toArray(new String[cursor.getCount()]);

	}finally{
		cursor.close();
	}
}
	
public int updateDTFlag(String table, ContentValues values, String where, String[] whereArgs){
		// Returns the number of rows changed. Any column present in values is written, not only
		// DTflag.
		return db.update(table, values, where, whereArgs);
	}

public void insertTestDetails(String userId, String test_id, int section_no, String ques_type, 
		String ques_id, String answer_given, String correct, int result, int time) {
	ContentValues insertTestDetails = new ContentValues();
	insertTestDetails.put("user_id", userId);
	insertTestDetails.put("test_id", test_id);
	insertTestDetails.put("section_no", section_no);
	insertTestDetails.put("ques_type", ques_type);
	insertTestDetails.put("question_id", ques_id);
	insertTestDetails.put("answer_given", answer_given);
	insertTestDetails.put("correct", correct);
	insertTestDetails.put("result", result);
	insertTestDetails.put("time", time);
	// There is no try/catch here: SQLiteDatabase.insert reports most failures as -1, and this
	// method discards that value.
	db.insert("test_details", null, insertTestDetails);
}

public int updateRecords(String table, ContentValues values, String where, String[] whereArgs) {
	// Logs the full ContentValues before every update.
	CommonUtilities._Log(CommonUtilities.logs.e, "updateRecords ", ""+values);
	return db.update(table, values, where, whereArgs);
}

public String getTestAttemptedVal(String testId, String user_id) {
	String test_attempted = "";
	try {
		Cursor cursor = db.rawQuery("SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ?",
				new String[]{String.valueOf(testId), String.valueOf(user_id)});
		// No matching row gives "N", and a thrown exception leaves "". With several rows, the
		// first row's value is used. String.valueOf turns a null id into the text "null".
		if(cursor.getCount()>0) {
			cursor.moveToFirst();
			test_attempted = cursor.getString(0);
		} else {
			test_attempted = "N";
		}
		cursor.close();
	} catch (Exception e) {
	}
	return test_attempted;
}

public String getColName(String table) {
	Cursor cursor = null;
	// SELECT * returns columns in their declared order, and every AppData table declares id first.
	// For those tables, this returns the lowest id as text.
	cursor = db.query(false, table, null, null, null, null, null, "id", null);
	try {
		if (cursor.moveToFirst()) {
			return cursor.getString(0);
		} else
			return null;

	} finally {
		cursor.close();
	}
}

public void deleteFirstRow(String test_id, String user_id, int sec_no) {
	try {
		CommonUtilities._Log(CommonUtilities.logs.e, "DB", "deleteFirstRow call sec_no="+sec_no);
		// Every row matching the test, user and section is deleted. The section number is bound as
		// text, but SQLite applies the column's integer affinity when comparing, so "2" still
		// matches 2.
		db.execSQL("delete from sectional_timing where test_id = ? AND user_id = ? AND section_no = ?",
				new Object[]{String.valueOf(test_id), String.valueOf(user_id), String.valueOf(sec_no)});
	} catch (Exception e) {
		CommonUtilities._Log(CommonUtilities.logs.e, "DB", Log.getStackTraceString(e));
	}
}


public List<SelectMainCatSingleHandler> getCategoriesSingle(){
	List<SelectMainCatSingleHandler> catList = new ArrayList<SelectMainCatSingleHandler>();
	
	// distinct removes rows repeated across all three columns. Ordering by cat_name uses the
	// default binary collation, so the sort is case-sensitive.
	Cursor cursorCat = db.query(true, "All_Cat_table", 
			new String[] {"cat_id",  "cat_name", "cat_status"}, null, null, null, null, "cat_name", null);
	
	if (cursorCat != null) {
		if (cursorCat.moveToFirst()) {
			do {
				SelectMainCatSingleHandler catData = new SelectMainCatSingleHandler();
				catData.setId(cursorCat.getString(0));
				catData.setCat_name(cursorCat.getString(1));
				catData.setStatus(cursorCat.getString(2));
				catList.add(catData);
			} while (cursorCat.moveToNext());
		}
		cursorCat.close();
	} else {
		CommonUtilities._Log(CommonUtilities.logs.e, "error", "No data");
	}
	
	// Returns an empty list, never null, when the table has no rows.
	return catList;
}
	
	
}
