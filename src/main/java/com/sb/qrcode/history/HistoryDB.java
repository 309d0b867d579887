/*
 * Stores and reads scan history rows in the table that DatabaseHelper creates, rebuilding each row
 * as a HistoryItem that holds a reconstructed Result. Each public method opens a writable database
 * through openHelper, runs its insert, query, update or delete, and closes it before returning, so
 * no call depends on state left by another. deleteMultipleItems builds on buildHistoryItems and
 * delete, and also removes the image file named by each matched item's url.
 */
package com.sb.qrcode.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sb.qrcode.result.ResultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles all database tasks related to Scan History.
 */
public class HistoryDB extends DatabaseHelper 
{
	public HistoryDB(Context context) 
	{
		super(context);
	}

	public int addHistoryItem(Result rawResult, ResultHandler resultHandler, String url, boolean isFavorite)
	{
		database = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(H_TEXT_COL,rawResult.getText());
		values.put(H_FORMAT_COL,rawResult.getBarcodeFormat().toString());
		values.put(H_DISPLAY_COL,resultHandler.getDisplayContents().toString());
		// The time is stored as the text of epoch milliseconds, and the readers below parse it
		// back into a long.
		values.put(H_TIMESTAMP_COL, System.currentTimeMillis() + "");
		values.put(H_URL, url);
		values.put(H_FAVORITES, isFavorite == true ? 1 : 0);

		// SQLiteDatabase.insert returns -1 on failure, and the row id is narrowed to int. The
		// details column is not set here, so rows added this way read back with null details.
		long rowid = database.insert(TABLE_HISTORY, H_TIMESTAMP_COL, values);
		database.close();

		return (int)rowid;
	}                

	public List<HistoryItem> buildHistoryItems() 
	{
		database = openHelper.getWritableDatabase();
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		Cursor cursor = null;
		try 
		{
			cursor = database.query(TABLE_HISTORY, new String[] {H_ID_COL, H_TEXT_COL, H_FORMAT_COL,
					H_DISPLAY_COL, H_TIMESTAMP_COL, H_DETAILS_COL, H_URL, H_FAVORITES }, null, null,
					null,null, H_TIMESTAMP_COL + " DESC");
			// These indexes follow the order of the projection array above, so adding or
			// reordering a column there means changing them too.
			int idColumn = 0;
			int textColumn = 1;
			int formatColumn = 2;
			int displayColumn = 3;
			int timestampColumn = 4;
			int detailsColumn = 5;
			int urlColumn = 6;
			int isFavoriteColumn = 7;

			while (cursor.moveToNext()) 
			{
				int id = cursor.getInt(idColumn);
				String text = cursor.getString(textColumn);
				String format = cursor.getString(formatColumn);
				// A display value that starts with a colon loses that one character, so ":Hello"
				// becomes "Hello". A null display would throw NullPointerException at the check.
				String display = cursor.getString(displayColumn);
				//remove a leading colon sign
				if(display.indexOf(":") == 0)
					display = display.substring(1, display.length());
				long timestamp;
				try 
				{
					// A timestamp that is null or not a number becomes 0, which places that item
					// after all the others when sorted.
					timestamp = Long.parseLong(cursor.getString(timestampColumn));
				} 
				catch (Exception nfe) 
				{
					timestamp = 0;
				}
				String details = cursor.getString(detailsColumn);
				String url = cursor.getString(urlColumn);
				boolean isFavorites = (cursor.getInt(isFavoriteColumn) == 1);

				// format must name a BarcodeFormat constant, such as the toString value that
				// addHistoryItem writes; otherwise valueOf throws IllegalArgumentException.
				Result result = new Result(text, null, null, BarcodeFormat.valueOf(format), timestamp);			

				items.add(new HistoryItem(id, result, display, details, url, isFavorites,  timestamp));
			}
		} 
		finally 
		{
			// Reorders the items by their parsed numeric timestamp through HistoryItem.compareTo,
			// newest first. This sits in finally, so it also runs when reading throws partway
			// through.
			if(items.size()>0)
				Collections.sort(items);
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			database.close();
		}
		return items;
	}

	public boolean delete(long id) 
	{
		boolean deletedOK = false;
		database = openHelper.getWritableDatabase();
		int rowsAffected = database.delete(TABLE_HISTORY, "id=?",
				new String[] {Long.toString(id)});
		// True when at least one row had this id.
		deletedOK = rowsAffected != 0;
		database.close();
		return deletedOK;
	}

	public void deleteMultipleItems(ArrayList<String> itemIds)
	{
		// Loads every item once so that each requested id can be matched to its item and image
		// path. The ids must be decimal strings, since a non-numeric id throws
		// NumberFormatException from the comparison, which is outside the try.
		List<HistoryItem> histList = buildHistoryItems();
		for(String id : itemIds)
		{
			for(HistoryItem item : histList)
			{
				if(item.getId() == Long.parseLong(id))
				{
					try 
					{
						delete(Long.parseLong(id));
						// The row is deleted before the file, so a failure here, such as a null
						// url, leaves the row already gone and is only logged.
						File imageFile = new File(item.getUrl());
						imageFile.delete();
						break;
					} 
					catch (Exception e) 
					{
						Log.e("Delete Image",e.getMessage()+"");
						break;
					}    	
				}
			}
		}
		if(histList!=null)
		{
			histList.clear();
		}
	}

	public HistoryItem getItem(int itemId) 
	{
		HistoryItem result = null;
		database = openHelper.getWritableDatabase();
		Cursor cursor = null;
		try 
		{
			// result stays null when no row has this id.
			cursor = database.query(TABLE_HISTORY, new String[] {H_ID_COL, H_TEXT_COL, H_FORMAT_COL,
					H_DISPLAY_COL, H_TIMESTAMP_COL, H_DETAILS_COL, H_URL, H_FAVORITES }, H_ID_COL + "='" + itemId + "'",
					null, null,null, null);
			if (cursor.moveToNext()) 	
			{
				int idColumn = 0;
				int textColumn = 1;
				int formatColumn = 2;
				int displayColumn = 3;
				int timestampColumn = 4;
				int detailsColumn = 5;
				int urlColumn = 6;
				int isFavoriteColumn = 7;

				int id = cursor.getInt(idColumn);
				String text = cursor.getString(textColumn);
				String format = cursor.getString(formatColumn);
				String display = cursor.getString(displayColumn);
				//remove a leading colon sign
				if(display.indexOf(":") == 0)
					display = display.substring(1, display.length());
				long timestamp = 0;
				try 
				{
					timestamp = Long.parseLong(cursor.getString(timestampColumn));
				} 
				catch (Exception nfe) 
				{
					timestamp = 0;
				}
				String details = cursor.getString(detailsColumn);
				String url = cursor.getString(urlColumn);
				boolean isFavorites = cursor.getInt(isFavoriteColumn) == 1;

				Result rawResult  = new Result(text, null, null, BarcodeFormat.valueOf(format), timestamp);					
				result = new HistoryItem(id, rawResult, display, details, url, isFavorites, timestamp);
			} 

		} 
		finally 
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			database.close();
		}
		return result;
	}

	/**
	 * Updates favorite state
	 */
	public void updateFavoriteState(int itemId, int isFavorite) {
		// Only a stored value of 1 reads back as favorite, so callers pass 1 or 0. A failed update
		// is printed and not rethrown, and the database is closed either way.
		database = openHelper.getWritableDatabase();
		ContentValues cv = new ContentValues(1);
		cv.put(H_FAVORITES, isFavorite);
		try {
			database.update(TABLE_HISTORY, cv, H_ID_COL + "=" + itemId, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

}
