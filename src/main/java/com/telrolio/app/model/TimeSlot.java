/*
 * Holds the state of one cell in a booking grid: its technician, booking date, pixel offset,
 * busy/block/display flags, drawable style and the order occupying it. The start time comes from
 * the pixel offset. getStartTime turns startHeight into a slot index, and setStartTimeStr turns
 * that index into an HH:mm label. So setStartHeight must run before setStartTimeStr, and
 * startTimeStr stays empty until it does.
 */
package com.telrolio.app.model;

import com.telrolio.app.R;
import com.telrolio.app.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeSlot {
	/**
	 * Public and mutable, so any holder of the slot can read or flip it atomically; it starts
	 * false and nothing in this class reads it.
	 */
	public AtomicBoolean skip = new AtomicBoolean(false);
	private Date bookingDate = null;
	private Tech tech = null;
	private int startHeight = 0;
	private boolean busy = false;
	private int maxDuration = 0;
	private boolean canNotBook = false;
	private boolean block = false;
	private boolean display = false;
	private String startTimeStr = "";
	private int style = R.drawable.cell_book_blocked;  // default style = cell_book_blocked
	private String styleOpacity = "";
	/**
	 * Null until setBusyOrder is called, so callers reading it for a busy slot must still check
	 * for null.
	 */
	private Order busyOrder = null;

	public Tech getTech() {
		return tech;
	}

	public void setTech(Tech tech) {
		this.tech = tech;
	}

	public int getStartHeight() {
		return startHeight;
	}

	public void setStartHeight(int startHeight) {
		this.startHeight = startHeight;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public Date getBookingDate() {
		return bookingDate;
	}

	public void setBookingDate(Date bookingDate) {
		this.bookingDate = bookingDate;
	}

	public int getStartTime() {
		// Integer division truncates, so startHeight 95 gives 95 / 30 = 3, and every offset from
		// 90 to 119 maps to index 3.
		return this.startHeight / 30;// index of the 30px slot
	}

	/**
	 * Takes no argument and reads the current startHeight, so the label goes stale unless this
	 * runs again after each setStartHeight. For example, startHeight 95 gives index 3 and 45
	 * minutes, which yields 08:45.
	 */
	public void setStartTimeStr() {
		int time = getStartTime();
		Calendar cal = Calendar.getInstance();
		
		// each slot spans 15 minutes, counted from 08:00
		cal.setTime(DateUtil.formatStringToDate("08:00", "HH:mm"));
		// Calendar.add carries minutes into hours, so index 5 adds 75 minutes and yields 09:15.
		cal.add(Calendar.MINUTE, time * 15);

		this.startTimeStr = DateUtil.formatDate(cal.getTime(), "HH:mm");
	}

	public String getStartTimeStr() {
		return startTimeStr;
	}

	public boolean isCanNotBook() {
		return canNotBook;
	}

	public void setCanNotBook(boolean canNotBook) {
		this.canNotBook = canNotBook;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public boolean isBlock() {
		return block;
	}

	public void setBlock(boolean block) {
		this.block = block;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getStyleOpacity() {
		return styleOpacity;
	}

	public void setStyleOpacity(String styleOpacity) {
		this.styleOpacity = styleOpacity;
	}

	public Order getBusyOrder() {
		return busyOrder;
	}

	public void setBusyOrder(Order busyOrder) {
		this.busyOrder = busyOrder;
	}

}
