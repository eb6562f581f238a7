package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.adapter.HibernationCustomerEnterAdapter;
import com.telrolio.app.custom.NoScrollableGridView;
import com.telrolio.app.dialog.KeyBoardDialog;
import com.telrolio.app.enumuration.AdvertisementType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.fragment.FragmentGiftCardPayment;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.Advertisement;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.CustomerReceiptInfo;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public class HibernationPresenter extends AbstractPresenter {
    /**
     * Holds the presenter only weakly, so a runnable still queued on the main handler does not
     * keep a discarded presenter alive; once it has been collected the run does nothing.
     */
    private static class ReserveTimerRunnable implements Runnable {
        private WeakReference<HibernationPresenter> hibernationReference;

        ReserveTimerRunnable(HibernationPresenter hibernationPresenter) {
            this.hibernationReference = new WeakReference<>(hibernationPresenter);
        }

        @Override
        public void run() {
            if (hibernationReference.get() != null) {
                hibernationReference.get().reserveTimer();
            }
        }
    }

    private String TAG = HibernationPresenter.class.getSimpleName();


    private View layoutView;
    private FrameLayout layout;
    private TextView textNotice;
    private List<Advertisement> advertisements = new ArrayList<>();
    private List<Advertisement> lstAdvByCompanyPosition2 = new ArrayList<>();
    private List<Advertisement> lstAdvByCompanyPosition3 = new ArrayList<>();
    private LocalDatabase mDatabase;

    private RelativeLayout advPosition2;
    private RelativeLayout advPosition3;
    private Handler mainHandler;

    private ViewGroup parentView;


    public boolean isAdvPos;

    HibernationPresenter(Context context, ViewGroup parentView) {
        super.setContext(context);

        this.parentView = parentView;
        // Building this presenter replaces every child of parentView with the hibernation layout
        // and marks the window as being on the hibernation screen.
        WindowPresenter.isHibernationScreen = true;
        mDatabase = LocalDatabase.getInstance();
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.hibernation, null);
        layoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parentView.removeAllViewsInLayout();
        parentView.addView(layoutView);
        initialize(layoutView);

        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Only one registration countdown exists at a time: any earlier one is cancelled before a new
     * one starts. When it runs out, every open dialog is closed. The interval equals the duration,
     * so onTick has no effect.
     */
    private synchronized void reserveTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(timeForMobileRegistration, timeForMobileRegistration) {
            public void onTick(long millis) {
            }

            public void onFinish() {
                closeAllDialog();
            }
        }.start();
    }

    /**
     * Fixed 120000 ms (two minutes) countdown that closes all dialogs. Restarting cancels the
     * previous countdown first, so the two minutes are counted from the latest call.
     */
    private void reserveAllTimer() {
        if (allDialogTimer != null) {
            allDialogTimer.cancel();
        }
        allDialogTimer = new CountDownTimer(120000, 120000) {
            public void onTick(long millis) {
            }

            public void onFinish() {
                closeAllDialog();
            }
        }.start();
    }

    /**
     * The timer is rebuilt through the main looper, so this may be called from any thread and the
     * CountDownTimer is still created on the main thread. The handler is recreated here if it is
     * missing.
     */
    private synchronized void resetDelayTimeAsyncTask() {
        ReserveTimerRunnable reserveTimerRunnable = new ReserveTimerRunnable(HibernationPresenter.this);
        if (null == this.mainHandler) {
            this.mainHandler = new Handler(getContext().getMainLooper());
        }
        this.mainHandler.post(reserveTimerRunnable);
    }

    /**
     * Retries the decode with a larger sample size each time memory runs out, stepping
     * inSampleSize 1, 2, 3 … up to 32. If every attempt fails, this returns null. At inSampleSize
     * 2, for example, the decoded bitmap is about half the width and height of the original.
     */
    private Bitmap decodeResource(Resources res, int id) {
        int inSampleSize = 1;
        Bitmap output = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        while (options.inSampleSize <= 32) {
            try {
                output = BitmapFactory.decodeResource(res, id, options);
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                Log.d(TAG, "outOfMemoryError inSampleSize " + options.inSampleSize);
                options.inSampleSize++;
            }
        }
        return output;
    }

    /**
     * Fallback shown when there are no ads, when the device is offline or when ad loading fails.
     * The previous bitmap is recycled before the new decode so the two are not held in memory
     * together.
     */
    private void displayImageOffline() {
        try {
            if (bitmapPosOne != null) {
                bitmapPosOne.recycle();
                bitmapPosOne = null;
            }
            bitmapPosOne = decodeResource(getContext().getResources(), R.drawable.second_screen_image);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView advImage = new ImageView(getContext());
            advImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            advImage.setLayoutParams(layoutParams);
            advImage.setImageBitmap(bitmapPosOne);

            // Clears whatever ad view was in the frame so that the offline image is its only
            // child.
            layout.removeAllViewsInLayout();
            layout.addView(advImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize(View layoutView) {
        layout = (FrameLayout) layoutView.findViewById(R.id.advPosition1);
        textNotice = (TextView) layoutView.findViewById(R.id.textNotice);

        // The PAXE800 station type gets larger notice text.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            textNotice.setTextSize(40);
        }
    }

    /**
     * Each key press adds one digit, moves the cursor to the end and restarts the inactivity
     * countdown.
     */
    private void appendNumberPhone(String number, EditText editText) {
        editText.setText(String.format("%s%s", editText.getText().toString(), number));
        editText.setSelection(editText.getText().toString().length());
        editText.requestFocus();
        resetDelayTimeAsyncTask();
    }

    /**
     * Strips existing dashes and re-inserts them after the 3rd and 6th digit, so "5551234567"
     * becomes "555-123-4567". Any digits past the tenth follow the last dash.
     */
    private void reformatPhone(EditText editText, Editable s) {
        String phone = editText.getText().toString().replaceAll("-", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            if (i == 3 || i == 6) {
                sb.append("-");
            }
            sb.append(phone.charAt(i));
        }
        editText.setText(sb);
        // set cursor to end of line
        editText.setSelection(editText.length());
    }

    /**
     * The list is emptied in place before the request so ads from an earlier load are not shown
     * again. isAdvPos is passed on to the request.
     */
    private void getAdvs() {
        if (advertisements != null) {
            advertisements.clear();
        } else {
            advertisements = new ArrayList<>();
        }
        HttpRequestGetAdvs httpRequestGetAdvs = new HttpRequestGetAdvs(HibernationPresenter.this);
        httpRequestGetAdvs.execute(isAdvPos);
    }

    /**
     * Always starts with the first ad. An empty list, or any exception, shows the offline image
     * instead. An ad that is neither IMAGE nor VIDEO leaves the frame unchanged.
     */
    private void startElement() {
        try {
            if (advertisements != null && advertisements.size() > 0) {
                Advertisement advertisement = advertisements.get(0);
                if (advertisement.getAdvertisementType().equals(AdvertisementType.IMAGE)) {
                    initImageView(advertisement);
                } else if (advertisement.getAdvertisementType().equals(AdvertisementType.VIDEO)) {
                    initVideo(advertisement);
                }
            } else {
                displayImageOffline();
            }
        } catch (Exception ex) {
            displayImageOffline();
        }

    }

    private void initImageView(Advertisement advertisement) {
        try {
            HttpRequestGetImage httpRequestGetImage = new HttpRequestGetImage(HibernationPresenter.this);
            httpRequestGetImage.setAdvertisement(advertisement);
            httpRequestGetImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, advertisement.getUrl(), advertisement.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The offline image is shown as a placeholder while the video is fetched.
     */
    private void initVideo(Advertisement advertisement) {
        try {
            displayImageOffline();

            HttpRequestGetVideo httpRequestGetVideo = new HttpRequestGetVideo(HibernationPresenter.this);
            httpRequestGetVideo.setAdvertisement(advertisement);
            httpRequestGetVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, advertisement.getUrl(), advertisement.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the ad after the one with the given id and wraps to the first after the last.
     * With ids [7, 8, 9], id 8 gives 9 and id 9 gives 7. An id that is not in the list leaves
     * index equal to the list size, which also picks the first ad. Going offline closes all
     * dialogs and stops the rotation at the offline image.
     */
    private void nextView(Long advertisementId) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            closeAllDialog();
            displayImageOffline();
            return;
        }
        if (advertisements.size() == 0) {
            displayImageOffline();
            return;
        }
        Advertisement queue = null;
        int index = 0;
        for (Advertisement ad : advertisements
        ) {
            if (Objects.equals(ad.getId(), advertisementId)) {
                break;
            }
            index++;
        }
        if (index < advertisements.size() - 1) {
            queue = advertisements.get(index + 1);
        } else {
            queue = advertisements.get(0);
        }
        if (queue.getAdvertisementType().equals(AdvertisementType.IMAGE)) {
            initImageView(queue);
        } else if (queue.getAdvertisementType().equals(AdvertisementType.VIDEO)) {
            initVideo(queue);
        }
    }

    /**
     * Resets both receipt flags and reloads the ads every time it is called. In ad mode the ad
     * area and payment screen share the width 4 : 2.5, but on PAXE800 the payment screen gets a
     * fixed 800 px instead. Otherwise the payment screen gets zero width and weight and the notice
     * is shown.
     */
    void setAdvPos(boolean isAdvPos) {
        this.isAdvPos = isAdvPos;
        this.isCustomerReceipt = false;
        this.isCustomerGiftCardReceipt = false;
        if (ConfigUtil.NETWORK_STATUS_ONLINE) {
            getAdvs();
        } else {
            displayImageOffline();
        }
        final LinearLayout advLayout = (LinearLayout) layoutView.findViewById(R.id.advLayout);
        final LinearLayout advImageGroupLayout = (LinearLayout) layoutView.findViewById(R.id.advImageGroupLayout);
        advPosition2 = (RelativeLayout) layoutView.findViewById(R.id.advPosition2);
        advPosition3 = (RelativeLayout) layoutView.findViewById(R.id.advPosition3);
        TextView dashLineOne = (TextView) layoutView.findViewById(R.id.dashLineOne);
        TextView dashLineTwo = (TextView) layoutView.findViewById(R.id.dashLineTwo);

        final LinearLayout paymentScreen = (LinearLayout) layoutView.findViewById(R.id.paymentScreen);
        if (this.isAdvPos) {
            advLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
            paymentScreen.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.5f));

            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                paymentScreen.setLayoutParams(new LinearLayout.LayoutParams(800, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }


            dashLineOne.setVisibility(View.VISIBLE);
            dashLineTwo.setVisibility(View.VISIBLE);
            advImageGroupLayout.setVisibility(View.VISIBLE);
            AdvertisementService advertisementService = new AdvertisementService(getContext(), advPosition2, lstAdvByCompanyPosition2);
            advertisementService.setPresenter(this);
            advertisementService.startElement();

            AdvertisementService advertisementService2 = new AdvertisementService(getContext(), advPosition3, lstAdvByCompanyPosition3);
            advertisementService2.setPresenter(this);
            advertisementService2.startElement();

            textNotice.setVisibility(View.GONE);
        } else {
            paymentScreen.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));

            dashLineOne.setVisibility(View.GONE);
            dashLineTwo.setVisibility(View.GONE);
            advImageGroupLayout.setVisibility(View.GONE);
            textNotice.setVisibility(View.VISIBLE);
        }

        // Taps on the ad frame are handled exactly like taps on the notice.
        layout.setOnClickListener(v -> {
            textNotice.performClick();
        });

        // Ignored in ad mode. Otherwise any open dialogs are closed first, and the check-in dialog
        // opens only while online.
        textNotice.setOnClickListener(v -> {
            if (this.isAdvPos) {
                return;
            }
            this.closeAllDialog();
            if (ConfigUtil.NETWORK_STATUS_ONLINE) {
                mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableTerms().booleanValue();
                displayCheckinDialog();
            }
        });
    }


    public void closeTipDialogs() {
        if (this.confirmEnterTipDialog != null && this.confirmEnterTipDialog.isShowing()) {
            this.confirmEnterTipDialog.dismiss();
        }
        if (this.enterTipDialog != null && this.enterTipDialog.isShowing()) {
            this.enterTipDialog.dismiss();
        }
    }

    /**
     * Dismisses only dialogs that exist and are showing, so it can be called repeatedly, including
     * from timer callbacks.
     */
    public void closeAllDialog() {
        if (this.loginDialog != null && this.loginDialog.isShowing()) {
            this.loginDialog.dismiss();
        }
        if (this.confirmEnterTipDialog != null && this.confirmEnterTipDialog.isShowing()) {
            this.confirmEnterTipDialog.dismiss();
        }
        if (this.enterTipDialog != null && this.enterTipDialog.isShowing()) {
            this.enterTipDialog.dismiss();
        }
        if (this.enterCustMobileDialog != null && this.enterCustMobileDialog.isShowing()) {
            this.enterCustMobileDialog.dismiss();
        }
        if (this.gcSalesDialog != null && this.gcSalesDialog.isShowing()) {
            this.gcSalesDialog.dismiss();
        }
        if (this.confirmCancelDialog != null && this.confirmCancelDialog.isShowing()) {
            this.confirmCancelDialog.dismiss();
        }
        if (this.verifyDialog != null && this.verifyDialog.isShowing()) {
            this.verifyDialog.dismiss();
        }
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        if (this.keyBoardDialog != null && this.keyBoardDialog.isShowing()) {
            this.keyBoardDialog.dismiss();
        }
        if (this.termsDialog != null && this.termsDialog.isShowing()) {
            this.termsDialog.dismiss();
        }

    }

    private HibernationCustomerEnterAdapter adapter;
    private NoScrollableGridView customerList;
    /**
     * Milliseconds, used as both the duration and the tick interval of the registration countdown.
     */
    private long timeForMobileRegistration = 0;
    private CountDownTimer countDownTimer;
    private LinearLayout layoutMsg;
    private Timer timer;
    private LinearLayout customerReceiptsLayout;
    private CustomerReceiptInfo customerReceiptInfo;

    private AlertDialog enterCustMobileDialog;
    private EditText editMobile;
    private EditText editTip;
    private CountDownTimer allDialogTimer;

    private AlertDialog alertDialog;
    private AlertDialog gcSalesDialog;
    private EditText txtGiftCardMsg;
    private Dialog loginDialog;
    private LinearLayout paymentScreen;
    private TextView txtErrorMsg;
    private EditText edtPhoneNumber;
    private EditText edtMSR;
    private TextView title;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private CustomerBillReport customerBillReport;
    private KeyBoardDialog keyBoardDialog;
    private Dialog termsDialog;
    private FragmentGiftCardPayment fragmentGiftCardPayment;
    private FragmentPayment fragmentPayment;
    private Customer CUST_INFO;
    private Order ORDER_INFO;
    private PromotionSpecial promotionSpecial;
    private AlertDialog enterTipDialog;
    private AlertDialog confirmEnterTipDialog;
    private AlertDialog cancelDialog;
    private AlertDialog confirmCancelDialog;
    private AlertDialog verifyDialog;
    private int maxLengthMSR = 19;
    private boolean isCustomerReceipt = false;
    private boolean isCustomerGiftCardReceipt = false;
    private Handler displayPhotoHandler = new Handler();
    private Handler displayErrorHandler = new Handler();
    private Handler completeOrderHandler = new Handler();
    private Bitmap bitmapPosOne = null;

}
