package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.ChoosenServiceAdapter;
import com.telrolio.app.dialog.KeyBoardDialog;
import com.telrolio.app.dialog.NumberSymbolKeyBoardDialog;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Drink;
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
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the check-in form state: the toggled service, category, tech and drink lists, the list
 * views that show them, and the validation run before an order is accepted.
 */
public class CustomerPresenter {

    private List<Service> selectedServices;
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private ChoosenServiceAdapter adapterService;
    private ListView lvServices;
    private ArrayAdapter<String> adapterServiceCat;
    private ListView lvServicesCat;
    /**
     * -1 means no row is highlighted.
     */
    private int SERVICE_SELECTED_CURRENT_INDEX = -1;
    private int SERVICE_CAT_SELECTED_CURRENT_INDEX = -1;
    private int TECH_SELECTED_CURRENT_INDEX = -1;
    private int DRINK_SELECTED_CURRENT_INDEX =-1;
    private ArrayAdapter<String> adapterTech;
    private List<Tech> selectedTechs;
    private ListView lvTechs;
    private ArrayAdapter<String> adapterDrink;
    private ListView lvDrinks;
    private List<Drink> selectedDrinks;
    private NumberSymbolKeyBoardDialog numberSymbolKeyBoardDialog;

    private AlertDialog alertDialog;
    private Timer timer;
    /**
     * Cleared on every validation failure, after a message is shown, and when OK is pressed.
     */
    public AtomicBoolean sync = new AtomicBoolean(false);
    private boolean isServiceCatRegRequired;
    private boolean isTechRegRequired;
    private boolean isServiceRegRequired = false;
    private TextView tvEstimateAmount;
    private EditText edtDate;
    private EditText edtTime;
    public LocalDatabase mDatabase;

    private EditText edtMobile;
    private EditText edtEmail;
    private EditText  edtFirstName;
    private EditText  edtLastName;

    /**
     * Register numberSymbol Keyboard
     *
     * @param textView  Target TextView
     * @param isPrimary whether it is Primary Number
     * @param isPhone   whether it is Phone Number
     */
    private void registerShowNumberSymbolKeyBoard(final EditText textView,
                                                  final boolean isPrimary, final boolean isPhone) {
        // Default keyboard geometry: left 0, top 620, width 1920, height 460. Since 620 + 460 =
        // 1080, the bottom edge lands at 1080 px.
        registerShowNumberSymbolKeyBoard(textView, isPrimary, isPhone, 0, 620, 1920, 460);
    }

    private KeyBoardDialog keyBoardDialog;

    private void registerShowNumberSymbolKeyBoard(final EditText textView,
                                                  final boolean isPrimary, final boolean isPhone, final
                                                  int MarginLeft,
                                                  final int MarginTop, final int DialogWidth,
                                                  final int DialogHeight) {

        // Only the single-tap callback below does any work; every other gesture returns false and
        // is ignored.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

            // A tap counts here only once the detector knows no second tap followed, so a double
            // tap never opens the keyboard.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (keyBoardDialog != null && keyBoardDialog.isShowing()) {
                    // Dismiss if it is showing
                    keyBoardDialog.dismiss();
                }

                // At most one number keyboard exists. The old one is dismissed before the field
                // points to a new instance.
                if (numberSymbolKeyBoardDialog != null && numberSymbolKeyBoardDialog.isShowing()) {
                    numberSymbolKeyBoardDialog.dismiss();
                }
                // Always Remove content of TextView if it touched
                textView.getText().clear();

                // Create a new number/symbol keyboard
                numberSymbolKeyBoardDialog = new NumberSymbolKeyBoardDialog(
                        getContext(), DialogWidth, DialogHeight, MarginLeft,
                        MarginTop, isPrimary);

                // Integrate with current TextView
                numberSymbolKeyBoardDialog.registerView(textView);

                // Set mobile phone mode
                numberSymbolKeyBoardDialog.setMobilePhoneMode(isPhone);
                numberSymbolKeyBoardDialog.setPresentation(true);
                numberSymbolKeyBoardDialog.setCustomerPresenter(CustomerPresenter.this);

                // Display the keyboard now
                numberSymbolKeyBoardDialog.showKeyBoard();
                // Left padding of 60 px is applied to the right delete key after the keyboard is
                // shown.
                numberSymbolKeyBoardDialog.getBtnKeyDelRight().setPadding(60, 0, 0, 0);

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
        });

        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the EditText still handle the touch itself, e.g. focus and
                // cursor.
                return false;
            }

        });
    }


    /**
     * Toggles a drink, matched by id rather than by reference: an id already in the list is
     * removed, any other is added. If the id appears more than once, the last match is removed.
     */
    private void processSelectedDrink(Drink drink) {
        boolean select=false;
        int indexDrink=0;
        for (int i = 0; i < selectedDrinks.size(); i++) {
            if (Objects.equals(selectedDrinks.get(i).getId(), drink.getId())) {
                select = true;
                indexDrink=i;
            }
        }

        if (select) selectedDrinks.remove(indexDrink);
        else selectedDrinks.add(drink);
        displaySelectedDrink();
    }

    private void displaySelectedDrink(){
        // Old rows are cleared and a new adapter is built on every change, so the list always
        // mirrors selectedDrinks.
        lvDrinks.removeAllViewsInLayout();
        if (selectedDrinks.size() > 0) {
            String[] values = new String[selectedDrinks.size()];
            for (int i = 0; i < selectedDrinks.size(); i++) {
                values[i] = selectedDrinks.get(i).getName();
            }
            adapterDrink =
                    new ArrayAdapter<String>(getContext(),R.layout.layout_simple_item_service, values) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setMaxLines(1);
                            // Each row is fixed at 38 px high.
                            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,38));
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            tv.setTextColor(Color.BLACK);
                            // With the index at its initial -1 no row matches, so every row uses
                            // the unselected colours.
                            if (position == (DRINK_SELECTED_CURRENT_INDEX)) {
                                // Set the item text style if required
                                view.setBackgroundColor(getContext().getResources()
                                    .getColor(R.color.color_Choose_Bg2));
                                tv.setTextColor(Color.WHITE);
                            }
                            else {
                                view.setBackgroundColor(getContext().getResources()
                                        .getColor(R.color.color_Choose_Bg1));
                                tv.setTextColor(Color.BLACK);
                            }
                            return view;
                        }
            };
            lvDrinks.setAdapter(adapterDrink);
        } else {
            lvDrinks.setAdapter(null);
        }
    }

    /**
     * Tech selection is single: the list is replaced, so it never holds more than one tech.
     */
    private void processSelectedTech(Tech tech) {
        selectedTechs.clear();
        selectedTechs.add(tech);
        displaySelectedTech();
    }
    /**
     * Toggles a category by id, in the same way as drinks.
     */
    private void processSelectedServiceCat(ServiceCategory serviceCategory) {
        boolean select=false;
        int indexService=0;
        for (int i = 0; i < selectedServicesCat.size(); i++) {
            if (Objects.equals(selectedServicesCat.get(i).getId(), serviceCategory.getId())) {
               select=true;
               indexService=i;
            }
        }
        if (select)selectedServicesCat.remove(indexService);
        else selectedServicesCat.add(serviceCategory);

        // The select flag is mirrored only when the service-category setting is on. It is set on
        // the argument, which may be a different instance from the one removed.
        if(mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableServiceCategory())
            serviceCategory.setSelect(!select);
        renderSelectedServiceCat();
    }

    /**
     * Toggles a service by id. The select flag on the argument is always updated, unlike
     * categories.
     */
    private void processSelectedService(Service selectedService) {
        boolean select = false;
        int indexService=0;
        for (int i = 0; i < selectedServices.size(); i++) {
            if (Objects.equals(selectedServices.get(i).getId(), selectedService.getId())) {
                select = true;
                indexService=i;
            }
        }
        if(select)selectedServices.remove(indexService);
        else selectedServices.add(selectedService);
            selectedService.setSelect(!select);
        renderSelectedService();
    }

    private void displaySelectedTech(){
        lvTechs.removeAllViewsInLayout();
        if (selectedTechs.size() > 0) {
            String[] values = new String[selectedTechs.size()];
            for (int i = 0; i < selectedTechs.size(); i++) {
                values[i] = selectedTechs.get(i).getNickName();
            }
            adapterTech =
                    new ArrayAdapter<String>(getContext(),R.layout.layout_simple_item_service, values) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setMaxLines(1);
                            tv.setPadding(0,6,0,6);
                            // Text is 30 px on PAXE800 and 20 px elsewhere.
                            int fontSizeOT = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30:20;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            tv.setTextColor(Color.BLACK);
                            if (position == TECH_SELECTED_CURRENT_INDEX) {
                                // Set the item text style if required
                                view.setBackgroundColor(getContext().getResources()
                                        .getColor(R.color.color_Choose_Bg2));
                                tv.setTextColor(Color.WHITE);
                            }
                            else {
                                view.setBackgroundColor(getContext().getResources()
                                        .getColor(R.color.color_Choose_Bg1));
                                tv.setTextColor(Color.BLACK);
                            }
                            return view;
                        }
                    };
            lvTechs.setAdapter(adapterTech);
        } else {
            lvTechs.setAdapter(null);
        }
    }

    private void renderSelectedServiceCat() {
        lvServicesCat.removeAllViewsInLayout();
        if (selectedServicesCat.size() > 0) {
            String[] values = new String[selectedServicesCat.size()];
            for (int i = 0; i < selectedServicesCat.size(); i++) {
                // Each category name goes through cutLineWithMaxLength with 27 before display.
                values[i] = FormatUtils.cutLineWithMaxLength(selectedServicesCat.get(i).getName(),27);
            }
            adapterServiceCat =
                    new ArrayAdapter<String>(getContext(),R.layout.layout_simple_item_service, values) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = (TextView) view.findViewById(android.R.id.text1);
                            tv.setMaxLines(1);
                            tv.setPadding(0,6,0,6);
                            int fontSizeOT = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ? 30:20;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                            tv.setTextColor(Color.BLACK);
                            if (position == (SERVICE_CAT_SELECTED_CURRENT_INDEX)) {
                                // Set the item text style if required
                                view.setBackgroundColor(getContext().getResources()
                                	    .getColor(R.color.color_Choose_Bg2));
                                tv.setTextColor(Color.WHITE);
                            }
                            else {
                                view.setBackgroundColor(getContext().getResources()
                                		.getColor(R.color.color_Choose_Bg1));
                                tv.setTextColor(Color.BLACK);
                            }

                            // Return the view
                            return view;
                        }
                    };
            lvServicesCat.setAdapter(adapterServiceCat);
        } else {
            lvServicesCat.setAdapter(null);
        }
    }


    private void renderSelectedService() {
        lvServices.removeAllViewsInLayout();
        // The estimate is the sum of sale prices, e.g. 20.00 + 15.50 gives 35.50. An empty list
        // leaves it at 0.
        double estimateAmount = 0.00;
        if (selectedServices.size() > 0) {
            String[] names = new String[selectedServices.size()];
            String[] prices = new String[selectedServices.size()];
            String[] txtSVPrices = new String[selectedServices.size()];
            for (int i = 0; i < selectedServices.size(); i++) {
                names[i] =
                        selectedServices.get(i).getName();
                // Every selected service needs a non-null sale price; both toString and the sum
                // dereference it.
                prices[i] =
                        selectedServices.get(i).getSalePrice().toString();
                estimateAmount += selectedServices.get(i)
                        .getSalePrice();
            }
            for(int j=0; j< names.length; j++)
            {
                String add_Space_Around_Text_1 =
                        String.format("%1$10" + "s" + " " + "%2$-10" + "s", names[j],
                                prices[j]);
                txtSVPrices[j] = add_Space_Around_Text_1;
            }

            // getView reads rows straight from selectedServices by position, so the list must not
            // change while this adapter is attached.
            adapterService =
                    new ChoosenServiceAdapter(getContext(), selectedServices) {

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            getItem(position);
                            // A fresh row is inflated on every call, so nothing carries over from
                            // a recycled row. That is why alignment is only set and never reset.
                            convertView = LayoutInflater.from(CustomerPresenter.this.getContext()).inflate(R.layout.adapter_choosen_service, null);
                            TextView txtServiceName =
                                    (TextView) convertView.findViewById(R.id.txtserviceName);
                            TextView txtServicePrice =
                                    (TextView) convertView.findViewById(R.id.txtservicePrice);
                            txtServiceName.setPadding(0,6,0,6);
                            txtServiceName.setText(CustomerPresenter.this.selectedServices.get(position).getName());
                            int fontSizeOT = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())? 28:20;
                            txtServiceName.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT);
                            txtServicePrice
                                    .setText(FormatUtils.dfCurrency.format(CustomerPresenter.this.selectedServices.get(position)
                                            .getSalePrice()));
                            int fontSizeOT1 = ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())?28:20;
                            txtServicePrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSizeOT1);

                            // Draw new background of Selected Item
                            if (position == (SERVICE_SELECTED_CURRENT_INDEX)) {
                                // Set the item text style if required
                                convertView.setBackgroundColor(CustomerPresenter.this.getContext().getResources()
                                	    .getColor(R.color.color_Choose_Bg2));

                            txtServiceName.setTextColor(Color.WHITE);
                            txtServicePrice.setTextColor(Color.WHITE);
                           // A null display-amount setting counts as off: the price is hidden and
                           // the name centred.
                           if(CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()!= null && CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount())
                           {
                               txtServicePrice.setVisibility(View.VISIBLE);
                           }else {
                               txtServicePrice.setVisibility(View.GONE);
                               txtServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                           }
                            }
                            else {
                                convertView.setBackgroundColor(CustomerPresenter.this.getContext().getResources()
                                		.getColor(R.color.color_Choose_Bg1));
                                txtServiceName.setTextColor(Color.BLACK);
                                txtServicePrice.setTextColor(Color.BLACK);
                                if(CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount()!= null && CustomerPresenter.this.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDisplayServiceAmount())
                                {
                                    txtServicePrice.setVisibility(View.VISIBLE);
                                }else {
                                    txtServicePrice.setVisibility(View.GONE);
                                    txtServiceName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            }
                            // Return the view
                            return convertView;
                        }
                    };
            lvServices.setAdapter(adapterService);
        } else {
            lvServices.setAdapter(null);
        }
        // Always updated, so clearing every service shows the zero estimate.
        tvEstimateAmount.setText(String.format("$ %s", FormatUtils.df2.format(estimateAmount)));
    }





    /**
     * Shows a message that closes itself. Any dialog already showing is dismissed first, so at
     * most one message is on screen.
     */
    private void requiredFieldInForm(String message) {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog =
                new AlertDialog.Builder(getContext()).create();
        // On PAXE800 this second dialog replaces the first, so that station gets the
        // NoDimBackground style.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()))
            alertDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        LayoutInflater inflater =
                LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_validate_checkin_dialog, null);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        alertDialog.setView(view);
        // The dialog can only be closed by OK or by the timer below, not by touching outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
                sync.set(false);
            }
        });

        // The window type has to be set before show(), because it cannot change once the window is
        // added.
        alertDialog.getWindow().setType(WindowPresenter.winType);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // The width is fixed at 800 px and the height wraps the content.
        alertDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
        sync.set(false);

        // The previous timer is cancelled so an earlier schedule cannot dismiss this newer dialog
        // early.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs 2500 ms after scheduling. It dismisses whatever dialog the field holds at
                // that moment.
                alertDialog.dismiss();
            }
        }, 2500);
    }

    /**
     * Only the first failing rule is reported. The mobile number is checked first, then first
     * name, last name, email, service, category, tech, date/time pairing, and last whether today's
     * time has passed. Each failure shows a message, switches to the section holding the field,
     * resets the delay timer and returns false.
     */
    private boolean validateOrder() {
        // The mobile field must hold at least 12 characters, counted as typed; an empty or shorter
        // value fails before any other rule is checked.
        if(!TextUtils.isEmpty(edtMobile.getText()) && edtMobile.getText().toString().length() >= 12){
        RegisterSettingDto registerSettingDto =
                mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        // With no register settings, the first and last name rules are skipped entirely.
        if (registerSettingDto != null && registerSettingDto.getRequireFirstName()
                && (TextUtils.isEmpty(edtFirstName.getText()))) {
            sync.set(false);
            requiredFieldInForm("Please enter First Name");
            clickToBtnPersonalInfo();
            edtFirstName.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (registerSettingDto != null && registerSettingDto.getRequireLastName()
                && TextUtils.isEmpty(edtLastName.getText())) {
            sync.set(false);
            requiredFieldInForm("Please enter Last Name");
            clickToBtnPersonalInfo();
            edtLastName.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        } else if (edtEmail.getText().toString().length() > 0
                && !ConfigUtil.validateEmail(edtEmail.getText().toString())) {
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
        }else if(edtDate.getText().length() >0 && edtTime.getText().length() > 0){
            sync.set(false);
            // The date is parsed as "MM/dd/yyyy" and the time as "hh:mm a". Only a date that is
            // today gets the time check; any other date passes this step.
            Date appointmentDateSearch = DateUtil.formatStringToDate(edtDate.getText().toString(), "MM/dd/yyyy");
            if(DateUtils.isToday(appointmentDateSearch.getTime())){
                Date appointmentTimeSearch = null;
                // A time that fails to parse falls back to the current time.
                try{
                    appointmentTimeSearch = DateUtil.formatStringToDate(edtTime.getText().toString(), "hh:mm a");
                }catch (Exception ex){

                }

                Date currentTime = appointmentTimeSearch == null ? new Date() : appointmentTimeSearch;
                Date date = DateUtil.summaryDateAndTime(appointmentDateSearch, currentTime);
                // A null combined date passes. Otherwise a moment already before now is rejected,
                // e.g. 09:00 AM entered at 10:15 on the same day.
                if( date != null && date.getTime() < Calendar.getInstance().getTimeInMillis()){
                    requiredFieldInForm("Incorrect time\nPlease re-enter");
                    edtTime.requestFocus();
                    resetDelayTimeAsyncTask();
                    return false;
                }

            }
        }

        // The delay timer is reset on success as well as on every failure.
        resetDelayTimeAsyncTask();
        return true;
        }else{
            sync.set(false);
            requiredFieldInForm("Please enter your mobile phone");
            clickToBtnPersonalInfo();
            edtMobile.requestFocus();
            sync.set(false);
            resetDelayTimeAsyncTask();
            return false;
        }
    }



}
