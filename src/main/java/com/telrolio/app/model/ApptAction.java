/*
 * Actions on an appointment Order: check in, cancel, change, render dialog.
 */
package com.telrolio.app.model;

public interface ApptAction {

	public boolean checkInAppt(Order order);

	public boolean cancelAppt(Order order);

	public boolean changeAppt(Order order);


	public void renderActionDialog(Order order);

}
