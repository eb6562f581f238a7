package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ChoosenServiceAdapter;
import com.telrolio.app.adapter.ServiceReceiptAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.model.BillDetail;
import com.telrolio.app.model.CustomerBill;
import com.telrolio.app.model.RegisterSettingDto;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomerCheckinDialog extends AbstractDialogFragment {
    /**
     * Every validation failure sets this flag back to false.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    public LocalDatabase mDatabase;
    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtMobile;
    private EditText edtEmail;
    private EditText edtTime;
    private EditText edtDate;

    private TextView tvEstimateAmount;

    private ChoosenServiceAdapter adapterService;
    private ArrayAdapter<String> adapterTech;
    private ArrayAdapter<String> adapterServiceCat;

    private ListView lvServices;
    private ListView lvServicesCat;
    private ListView lvTechs;

    /**
     * A value of -1 means no row is highlighted. Otherwise it indexes the matching selected list.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private List<Service> selectedServices;
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Tech> selectedTechs;
    private AlertDialog customerBillDialog;
    private boolean isTechRegRequired;
    private boolean isServiceRegRequired;
    private boolean isServiceCatRegRequired;

    /**
     * The adapter is rebuilt on every call, so changes to selectedTechs show only after calling
     * this. An empty list removes the adapter.
     */
    private void displaySelectedTech() {
        lvTechs.removeAllViewsInLayout();
        if (selectedTechs.size() > 0) {
            final String[] technician = new String[selectedTechs.size()];
            for (int i = 0; i < selectedTechs.size(); i++) {
                technician[i] = selectedTechs.get(i).getNickName();
            }

            adapterTech = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, technician) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setMaxLines(1);
                    text.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    text.setTextSize(20);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(Color.BLACK);

                    // The row at TECH_SELECTED_CURRENT_INDEX is drawn inverted: white text on the
                    // highlight colour.
                    if (position == TECH_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        text.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        text.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvTechs.setAdapter(adapterTech);
        } else {
            lvTechs.setAdapter(null);
        }

    }

    /**
     * This follows the same pattern as the tech list, but for the selected service categories.
     */
    private void renderSelectedServiceCat() {
        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0) {
            final String[] serviceArray = new String[selectedServicesCat.size()];
            for (int i = 0; i < selectedServicesCat.size(); i++) {
                // Category names are cut to 27 characters so each fits on a single row.
                serviceArray[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(), 27);
            }

            adapterServiceCat = new ArrayAdapter<String>(getContext(), R.layout.layout_simple_item_service, serviceArray) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView text = (TextView) view.findViewById(android.R.id.text1);
                    text.setMaxLines(1);
                    text.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    text.setTextSize(20);
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(Color.BLACK);

                    if (position == SERVICE_CAT_SELECTED_CURRENT_INDEX) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        text.setTextColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        text.setTextColor(Color.BLACK);
                    }
                    return view;
                }
            };
            lvServicesCat.setAdapter(adapterServiceCat);
        } else {
            lvServicesCat.setAdapter(null);
        }
    }

    /**
     * This rebuilds the service list and the estimate. The estimate is the sum of sale prices, so
     * it shows zero when nothing is selected.
     */
    private void renderSelectedService() {
        lvServices.removeAllViewsInLayout();
        double totalEstimateAmount = 0;
        if (selectedServices.size() > 0) {
            String[] service = new String[selectedServices.size()];
            String[] price = new String[selectedServices.size()];
            String[] arr = new String[selectedServices.size()];
            for (int i = 0; i < selectedServices.size(); i++) {
                service[i] = selectedServices.get(i).getName();
                price[i] = selectedServices.get(i).getSalePrice().toString();
                totalEstimateAmount += selectedServices.get(i).getSalePrice();
            }
            if (service.length > 0) {
                for (int i = 0; i < service.length; i++) {
                    arr[i] = String.format("%1$10s %2$-10s", service[i], price[i]);
                }

            }
            adapterService = new ChoosenServiceAdapter(getContext(), this.selectedServices) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    getItem(position);
                    // A fresh row is inflated for every position and convertView is ignored, so no
                    // recycled colours or visibility carry over between rows.
                    convertView = LayoutInflater.from(CustomerCheckinDialog.this.getContext()).inflate(R.layout.adapter_choosen_service_checkin, null);
                    TextView tvServiceName = (TextView) convertView.findViewById(R.id.txtserviceName);
                    TextView tvServicePrice = (TextView) convertView.findViewById(R.id.txtservicePrice);

                    tvServiceName.setText(CustomerCheckinDialog.this.selectedServices.get(position).getName());
                    tvServiceName.setTextSize(20);
                    tvServicePrice.setText("$ " + CustomerCheckinDialog.this.selectedServices.get(position).getSalePrice().toString());
                    tvServicePrice.setTextSize(20);

                    if (position == SERVICE_SELECTED_CURRENT_INDEX) {
                        convertView.setBackgroundColor(CustomerCheckinDialog.this.getContext().getResources().getColor(R.color.color_Choose_Bg2));
                        tvServiceName.setTextColor(Color.WHITE);
                        tvServicePrice.setTextColor(Color.WHITE);
                        // The price shows only when the setting is explicitly true; null counts as
                        // false. When the price is hidden, the name is centred in its place.
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount() != null
                                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
                            tvServicePrice.setVisibility(View.VISIBLE);
                        } else {
                            tvServicePrice.setVisibility(View.GONE);
                            tvServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } else {
                        convertView.setBackgroundColor(CustomerCheckinDialog.this.getContext().getResources().getColor(R.color.color_Choose_Bg1));
                        tvServiceName.setTextColor(Color.BLACK);
                        tvServicePrice.setTextColor(Color.BLACK);
                        if (mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount() != null
                                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()) {
                            tvServicePrice.setVisibility(View.VISIBLE);
                        } else {
                            tvServicePrice.setVisibility(View.GONE);
                            tvServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }
                    return convertView;
                }
            };
            lvServices.setAdapter(adapterService);
        } else {
            lvServices.setAdapter(null);
        }

        tvEstimateAmount.setText(String.format("$ %s", FormatUtils.df2.format(totalEstimateAmount)));
    }

    private boolean validateOrder() {
        // Checks run in a fixed order and the first failure wins. Each failure shows a message,
        // switches to the tab holding the field, clears sync, restarts the delay timer and returns
        // false. The mobile number must have at least 12 characters.
        if (TextUtils.isEmpty(edtMobile.getText()) || edtMobile.getText().toString().length() < 12) {
            sync.set(false);
            requiredFieldInForm("Please enter your mobile phone");
            clickToBtnPersonalInfo();
            edtMobile.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else {
            RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
            // Name requirements apply only when register settings exist; without them, first and
            // last name stay optional.
            if (registerSettingDto != null && registerSettingDto.getRequireFirstName() && TextUtils.isEmpty(edtFirstName.getText())) {
                sync.set(false);
                requiredFieldInForm("Please enter First Name");
                clickToBtnPersonalInfo();
                edtFirstName.requestFocus();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (registerSettingDto != null && registerSettingDto.getRequireLastName() && TextUtils.isEmpty(edtLastName.getText())) {
                sync.set(false);
                requiredFieldInForm("Please enter Last Name");
                clickToBtnPersonalInfo();
                edtLastName.requestFocus();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (edtEmail.getText().toString().length() > 0 && !ConfigUtil.validateEmail(edtEmail.getText().toString())) {
                sync.set(false);
                requiredFieldInForm("In-corrected email format. Please retry again.");
                clickToBtnPersonalInfo();
                edtEmail.requestFocus();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (isServiceRegRequired && selectedServices.size() == 0) {
                sync.set(false);
                requiredFieldInForm("Please select service");
                clickToBtnSelectServiceAndTech();
                clickToBtnService();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (isServiceCatRegRequired && selectedServicesCat.size() == 0) {
                sync.set(false);
                requiredFieldInForm("Please select service category");
                clickToBtnSelectServiceAndTech();
                clickToBtnService();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (isTechRegRequired && selectedTechs.size() == 0) {
                sync.set(false);
                requiredFieldInForm("Please select tech");
                clickToBtnSelectServiceAndTech();
                clickToBtTechlist();
                resetDelayTimeAsyncTask();
                return false;
            } else if (edtDate.getText().length() > 0 && edtTime.getText().length() == 0) {
                sync.set(false);
                requiredFieldInForm("Please choose time");
                clickToBtnOtherInfo();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (edtTime.getText().length() > 0 && edtDate.getText().length() == 0) {
                sync.set(false);
                requiredFieldInForm("Please choose date");
                clickToBtnOtherInfo();
                sync.set(false);
                resetDelayTimeAsyncTask();
                return false;
            } else if (edtDate.getText().length() > 0 && edtTime.getText().length() > 0) {
                sync.set(false);
                Date aptDate = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
                if(DateUtils.isToday(aptDate.getTime())){
                    Date aptTime = null;
                    try {
                        // A time that fails to parse is ignored, and the current time is combined
                        // with the date instead.
                        aptTime = DateUtil.formatStringToDate(edtTime.getText().toString(), "hh:mm a");
                    } catch (Exception e) {
                    }
                    Date appTime = DateUtil.summaryDateAndTime(aptDate, aptTime == null ? new Date() : aptTime);
                    if(appTime != null && appTime.getTime() < Calendar.getInstance().getTimeInMillis()){
                        requiredFieldInForm("Incorrect time\nPlease re-enter");
                        edtTime.requestFocus();
                        resetDelayTimeAsyncTask();
                        return false;
                    }
                }
            }
        }


        // The delay timer is also restarted on success.
        resetDelayTimeAsyncTask();
        return true;

    }

    @Override
    public void showCustomerBill(CustomerBill customerBill) {
        // Showing the bill counts as activity, so the delay timer restarts.
        resetDelayTimeAsyncTask();
        // The bill dialog is built, sized and positioned only on the first call. Later calls reuse
        // it and only refill its views.
        if(customerBillDialog == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View promptsView = inflater.inflate(R.layout.fragment_report_customer_bill, null);
            customerBillDialog = new AlertDialog.Builder(getContext())
                .create();
            customerBillDialog.setView(promptsView);
            customerBillDialog.setCanceledOnTouchOutside(true);
            customerBillDialog.show();
            // The width is 800 dp converted to pixels; the height wraps the content.
            customerBillDialog.getWindow().setLayout(ConfigUtil.convertDpToPixel(getContext(), 800), ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams wmlp = customerBillDialog.getWindow().getAttributes();
            // With BOTTOM|END gravity, x and y are pixel offsets from the right and bottom edges,
            // not from the top-left. They are not dp-scaled like the width.
            wmlp.gravity = Gravity.BOTTOM|Gravity.END;
            wmlp.x = 600;   //x position
            wmlp.y = 320;   //y position
            customerBillDialog.getWindow().setAttributes(wmlp);
        }
        NoScrollableGridView serviceList = customerBillDialog.findViewById(R.id.serviceList);
        TextView textSubTotal = customerBillDialog.findViewById(R.id.textSubTotal);
        TextView textDiscount = customerBillDialog.findViewById(R.id.textDiscount);
        TextView textPromotion = customerBillDialog.findViewById(R.id.textPromotion);
        TextView textTotalPayment = customerBillDialog.findViewById(R.id.textTotalPayment);
        TextView customerName = customerBillDialog.findViewById(R.id.customerName);
        TextView billNo = customerBillDialog.findViewById(R.id.textBillNo);
        TextView cash = customerBillDialog.findViewById(R.id.textCash);
        TextView credit = customerBillDialog.findViewById(R.id.textCreditCard);
        TextView giftCard = customerBillDialog.findViewById(R.id.textGiftCard);
        TextView other = customerBillDialog.findViewById(R.id.textOther);
        TextView debit = customerBillDialog.findViewById(R.id.textDebitCard);
        TextView check = customerBillDialog.findViewById(R.id.textCheck);
        TextView textAddition = customerBillDialog.findViewById(R.id.textAddition);
        TextView textPayment = customerBillDialog.findViewById(R.id.textPayment);
        TextView textRedeemValue = customerBillDialog.findViewById(R.id.textRedeemValue);


        // Only the customer's first name is shown on the bill.
        customerName.setText(customerBill.getCustomer().getFirstName());
        billNo.setText(FormatUtils.formatBillNo(customerBill.getBill().getBillNo()));
        textSubTotal.setText(FormatUtils.dfCurrency.format(customerBill.getSubTotal()));
        // A minus sign is added only for a positive promotion; zero is shown without a sign.
        textPromotion.setText((customerBill.getPromotion() > 0 ? "-" : "") + FormatUtils.df2.format(customerBill.getPromotion()));
        textDiscount.setText((customerBill.getDiscount() > 0 ? "-" : "") + FormatUtils.df2.format(customerBill.getDiscount()));
        textTotalPayment.setText(FormatUtils.df2.format(customerBill.getBill().getTotalPayment()));

        String additionStr = customerBill.getBill().getBankStatus();
        // An empty bank status hides the extra line. A non-empty one is shown, and the payment
        // label and total turn red.
        if(additionStr.isEmpty()){
            textAddition.setVisibility(View.GONE);
        }else{
            textPayment.setTextColor(Color.RED);
            textTotalPayment.setTextColor(Color.RED);
            textAddition.setVisibility(View.VISIBLE);
            textAddition.setText(additionStr);
        }
        // Each tender row is hidden through its parent view when its amount is exactly zero, so
        // only tenders actually used are listed.
        if (customerBill.getBill().getCash() != 0) {
            cash.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCash()));
            ((View)cash.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)cash.getParent()).setVisibility(View.GONE);
        }

        //credit card
        if (customerBill.getBill().getCreditCard() != 0) {
            credit.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCreditCard()));
            ((View)credit.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)credit.getParent()).setVisibility(View.GONE);
        }

        //giftcard
        if (customerBill.getBill().getGiftCard() != 0) {
            giftCard.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getGiftCard()));
            ((View)giftCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)giftCard.getParent()).setVisibility(View.GONE);
        }

        //other
        if (customerBill.getBill().getOtherPayment() != 0) {
            other.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getOtherPayment()));
            ((View)other.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)other.getParent()).setVisibility(View.GONE);
        }

        //debit card
        if (customerBill.getBill().getDebitCard() != 0) {
            debit.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getDebitCard()));
            ((View)debit.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)debit.getParent()).setVisibility(View.GONE);
        }

        //redeem value
        if (customerBill.getBill().getRedeemedAmt() != 0) {
            textRedeemValue.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getRedeemedAmt()));
            ((View)textRedeemValue.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)textRedeemValue.getParent()).setVisibility(View.GONE);
        }

        //check
        if (customerBill.getBill().getCheckAmount() != 0) {
            check.setText(FormatUtils.dfCurrency.format(customerBill.getBill().getCheckAmount()));
            ((View)check.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)check.getParent()).setVisibility(View.GONE);
        }

        // Only the last detail flagged as main tech sets mainTech.
        String mainTech = null;
        int serviceIDX = 0;
        Map<String, String> mapSupTechsService = new HashMap<>();
        List<Service> services = new ArrayList<>();
        for (BillDetail billDetail : customerBill.getDetails()) {
            Service mService = new Service();
            mService.setSalePrice(billDetail.getServicePrice());
            mService.setName(billDetail.getServiceName());
            mService.setId(billDetail.getServiceId());
            services.add(mService);
            if (billDetail.getMainTech()) {
                mainTech = billDetail.getTechNick();
            }
            // The position is incremented before use, so service numbers are 1-based and follow
            // the order of the bill details.
            serviceIDX += 1;
            // Services are grouped by tech nickname, so two techs with the same nick share one
            // entry.
            String serviceSeq = mapSupTechsService.get(billDetail.getTechNick());
            if (serviceSeq == null) {
                serviceSeq = " (" + serviceIDX + ")";
            } else {
                serviceSeq += ", (" + serviceIDX + ")";
            }
            mapSupTechsService.put(billDetail.getTechNick(), serviceSeq);
        }
        // The main tech's own services come first. For example, details A, B, A with A as main
        // tech give "A (1), (3)" here and "B (2)" in the supporting line.
        String mainTechServices = mainTech + mapSupTechsService.get(mainTech);
        // The main tech is removed from the map so it does not also appear among the supporting
        // techs.
        mapSupTechsService.remove(mainTech);

        StringBuilder supportedTechServices = new StringBuilder();
        // HashMap order is unspecified, so supporting techs may not appear in bill order; entries
        // after the first are joined with " - ".
        for (Map.Entry<String, String> techServicesEntry : mapSupTechsService.entrySet()) {
            if (supportedTechServices.length() == 0) {
                supportedTechServices.append(techServicesEntry.getKey());
                supportedTechServices.append(techServicesEntry.getValue());
            } else {
                supportedTechServices.append(" - ");
                supportedTechServices.append(techServicesEntry.getKey());
                supportedTechServices.append(techServicesEntry.getValue());
            }
        }

        ((TextView) customerBillDialog.findViewById(R.id.mainTechServices)).setText(mainTechServices);
        TextView supportTechServices = customerBillDialog.findViewById(R.id.supportTechServices);
        // With no supporting techs, the whole row holding the label is hidden, not just the text.
        if (supportedTechServices.length() == 0) {
            ((ViewGroup) supportTechServices.getParent()).setVisibility(View.GONE);
        } else {
            supportTechServices.setText(supportedTechServices.toString());
        }
        // The receipt list gets new Service objects built from the bill details, carrying only
        // price, name and id.
        serviceList.setAdapter(new ServiceReceiptAdapter(getContext(), services).setServiceReceiptType(ServiceReceiptType.CUSTOMER_REPORT));
        // This is called on every refresh, including the first, where the dialog was already shown
        // above.
        customerBillDialog.show();
    }

}
