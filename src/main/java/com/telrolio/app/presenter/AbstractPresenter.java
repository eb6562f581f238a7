/*
 * Base presenter that holds an Android context and a single progress dialog reused across calls,
 * plus a helper that regroups the digits in a payment text field.
 */
package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.telrolio.app.dialog.DialogFactory;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;

import java.util.concurrent.atomic.AtomicBoolean;

class AbstractPresenter {
	AlertDialog customDialog;
	AtomicBoolean sync = new AtomicBoolean(false);
	private Context mContext;
	void setContext(Context context){
		mContext = context;
	}
	Context getContext(){
		return mContext;
	}
	NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;
	public void showProcessing() {
		if (getContext() != null) {
			// A new dialog is created only when none is showing, so repeated calls never stack
			// dialogs.
			if (customDialog == null || !customDialog.isShowing()) {
				customDialog = DialogFactory.createProgressDialog(getContext(), "Loading. Please wait...",WindowPresenter.winType);
				customDialog.show();
			}
		}
	}
	void hideProcessing() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
	}
	
	protected void reformatMSR(EditText paymentDetail, Editable s) {
		String str = paymentDetail.getText().toString(); 
		str=str.replaceAll("[^0-9]","");
		StringBuilder builder = new StringBuilder();
		// Non-digits are stripped, then a dash goes before indices 4 through 28 in steps of four.
		// For example, "4111 1111 1111 1111" becomes "4111-1111-1111-1111", and digits after the
		// 32nd get no further dashes.
		for(int i=0;i<str.length();i++){
			if(i==4||i==8||i==12||i==16||i==20||i==24||i==28){
				builder.append("-");
			}
			builder.append(str.charAt(i));
		}
		paymentDetail.setText(builder); 
		// setText puts the cursor back at the start, so it is moved to the end.
		paymentDetail.setSelection(paymentDetail.length());
	}
}
