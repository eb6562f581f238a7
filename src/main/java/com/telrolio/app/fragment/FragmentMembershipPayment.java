/*
 * Shows a dialog that collects card or checking-account details and pays for an SMS package in the
 * background. When the view is created it wires each field to a keyboard and each spinner to a
 * position field, then starts GetSMSBalanceTask, which fills smsBalanceDTO with the packages.
 * onClick checks the network flag, validateForm and the loaded packages, then builds a
 * PaymentInfoDTO from the layout that paymentTypePosition selects and hands it to SMSPaymentTask.
 * Both tasks hold the dialog only through a WeakReference and check it before touching it. On
 * dismiss, the parent given to setFragmentParent has its processing indicator hidden and its sync
 * flag cleared.
 */
package com.telrolio.app.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomArrayAdapter;
import com.telrolio.app.enumuration.PaymentTransactionType;
import com.telrolio.app.model.PaymentInfoDTO;
import com.telrolio.app.model.SMSBalanceDTO;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;

public class FragmentMembershipPayment extends AbstractDialogFragment
    implements View.OnClickListener {

  /**
   * Order matters: index 0 is treated as card and any other index as checking account, in the
   * spinner listener, onClick and validateForm alike.
   */
  private static final String[] PAYMENT_TYPES =
      new String[]{"Card", "Checking Account"};
  /**
   * paymentInfoDTO receives these strings as shown, without zero padding, so position 0 sends "1"
   * and position 11 sends "12"; expMonthPosition indexes this array.
   */
  private static final String[] EXP_MONTH =
      new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
  /**
   * expYearPosition indexes this array, so the spinner can offer only these years.
   */
  private static final String[] EXP_YEAR =
      new String[]{"2018", "2019", "2020", "2021", "2022", "2023", "2024", "2025", "2026", "2027",
          "2028"};
  /**
   * Only one of the two layouts is visible at a time; the payment type spinner switches them.
   */
  private LinearLayout layoutCard;
  private LinearLayout layoutChecking;

  private EditText cardNumber;
  private EditText csv;
  private EditText nameOnCard;
  private EditText billingAddress;
  private EditText city;
  private EditText state;
  private EditText zipCode;

  private EditText nameOnAccount;
  private EditText bankName;
  private EditText routingNo;
  private EditText accountNo;
  private EditText confirmAccountNo;

  /**
   * Each position mirrors its spinner's selected index through a listener; the default of 0
   * matches the first entry of each array.
   */
  private int paymentTypePosition = 0;
  /**
   * Indexes smsBalanceDTO.getSmsPackages(); onClick checks it against the list size before using
   * it.
   */
  private int smsPackagePosition = 0;
  private int expMonthPosition = 0;
  private int expYearPosition = 0;

  /**
   * Stays null until GetSMSBalanceTask finishes with a non-null result; it is written in
   * onPostExecute on the main thread.
   */
  private SMSBalanceDTO smsBalanceDTO;
  /**
   * Set through setFragmentParent and read in onDismiss; it may stay null.
   */
  private FragmentMembershipSales fragmentParent;

  @Override
  public void onStart() {
    super.onStart();
    // The width is a fixed 1200 pixels and the height wraps the content.
    getDialog().getWindow().setLayout(1200,
        LinearLayout.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Window window = getDialog().getWindow();
    // A transparent window background lets the inflated layout draw its own background; gravity
    // centres the dialog.
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    WindowManager.LayoutParams windowParams = window.getAttributes();
    windowParams.gravity = Gravity.CENTER;
    getDialog().getWindow().setAttributes(windowParams);
    View view = inflater.inflate(R.layout.membership_payment_dialog, container,
        false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    layoutCard = (LinearLayout) view.findViewById(R.id.layoutCard);
    layoutChecking = (LinearLayout) view.findViewById(R.id.layoutChecking);

    cardNumber = (EditText) view.findViewById(R.id.cardNumber);
    // The system soft keyboard is turned off for each field, so focusing a field only brings up
    // the keyboard registered for it on the next line.
    cardNumber.setShowSoftInputOnFocus(false);
    registerShowNumberSymbolKeyBoard(cardNumber, true, 300, 600, 1320, 360);
    // Regroups the card number into blocks of four as the user types.
    cardNumber.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The listener is removed because the setText below would otherwise call afterTextChanged
        // again and recurse; it is added back at the end.
        cardNumber.removeTextChangedListener(this);

        // Spaces are stripped and then put back before indexes 4, 8, …, 28. For example,
        // "411111111" becomes "4111 1111 1". Past 32 characters no more spaces are added.
        String value = s.toString().replaceAll(" ", "");

        StringBuilder value1 = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
          if (i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24 ||
              i == 28) {
            value1.append(" ");
          }
          value1.append(value.charAt(i));
        }
        cardNumber.setText(value1.toString());
        // setText moves the cursor, so it is put back at the end; an edit in the middle therefore
        // jumps to the end.
        cardNumber.setSelection(value1.toString().length());

        cardNumber.addTextChangedListener(this);
      }
    });

    csv = (EditText) view.findViewById(R.id.csv);
    csv.setShowSoftInputOnFocus(false);
    registerShowNumberSymbolKeyBoard(csv, true, 300, 600, 1320, 360);
    nameOnCard = (EditText) view.findViewById(R.id.nameOnCard);
    nameOnCard.setShowSoftInputOnFocus(false);
    registerShowKeyBoard(nameOnCard, 300, 100, 1350, 360);
    billingAddress = (EditText) view.findViewById(R.id.billingAddress);
    billingAddress.setShowSoftInputOnFocus(false);
    registerShowKeyBoard(billingAddress, 300, 100, 1350, 360);
    city = (EditText) view.findViewById(R.id.city);
    city.setShowSoftInputOnFocus(false);
    registerShowKeyBoard(city, 300, 100, 1350, 360);
    state = (EditText) view.findViewById(R.id.state);
    state.setShowSoftInputOnFocus(false);
    registerShowKeyBoard(state, 300, 100, 1350, 360);
    zipCode = (EditText) view.findViewById(R.id.zipCode);
    zipCode.setShowSoftInputOnFocus(false);
    registerShowNumberSymbolKeyBoard(zipCode, true, 300, 50, 1320, 360);

    nameOnAccount = (EditText) view.findViewById(R.id.nameOnAccount);
    nameOnAccount.setShowSoftInputOnFocus(false);
    registerShowKeyBoard(nameOnAccount, 300, 600, 1350, 360);
    bankName = (EditText) view.findViewById(R.id.bankName);
    bankName.setShowSoftInputOnFocus(false);
    registerShowKeyBoard(bankName, 300, 100, 1350, 360);
    routingNo = (EditText) view.findViewById(R.id.routingNo);
    routingNo.setShowSoftInputOnFocus(false);
    registerShowKeyBoard(routingNo, 300, 100, 1350, 360);
    accountNo = (EditText) view.findViewById(R.id.accountNo);
    accountNo.setShowSoftInputOnFocus(false);
    registerShowNumberSymbolKeyBoard(accountNo, true, 300, 50, 1320, 360);
    confirmAccountNo = (EditText) view.findViewById(R.id.confirmAccountNo);
    confirmAccountNo.setShowSoftInputOnFocus(false);
    registerShowNumberSymbolKeyBoard(confirmAccountNo, true, 300, 50, 1320, 360);

    Spinner spinnerPaymentType =
        (Spinner) view.findViewById(R.id.spinnerPaymentType);
    CustomArrayAdapter adapter1 =
        new CustomArrayAdapter(getContext(), PAYMENT_TYPES);
    adapter1.setTextSize(18);
    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerPaymentType.setAdapter(adapter1);
    spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // GONE removes the hidden layout from the space it takes up. Its fields keep their text,
        // but validateForm and onClick read only the fields of the selected type.
        paymentTypePosition = position;
        if (position == 0) {
          // VISIBLE layoutCard
          layoutCard.setVisibility(View.VISIBLE);
          layoutChecking.setVisibility(View.GONE);
        } else {
          // VISIBLE layoutChecking
          layoutChecking.setVisibility(View.VISIBLE);
          layoutCard.setVisibility(View.GONE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    Spinner expMonthSpinner = (Spinner) view.findViewById(R.id.expMonth);
    CustomArrayAdapter adapter2 =
        new CustomArrayAdapter(getContext(), EXP_MONTH);
    adapter2.setTextSize(18);
    adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    expMonthSpinner.setAdapter(adapter2);
    expMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the index is kept; onClick turns it into a string through EXP_MONTH.
        expMonthPosition = position;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    Spinner expYearSpinner = (Spinner) view.findViewById(R.id.expYear);
    CustomArrayAdapter adapter3 =
        new CustomArrayAdapter(getContext(), EXP_YEAR);
    adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    adapter3.setTextSize(18);
    expYearSpinner.setAdapter(adapter3);
    expYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the index is kept; onClick turns it into a string through EXP_YEAR.
        expYearPosition = position;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    Button btnSubmitPayment = (Button) view.findViewById(R.id.btnSubmitPayment);
    setButtonEffect(btnSubmitPayment, R.color.color_blue);
    btnSubmitPayment.setOnClickListener(this);
    // The package list loads once each time the view is created. A submit before it arrives gets
    // the "not loaded" warning.
    new GetSMSBalanceTask(this).execute();
  }

  @Override
  public void onClick(View v) {
    // The network check runs before the view id check, so any click sent here while offline shows
    // the warning and does nothing else.
    if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
      showDialog(getString(R.string.warning),
          getString(R.string.network_turn_off));
      return;
    }
    if (v.getId() == R.id.btnSubmitPayment) {
      if (validateForm()) {
        // Stops the payment if the package list has not loaded, for example when GetSMSBalanceTask
        // failed, or if the stored position is past the end of the list.
        if (smsBalanceDTO == null || smsBalanceDTO.getSmsPackages() == null
            || smsPackagePosition >= smsBalanceDTO.getSmsPackages().size()) {
          showDialog(getString(R.string.warning), "SMS packages are not loaded.");
          return;
        }
        PaymentInfoDTO paymentInfoDTO = new PaymentInfoDTO();
        paymentInfoDTO.setSalonId(mDatabase.getStation().getPosId());
        // The package is looked up by position in the list held by smsBalanceDTO, which
        // GetSMSBalanceTask loads when the dialog opens.
        paymentInfoDTO.setSmsPackageId(smsBalanceDTO.getSmsPackages().get
            (smsPackagePosition).getId());
        // Position 0 maps to CREDIT and any other position to CHECKING, the same split that
        // chooses which fields are copied below.
        paymentInfoDTO.setPaymentType((paymentTypePosition == 0)
            ? PaymentTransactionType.CREDIT : PaymentTransactionType.CHECKING);

        if (paymentTypePosition == 0) {
          // card
          paymentInfoDTO.setCard(cardNumber.getText().toString()
              .replaceAll(" ", ""));
          // The spinner positions are turned into the month and year strings here.
          paymentInfoDTO.setMonth(EXP_MONTH[expMonthPosition]);
          paymentInfoDTO.setYear(EXP_YEAR[expYearPosition]);
          paymentInfoDTO.setCsv(csv.getText().toString());
          paymentInfoDTO.setNameOnCard(nameOnCard.getText().toString());
          paymentInfoDTO.setBillingAddress(billingAddress.getText().toString());
          paymentInfoDTO.setBillingCity(city.getText().toString());
          paymentInfoDTO.setBillingState(state.getText().toString());
          paymentInfoDTO.setBillingZipCode(zipCode.getText().toString());

        } else {
          // confirmAccountNo is only compared in validateForm; its value is not copied into the
          // DTO.
          paymentInfoDTO.setNameOnAccount(nameOnAccount.getText().toString());
          paymentInfoDTO.setAccountNo(accountNo.getText().toString());
          paymentInfoDTO.setBankName(bankName.getText().toString());
          paymentInfoDTO.setRoutingNo(routingNo.getText().toString());
        }
        // A new task is made for each submit, because an AsyncTask instance can be executed only
        // once.
        SMSPaymentTask smsPaymentTask = new SMSPaymentTask(this);
        smsPaymentTask.execute(paymentInfoDTO);
      }
    }
  }

  static class SMSPaymentTask extends AsyncTask<PaymentInfoDTO, Void, Boolean> {
    /**
     * A weak reference, so the running task does not keep a closed dialog in memory.
     */
    private WeakReference<FragmentMembershipPayment> smsPaymentDialogWeakReference;

    private String techNick = "";

    SMSPaymentTask(FragmentMembershipPayment clientScreen) {
      smsPaymentDialogWeakReference = new WeakReference<>(clientScreen);
    }

    @Override
    protected void onPreExecute() {
      // Runs on the main thread before the background work and shows the processing indicator if
      // the dialog is still usable.
      FragmentMembershipPayment smsPaymentDialog = smsPaymentDialogWeakReference.get();
      if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
        smsPaymentDialog.showProcessing();
      }
    }

    @Override
    protected Boolean doInBackground(PaymentInfoDTO... paymentInfoDTO) {
      FragmentMembershipPayment smsPaymentDialog = smsPaymentDialogWeakReference.get();
      if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
        try {
          // Only the first DTO passed to execute is used.
          smsPaymentDialog.mDatabase.getSalonModel().refillBalanceForPos(paymentInfoDTO[0]);
          return true;
        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // A null result means no payment call was made, so nothing is shown and the indicator is
      // left as it is.
      if (result == null) {
        return;
      }
      FragmentMembershipPayment smsPaymentDialog = smsPaymentDialogWeakReference.get();
      if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
        // The indicator is hidden in both branches, before the result message is shown.
        if (result) {
          smsPaymentDialog.hideProcessing();
          smsPaymentDialog.showDialog(smsPaymentDialog.getString(R.string.information),
              "SMS Payment is successfully.");
        } else {
          smsPaymentDialog.hideProcessing();
          smsPaymentDialog.showDialog(smsPaymentDialog.getString(R.string.warning),
              "SMS Payment is fail.");
        }
        this.cancel(true);
      }
    }
  }

  /**
   * Loads the balance with the SMS packages it can be refilled with into smsBalanceDTO. A failed
   * load leaves it null, and onClick then warns instead of paying.
   */
  static class GetSMSBalanceTask extends AsyncTask<Void, Void, SMSBalanceDTO> {
    private WeakReference<FragmentMembershipPayment> smsPaymentDialogWeakReference;

    GetSMSBalanceTask(FragmentMembershipPayment clientScreen) {
      smsPaymentDialogWeakReference = new WeakReference<>(clientScreen);
    }

    @Override
    protected SMSBalanceDTO doInBackground(Void... voids) {
      // Returns null when the dialog is gone, not usable, or the model call throws; the exception
      // is only printed.
      FragmentMembershipPayment smsPaymentDialog = smsPaymentDialogWeakReference.get();
      if (smsPaymentDialog != null && smsPaymentDialog.isSafe()) {
        try {
          return smsPaymentDialog.mDatabase.getSalonModel()
              .getSMSBalanceToRefill(smsPaymentDialog.mDatabase.getStation().getPosId());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(SMSBalanceDTO result) {
      FragmentMembershipPayment smsPaymentDialog = smsPaymentDialogWeakReference.get();
      // A null result leaves smsBalanceDTO unchanged. Unlike SMSPaymentTask, this does not check
      // isSafe before writing the field.
      if (smsPaymentDialog != null && result != null) {
        smsPaymentDialog.smsBalanceDTO = result;
      }
    }
  }

  /**
   * Checks only the fields of the selected payment type, in a fixed order, and stops at the first
   * failure: it shows a warning, focuses that field and returns false. It returns true only when
   * every check passes.
   */
  private boolean validateForm() {
    if (paymentTypePosition == 0) {
      // card
      if (TextUtils.isEmpty(cardNumber.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Card Number.");
        cardNumber.requestFocus();
        return false;
      }

      // Needs at least three characters; for example, "12" fails and "123" passes.
      if (TextUtils.isEmpty(csv.getText()) || csv.getText().toString().length() < 3) {
        showDialog(getString(R.string.warning),
            "Please input CSV.");
        csv.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(nameOnCard.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Name On Card.");
        nameOnCard.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(billingAddress.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Billing Address.");
        billingAddress.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(city.getText())) {
        showDialog(getString(R.string.warning),
            "Please input City.");
        city.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(state.getText())) {
        showDialog(getString(R.string.warning),
            "Please input State.");
        state.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(zipCode.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Zip Code.");
        zipCode.requestFocus();
        return false;
      }

    } else {
      if (TextUtils.isEmpty(nameOnAccount.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Name On Account.");
        nameOnAccount.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(accountNo.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Account No.");
        accountNo.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(confirmAccountNo.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Confirm Account No.");
        confirmAccountNo.requestFocus();
        return false;
      }

      // Runs only after both account fields are non-empty; on a mismatch the focus returns to
      // accountNo.
      if (!accountNo.getText().toString().equals(confirmAccountNo.getText().toString())) {
        showDialog(getString(R.string.warning),
            "Please Account No. and Confirm Account No are different.");
        accountNo.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(bankName.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Bank Name.");
        bankName.requestFocus();
        return false;
      }

      if (TextUtils.isEmpty(routingNo.getText())) {
        showDialog(getString(R.string.warning),
            "Please input Routing No.");
        routingNo.requestFocus();
        return false;
      }
    }
    return true;
  }

  /**
   * Returns this so the call can be chained right after the constructor.
   */
  public FragmentMembershipPayment setFragmentParent(FragmentMembershipSales fragmentParent) {
    this.fragmentParent = fragmentParent;
    return this;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Runs before super.onDismiss, and only when a parent was set.
    if (fragmentParent != null) {
      fragmentParent.hideProcessing();
      fragmentParent.sync.set(false);
    }
    super.onDismiss(dialog);
  }
}
