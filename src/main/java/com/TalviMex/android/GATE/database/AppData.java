/*
 * Creates and migrates the app's local SQLite schema through SQLiteOpenHelper. onCreate issues one
 * CREATE TABLE IF NOT EXISTS statement per table, and onUpgrade drops the same tables by name and
 * calls onCreate again. The helper opens the file lazily when a caller first asks for a readable
 * or writable handle, and these callbacks run at that point. Every table declares an autoincrement
 * integer id as its first column. The other columns are mostly text keyed by user and test ids.
 */
package com.TalviMex.android.GATE.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalviMex.android.GATE.util.Constants;

public class AppData extends SQLiteOpenHelper {
	
	/**
	 * Kept from the constructor.
	 */
	Context context;
	public AppData(Context context, String DatabaseName, String nullColumnHack,
			int databaseVersion) {
		
		// The database name and version are fixed; the arguments are ignored
		super(context, "testanalysis_gate.db", null, 18);
		this.context = context; 
	}

	/**
	 * SQLiteOpenHelper runs this only for a database with no schema version yet, inside its own
	 * transaction. A failing statement therefore rolls back every table created before it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The entered-via-analysis column takes its name from Constants, the same key that
		// DBHelper.insertTestJson writes, so the two must stay equal. LONG is not a SQLite type
		// keyword; it gives the column numeric affinity, which still stores whole numbers as
		// integers.
		String CREATE_TEST_JSON_TABLE = "CREATE TABLE IF NOT EXISTS test_json (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "test_id TEXT, user_id TEXT, test_name TEXT, main_cat_id TEXT, "
				+ "time TEXT, totalquestions INTEGER, isMock INTEGER, language INTEGER, test_started INTEGER, "
				+ "time_to_resume_test LONG, "+ Constants.ENTERED_VIA_ANALYSIS+ " INTEGER, Jsonstring TEXT) ";
		
		// TEXT(1) declares text affinity only, and SQLite does not enforce the length. DTflag and
		// the other flag columns can therefore hold longer strings, with 'N' as the default.
		String[] tables = {
    				"CREATE TABLE IF NOT EXISTS user_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT," +
    				" user_name TEXT, password TEXT, device_id TEXT)",
    				"CREATE TABLE IF NOT EXISTS All_Cat_table (id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id TEXT," +
    				" cat_name TEXT, cat_status TEXT(1) DEFAULT 'N');",
    				CREATE_TEST_JSON_TABLE,
    				"CREATE TABLE IF NOT EXISTS test_info (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, " +
    				"testxmlid INTEGER, test_id INTEGER, test_name TEXT, totalsections INTEGER, totalquestions INTEGER, " +
    				"totalscore INTEGER, attempted INTEGER, correct INTEGER, score INTEGER, stamptime DATETIME, " +
    				"test_type INTEGER(5) DEFAULT 1, rating TEXT, comment TEXT, ttakenId TEXT, language TEXT, " +
    				"DTflag TEXT(1) DEFAULT 'N', test_attempted TEXT(1) DEFAULT 'N')",
    				"CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, " +
    				"test_id INTEGER, section_no INTEGER, ques_type TEXT, question_id TEXT, answer_given TEXT, " +
    				"correct TEXT, result INTEGER, time INTEGER, DTflag TEXT(1) DEFAULT 'N');",
    				"CREATE TABLE IF NOT EXISTS resume_test(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT," +
    				" test_id TEXT, question_id TEXT, answer_given TEXT, language TEXT, time INTEGER, " +
    				"time_left INTEGER, section_no INTEGER, is_marked INTEGER)",
    				"CREATE TABLE IF NOT EXISTS test_generator_table (id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id TEXT, " +
    				"tg_tree TEXT) ",
    				"CREATE TABLE IF NOT EXISTS ttaken_table (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, " +
    				"ttakenId TEXT, test_id TEXT) ",
    				"CREATE TABLE IF NOT EXISTS plan_pricing_group_table (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id" +
    				" TEXT, group_name TEXT, cat_id TEXT ) ",
    				"CREATE TABLE IF NOT EXISTS resume_question (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, " +
    				"ans_counter INTEGER, section_counter INTEGER, insection_counter INTEGER, user_id TEXT ) ",
    				"CREATE TABLE IF NOT EXISTS question_not_visited (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, " +
    				"question_id INTEGER, section_no INTEGER, ans_counter INTEGER, user_id TEXT,cat_id TEXT ) ",
    				"CREATE TABLE IF NOT EXISTS sectional_timing (id INTEGER PRIMARY KEY AUTOINCREMENT, test_id TEXT, " +
    				"user_id TEXT,section_no INTEGER, time_to_resume_test LONG ) "
    		};
    		 
    		// Statements run one at a time in array order; a failure stops the loop and the
    		// surrounding transaction is rolled back.
    		for (String i : tables) {
				db.execSQL(i);
			}
		
	}
	
	/**
	 * Any change of version drops every table before onCreate runs against db. No rows are
	 * copied from the old schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This list must name every table created in onCreate. A table left out would survive an
		// upgrade with its old columns, because IF NOT EXISTS then skips recreating it.
		String[] names = { "user_detail", "All_Cat_table", "test_json", "test_info", "test_details",
				"resume_test", "test_generator_table", "ttaken_table", "plan_pricing_group_table",
				"resume_question", "question_not_visited", "sectional_timing" };
		for (String name : names) {
			db.execSQL("DROP TABLE IF EXISTS " + name);
		}
		onCreate(db);
	}
	
	

}
