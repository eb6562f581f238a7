package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.GiftCardQuickHibernateAdapter;
import com.telrolio.app.adapter.HibernationCustomerReceiptAdapter;
import com.telrolio.app.adapter.PaymentElementAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PaymentGroup;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.FormatUtils;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the customer-facing hibernation display. It swaps the payment summary and customer
 * receipt layouts into paymentScreen and raises overlay dialogs using WindowPresenter's window
 * type.
 */
public class HibernationPresenter extends AbstractPresenter {
	private FragmentPayment fragmentPayment;
	
	private ViewGroup parentView;
	private View layoutView;
	private AlertDialog verifyDialog;
	private AlertDialog alertDialog;
	private AlertDialog gcSalesDialog;
	private LinearLayout customerReceiptsLayout;
	private LinearLayout paymentScreen;
	private TextView textNotice;
	private FrameLayout layout;
	private boolean isCustomerReceipt = false;
	private boolean isCustomerGiftCardReceipt = false;
	private CustomerBillReport customerBillReport;
	private PromotionSpecial promotionSpecial;
	private Timer timer;
	private void showAlertCheckinDialog(String mess) {
		if(alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
			alertDialog = new AlertDialog.Builder(getContext(),R.style.NoDimBackground).create();
		}else{
			alertDialog = new AlertDialog.Builder(getContext()).create();
		}
		
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_validate_term_dialog, null);
		Button btnOk = (Button) view.findViewById(R.id.btnOK);
		AbstractFragment.setButtonEffect(btnOk, R.color.color_green);
		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		txtMessage.setText(mess);
		alertDialog.setView(view);
		alertDialog.setCanceledOnTouchOutside(false);
		btnOk.setOnClickListener(v -> {
			alertDialog.dismiss();
			sync.set(false);
		});
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			// The window type has to be set before show(); if the platform rejects it, a toast
			// reports the type and the method returns before layout and the auto-dismiss timer are
			// set.
			alertDialog.getWindow().setType(WindowPresenter.winType);
			alertDialog.show();
		} catch (Exception e) {
			Toast.makeText(getContext(), String.format("alertDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
			return;
		}

		// Window size and position are applied after show(), because the dialog sizes its window
		// when it is shown. The offsets are measured from the bottom-left corner.
		alertDialog.getWindow().setLayout(850, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp =alertDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.START|Gravity.BOTTOM;
		wmlp.x = 110;
		wmlp.y = 100;
		alertDialog.getWindow().setAttributes(wmlp);
		
		// The TimerTask reads the alertDialog field when it fires, so an older timer left running
		// would close the dialog just shown; cancelling it first prevents that early dismissal.
		if(timer!= null)timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	alertDialog.dismiss();
            }
        }, 5*1000);
        // The sync flag is cleared as soon as the dialog is up, not only when OK is pressed; the
        // early return above skips this, leaving the flag as it was.
        sync.set(false);
	}
	
	
	private void requiredFieldInForm(String message) {
		if(alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
		}
		if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
			alertDialog = new AlertDialog.Builder(getContext(),R.style.NoDimBackground).create();
		}else{
			alertDialog = new AlertDialog.Builder(getContext()).create();
		}
		
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_validate_checkin_dialog, null);
		Button btnOk = (Button) view.findViewById(R.id.btnOK);
		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);

		txtMessage.setText(message);
		alertDialog.setView(view);
		alertDialog.setCanceledOnTouchOutside(false);
		btnOk.setOnClickListener(v -> {
			alertDialog.dismiss();
			sync.set(false);
		});
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			alertDialog.getWindow().setType(WindowPresenter.winType);
			alertDialog.show();
		} catch (Exception e) {
			Toast.makeText(getContext(), String.format("alertDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
			return;
		}

		alertDialog.getWindow().setGravity(Gravity.CENTER);
		alertDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
		sync.set(false);
		// Same timer rule as the check-in alert, but this dialog closes itself after 2.5 seconds
		// instead of 5.
		if(timer!= null)timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	alertDialog.dismiss();
            }
        }, 2500); 
	}
	
	private void displayCustomerScreen(Order order)
	{
		// Leaving hibernation is flagged before the customer presenter is built. The presenter is
		// handed to WindowPresenter only when more than one display is counted.
		WindowPresenter.isHibernationScreen=false;
		CustomerPresenterNew customerPresenterNew = new CustomerPresenterNew(getContext(),parentView,order,customerBillReport,promotionSpecial);
		WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
		if(windowPresenter.getCountDisplay()>1){
			windowPresenter.setCustomerPresenterNew(customerPresenterNew);
		}
	}

	public void renderPayments(List<PaymentGroup> paymentGroups, List<ExtraChargeDetail> extraChargeDetails, double extraChargeTotal) {
		LinearLayout paymentReceipts = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hibernation_payment_receipt, null);
		// Both receipt flags are reset, so the next receipt or gift card render rebuilds its own
		// layout instead of reusing one that was just removed.
		isCustomerReceipt = false;
		isCustomerGiftCardReceipt = false;
		paymentScreen = (LinearLayout)layoutView.findViewById(R.id.paymentScreen);
		paymentScreen.removeAllViewsInLayout();
		paymentReceipts.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		paymentScreen.addView(paymentReceipts);
		textNotice.setVisibility(View.GONE);
		LinearLayout paymentElement = (LinearLayout) paymentReceipts.findViewById(R.id.paymentElement);
		closeAllDialog();
		
		ListView listExtras = (ListView) paymentReceipts.findViewById(R.id.listExtras);
		ExtraChargeAdapter extraChargeAdapter = new ExtraChargeAdapter(getContext(), extraChargeDetails);
		extraChargeAdapter.setScreenType(ScreenType.OPPOSITE_MAIN);
		listExtras.setAdapter(extraChargeAdapter);
		TextView textExtraCharge = (TextView) paymentReceipts.findViewById(R.id.textExtraCharge);
		textExtraCharge.setText(FormatUtils.dfCurrency.format(extraChargeTotal));
		
		// Split the 20 weight units between the extras list and the payment groups
		float count = extraChargeDetails.size();
		LinearLayout.LayoutParams layoutExtra = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, 3);
		LinearLayout.LayoutParams layoutPayment = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, 17);
		// Up to three extras keep the default 3:17 split; with more, each extra takes one of the
		// 20 weight units, so 5 extras give the extras list 5 and the payment groups 15.
		if(count>3){
			layoutExtra = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, count);
			layoutPayment = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, 20 - count);
		}
		((LinearLayout) listExtras.getParent()).setLayoutParams(layoutExtra);
		((LinearLayout) paymentElement.getParent().getParent()).setLayoutParams(layoutPayment);
		paymentElement.removeAllViewsInLayout();
		for (int i = 0 ; i < paymentGroups.size();i++) {
			PaymentGroup paymentGroup = paymentGroups.get(i);
			LinearLayout paymentGroupView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_payment_group, null);
			NoScrollableGridView gridPayment = (NoScrollableGridView) paymentGroupView.findViewById(R.id.gridPayment);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 10, 0);
			gridPayment.setLayoutParams(layoutParams);
			PaymentElementAdapter adapter = new PaymentElementAdapter(getContext(), paymentGroup.getPaymentElements(), 0L);
			adapter.setTypeViewFlag(2);
			gridPayment.setAdapter(adapter);
			// Every group except the last gets a 5-pixel divider, so there is none below the final
			// group.
			if(i<paymentGroups.size() - 1)
				paymentGroupView.findViewById(R.id.divider).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
			paymentElement.addView(paymentGroupView);;
			
		}
		
	}
	
	private void makeCustomerReceiptScreen(){
		// The receipt layout is inflated only on the first call after a payments render; later
		// calls reuse customerReceiptsLayout and only hide the notice.
		if(!isCustomerReceipt){
			isCustomerReceipt = true;
			isCustomerGiftCardReceipt = false;
			paymentScreen = (LinearLayout)layoutView.findViewById(R.id.paymentScreen);
			paymentScreen.removeAllViewsInLayout();
			customerReceiptsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hibernation_customer_receipt, null);
			// On the E800 the default layout inflated above is replaced by the E800 variant.
			if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
				customerReceiptsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hibernation_customer_receipt_e800, null);
			}
			customerReceiptsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			paymentScreen.addView(customerReceiptsLayout);
		}
		textNotice.setVisibility(View.GONE);
	}
	
	public void renderCustomerReceipts(final List<CustomerReceiptInfo> customerReceiptInfos, boolean rewardActive) {
		makeCustomerReceiptScreen();
		ListView listView = (ListView) customerReceiptsLayout.findViewById(R.id.customer_receipts);
		HibernationCustomerReceiptAdapter customerReceiptAdapter = new HibernationCustomerReceiptAdapter(getContext(), R.layout.hibernation_customer_receipt_adapter, customerReceiptInfos);
		customerReceiptAdapter.setRewardPoint(rewardActive);
		listView.setAdapter(customerReceiptAdapter);
	}
	public void renderExtras( final List<ExtraChargeDetail> extraChargeDetails) {
		// This needs customerReceiptsLayout from makeCustomerReceiptScreen, so
		// renderCustomerReceipts must have run first.
		ListView listExtras = (ListView) customerReceiptsLayout.findViewById(R.id.listExtras);
		// A null or empty list hides the whole extras container, but the list is still given to
		// the adapter.
		if(extraChargeDetails == null || extraChargeDetails.size()==0){
			((View) listExtras.getParent()).setVisibility(View.GONE);
		}else{
			((View) listExtras.getParent()).setVisibility(View.VISIBLE);
		}
		ExtraChargeAdapter extraChargeAdapter = new ExtraChargeAdapter(getContext(), extraChargeDetails);
		extraChargeAdapter.setScreenType(ScreenType.OPPOSITE1);
		listExtras.setAdapter(extraChargeAdapter);
	}
	
	/**
	 * Any open dialog is closed first, so only one hibernation dialog is on screen at a time.
	 */
	private void showVerifyDialog(String messageVal , String headerTxt) {
		
		closeAllDialog();
		
		View contentdialog = LayoutInflater.from(getContext()).inflate(R.layout.hibernation_verify_dialog, null);
		
		if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
			verifyDialog = new  AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        }else{
        	verifyDialog = new  AlertDialog.Builder(getContext()).create();
        }
		verifyDialog.setView(contentdialog);
		verifyDialog.setCanceledOnTouchOutside(false);
		verifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView messageText = (TextView) contentdialog.findViewById(R.id.message);
		messageText.setText(messageVal);
		TextView txtHeader = (TextView) contentdialog.findViewById(R.id.txtTitle);
		txtHeader.setText(headerTxt);
		try {
			verifyDialog.getWindow().setType(WindowPresenter.winType);
			verifyDialog.show();
		} catch (Exception e) {
			Toast.makeText(getContext(), String.format("verifyDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
			return;
		}

		verifyDialog.getWindow().setLayout(600, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		WindowManager.LayoutParams wmlp =verifyDialog.getWindow().getAttributes();
		// Anchored to the bottom-right corner, 60 px in and 400 px up, which places it above the
		// gift card dialog's 160 px offset.
		wmlp.gravity = Gravity.END|Gravity.BOTTOM;
		wmlp.x = 60;
		wmlp.y = 400;
		verifyDialog.getWindow().setAttributes(wmlp);
	
	}
	public void updateVerifyEmail(String messageVal) {
		// While a verify dialog is showing, only its message changes. The header keeps the text
		// from when it opened, so switching from SMS to email leaves "Receipt SMS To".
		if(verifyDialog != null&& verifyDialog.isShowing())
		{
			TextView messageText = (TextView) verifyDialog.findViewById(R.id.message);
			messageText.setText(messageVal);
		}else {
			showVerifyDialog(messageVal, "Receipt Email To");
		}
	}
	public void updateVerifyPhone(String messageVal) {
		if(verifyDialog != null&& verifyDialog.isShowing())
		{
			TextView messageText = (TextView) verifyDialog.findViewById(R.id.message);
			messageText.setText(messageVal);
		} else {
			showVerifyDialog(messageVal, "Receipt SMS To");
		}
	}
	public void hideVerifyDialog() {
		if(verifyDialog != null&& verifyDialog.isShowing())
		{
			verifyDialog.dismiss();
		}
	}
	public void hideGCSales() {
		if(gcSalesDialog != null&& gcSalesDialog.isShowing())
		{
			gcSalesDialog.dismiss();
		}
	}
	public void displayGCSales(List<GiftCard> giftCards) {
		closeAllDialog();
		// The layout is inflated on every call but used only when a new dialog is created below.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_quick_gc_sales_dialog, null);
		
		// A dialog that is still showing is reused, and only its list is refilled and
		// repositioned.
		if(gcSalesDialog == null || !gcSalesDialog.isShowing()){
			if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
	        	gcSalesDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
	        }else{
	        	gcSalesDialog = new AlertDialog.Builder(getContext()).create();
	        }
				
			gcSalesDialog.setView(layout);
			gcSalesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			gcSalesDialog.setCanceledOnTouchOutside(false);
			try {
				gcSalesDialog.getWindow().setType(WindowPresenter.winType);
				gcSalesDialog.show();
			} catch (Exception e) {
				Toast.makeText(getContext(), String.format("gcSalesDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
				return;
			}
		
		}

		// If show() failed above, the method has already returned, so the list is refilled only on
		// a dialog that is showing.
		ListView listView = (ListView) gcSalesDialog.findViewById(R.id.lvGiftCardList);
		listView.removeAllViewsInLayout();
		listView.setAdapter(new GiftCardQuickHibernateAdapter(getContext(), giftCards));
		gcSalesDialog.getWindow().setLayout(600, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp =gcSalesDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.END|Gravity.BOTTOM;
		wmlp.x = 60;
		wmlp.y = 160;
		gcSalesDialog.getWindow().setAttributes(wmlp);
		
	}
	
	/**
	 * Phones are compared ignoring case, and receipts with no phone are skipped. An empty receipt
	 * list returns false.
	 */
	private boolean existedCustMobile(String mobile){
		for(CustomerReceiptInfo customerReceiptInfo: fragmentPayment.customerReceiptInfos){
			if(customerReceiptInfo.getCustomer().getPhone()!=null&&customerReceiptInfo.getCustomer().getPhone().equalsIgnoreCase(mobile)){
				return true;
			}
		}
		return false;
	}
}
