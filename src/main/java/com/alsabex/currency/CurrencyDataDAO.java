/*
 * Stores and reads saved currency pairs in the SQLite table "currencyTbl", where each row holds a
 * source currency, a target currency and a quantity. The constructor only builds the helper.
 * open() must run before any insert, delete or query, because those calls use the database handle
 * that open() sets. Pairs are written in lowercase and read back as CurrencyObject instances
 * through one shared cursor mapper.
 */
package com.alsabex.currency;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alsabex.database.SQLiteHelper;

import java.util.ArrayList;

public class CurrencyDataDAO {

	/**
	 * Null until open() is called; every data method below dereferences it.
	 */
	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;
	/**
	 * The order matters: cursorTocurrencyData reads these columns by position, 0 to 3.
	 */
	private String[] allColumns = { "_id", "currency_from", "currency_to", "currency_from_qnty"};

	public CurrencyDataDAO(Context context) {
		dbHelper = new SQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Both codes are lowercased before insert, so "USD","EUR" is stored as "usd","eur". The row is
	 * then read back by its new _id, so the returned object carries the id the database assigned.
	 */
	public CurrencyObject createCurrData(String fromCurr, String toCurr, double qnty) {
		ContentValues values = new ContentValues();
		values.put("currency_from", fromCurr.toLowerCase());
		values.put("currency_to", toCurr.toLowerCase());
		values.put("currency_from_qnty", qnty);
		
		long insertId = database.insert("currencyTbl", null,values);
		Cursor cursor = database.query("currencyTbl",allColumns, "_id = " + insertId, null,null, null, null);
		cursor.moveToFirst();
		CurrencyObject newCurr = cursorTocurrencyData(cursor);
		cursor.close();
		return newCurr;
	}
	
	
	/**
	 * LOWER(?) makes mixed-case arguments match the lowercase stored codes. The quantity is bound
	 * as text through String.valueOf, so 1.5 is compared as "1.5"; every row matching all three
	 * values is removed.
	 */
	public void deleteCurrencyData(String fromCurr, String toCurr, double currentPrice) {
		database.delete("currencyTbl", "currency_from = LOWER(?) and currency_to = LOWER(?) and currency_from_qnty = ?",
				new String[] { String.valueOf(fromCurr), String.valueOf(toCurr), String.valueOf(currentPrice) });
	}
	
	/**
	 * Returns "DUP" when at least one row matches the lowercased pair and the quantity, and
	 * "NOENTRY" otherwise; the cursor is closed on both paths.
	 */
	public String checkCurrencyData(String fromCurr, String toCurr, double currentPrice) {
		Cursor crs = database.query("currencyTbl",allColumns, "currency_from = LOWER(?) and currency_to = LOWER(?) and currency_from_qnty = ?",
				new String[] { String.valueOf(fromCurr), String.valueOf(toCurr), String.valueOf(currentPrice) }, null, null, null, null);		
		if (crs != null && crs.getCount()>0) {
			crs.close();
			return "DUP";
		} else {
			crs.close();
			return "NOENTRY";
		}
	}
	
	/**
	 * On an empty table moveToFirst fails and isAfterLast is already true, so the loop is skipped
	 * and an empty list is returned.
	 */
	public ArrayList<CurrencyObject> getAllcurrencyDatas() {
		ArrayList<CurrencyObject> currencyDatas = new ArrayList<CurrencyObject>();
		CurrencyObject currencyData = null;

		Cursor cursor = database.query("currencyTbl",allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			currencyData = cursorTocurrencyData(cursor);
			currencyDatas.add(currencyData);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return currencyDatas;
	}


	/**
	 * Expects the cursor to be positioned on a row whose columns follow allColumns.
	 */
	private CurrencyObject cursorTocurrencyData(Cursor cursor) {
		CurrencyObject retValue = new CurrencyObject();
		retValue.setId(cursor.getLong(0));
		retValue.setFromCurr(cursor.getString(1));
		retValue.setToCurr(cursor.getString(2));
		retValue.setFromQnt(cursor.getDouble(3));
		return retValue;
	}

}
