/*
 * Holds one scan history entry as HistoryDB reads it: the row id, the rebuilt Result, display and
 * details text, an image path and a favorite flag. Entries are ordered by createDate so that
 * sorting puts the newest scan first.
 */
package com.sb.qrcode.history;

import com.google.zxing.Result;
import com.sb.qrcode.utils.DateUtil;

import java.util.Calendar;

/**
 * Represents a history item scan.
 */
public class HistoryItem implements Comparable<HistoryItem>
{
	private int id;
	private Result result;
	private String display;
	private String details;
	private String url;
	private boolean favorites;
	private long createDate;
	
	/**
	 * favorites is a Boolean that is unboxed into the field, so passing null throws
	 * NullPointerException. imagePath is stored as url.
	 */
	public HistoryItem(int id, Result result, String display, String details, String imagePath, Boolean favorites, long createdDate) 
	{
		this.id = id;
		this.result = result;
		this.display = display;
		this.details = details;
		this.url  = imagePath;
		this.favorites = favorites;
		this.createDate = createdDate;
	}
	
	//sort by scan date, newest first
	@Override
	public int compareTo(HistoryItem another) 
	{
		// Returns 1 when this item is older, so for dates of 1000 and 2000 the 2000 item sorts
		// first.
		if (this.createDate <  another.getCreateDate())
			return 1;
		else  if (this.createDate >  another.getCreateDate())
			return -1;
		else
			return 0;
	}

	/**
	 * Date when the QR Code is scanned (in milliseconds).
	 */
	public long getCreateDate() 
	{
		return createDate;
	}
	
	/**
	 * Return date in string.
	 */
	public String getDateCreatedInString()
	{
		// Converts the millisecond date to a Date in the default time zone and passes it to
		// DateUtil.formatDate with the year/month/day pattern.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(createDate);
		return DateUtil.formatDate(calendar.getTime(), "yyyy/MM/dd");
	}
	
	public String getDetails() {
		return details;
	}

	public String getDisplay() {
		return display;
	}
	
	public int getId() {
		return id;
	}
	

	public Result getResult() {
		return result;
	}

	public String getUrl() {
		return url;
	}

	public boolean isFavorites() 
	{
		return favorites;
	}
	
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setDetails(String details) {
		this.details = details;
	}
	
	public void setDisplay(String display) {
		this.display = display;
	}

	public void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setResult(Result result) {
		this.result = result;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
