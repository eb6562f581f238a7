/*
 * Shows one customer's bill in a small dialog near the bottom-right corner, built from a
 * CustomerBill decoded from a JSON argument. onCreateView fills the totals, shows only the payment
 * rows whose amounts are nonzero, and turns the bill details into a service list plus two text
 * summaries: the main tech with the row numbers they served, and the support techs with theirs.
 * The print button sends the same bill and the same two summaries to the printer, so the printout
 * matches the screen.
 */
package com.telrolio.app.fragment.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.ServiceReceiptAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.Service;
import com.telrolio.app.printer.PrinterFactory;
import com.telrolio.app.printer.PrinterUtils;
import com.telrolio.app.util.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReportCustomerBill extends AbstractDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog there is no window to style or size, so the rest is skipped.
        if (getDialog() == null)
            return;
        // The fullscreen flag on the decor view hides the status bar while the dialog is up, and
        // WRAP_CONTENT sizes the window to the inflated layout.
        Objects.requireNonNull(getDialog().getWindow()).getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN);
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A window feature must be requested before content is set on the window, so the title is
        // removed here, before the dialog receives this view.
        Objects.requireNonNull(getDialog().getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();

        // With END|BOTTOM gravity, x and y are pixel offsets inward from the right and bottom
        // edges, so the dialog sits 150 from the right and 120 from the bottom.
        wmlp.gravity = Gravity.END | Gravity.BOTTOM;
        wmlp.x = 150;   //x position
        wmlp.y = 120;   //y position

        getDialog().getWindow().setAttributes(wmlp);

        View rootView = inflater.inflate(R.layout.fragment_report_customer_bill, parent, false);
        NoScrollableGridView serviceListView = rootView.findViewById(R.id.serviceList);
        TextView subTotal = rootView.findViewById(R.id.textSubTotal);
        TextView discount = rootView.findViewById(R.id.textDiscount);
        TextView promotion = rootView.findViewById(R.id.textPromotion);
        TextView totalPayment = rootView.findViewById(R.id.textTotalPayment);
        TextView customerName = rootView.findViewById(R.id.customerName);
        TextView billNo = rootView.findViewById(R.id.textBillNo);
        TextView cash = rootView.findViewById(R.id.textCash);
        TextView creditCard = rootView.findViewById(R.id.textCreditCard);
        TextView giftCard = rootView.findViewById(R.id.textGiftCard);
        TextView other = rootView.findViewById(R.id.textOther);
        TextView debitCard = rootView.findViewById(R.id.textDebitCard);
        TextView check = rootView.findViewById(R.id.textCheck);
        TextView addition = rootView.findViewById(R.id.textAddition);
        TextView textPayment = rootView.findViewById(R.id.textPayment);
        TextView textRedeemed = rootView.findViewById(R.id.textRedeemValue);

        Gson gson = new Gson();
        // The caller must pass the bill as JSON under the key "data". Gson returns null for a null
        // string, so a missing argument makes the lines below throw.
        final CustomerBill customerBill = gson.fromJson(getArguments().getString("data"), CustomerBill.class);

        customerName.setText(customerBill.getCustomer().getFirstName());
        billNo.setText(FormatUtils.formatBillNo(customerBill.getBill().getBillNo()));
        subTotal.setText(FormatUtils.dfCurrency.format(customerBill.getSubTotal()));
        // A minus sign is put in front only when the amount is positive. A promotion of 5 shows as
        // "-" plus the formatted 5, while zero gets no sign.
        promotion.setText(String.format("%s%s", customerBill.getPromotion() > 0 ? "-" : "", FormatUtils.df2.format(customerBill.getPromotion())));
        discount.setText(String.format("%s%s", customerBill.getDiscount() > 0 ? "-" : "", FormatUtils.df2.format(customerBill.getDiscount())));
        totalPayment.setText(FormatUtils.df2.format(customerBill.getBill().getTotalPayment()));

        // A non-empty bank status turns the payment label and total red and shows the status text.
        // An empty one hides the extra line. The status must not be null.
        String status = customerBill.getBill().getBankStatus();
        if(status.isEmpty()){
            addition.setVisibility(View.GONE);
        } else {
            textPayment.setTextColor(Color.RED);
            totalPayment.setTextColor(Color.RED);
            addition.setVisibility(View.VISIBLE);
            addition.setText(status);
        }

        // Each payment row hides its parent view, which holds both the label and the value,
        // whenever that tender amount is exactly zero.
        if (customerBill.getBill().getCash() != 0) {
            cash.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCash()));
            ((View)cash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)cash.getParent()).setVisibility(View.GONE);
        }

        if (customerBill.getBill().getCreditCard() != 0) {
            // Card amounts are shown net of getCd unless the bill is waived. For example, 100 with
            // cd 3 shows 97 unwaived and 100 waived. The zero test uses the gross amount.
            creditCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCreditCard() - (customerBill.getBill().isWaive() ? 0 :customerBill.getBill().getCd())));
            ((View)creditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)creditCard.getParent()).setVisibility(View.GONE);
        }

        // Debit card uses the same netting rule as credit card, so a bill paid with both subtracts
        // getCd from each line.
        if (customerBill.getBill().getDebitCard() != 0) {
            debitCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getDebitCard() - (customerBill.getBill().isWaive() ? 0 :customerBill.getBill().getCd())));
            ((View)debitCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)debitCard.getParent()).setVisibility(View.GONE);
        }

        if (customerBill.getBill().getGiftCard() != 0) {
            giftCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getGiftCard()));
            ((View)giftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)giftCard.getParent()).setVisibility(View.GONE);
        }

        if (customerBill.getBill().getOtherPayment() != 0) {
            other.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getOtherPayment()));
            ((View)other.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)other.getParent()).setVisibility(View.GONE);
        }

        if (customerBill.getBill().getRedeemedAmt() != 0) {
            textRedeemed.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getRedeemedAmt()));
            ((View)textRedeemed.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textRedeemed.getParent()).setVisibility(View.GONE);
        }

        if (customerBill.getBill().getCheckAmount() != 0) {
            check.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCheckAmount()));
            ((View)check.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)check.getParent()).setVisibility(View.GONE);
        }

        // Each detail becomes a Service for the list adapter. The counter i numbers details from 1
        // in list order, and techMap collects each tech's numbers. For details by A, B, A this
        // gives A → " (1), (3)" and B → " (2)".
        List<Service> services = new ArrayList<>();
        String mainTechNick = null;
        int i = 0;
        Map<String, String> techMap = new HashMap<>();
        for (BillDetail billDetail : customerBill.getDetails()) {
            Service service = new Service();
            service.setSalePrice(billDetail.getServicePrice());
            service.setDiscount(billDetail.getServiceDiscount());
            service.setDeleted(billDetail.getDeleted());
            service.setName(billDetail.getServiceName());
            service.setId(billDetail.getServiceId());
            services.add(service);

            // MAPPING TECH NICK WITH ITS SERVICES

            if (billDetail.getMainTech()) {
                // If several details are flagged as main tech, the last one wins.
                mainTechNick = billDetail.getTechNick();
            }

            String serviceIndex = techMap.get(billDetail.getTechNick());
            serviceIndex = serviceIndex == null ? " (" + (++i) + ")" : (serviceIndex + ", (" + (++i) + ")");
            techMap.put(billDetail.getTechNick(), serviceIndex);
        }

        // The main tech string is the nick followed by its row numbers, for example "A (1), (3)".
        // Removing that entry leaves only support techs in the map. With no main tech the string
        // is empty.
        String servicesOfMainTech = mainTechNick == null ? "" : mainTechNick + techMap.get(mainTechNick);
        techMap.remove(mainTechNick);

        // SUPPORT TECH NICKS WITH THEIR SERVICES

        StringBuilder stringBuilder = new StringBuilder();
        // Support techs are joined with " - ", for example "B (2) - C (4)". HashMap iteration
        // order is not defined, so their order can vary between runs.
        for (Map.Entry<String, String> entry : techMap.entrySet()) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append(entry.getKey()).append(entry.getValue());
            } else {
                stringBuilder.append(" - ").append(entry.getKey()).append(entry.getValue());
            }
        }

        TextView mainTech = rootView.findViewById(R.id.mainTechServices);
        mainTech.setText(servicesOfMainTech);
        TextView supportTech = rootView.findViewById(R.id.supportTechServices);
        // With no support techs the whole containing group is hidden rather than left showing an
        // empty value.
        if (stringBuilder.length() == 0) {
            ((ViewGroup)supportTech.getParent()).setVisibility(View.GONE);
        } else {
            supportTech.setText(stringBuilder.toString());
        }

        // CUSTOMER_REPORT selects how the shared receipt adapter renders each service row for this
        // dialog.
        serviceListView.setAdapter(new ServiceReceiptAdapter( getContext(), services).setServiceReceiptType(ServiceReceiptType.CUSTOMER_REPORT) );

        Button buttonPrint = rootView.findViewById(R.id.btnPrint);
        super.setButtonEffect(buttonPrint, R.color.color_green);
        // An effectively final copy lets the click lambda capture the built string.
        final String supportTechFinal = stringBuilder.toString();
        buttonPrint.setOnClickListener(v -> {
            // Printing runs only when the printer connection check passes. Otherwise a short toast
            // is shown and nothing is printed.
            if (PrinterFactory.checkConnection()) {
                PrinterUtils.printCustomerBill(customerBill, servicesOfMainTech, supportTechFinal);
            } else {
                Toast.makeText(getContext(), "PRINTER IS NOT CONNECTED", Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }
}
