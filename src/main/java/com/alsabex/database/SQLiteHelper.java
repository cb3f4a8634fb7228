/*
 * Creates the SQLite file at version 1 with both tables on its first open. Later opens reuse the
 * existing file, so changes to these statements reach only fresh installs.
 */
package com.alsabex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the portfolio (quotesTbl) and the saved currency pairs (currencyTbl).
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "stockfutures.db";
	private static final int DATABASE_VERSION = 1;

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table quotesTbl (_id integer primary key autoincrement, quotes text not null, "
				+ "latest_price text, diff_value text, diff_perc text)");
		// Holds no column for the converted amount; only the from quantity is stored, as a real.
		db.execSQL("create table currencyTbl (_id integer primary key autoincrement, currency_from text not null, "
				+ "currency_to text not null, currency_from_qnty real)");
	}

	/**
	 * Empty, so raising DATABASE_VERSION would leave the old tables exactly as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
