/*
 * Dialog listing the customers attached to the bills of the parent search-ticket screen, where
 * each bill's customer can be looked up by mobile number. A lookup runs in a background task that
 * fetches the customer for this station with their first promotion. It then places either the
 * found customer or a placeholder for an unknown number on the bill at the given position, and
 * asks the parent to redraw its receipts. OK saves the parent's summary through the bill model and
 * then dismisses the dialog. setFragmentSearchTicket must be called before the view is created,
 * since onViewCreated reads the parent's summary.
 */
package com.telrolio.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.CustomerInputSearchTicketAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.Promotion;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class FragmentCustomerInputSearchTicket extends AbstractDialogFragment {
  private static final String TAG = FragmentCustomerInputSearchTicket.class.getSimpleName();

  LinearLayout btnOk;
  NoScrollableGridView customerList;
  CustomerInputSearchTicketAdapter adapter;

  private FragmentSearchTicket fragmentSearchTicket;

  public FragmentSearchTicket getFragmentSearchTicket() {
    return fragmentSearchTicket;
  }

  public void setFragmentSearchTicket(FragmentSearchTicket fragmentSearchTicket) {
    this.fragmentSearchTicket = fragmentSearchTicket;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Showing this dialog ends the parent's processing state. The width is fixed at 1400 pixels
    // and the height follows the content.
    if (fragmentSearchTicket != null) {
      fragmentSearchTicket.hideProcessing();
    }
    getDialog().getWindow().setLayout(1400, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Centers the dialog window on screen.
    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
    params.gravity = Gravity.CENTER;
    getDialog().getWindow().setAttributes(params);
    return inflater.inflate(R.layout.fragment_customer_input_search_ticket, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    customerList = view.findViewById(R.id.customerList);
    // The adapter works directly on the parent's customer bill list and is given this dialog, so
    // bill changes made by the lookup task show after notifyDataSetChanged.
    adapter = new CustomerInputSearchTicketAdapter(getContext(),
        fragmentSearchTicket.summary.getCustomerBills(), this);

    customerList.setAdapter(adapter);

    TextView lblColorCode = view.findViewById(R.id.lblColorCode);
    View dashline1 = view.findViewById(R.id.dashline1);
    TextView spacingFooter = view.findViewById(R.id.spacingFooter);
    LinearLayout layoutParent = view.findViewById(R.id.layoutParent);

    // Applies when general settings exist and color code entry is not exactly true, whether false
    // or null. Then the color code label and its divider are hidden and the layout narrows to 1200
    // pixels. With no settings at all, everything stays visible.
    if (mDatabase.getGeneralSettingModel().getGeneralSetting() != null
        && !Objects.equals(mDatabase.getGeneralSettingModel().getGeneralSetting().getColorCodeEntry(), true)) {
      dashline1.setVisibility(View.GONE);
      lblColorCode.setVisibility(View.GONE);
      spacingFooter.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f));
      layoutParent.setLayoutParams(new LinearLayout.LayoutParams(1200, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    btnOk = (LinearLayout) view.findViewById(R.id.btnOk);
    setButtonEffect(btnOk, R.color.color_blue_light);
    btnOk.setOnClickListener(view1 -> {
      close();
    });

  }

  // Saves the customer bills, then dismisses the dialog
  public void close() {
    new UpdateBillTask().setmReference(this).execute();
  }

  /**
   * position is an index into the parent's customer bill list. A mobile already used by another
   * customer stops here with a message from the parent, and no lookup runs.
   */
  public void searchCustomer(String mobile, int position) {
    // Check if the input mobile of the current customer exists in other customers
    if (fragmentSearchTicket.existedCustMobile(mobile)) {
      fragmentSearchTicket.requiredFieldInForm(
          "Mobile CANNOT be Identical. \r\n" + "Please Re-enter a Different Mobile.");
      return;
    }

    new GetCustomerInfoTask()
        .setmReference(this)
        .setPosition(position)
        .execute(mobile);
  }

  private static class GetCustomerInfoTask extends AsyncTask<String, Void, Customer> {
    private WeakReference<FragmentCustomerInputSearchTicket> mReference;
    /**
     * Stored in doInBackground so onPostExecute can put the typed number on a placeholder
     * customer.
     */
    String mobilePhone;
    private int position = 0;

    public GetCustomerInfoTask setPosition(int position) {
      this.position = position;
      return this;
    }

    GetCustomerInfoTask setmReference(FragmentCustomerInputSearchTicket loadingBillTask) {
      mReference = new WeakReference<>(loadingBillTask);
      return this;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      FragmentCustomerInputSearchTicket fragment = mReference.get();
      if (fragment != null && fragment.isSafe()) {
        fragment.showProcessing();
      }
    }

    @Override
    protected Customer doInBackground(String... args) {
      FragmentCustomerInputSearchTicket fragment = mReference.get();
      if (fragment != null && fragment.isSafe()) {
        // Starts as an empty customer. If the lookup throws before returning, this object comes
        // back without an id and is treated as unknown. A lookup that returns null yields null
        // instead.
        Customer customer = new Customer();
        try {
          mobilePhone = args[0];
          customer = fragment.mDatabase.getCustomerModel()
              .getCustomerByPhone(mobilePhone, fragment.mDatabase.getStation().getPosId());
          if (customer != null && customer.getId() != null) {
            List<Promotion> promotions = fragment.mDatabase.getPromotionModel()
                .getPromotionForCustomer(customer.getId(),
                    fragment.mDatabase.getStation().getPosId());
            // Only the first promotion is attached, labeled with the customer's first name.
            if (promotions != null && promotions.size() > 0) {
              Promotion promotion = promotions.get(0);
              promotion.setCustomerName(customer.getFirstName());
              customer.setPromotion(promotion);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return customer;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Customer customer) {
      FragmentCustomerInputSearchTicket fragment = mReference.get();
      if (fragment != null && fragment.isSafe()) {
        fragment.hideProcessing();

        if (customer != null && customer.getId() != null) {
          fragment.fragmentSearchTicket.summary.getCustomerBills().get(position).getCustomer().getId().longValue();
          // The found customer replaces the one on the current bill
          fragment.fragmentSearchTicket.summary.getCustomerBills().get(position).setCustomer(customer);
          fragment.adapter.notifyDataSetChanged();
        } else {
          // Unknown mobile: put a placeholder customer with a non-positive id on the bill
          if (customer == null) return;

          // The placeholder id is the negative of the current bill customer's id, so it is never
          // positive. For example, 42 becomes -42, while -42 and 0 are kept as they are.
          long customerId = fragment.fragmentSearchTicket.summary.getCustomerBills().get(position).getCustomer().getId();
          if (customerId > 0) {
            customer.setId(customerId * -1);
          } else {
            customer.setId(customerId);
          }
          customer.setPhone(mobilePhone);
          customer.setEmail("");
          customer.setFirstName("Unk");
          customer.setStatus(UserStatus.ACTIVATED);
          customer.setClassification(Classification.NEW);
          customer.setPosId(fragment.fragmentSearchTicket.mDatabase.getStation().getPosId());
          fragment.fragmentSearchTicket.summary.getCustomerBills().get(position).setCustomer(customer);
          fragment.adapter.notifyDataSetChanged();
        }

        // Receipts are redrawn after either kind of replacement.
        fragment.fragmentSearchTicket.renderCustomerReceipts();

      }
    }
  }


  /**
   * Runs fixCustomerBill on the parent's summary in the background, then hides processing and
   * dismisses the dialog. Each step only checks that the weak reference still holds a fragment,
   * not isSafe.
   */
  private static class UpdateBillTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<FragmentCustomerInputSearchTicket> mReference;
    String mobilePhone;

    UpdateBillTask setmReference(FragmentCustomerInputSearchTicket loadingBillTask) {
      mReference = new WeakReference<>(loadingBillTask);
      return this;
    }

    @Override
    public void onPreExecute() {
      FragmentCustomerInputSearchTicket fragment = mReference.get();
      if (fragment == null) {
        return;
      }
      fragment.showProcessing();
    }

    @Override
    public Void doInBackground(Void... args) {
      FragmentCustomerInputSearchTicket fragment = mReference.get();
      if (fragment == null) {
        return null;
      }

      fragment.mDatabase.getBillModel()
          .fixCustomerBill(fragment.fragmentSearchTicket.summary);
      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      FragmentCustomerInputSearchTicket fragment = mReference.get();
      if (fragment == null) {
        return;
      }

      fragment.hideProcessing();
      fragment.getDialog().dismiss();

    }
  }

}
