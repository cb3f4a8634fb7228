/*
 * Reads and writes saved quotes in the SQLite table quotesTbl through SQLiteHelper. open() must
 * run before any query method, because it sets the database field that those methods use, and
 * close() releases the helper afterwards. Symbols are stored in lowercase and handed back in
 * uppercase, and the lookups compare against LOWER(?), so callers may pass any case. Each row maps
 * to a QuotesData through cursorToQuotesData, which reads columns by their position in allColumns.
 */
package com.alsabex.quotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alsabex.database.SQLiteHelper;

import java.util.ArrayList;

public class QuotesDataDAO {
  // Database fields
  private SQLiteDatabase database;
  private SQLiteHelper dbHelper;
  /**
   * cursorToQuotesData reads these columns by index from 0 to 4, so reordering this array changes
   * which field each value lands in.
   */
  private String[] allColumns = { "_id",
      "quotes", "latest_price", 
      "diff_value", "diff_perc"};

  public QuotesDataDAO(Context context) {
    dbHelper = new SQLiteHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  public QuotesData createQuotesData(String quote, String price, String change_amt, String change) {
    ContentValues values = new ContentValues();
    // Storing symbols in lowercase is what lets the LOWER(?) comparisons below match, whatever
    // case the caller uses.
    values.put("quotes", quote.toLowerCase());
    values.put("latest_price", price);
    values.put("diff_value", change_amt);
    values.put("diff_perc", change);
    // The new row id is used to query the row back, so the returned object carries its database
    // id.
    long insertId = database.insert("quotesTbl", null,
        values);
    Cursor cursor = database.query("quotesTbl",
        allColumns, "_id = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    QuotesData newQuotesData = cursorToQuotesData(cursor);
    cursor.close();
    return newQuotesData;
  }

  public void deleteQuotesData(String quote) {
    // LOWER(?) lets "AAPL" match the stored "aapl".
    database.delete("quotesTbl", "quotes = LOWER(?)", new String[] {String.valueOf(quote)});
  }
  
  /**
   * Returns "DUP" if at least one row has the symbol and "NOENTRY" otherwise.
   */
  public String checkQuoteData(String quote) {
    Cursor c = database.query("quotesTbl", allColumns, "quotes = LOWER(?)", new String[] {String.valueOf(quote)}, null, null, null,null);
    boolean dup = c != null && c.getCount() > 0;
    if (c != null) c.close();
    if (dup){
      return "DUP";
    } else {
      return "NOENTRY";
    }   
  }

  public ArrayList<QuotesData> getAllQuotesDatas() {
    ArrayList<QuotesData> quotesdatas = new ArrayList<QuotesData>();

    Cursor cursor = database.query("quotesTbl",
        allColumns, null, null, null, null, "quotes ASC");

    // On an empty table the cursor is already after the last row, so the loop is skipped and an
    // empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      QuotesData quotesData = cursorToQuotesData(cursor);
      quotesdatas.add(quotesData);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    
    return quotesdatas;
  }
  
  public void updateAllQuotesDatas(QuotesData quotesData){

    ContentValues cv = new ContentValues();
    cv.put("latest_price", quotesData.getLastdata());
    cv.put("diff_value",quotesData.getChangeAmount());
    cv.put("diff_perc",quotesData.getChange());
    // Lowercases the key in Java instead of using LOWER(?), and updates every row stored under
    // that symbol.
    database.update("quotesTbl", cv, "quotes = ?", new String[] {quotesData.getQuote().toLowerCase()});
    
  }
  

  private QuotesData cursorToQuotesData(Cursor cursor) {
    QuotesData quotesData = new QuotesData();
    quotesData.setId(cursor.getLong(0));
    // Symbols go out in uppercase even though they are stored in lowercase.
    quotesData.setQuote(cursor.getString(1).toUpperCase());
    quotesData.setLastdata(cursor.getString(2));
    quotesData.setChangeAmount(cursor.getString(3));
    quotesData.setChange(cursor.getString(4));
    return quotesData;
  }
}
