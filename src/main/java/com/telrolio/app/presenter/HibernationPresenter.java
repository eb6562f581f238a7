/*
 * Runs the customer-facing second screen while the register is idle or taking payment. It rotates
 * advertisement images and videos in a main slot and, optionally, two side slots, opens a check-in
 * keypad dialog, and swaps the payment panel between payment groups, a bill or fixed-ticket
 * summary and a gift card receipt. Background AsyncTasks hold the presenter weakly, read the
 * LocalDatabase or the network, and report back on the main thread through nextView, saveOrder or
 * the display methods. The dialogs share the inherited sync flag as a click guard, and
 * closeAllDialog tears them down together; the two CountDownTimers call it when they expire. The
 * constructor only inflates the layout, setAdvPos starts the advertisement load and wires the
 * check-in tap, and renderSummary starts the chain of tip, mobile-entry and review dialogs.
 */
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
import java.util.regex.Matcher;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import android.graphics.Color;
import android.widget.ListView;
import com.telrolio.app.adapter.FixTicketCustomerReceiptAdapter;
import com.telrolio.app.adapter.PaymentAdapter;
import com.telrolio.app.adapter.PaymentGiftcardSalesAdapter;
import com.telrolio.app.adapter.PaymentMulticardAdapter;
import com.telrolio.app.enumuration.PaymentType;
import com.telrolio.app.enumuration.ScreenType;
import com.telrolio.app.enumuration.ServiceReceiptType;
import com.telrolio.app.model.Bill;
import com.telrolio.app.model.FixTicket;
import com.telrolio.app.model.GeneralSetting;
import com.telrolio.app.model.Payment;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import java.util.Date;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;
import com.telrolio.app.adapter.ExtraChargeAdapter;
import com.telrolio.app.adapter.GiftCardQuickHibernateAdapter;
import com.telrolio.app.adapter.HibernationCustomerReceiptAdapter;
import com.telrolio.app.adapter.PaymentElementAdapter;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.model.ExtraChargeDetail;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.PaymentGroup;
import java.util.TimerTask;
import com.telrolio.app.model.CustDisplaySetting;
import com.telrolio.app.model.SumReceiptInfo;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CheckBox;
import com.telrolio.app.model.GiftCardSetting;
import com.telrolio.app.model.RegisterSettingDto;
import android.graphics.Paint;
import com.telrolio.app.util.NumberUtil;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.telrolio.app.adapter.CustomerGiftCardReceiptAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.model.SumGiftCardReceiptInfo;
import com.telrolio.app.model.Tech;
import java.util.UUID;
import android.net.Uri;
import android.widget.VideoView;
import com.telrolio.app.util.CacheUtils;
import com.telrolio.app.util.HTTPMethod;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.util.BitmapUtil;

/**
 * Construction replaces whatever parentView held and sets WindowPresenter.isHibernationScreen.
 * displayCustomerScreen clears that flag again when a customer screen takes over the same
 * container.
 */
public class HibernationPresenter extends AbstractPresenter {
    /**
     * Posted by resetDelayTimeAsyncTask so that reserveTimer runs on the main looper. The weak
     * reference lets a presenter that nothing else holds be collected; run then does nothing.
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

    /**
     * Log tag used by the image and video tasks when they report cache hits and misses.
     */
    private String TAG = HibernationPresenter.class.getSimpleName();


    /**
     * Root of the inflated hibernation layout. Its width and height also bound the bitmap decode
     * size in HttpRequestGetImage.
     */
    private View layoutView;
    /**
     * Main advertisement slot (advPosition1). Every image, video or offline picture first removes
     * all its children, so it shows one item at a time.
     */
    private FrameLayout layout;
    /**
     * Tap target that opens the check-in dialog. It is hidden whenever the side slots or a payment
     * or receipt panel is shown.
     */
    private TextView textNotice;
    /**
     * Rotation list for the main slot. HttpRequestGetAdvs fills it with every advertisement whose
     * position is not 2 or 3, and entries that fail to load are removed, so the next pass skips
     * them.
     */
    private List<Advertisement> advertisements = new ArrayList<>();
    /**
     * Side-slot lists for positions 2 and 3. getAdvs clears them, HttpRequestGetAdvs fills them,
     * and they are then handed to new AdvertisementService instances.
     */
    private List<Advertisement> lstAdvByCompanyPosition2 = new ArrayList<>();
    private List<Advertisement> lstAdvByCompanyPosition3 = new ArrayList<>();
    /**
     * LocalDatabase singleton. The background tasks reach it through the presenter from their
     * worker threads.
     */
    private LocalDatabase mDatabase;

    /**
     * Side-slot containers, looked up in setAdvPos after getAdvs has started. HttpRequestGetAdvs
     * reads them only in onPostExecute, which runs on the main thread after setAdvPos has
     * returned, so they are set by then.
     */
    private RelativeLayout advPosition2;
    private RelativeLayout advPosition3;
    // The side slots' rotations: their tasks and timers hold them only weakly, so the presenter keeps them.
    private AdvertisementService advService2, advService3;
    /**
     * Main-looper handler for ReserveTimerRunnable. GetCustomerInfoTask clears and nulls it, and
     * resetDelayTimeAsyncTask recreates it when it finds null.
     */
    private Handler mainHandler;

    /**
     * Container this presenter fills. It is also handed to CustomerPresenterNew and EvalPresenter,
     * which take over the same area.
     */
    private ViewGroup parentView;


    /**
     * True when the side slots are shown. In that mode the notice is hidden and a tap on the main
     * slot does not open check-in.
     */
    public boolean isAdvPos;

    /**
     * Package-private. Inflates the hibernation layout at full size into parentView and looks up
     * the main slot and the notice. Advertisements are loaded only once setAdvPos is called.
     */
    HibernationPresenter(Context context, ViewGroup parentView) {
        super.setContext(context);

        this.parentView = parentView;
        WindowPresenter.isHibernationScreen = true;
        mDatabase = LocalDatabase.getInstance();
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.hibernation, null);
        layoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // removeAllViewsInLayout drops the previous screen without requesting a layout pass; the
        // addView right after it requests one.
        parentView.removeAllViewsInLayout();
        parentView.addView(layoutView);
        // initialize needs layoutView attached, and it only looks up views, so it can run before
        // mainHandler exists.
        initialize(layoutView);

        // Bound explicitly to the main looper, so posts land on the UI thread whichever thread
        // built the presenter.
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Restarts the check-in inactivity timer. Any running timer is cancelled first, so only the
     * latest keypad press counts. The timer fires once and closes every dialog. It is created here
     * on the main thread because CountDownTimer delivers its callbacks on the looper of the thread
     * that creates it.
     */
    private synchronized void reserveTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Interval equals the total, so there is no useful tick and onFinish fires once. With the
        // default setting of 30 s, timeForMobileRegistration is 30000 and the dialogs close 30 s
        // after the last press.
        countDownTimer = new CountDownTimer(timeForMobileRegistration, timeForMobileRegistration) {
            public void onTick(long millis) {
            }

            public void onFinish() {
                closeAllDialog();
            }
        }.start();
    }

    /**
     * Two-minute auto-close for the tip, mobile-entry and review dialogs. Each button in those
     * dialogs calls it again, which cancels the previous timer, so the dialogs close 120 s after
     * the last interaction.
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
     * Posts reserveTimer to the main looper instead of calling it directly; no AsyncTask is
     * involved. It recreates mainHandler when GetCustomerInfoTask has nulled it.
     */
    private synchronized void resetDelayTimeAsyncTask() {
        ReserveTimerRunnable reserveTimerRunnable = new ReserveTimerRunnable(HibernationPresenter.this);
        if (null == this.mainHandler) {
            this.mainHandler = new Handler(getContext().getMainLooper());
        }
        this.mainHandler.post(reserveTimerRunnable);
    }

    /**
     * Decodes a drawable and retries after each OutOfMemoryError with a larger inSampleSize.
     * Returns null when every attempt up to 32 fails, or when the decoder itself returns null.
     */
    private Bitmap decodeResource(Resources res, int id) {
        int inSampleSize = 1;
        Bitmap output = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // The size grows by one per retry (1, 2, 3 ... 32), not by doubling. The decoder rounds
        // inSampleSize down to a power of two, so 3 decodes like 2 and only 2, 4, 8, 16 and 32
        // give smaller bitmaps.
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
     * Fallback for the main slot: shows the bundled second_screen_image, full size and
     * center-cropped. Failures are only printed, and the slot then keeps whatever it showed
     * before.
     */
    private void displayImageOffline() {
        try {
            // The previous fallback bitmap is recycled before decoding a new one, so repeated
            // offline calls keep one decoded copy at a time.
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

            layout.removeAllViewsInLayout();
            layout.addView(advImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the main slot and the notice. The click listeners are attached later, in setAdvPos.
     */
    private void initialize(View layoutView) {
        layout = (FrameLayout) layoutView.findViewById(R.id.advPosition1);
        textNotice = (TextView) layoutView.findViewById(R.id.textNotice);

        // The PAXE800 station type gets a 40-unit notice text.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            textNotice.setTextSize(40);
        }
    }

    /**
     * Appends one keypad digit at the end of the field, whatever the cursor position, then puts
     * the cursor at the end. setText fires the field's TextWatcher, which reformats the text, and
     * every digit restarts the check-in inactivity timer.
     */
    private void appendNumberPhone(String number, EditText editText) {
        editText.setText(String.format("%s%s", editText.getText().toString(), number));
        editText.setSelection(editText.getText().toString().length());
        editText.requestFocus();
        resetDelayTimeAsyncTask();
    }

    /**
     * Strips the dashes and inserts new ones before the 4th and 7th digits. 5551234567 becomes
     * 555-123-4567, the 12 characters that the submit button requires. Digits past the tenth get
     * no further dash: 11 digits give 555-123-45678.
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
        // The caller removes its TextWatcher around this call; otherwise this setText would call
        // the watcher again from inside itself.
        editText.setText(sb);
        // set cursor to end of line
        editText.setSelection(editText.length());
    }

    /**
     * Empties the three advertisement lists and starts HttpRequestGetAdvs, whose onPostExecute
     * refills them and starts the rotation.
     */
    private void getAdvs() {
        if (advertisements != null) {
            advertisements.clear();
        } else {
            advertisements = new ArrayList<>();
        }
        lstAdvByCompanyPosition2.clear();
        lstAdvByCompanyPosition3.clear();
        HttpRequestGetAdvs httpRequestGetAdvs = new HttpRequestGetAdvs(HibernationPresenter.this);
        // The default serial executor is used here, while the image and video loaders below run on
        // THREAD_POOL_EXECUTOR, so their downloads do not queue behind other serial tasks.
        httpRequestGetAdvs.execute(isAdvPos);
    }

    /**
     * Starts the main-slot rotation at the first advertisement. IMAGE and VIDEO go to their
     * loaders, and an empty list or any exception shows the offline picture. Any other type leaves
     * the slot as it is and the rotation does not start.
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

    /**
     * Starts HttpRequestGetImage with the URL and the cache file name. The task shows the image
     * itself and schedules the next advertisement after its duration.
     */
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
     * Shows the offline picture first so the slot is not blank while the video is looked up or
     * downloaded. HttpRequestGetVideo then replaces it.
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
     * Loads the advertisement after the one with the given id, wrapping to the first. Example: ids
     * [7, 9, 12] and id 9 give index 1, so 12 loads; id 12 gives index 2, which is not below 2, so
     * 7 loads.
     */
    private void nextView(Long advertisementId) {
        // Offline, the rotation ends on the fallback picture: nothing here schedules another
        // advertisement. Open dialogs are closed as well.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            closeAllDialog();
            displayImageOffline();
            return;
        }
        // An empty list, for example after every entry failed and was removed, also ends on the
        // fallback picture.
        if (advertisements.size() == 0) {
            displayImageOffline();
            return;
        }
        Advertisement queue = null;
        int index = 0;
        // An id that is no longer in the list, because the failing entry was just removed, leaves
        // index equal to the size, so the wrap below picks the first element.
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
     * Sets up one of two layouts and starts content loading. With side slots, the advertisement
     * area gets weight 4 and the payment panel 2.5 (a fixed 800 px on PAXE800), and both side
     * slots start AdvertisementService rotations. Without them the payment panel collapses to zero
     * width and the check-in notice is shown.
     */
    void setAdvPos(boolean isAdvPos) {
        this.isAdvPos = isAdvPos;
        // Resetting both receipt flags makes the next render call inflate a fresh receipt layout
        // instead of writing into an old one.
        this.isCustomerReceipt = false;
        this.isCustomerGiftCardReceipt = false;
        // getAdvs runs first, but its results arrive only after this method returns, when
        // advPosition2 and advPosition3 are already set below.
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
        // Weights 4 and 2.5 split the width roughly 62% to 38% between advertisements and
        // payments.
        if (this.isAdvPos) {
            advLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4));
            paymentScreen.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.5f));

            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                paymentScreen.setLayoutParams(new LinearLayout.LayoutParams(800, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            }


            dashLineOne.setVisibility(View.VISIBLE);
            dashLineTwo.setVisibility(View.VISIBLE);
            advImageGroupLayout.setVisibility(View.VISIBLE);
            // These services receive the lists right after getAdvs cleared them.
            // HttpRequestGetAdvs starts a second pair with the filled lists and keeps that pair in
            // advService2 and advService3.
            AdvertisementService advertisementService = new AdvertisementService(getContext(), advPosition2, lstAdvByCompanyPosition2);
            advertisementService.setPresenter(this);
            advertisementService.startElement();

            AdvertisementService advertisementService2 = new AdvertisementService(getContext(), advPosition3, lstAdvByCompanyPosition3);
            advertisementService2.setPresenter(this);
            advertisementService2.startElement();

            textNotice.setVisibility(View.GONE);
        } else {
            // Zero width and zero weight hide the payment panel without removing it, so later
            // render calls can still fill it.
            paymentScreen.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));

            dashLineOne.setVisibility(View.GONE);
            dashLineTwo.setVisibility(View.GONE);
            advImageGroupLayout.setVisibility(View.GONE);
            textNotice.setVisibility(View.VISIBLE);
        }

        // A tap on the main slot is forwarded to the notice, so the whole advertisement area opens
        // check-in.
        layout.setOnClickListener(v -> {
            textNotice.performClick();
        });

        // With side slots shown, taps are ignored. Offline, a tap only closes dialogs; the
        // check-in dialog opens only when the network is up.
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


    /**
     * Dismisses only the two tip dialogs and leaves the other dialogs open.
     */
    public void closeTipDialogs() {
        if (this.confirmEnterTipDialog != null && this.confirmEnterTipDialog.isShowing()) {
            this.confirmEnterTipDialog.dismiss();
        }
        if (this.enterTipDialog != null && this.enterTipDialog.isShowing()) {
            this.enterTipDialog.dismiss();
        }
    }

    /**
     * Dismisses every dialog held in these fields that is showing, except cancelDialog, the
     * appointment confirmation. Both timers call it on expiry. The fields keep their dialog
     * objects, so later isShowing checks on them still work.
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

    /**
     * Adapter of the customer grid in the mobile-entry dialog. updateCustomerList replaces it
     * after a known customer is found; an unknown number only refreshes it in place.
     */
    private HibernationCustomerEnterAdapter adapter;
    /**
     * Grid of receipt customers inside the mobile-entry dialog. updateCustomerList reuses it, so
     * that dialog must have been built first.
     */
    private NoScrollableGridView customerList;
    /**
     * Check-in inactivity timeout in milliseconds, set by displayCheckinDialog. It stays zero
     * until that dialog has been opened.
     */
    private long timeForMobileRegistration = 0;
    /**
     * Shared by the check-in inactivity timer and the 555 ms rating delay in saveRating. Whichever
     * starts last owns the field, and the lookup tasks cancel whatever it holds.
     */
    private CountDownTimer countDownTimer;
    /**
     * Error banner of the check-in dialog. SearchGiftCardByMSRTask and the membership switch write
     * to it, so they depend on displayCheckinDialog having run.
     */
    private LinearLayout layoutMsg;
    /**
     * java.util.Timer that auto-dismisses the validation alerts. Each new alert cancels the
     * previous timer before scheduling its own.
     */
    private Timer timer;
    private LinearLayout customerReceiptsLayout;
    /**
     * Customer currently asked for a rating; null when no eligible customer is left.
     */
    private CustomerReceiptInfo customerReceiptInfo;

    /**
     * Holds two different dialogs in turn: the mobile self-entry keypad and the rating review.
     */
    private AlertDialog enterCustMobileDialog;
    /**
     * Field that the mobile-entry keypad types into. It is set from outside through setEditMobile,
     * and the digit keys do nothing until then.
     */
    private EditText editMobile;
    /**
     * Tip amount field of the tip dialog. Its watcher rewrites every change as an amount with two
     * decimals.
     */
    private EditText editTip;
    private CountDownTimer allDialogTimer;

    private AlertDialog alertDialog;
    private AlertDialog gcSalesDialog;
    private EditText txtGiftCardMsg;
    /**
     * Check-in dialog. It is a plain Dialog with the no-dim style rather than an AlertDialog.
     */
    private Dialog loginDialog;
    private LinearLayout paymentScreen;
    private TextView txtErrorMsg;
    /**
     * The check-in keypad writes into this phone field while it has focus, and into edtMSR
     * otherwise.
     */
    private EditText edtPhoneNumber;
    /**
     * Membership card field. Once full, its watcher starts the gift card lookup.
     */
    private EditText edtMSR;
    private TextView title;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    /**
     * Customer history loaded by GetCustomerInfoTask when direct check-in is off; null for new
     * customers. It is passed on to CustomerPresenterNew.
     */
    private CustomerBillReport customerBillReport;
    /**
     * On-screen keyboard for the gift card message. It is recreated on every confirmed tap and
     * dismissed before each new one.
     */
    private KeyBoardDialog keyBoardDialog;
    private Dialog termsDialog;
    /**
     * Gift card payment fragment whose message and isMsgInputFinish flag the gift card receipt
     * controls.
     */
    private FragmentGiftCardPayment fragmentGiftCardPayment;
    /**
     * Payment fragment for the current bill. The review, mobile-entry and lookup code read its
     * customerReceiptInfos, so it must be set before any of them runs.
     */
    private FragmentPayment fragmentPayment;
    /**
     * Customer that doSave completes and stores on ORDER_INFO. GetCustomerInfoTask sets it only
     * for direct check-in.
     */
    private Customer CUST_INFO;
    /**
     * Order being checked in. CreateOrderTask replaces it with the order returned from the
     * database.
     */
    private Order ORDER_INFO;
    /**
     * Special promotion info loaded together with the bill report and passed to
     * CustomerPresenterNew.
     */
    private PromotionSpecial promotionSpecial;
    private AlertDialog enterTipDialog;
    private AlertDialog confirmEnterTipDialog;
    private AlertDialog cancelDialog;
    private AlertDialog confirmCancelDialog;
    private AlertDialog verifyDialog;
    /**
     * Formatted length of a full card number including dashes; reaching it starts the card lookup.
     * 19 fits 16 digits plus 3 dashes. displayCheckinDialog recomputes it from the settings.
     */
    private int maxLengthMSR = 19;
    /**
     * Record which receipt layout paymentScreen currently holds. The make methods inflate only
     * when their own flag is false, so repeated renders write into the same views.
     */
    private boolean isCustomerReceipt = false;
    private boolean isCustomerGiftCardReceipt = false;
    /**
     * Created with the looper of the thread that constructs the presenter. It schedules
     * DelayImageRunnable, and GetCustomerInfoTask may null it when the customer screen takes over.
     */
    private Handler displayPhotoHandler = new Handler();
    /**
     * Hides check-in error banners after 4 s. GetCustomerInfoTask nulls it and
     * displayCheckinDialog recreates it.
     */
    private Handler displayErrorHandler = new Handler();
    /**
     * Replaced on each successful order. It closes the announcement after the configured duration.
     */
    private Handler completeOrderHandler = new Handler();
    /**
     * Decoded fallback picture, kept so that the next displayImageOffline can recycle it.
     */
    private Bitmap bitmapPosOne = null;



    /**
     * Fills the receipt panel from a fixed-ticket Bill. The receipt layout is inflated if needed
     * before the null check, so a null bill leaves an empty or stale receipt on screen. Each fee
     * and payment row appears only for a non-zero amount, and the number of payment rows decides
     * how many blank filler rows stay. With a fixTicket, a signed refund row is added at the end.
     */
    public void renderFixedSummary(Bill bill, FixTicket fixTicket) {
        this.makeCustomerReceiptScreen();
        if (bill == null) {
            return;
        }
        // Customer lines of the bill use the adapter's CUSTOMER_SCREEN receipt type.
        ListView listCustomerReceipts = ((ListView) customerReceiptsLayout.findViewById(R.id.customer_receipts));
        FixTicketCustomerReceiptAdapter adapter = new FixTicketCustomerReceiptAdapter(getContext(), R.layout.adapter_fix_ticket_customer_receipt_opposite, bill.getCustomerBills());
        adapter.setServiceReceiptType(ServiceReceiptType.CUSTOMER_SCREEN);
        adapter.setSelected(-1);
        listCustomerReceipts.setAdapter(adapter);

        // General settings are read once here for the tax and card fee rows; the Cd and
        // convenience fee rows read them again directly.
        GeneralSetting setting = mDatabase.getGeneralSettingModel().getGeneralSetting();
        ((TextView) customerReceiptsLayout.findViewById(R.id.receiptName)).setText(String.format("#%s", FormatUtils.formatBillNo(bill.getBillNo())));
        ((TextView) customerReceiptsLayout.findViewById(R.id.receiptDate)).setText(DateUtil.formatDate(new Date(), "MM/dd | hh:mm a"));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textGrandTotal)).setText(FormatUtils.df2.format(bill.getGrandTotal()));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textExtraCharge)).setText(FormatUtils.df2.format(bill.getExtraCharge()));
        TextView textViewGiftCardSales = (TextView) customerReceiptsLayout.findViewById(R.id.textGiftCardSales);
        ListView recipientPayment = (ListView) customerReceiptsLayout.findViewById(R.id.listGiftcard);

        textViewGiftCardSales.setText(FormatUtils.df2.format(bill.getGcSales()));
        // The gift card sales amount is always written; only its row visibility depends on it
        // being positive.
        if (bill.getGcSales() > 0) {
            ((View) textViewGiftCardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textViewGiftCardSales.getParent()).setVisibility(View.GONE);
        }

        // Gift card recipients are listed whenever the bill carries a gift card payment, whatever
        // its sales amount.
        if (bill.getGiftCardPayment() != null) {
            recipientPayment.setAdapter(new PaymentGiftcardSalesAdapter(getContext(), bill.getGiftCardPayment().getListRecipients()).setScreenType(ScreenType.OPPOSITE1));
            ((View) recipientPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) recipientPayment.getParent()).setVisibility(View.GONE);
        }

        TextView textTaxAndFeeAmount = (TextView) customerReceiptsLayout.findViewById(R.id.textTaxAndFeeAmount);
        TextView textTaxAndFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textTaxAndFeeName);

        TextView textExtraChargeTaxName = (TextView) customerReceiptsLayout.findViewById(R.id.textExtraChargeTaxName);
        TextView textExtraChargeTax = (TextView) customerReceiptsLayout.findViewById(R.id.textExtraChargeTax);

        TextView textCardFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textCardFeeName);
        TextView textCardFee = (TextView) customerReceiptsLayout.findViewById(R.id.textCardFee);

        TextView textConvenientFee = (TextView) customerReceiptsLayout.findViewById(R.id.textConvenientFee);
        TextView textConvenientFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textConvenientFeeName);

        TextView textCd = (TextView) customerReceiptsLayout.findViewById(R.id.textCd);
        TextView textCdName = (TextView) customerReceiptsLayout.findViewById(R.id.textCdName);
        TextView textFee = (TextView) customerReceiptsLayout.findViewById(R.id.textFee);
        TextView textFeeName = (TextView) customerReceiptsLayout.findViewById(R.id.textFeeName);

        // The convenience fee row uses the configured name and appears only for a positive fee.
        if (bill.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(bill.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        ((View) textFeeName.getParent()).setVisibility(View.GONE);
        ((View) textCdName.getParent()).setVisibility(View.GONE);

        // Three cases for the Cd and fee rows. With a positive Cd and a waiver, both rows show the
        // same amount, computed from the card payment. Without a waiver, the Cd row shows 0.00 and
        // the fee row the bill's Cd. With no Cd, both rows appear only when Cd is enabled, and use
        // non-card payments as the base.
        if (bill.getCd() > 0.0) {
            if (bill.isWaive()) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // Example: card payment 80, total due 100, balance due 0, rate 3 gives min(80,
                // 100, 0 + 80) = 80 and 80 × 3 / 100 = 2.40, shown as -2.40 and 2.40. With card
                // 120, total 100 and balance -20, the cap gives 100, so 3.00.
                double cardPayment = bill.getCardPayment();
                // the discount base is the card payment, capped by the total due and by the balance plus card payment
                double minCardPayment = Math.min(cardPayment, bill.getTotalDue());
                minCardPayment = Math.min(minCardPayment, bill.getBalanceDue() + cardPayment);
                String cd = FormatUtils.df2.format(FormatUtils.round(minCardPayment * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            } else {
                // Unwaived, the Cd row shows a zero discount and the full bill Cd appears on the
                // fee row.
                String cd = FormatUtils.df2.format(0);
                textCd.setText(cd);
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(FormatUtils.df2.format(bill.getCd()));
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            // Cd disabled hides only its own row; the fee row was already hidden above.
            if (!mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()) {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            } else {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // Example: non-card payments 50, total due 100, balance due 50, rate 4 gives
                // min(50, 100, 50 + 50) = 50 and 50 × 4 / 100 = 2.00.
                double nonCardPayment = bill.getNonCardPayments();
                double minNonCardPayment = Math.min(nonCardPayment, bill.getTotalDue());
                minNonCardPayment = Math.min(minNonCardPayment, bill.getBalanceDue() + nonCardPayment);
                String cd = FormatUtils.df2.format(FormatUtils.round(minNonCardPayment * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            }
        }


        // Name and amount are written only under service-only tax, but the row's visibility below
        // depends only on the fee being positive.
        if (setting.getApplyTaxServiceOnly()) {
            textTaxAndFeeAmount.setText(FormatUtils.df2.format(bill.getServiceFee()));
            textTaxAndFeeName.setText(String.format("%s (%s%%)", setting.getServiceFeeName(), FormatUtils.df2max.format(bill.getServiceFeeRate())));
        }

        ((View) textTaxAndFeeName.getParent()).setVisibility(View.GONE);
        // Hidden first and then shown only for a positive fee, so a row left visible by an earlier
        // render is reset.
        if (bill.getServiceFee() > 0) {
            ((View) textTaxAndFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        // Extra charge tax row: the label comes from the EXTRA_CHARGE_TAX format filled with the
        // rate, and the row appears only for a positive tax.
        if (setting.getApplyTaxExtraOnly()) {
            textExtraChargeTax.setText(FormatUtils.df2.format(bill.getExtraChargeTax()));
            textExtraChargeTaxName.setText(String.format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(bill.getExtraChargeTaxRate())));
        }

        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if (bill.getExtraChargeTax() > 0) {
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }

        // Card fee label: with a fixed card rate, CARD_FEE is filled with the rate; otherwise the
        // configured fee name is used. The row appears only for a positive fee.
        if (setting.getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(bill.getCardPaymentFee()));
            if (setting.getApplyCardRateFixed()) {
                textCardFeeName.setText(String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(bill.getCardPaymentFeeRate())));
            } else {
                textCardFeeName.setText(setting.getCardPaymentFeeName());
            }
        }
        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        if (bill.getCardPaymentFee() > 0) {
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        ((TextView) customerReceiptsLayout.findViewById(R.id.textDiscountSum)).setText(bill.getDiscount() > 0 ? "-" + FormatUtils.df2.format(bill.getDiscount()) : "0.00");
        ((TextView) customerReceiptsLayout.findViewById(R.id.textTotalDue)).setText(FormatUtils.df2.format(bill.getTotalDue()));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textTotalDueNew)).setText(FormatUtils.df2.format(bill.getTotalDue() + bill.getTip()));

        // The tip row is always shown on this screen, even at 0.00.
        TextView textTipValue = (TextView) customerReceiptsLayout.findViewById(R.id.textTip);
        textTipValue.setText(FormatUtils.df2.format(bill.getTip()));
        ((LinearLayout) textTipValue.getParent()).setVisibility(View.VISIBLE);

        ((TextView) customerReceiptsLayout.findViewById(R.id.textTotalPayment)).setText(FormatUtils.df2.format(bill.getTotalPaymentUI()));
        ((TextView) customerReceiptsLayout.findViewById(R.id.textChange)).setText(bill.getChange() > 0 ? FormatUtils.df2.format(bill.getChange() * -1) : "0.00");

        LinearLayout layoutCash = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCash);
        // Counts the visible payment rows (cash, rebate, card, gift card, debit, check, other, the
        // five other-payment slots and points) to size the blank filler.
        int count = 0;
        // Cash and rebate use != 0, so negative amounts also show a row; the card types need > 0.
        if (bill.getCash() != 0) {
            layoutCash.setVisibility(View.VISIBLE);
            TextView textCash = (TextView) customerReceiptsLayout.findViewById(R.id.textCash);
            textCash.setText(FormatUtils.df2.format(bill.getCash()));
            count++;
        } else {
            layoutCash.setVisibility(View.GONE);
        }

        LinearLayout layoutCashRebate = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCashRebate);
        if (bill.getCashRebate() != 0) {
            layoutCashRebate.setVisibility(View.VISIBLE);
            count++;
            TextView textCashRebate = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebate);
            TextView textCashRebateName = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebateName);
            textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(bill.getCashRebate())));
            textCashRebateName.setText(setting.getCashRebateName());
        } else {
            layoutCashRebate.setVisibility(View.GONE);
        }

        LinearLayout layoutCreditCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCreditCard);
        TextView tvCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvCreditCard);
        TextView textCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.textCreditCard);
        // Positive credit shows the CREDIT card number. Negative credit is a refund: the label
        // uses the REFUND_CREDIT number and adds REFUNDED, and this case does not add to count.
        if (bill.getCreditCard() > 0) {
            layoutCreditCard.setVisibility(View.VISIBLE);
            count++;
            tvCreditCard.setText(String.format("%s (%s)", "Card Payment", bill.getCardNumber(PaymentType.CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(bill.getCreditCard()));
        } else if (bill.getCreditCard() < 0) {
            // Setting the label here and making its parent visible covers the refund case, which
            // skips the layoutCreditCard branch above.
            tvCreditCard.setText(String.format("%s (%s)    REFUNDED", "Card Payment", bill.getCardNumber(PaymentType.REFUND_CREDIT)));
            textCreditCard.setText(FormatUtils.df2.format(bill.getCreditCard()));
            ((View) textCreditCard.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textCreditCard.getParent()).setVisibility(View.GONE);
        }

        //show multi card on card payment
        ListView listViewCardPayment = (ListView) customerReceiptsLayout.findViewById(R.id.listCardPayment);
        // More than one card transaction switches to the list and strips the card number from the
        // label; a single transaction keeps the number in the label.
        if (bill.getMultiTransactions() != null && bill.getMultiTransactions().size() > 1) {
            PaymentMulticardAdapter cardAdapterInvoice = new PaymentMulticardAdapter(getContext(), bill.getMultiTransactions());
            cardAdapterInvoice.setScreenType(ScreenType.OPPOSITE1);
            listViewCardPayment.setAdapter(cardAdapterInvoice);
            ((View) listViewCardPayment.getParent()).setVisibility(View.VISIBLE);
            tvCreditCard.setText("Card Payment");
        } else {
            ((View) listViewCardPayment.getParent()).setVisibility(View.GONE);
        }
        LinearLayout layoutGiftCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutGiftCard);
        if (bill.getGiftCard() > 0) {
            layoutGiftCard.setVisibility(View.VISIBLE);
            count++;
            TextView textGiftCard = (TextView) customerReceiptsLayout.findViewById(R.id.textGiftCard);
            textGiftCard.setText(FormatUtils.df2.format(bill.getGiftCard()));
        } else {
            layoutGiftCard.setVisibility(View.GONE);
        }

        //show multi card on gift card payment
        ListView listViewGiftCardPayment = (ListView) customerReceiptsLayout.findViewById(R.id.listGiftCardPayment);
        // Gift card uses are listed one per payment, and only when the bill's gift card total is
        // positive.
        List<Payment> listTemp = new ArrayList<>();
        for (Payment p : bill.getPayments()) {
            if (p.getType() == PaymentType.USEGIFTCARD)
                listTemp.add(p);
        }
        if (listTemp.size() > 0 && bill.getGiftCard() > 0) {
            PaymentAdapter giftcardAdapterInvoice = new PaymentAdapter(getContext(), listTemp);
            giftcardAdapterInvoice.setScreenType(ScreenType.OPPOSITE1);
            listViewGiftCardPayment.setAdapter(giftcardAdapterInvoice);
            ((View) listViewGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listViewGiftCardPayment.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutDebitCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutDebitCard);
        if (bill.getDebitCard() > 0) {
            layoutDebitCard.setVisibility(View.VISIBLE);
            count++;
            TextView tvDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvDebitCard);
            tvDebitCard.setText("PIN Debit");
            TextView textDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.textDebitCard);
            textDebitCard.setText(FormatUtils.df2.format(bill.getDebitCard()));
        } else {
            layoutDebitCard.setVisibility(View.GONE);
        }

        LinearLayout layoutCheck = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCheck);
        if (bill.getCheckAmount() > 0) {
            layoutCheck.setVisibility(View.VISIBLE);
            count++;
            TextView tvCheck = (TextView) customerReceiptsLayout.findViewById(R.id.tvCheck);
            tvCheck.setText(String.format("%s (%s)", "Check", bill.getCardNumber(PaymentType.CHECK)));
            TextView textCheck = (TextView) customerReceiptsLayout.findViewById(R.id.textCheck);
            textCheck.setText(FormatUtils.df2.format(bill.getCheckAmount()));
        } else {
            layoutCheck.setVisibility(View.GONE);
        }

        LinearLayout layoutOther = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutOther);
        if (bill.getOtherPayment() > 0) {
            layoutOther.setVisibility(View.VISIBLE);
            count++;
            TextView textOther = (TextView) customerReceiptsLayout.findViewById(R.id.textOther);
            textOther.setText(FormatUtils.df2.format(bill.getOtherPayment()));
        } else {
            layoutOther.setVisibility(View.GONE);
        }

        TextView textOtherPayment1 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment1);
        TextView textOtherPayment2 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment2);
        TextView textOtherPayment3 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment3);
        TextView textOtherPayment4 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment4);
        TextView textOtherPayment5 = (TextView) customerReceiptsLayout.findViewById(R.id.textOtherPayment5);

        // The five other-payment slots show in parentheses and each counts as a payment row.
        if (bill.getOtherPayment1() > 0) {
            count++;
            textOtherPayment1.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment1())));
            ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment2() > 0) {
            count++;
            textOtherPayment2.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment2())));
            ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment3() > 0) {
            count++;
            textOtherPayment3.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment3())));
            ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment4() > 0) {
            count++;
            textOtherPayment4.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment4())));
            ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        }

        if (bill.getOtherPayment5() > 0) {
            count++;
            textOtherPayment5.setText(String.format("(%s)", FormatUtils.df2.format(bill.getOtherPayment5())));
            ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }

        // Points redeemed show their amount and count as a payment row.
        TextView pointText = (TextView) customerReceiptsLayout.findViewById(R.id.textPoint);
        TextView redeemedText = (TextView) customerReceiptsLayout.findViewById(R.id.textRedeemValue);
        if (bill.getRedeemedAmt() > 0) {
            count++;
            redeemedText.setText(FormatUtils.df2.format(bill.getRedeemedAmt()));
            ((View) pointText.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) pointText.getParent()).setVisibility(View.GONE);
        }

        // Filler rows keep the payment section at a minimum height: 0 rows keep 3 blanks, 1 keeps
        // 2, 2 keeps 1, and 3 or more keep none.
        if (count == 0) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (count == 1) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (count == 2) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (count >= 3) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.GONE);
        }

        TextView textViewRefund = (TextView) customerReceiptsLayout.findViewById(R.id.textRefund);
        TextView textViewRefundName = (TextView) customerReceiptsLayout.findViewById(R.id.textRefundName);
        // Without a fixTicket the refund row keeps whatever state it had.
        if (fixTicket != null) {
            // Zero refund makes the row INVISIBLE rather than GONE, so it still takes its space.
            if (fixTicket.getRefundAmount() != 0) {
                textViewRefund.setText(FormatUtils.df2.format(fixTicket.getRefundAmount()));
                // Negative means money back (red REFUND); positive means the customer owes more
                // (green EXTRA DUE).
                if (fixTicket.getRefundAmount() < 0) {
                    textViewRefundName.setText("REFUND");
                    textViewRefundName.setTextColor(Color.RED);
                    textViewRefund.setTextColor(Color.RED);
                } else {
                    textViewRefundName.setText("EXTRA DUE");
                    textViewRefundName.setTextColor(Color.GREEN);
                    textViewRefund.setTextColor(Color.GREEN);
                }
                ((ViewGroup) textViewRefund.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((ViewGroup) textViewRefund.getParent()).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called from the mobile-entry grid with the typed number and its grid position. A number
     * already held by a receipt customer is rejected with a 2.5 s alert; otherwise
     * SearchCustomerInfoTask replaces the customer at that position. Needs fragmentPayment, which
     * the mobile-entry or review dialog sets.
     */
    public void searchCustomer(String key, int lastButtonClick) {
        if (existedCustMobile(key)) {
            requiredFieldInForm("Mobile CANNOT be Identical. \r\nPlease Re-enter a Different Mobile.");
            return;
        }
        new SearchCustomerInfoTask().setmReference(this).setPosition(lastButtonClick).execute(key);
    }



	/**
	 * Shows a message over the check-in dialog near the bottom-left and closes any earlier alert.
	 * It releases the sync guard both after showing and on OK, and closes itself after 5 s. If the
	 * window type is rejected, a toast reports it and no timer starts.
	 */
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
		// Transparent window background so only the inflated layout's own shape shows.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			alertDialog.getWindow().setType(WindowPresenter.winType);
			alertDialog.show();
		} catch (Exception e) {
			Toast.makeText(getContext(), String.format("alertDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
			return;
		}

		// Gravity START|BOTTOM makes x and y offsets from the bottom-left corner: 110 px in and
		// 100 px up, 850 px wide.
		alertDialog.getWindow().setLayout(850, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp =alertDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.START|Gravity.BOTTOM;
		wmlp.x = 110;
		wmlp.y = 100;
		alertDialog.getWindow().setAttributes(wmlp);
		
		// Each alert cancels the pending auto-dismiss of the previous one, so an old timer cannot
		// close the new dialog.
		if(timer!= null)timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	alertDialog.dismiss();
            }
        }, 5*1000);
        sync.set(false);
	}
	
	
	/**
	 * Centered 800 px validation alert that closes itself after 2.5 s. Same flow as
	 * showAlertCheckinDialog, with a different layout.
	 */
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
		// The guard is released right after showing, so the caller's pending action does not wait
		// for OK.
		sync.set(false);
		if(timer!= null)timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	alertDialog.dismiss();
            }
        }, 2500); 
	}
	
	/**
	 * Hands the screen to CustomerPresenterNew with the order, bill report and promotion info that
	 * the lookup loaded. The new presenter is registered with WindowPresenter only when more than
	 * one display is present.
	 */
	private void displayCustomerScreen(Order order)
	{
		WindowPresenter.isHibernationScreen=false;
		CustomerPresenterNew customerPresenterNew = new CustomerPresenterNew(getContext(),parentView,order,customerBillReport,promotionSpecial);
		WindowPresenter windowPresenter = WindowPresenter.getInstance(getContext());
		if(windowPresenter.getCountDisplay()>1){
			windowPresenter.setCustomerPresenterNew(customerPresenterNew);
		}
	}

	/**
	 * Replaces the payment panel with the extras list and one grid per payment group. It resets
	 * both receipt flags so the next receipt render inflates anew, and it closes all dialogs.
	 */
	public void renderPayments(List<PaymentGroup> paymentGroups, List<ExtraChargeDetail> extraChargeDetails, double extraChargeTotal) {
		LinearLayout paymentReceipts = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hibernation_payment_receipt, null);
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
		// Example: up to 3 extras keep the 3:17 split; 5 extras give 5:15; 12 extras give 12:8.
		LinearLayout.LayoutParams layoutExtra = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, 3);
		LinearLayout.LayoutParams layoutPayment = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, 17);
		if(count>3){
			layoutExtra = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, count);
			layoutPayment = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  0, 20 - count);
		}
		((LinearLayout) listExtras.getParent()).setLayoutParams(layoutExtra);
		((LinearLayout) paymentElement.getParent().getParent()).setLayoutParams(layoutPayment);
		// Old group views are removed so re-rendering does not stack groups.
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
			// Every group except the last gets a 5 px divider.
			if(i<paymentGroups.size() - 1)
				paymentGroupView.findViewById(R.id.divider).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
			paymentElement.addView(paymentGroupView);;
			
		}
		
	}
	
	/**
	 * Inflates the bill receipt layout only on the first call after another panel was shown. Later
	 * calls reuse customerReceiptsLayout, so renderSummary, renderCustomerReceipts and
	 * renderExtras write into the same views. On PAXE800 the e800 variant replaces the first
	 * inflate.
	 */
	private void makeCustomerReceiptScreen(){
		if(!isCustomerReceipt){
			isCustomerReceipt = true;
			isCustomerGiftCardReceipt = false;
			paymentScreen = (LinearLayout)layoutView.findViewById(R.id.paymentScreen);
			paymentScreen.removeAllViewsInLayout();
			customerReceiptsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hibernation_customer_receipt, null);
			if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())){
				customerReceiptsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hibernation_customer_receipt_e800, null);
			}
			customerReceiptsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			paymentScreen.addView(customerReceiptsLayout);
		}
		// The notice is hidden on every call, even when the layout is reused.
		textNotice.setVisibility(View.GONE);
	}
	
	/**
	 * Lists one line per receipt customer; rewardActive tells the adapter whether to show reward
	 * points.
	 */
	public void renderCustomerReceipts(final List<CustomerReceiptInfo> customerReceiptInfos, boolean rewardActive) {
		makeCustomerReceiptScreen();
		ListView listView = (ListView) customerReceiptsLayout.findViewById(R.id.customer_receipts);
		HibernationCustomerReceiptAdapter customerReceiptAdapter = new HibernationCustomerReceiptAdapter(getContext(), R.layout.hibernation_customer_receipt_adapter, customerReceiptInfos);
		customerReceiptAdapter.setRewardPoint(rewardActive);
		listView.setAdapter(customerReceiptAdapter);
	}
	/**
	 * Reads customerReceiptsLayout, so a make receipt method must have run first. An empty or null
	 * list hides the section, but the adapter is still set.
	 */
	public void renderExtras( final List<ExtraChargeDetail> extraChargeDetails) {
		ListView listExtras = (ListView) customerReceiptsLayout.findViewById(R.id.listExtras);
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
	 * Closes all dialogs, then shows a read-only message box at the bottom-right, 60 px in and 400
	 * px up and 600 px wide. A rejected window type shows a toast and returns.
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
		wmlp.gravity = Gravity.END|Gravity.BOTTOM;
		wmlp.x = 60;
		wmlp.y = 400;
		verifyDialog.getWindow().setAttributes(wmlp);
	
	}
	/**
	 * Updates an open verify dialog in place and keeps its header. A new dialog titled for email
	 * opens only when none is showing, so an open SMS dialog receives email text under its SMS
	 * header.
	 */
	public void updateVerifyEmail(String messageVal) {
		if(verifyDialog != null&& verifyDialog.isShowing())
		{
			TextView messageText = (TextView) verifyDialog.findViewById(R.id.message);
			messageText.setText(messageVal);
		}else {
			showVerifyDialog(messageVal, "Receipt Email To");
		}
	}
	/**
	 * Same as updateVerifyEmail with the SMS header for a new dialog.
	 */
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
	/**
	 * Shows the quick gift card sales list at the bottom-right, 600 px wide, 60 px in and 160 px
	 * up.
	 */
	public void displayGCSales(List<GiftCard> giftCards) {
		closeAllDialog();
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_quick_gc_sales_dialog, null);
		
		// closeAllDialog has just dismissed any open gift card dialog, so this branch builds a new
		// one.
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

		// If show failed, the method has already returned, so the lookup here runs on a shown
		// dialog.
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
	 * Case-insensitive match against each receipt customer's phone; customers without a phone
	 * never match.
	 */
	private boolean existedCustMobile(String mobile){
		for(CustomerReceiptInfo customerReceiptInfo: fragmentPayment.customerReceiptInfos){
			if(customerReceiptInfo.getCustomer().getPhone()!=null&&customerReceiptInfo.getCustomer().getPhone().equalsIgnoreCase(mobile)){
				return true;
			}
		}
		return false;
	}


    /**
     * Fills the customer receipt screen with the summary figures and payment rows,
     * and asks the customer for a tip when the tip line is enabled and no tip was entered yet.
     */
    public void renderSummary(final SumReceiptInfo info, final List<Payment> lstPayment, final FragmentPayment fragmentPayment) {
        // The remaining rows follow the same show-when-positive rules as renderFixedSummary, with
        // the differences noted below.
        makeCustomerReceiptScreen();
        TextView rcpReceiptName = customerReceiptsLayout.findViewById(R.id.receiptName);
        rcpReceiptName.setText(String.format("#%s", FormatUtils.formatBillNo(info.getReceiptNo())));
        TextView rcpReceiptDate = customerReceiptsLayout.findViewById(R.id.receiptDate);
        rcpReceiptDate.setText(DateUtil.formatDate(info.getDate(), "MM/dd | hh:mm a"));

        TextView textGrandTotal = customerReceiptsLayout.findViewById(R.id.textGrandTotal);
        textGrandTotal.setText(FormatUtils.df2.format(info.getGrandTotal()));

        TextView textExtraCharge = customerReceiptsLayout.findViewById(R.id.textExtraCharge);
        textExtraCharge.setText(FormatUtils.df2.format(info.getExtraCharge()));

        //gift card sales
        TextView textGiftcardSales = customerReceiptsLayout.findViewById(R.id.textGiftCardSales);
        ListView listGiftcard = customerReceiptsLayout.findViewById(R.id.listGiftcard);
        // Positive gift card sales need a gift card payment transaction, whose recipients fill the
        // list.
        if (info.getGiftcardSales() > 0) {
            listGiftcard.setAdapter(new PaymentGiftcardSalesAdapter(this.getContext(), info.getGiftCardPaymentTransaction().getListRecipients()).setScreenType(ScreenType.OPPOSITE1));
            ((View) listGiftcard.getParent()).setVisibility(View.VISIBLE);
            ((View) textGiftcardSales.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftcard.getParent()).setVisibility(View.GONE);
            ((View) textGiftcardSales.getParent()).setVisibility(View.GONE);
        }
        TextView textServiceAmount = customerReceiptsLayout.findViewById(R.id.textTaxAndFeeAmount);
        TextView textServiceName = customerReceiptsLayout.findViewById(R.id.textTaxAndFeeName);

        TextView textExtraChargeTaxName = customerReceiptsLayout.findViewById(R.id.textExtraChargeTaxName);
        TextView textExtraChargeTax = customerReceiptsLayout.findViewById(R.id.textExtraChargeTax);

        TextView textCardFeeName = customerReceiptsLayout.findViewById(R.id.textCardFeeName);
        TextView textCardFee = customerReceiptsLayout.findViewById(R.id.textCardFee);

        TextView textConvenientFee = customerReceiptsLayout.findViewById(R.id.textConvenientFee);
        TextView textConvenientFeeName = customerReceiptsLayout.findViewById(R.id.textConvenientFeeName);

        TextView textCd = customerReceiptsLayout.findViewById(R.id.textCd);
        TextView textCdName = customerReceiptsLayout.findViewById(R.id.textCdName);

        TextView textFee = customerReceiptsLayout.findViewById(R.id.textFee);
        TextView textFeeName = customerReceiptsLayout.findViewById(R.id.textFeeName);

        GeneralSetting generalSetting = mDatabase.getGeneralSettingModel().getGeneralSetting();

        if (generalSetting.getApplyTaxServiceOnly()) {
            textServiceAmount.setText(FormatUtils.df2.format(info.getServiceFee()));
            textServiceName.setText(String.format("%s (%s%%)", generalSetting.getServiceFeeName(), FormatUtils.df2max.format(info.getServiceFeeRate())));
        }

        ((View) textServiceName.getParent()).setVisibility(View.GONE);
        if (info.getServiceFee() > 0) {
            ((View) textServiceName.getParent()).setVisibility(View.VISIBLE);
        }

        if (info.getConvenientFee() > 0) {
            textConvenientFee.setText(FormatUtils.df2.format(info.getConvenientFee()));
            textConvenientFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getConvenientFeeName());
            ((View) textConvenientFeeName.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textConvenientFeeName.getParent()).setVisibility(View.GONE);
        }

        ((View) textFeeName.getParent()).setVisibility(View.GONE);
        ((View) textCdName.getParent()).setVisibility(View.GONE);
        // Unlike renderFixedSummary, the unwaived case hides the Cd row and shows only the fee row
        // with the Cd.
        if (info.getCd() > 0) {
            if (info.waiveCd) {
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // Example: card 50, total due 60, balance due 10, rate 3 gives min(50, 60) = 50,
                // then min(50, 10 + 50) = 50, so 1.50.
                double minOf = Math.min(info.getCardPayment(), info.getTotalDue());
                minOf = Math.min(minOf, info.getBalanceDue() +info.getCardPayment());
                String cd = FormatUtils.df2.format(FormatUtils.round(minOf * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            } else {
                textCd.setText(FormatUtils.df2.format(0.0));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(FormatUtils.df2.format(info.getCd()));
                ((View) textCdName.getParent()).setVisibility(View.GONE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            if (mDatabase.getGeneralSettingModel().getGeneralSetting().getEnableCd()){
                ((View) textCdName.getParent()).setVisibility(View.VISIBLE);
                ((View) textFeeName.getParent()).setVisibility(View.VISIBLE);
                // Example: non-card 40, total due 30, balance due -10, rate 5 gives min(40, 30) =
                // 30, then min(30, -10 + 40) = 30, so 1.50.
                double minOf = Math.min(info.getNonCardPayments(), info.getTotalDue());
                minOf = Math.min(minOf, info.getBalanceDue() + info.getNonCardPayments());
                String cd = FormatUtils.df2.format(FormatUtils.round(minOf * mDatabase.getGeneralSettingModel().getGeneralSetting().getCdRate() / 100.0, 2));
                textCdName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getCdName());
                textCd.setText("-" + cd);
                textFeeName.setText(mDatabase.getGeneralSettingModel().getGeneralSetting().getFeeName());
                textFee.setText(cd);
            }else {
                ((View) textCdName.getParent()).setVisibility(View.GONE);
            }
        }

        if (generalSetting.getApplyTaxExtraOnly()) {
            textExtraChargeTax.setText(FormatUtils.df2.format(info.getExtraChargeTax()));
            String tmp = String
                    .format(GeneralSetting.EXTRA_CHARGE_TAX, FormatUtils.df2max.format(info.getExtraChargeTaxRate()));
            textExtraChargeTaxName.setText(tmp);
        }

        ((View) textExtraChargeTaxName.getParent()).setVisibility(View.GONE);
        if (info.getExtraChargeTax() > 0) {
            ((View) textExtraChargeTaxName.getParent()).setVisibility(View.VISIBLE);
        }
        if (generalSetting.getApplyCardPaymentFee()) {
            textCardFee.setText(FormatUtils.df2.format(info.getCardPaymentFee()));
            if (generalSetting.getApplyCardRateFixed()) {
                String tmp = String.format(GeneralSetting.CARD_FEE, FormatUtils.df2max.format(info.getCardPaymentFeeRate()));
                textCardFeeName.setText(tmp);
            } else {
                textCardFeeName.setText(generalSetting.getCardPaymentFeeName());
            }
        }

        ((View) textCardFeeName.getParent()).setVisibility(View.GONE);
        if (info.getCardPaymentFee() > 0) {
            ((View) textCardFeeName.getParent()).setVisibility(View.VISIBLE);
        }

        TextView textDiscountSum = customerReceiptsLayout.findViewById(R.id.textDiscountSum);
        textDiscountSum.setText(info.getDiscount() > 0 ? "-" + FormatUtils.df2.format(info.getDiscount()) : "0.00");
        TextView textTotalDue = customerReceiptsLayout.findViewById(R.id.textTotalDue);
        textTotalDue.setText(FormatUtils.df2.format(info.getTotalDue()));

        TextView textTotalDueNew = customerReceiptsLayout.findViewById(R.id.textTotalDueNew);
        textTotalDueNew.setText(FormatUtils.df2.format(info.getTip() + info.getTotalDue()));
        TextView textTip = customerReceiptsLayout.findViewById(R.id.textTip);

        // With the tip line disabled, the tip row and the pre-tip total row are hidden, and no
        // tip, mobile-entry or review dialog is offered.
        if (!generalSetting.getEnableTipLine()) {
            ((View) textTip.getParent()).setVisibility(View.GONE);
            ((View) textTotalDue.getParent()).setVisibility(View.GONE);
        } else {
            // No tip is asked for when a tip was entered, when exactly one multi-card transaction
            // exists, or when any payment was already taken. The current tip is shown and the
            // review dialog follows.
            if (info.isEnterTip() || (fragmentPayment.multiTransactions != null && fragmentPayment.multiTransactions.size() == 1) || info.getTotalPayment() > 0) {
                textTip.setText(FormatUtils.df2.format(info.getTip()));
                displayCustomerReviewDialog(fragmentPayment);
            } else {
                CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();
                // The tip prompt appears only when the customer display enables tips. Otherwise
                // the flow goes to mobile self-entry when that is enabled and isAllNA holds, else
                // to the review dialog.
                if (custDisplaySetting.getEnableTip() != null && custDisplaySetting.getEnableTip()) {
                    closeAllDialog();
                    if (confirmEnterTipDialog != null && confirmEnterTipDialog.isShowing()) {
                        confirmEnterTipDialog.dismiss();
                    }
                    LayoutInflater inflater = LayoutInflater.from(this.getContext());
                    View dialogView = inflater.inflate(R.layout.hibernation_confirm_enter_tip_dialog, null);
                    // The large-tip layout takes precedence over the PAXE800 layout, and both use
                    // the no-dim style.
                    if (custDisplaySetting.getLargeTipDisplay() != null && custDisplaySetting.getLargeTipDisplay()) {
                        dialogView = inflater.inflate(R.layout.hibernation_confirm_enter_tip_dialog_e800_large, null);
                        confirmEnterTipDialog = new AlertDialog.Builder(this.getContext(), R.style.NoDimBackground).create();
                    } else if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        dialogView = inflater.inflate(R.layout.hibernation_confirm_enter_tip_dialog_e800, null);
                        confirmEnterTipDialog = new AlertDialog.Builder(this.getContext(), R.style.NoDimBackground).create();
                    } else {
                        confirmEnterTipDialog = new AlertDialog.Builder(this.getContext()).create();
                    }

                    confirmEnterTipDialog.setView(dialogView);
                    confirmEnterTipDialog.setCanceledOnTouchOutside(false);
                    confirmEnterTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                    TextView message = dialogView.findViewById(R.id.message);
                    message.setText("Would you like to\nENTER TIP ?");

                    Button btnYes = dialogView.findViewById(R.id.btnYes);
                    // Marks the payment fragment as waiting for the customer while the tip keypad
                    // is open.
                    btnYes.setOnClickListener(v -> {
                        reserveAllTimer();
                        confirmEnterTipDialog.dismiss();
                        fragmentPayment.setWaitCustomer(true);
                        displayEnterTipDialog(fragmentPayment, info);
                    });

                    Button btnNo = dialogView.findViewById(R.id.btnNo);
                    // Declining records a tip of 0.0 and releases the fragment before moving on.
                    btnNo.setOnClickListener(v -> {
                        reserveAllTimer();
                        fragmentPayment.enterTipTotal(0.0);
                        fragmentPayment.setWaitCustomer(false);
                        confirmEnterTipDialog.dismiss();
                        if(custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()){
                            displayCustMobileSeftEntry(fragmentPayment);
                        } else {
                            displayCustomerReviewDialog(fragmentPayment);
                        }
                    });

                    AbstractFragment.setButtonEffect(btnNo, R.color.color_red);
                    AbstractFragment.setButtonEffect(btnYes, R.color.color_blue);

                    // A rejected window type shows a toast and returns before the position and
                    // timer are set.
                    try {
                        confirmEnterTipDialog.getWindow().setType(WindowPresenter.winType);
                        confirmEnterTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        confirmEnterTipDialog.show();
                    } catch (Exception ex) {
                        Toast.makeText(this.getContext(), String.format("confirmEnterTipDialog with type %d ERROR: %s", WindowPresenter.winType, ex.getMessage()), Toast.LENGTH_LONG).show();
                        return;
                    }

                    final WindowManager.LayoutParams layoutParams = confirmEnterTipDialog.getWindow().getAttributes();
                    // Bottom-right anchor: 60 px in and 300 px up at 600 px wide, or flush right
                    // at 800 px on PAXE800.
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                    if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                        layoutParams.x = 0;
                        layoutParams.y = 300;
                        confirmEnterTipDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams.x = 60;
                        layoutParams.y = 300;
                        confirmEnterTipDialog.getWindow().setLayout(600, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    // The large display overrides the position: centered, 1400 px wide.
                    if (custDisplaySetting.getLargeTipDisplay() != null && custDisplaySetting.getLargeTipDisplay()){
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                        confirmEnterTipDialog.getWindow().setLayout(1400, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    confirmEnterTipDialog.getWindow().setAttributes(layoutParams);
                    // The two-minute auto-close also covers the prompt itself.
                    this.reserveAllTimer();
                } else {
                    if(custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()){
                        displayCustMobileSeftEntry(fragmentPayment);
                    }else {
                        displayCustomerReviewDialog(fragmentPayment);
                    }
                }
            }
        }

        TextView textChange = customerReceiptsLayout.findViewById(R.id.textChange);
        textChange.setText(info.getChange() > 0 ? FormatUtils.df2.format(info.getChange() * -1) : "0.00");
        // Rounded to cents first. Anything that rounds to 0 cents shows 0.00, otherwise the change
        // is negated: change 3.50 shows -3.50, and a change of -20 (money still owed) shows 20.00.
        textChange.setText(Math.round(info.getChange() * 100) != 0 ? FormatUtils.df2.format(info.getChange() * -1) : "0.00");

        TextView textChangeName = customerReceiptsLayout.findViewById(R.id.textChangeName);
        // Positive change means the customer overpaid; zero or negative gets the BALANCE DUE
        // label.
        textChangeName.setText(info.getChange() > 0 ? "CHANGE" : "BALANCE DUE");

        TextView textTotalPayment = customerReceiptsLayout.findViewById(R.id.textTotalPayment);
        textTotalPayment.setText(FormatUtils.df2.format(info.getTotalPayment()));

        LinearLayout layoutCash = customerReceiptsLayout.findViewById(R.id.layoutCash);
        int numOfPayments = 0;
        if (info.getCash() != 0) {
            layoutCash.setVisibility(View.VISIBLE);
            TextView textCash = customerReceiptsLayout.findViewById(R.id.textCash);
            textCash.setText(FormatUtils.df2.format(info.getCash()));
            numOfPayments++;
        } else {
            layoutCash.setVisibility(View.GONE);
        }

        LinearLayout layoutCashRebate = customerReceiptsLayout.findViewById(R.id.layoutCashRebate);
        if (info.getCashRebate() != 0) {
            layoutCashRebate.setVisibility(View.VISIBLE);
            numOfPayments++;
            TextView textCashRebate = customerReceiptsLayout.findViewById(R.id.textCashRebate);
            TextView textCashRebateName = customerReceiptsLayout.findViewById(R.id.textCashRebateName);
            textCashRebate.setText("(" + FormatUtils.df2.format(info.getCashRebate()) + ")");
            textCashRebateName.setText(generalSetting.getCashRebateName());
        } else {
            layoutCashRebate.setVisibility(View.GONE);
        }

        LinearLayout layoutCreditCard = customerReceiptsLayout.findViewById(R.id.layoutCreditCard);
        if (info.getCreditCard() > 0) {
            layoutCreditCard.setVisibility(View.VISIBLE);
            numOfPayments++;
            List<Payment> lstCreditCardPayments = filterPaymentType(lstPayment, PaymentType.CREDIT);
            TextView tvCreditCard = customerReceiptsLayout.findViewById(R.id.tvCreditCard);
            TextView textCreditCard = customerReceiptsLayout.findViewById(R.id.textCreditCard);
            textCreditCard.setText(FormatUtils.df2.format(info.getCreditCard()));
        } else {
            layoutCreditCard.setVisibility(View.GONE);
        }

        ListView listCardPayment = customerReceiptsLayout.findViewById(R.id.listCardPayment);
        // Here any non-empty multi-card list is shown, while renderFixedSummary needs more than
        // one.
        if (info.getCreditCard() > 0 && fragmentPayment.multiTransactions != null && fragmentPayment.multiTransactions.size() > 0) {
            PaymentMulticardAdapter adapter = new PaymentMulticardAdapter(this.getContext(), fragmentPayment.multiTransactions);
            adapter.setScreenType(ScreenType.OPPOSITE1);
            listCardPayment.setAdapter(adapter);
            ((View) listCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listCardPayment.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutGiftCard = customerReceiptsLayout.findViewById(R.id.layoutGiftCard);
        if (info.getGiftCard() > 0) {
            layoutGiftCard.setVisibility(View.VISIBLE);
            numOfPayments++;
            TextView textGiftCard = customerReceiptsLayout.findViewById(R.id.textGiftCard);
            textGiftCard.setText(FormatUtils.df2.format(info.getGiftCard()));
        } else {
            layoutGiftCard.setVisibility(View.GONE);
        }

        ListView listGiftCardPayment = customerReceiptsLayout.findViewById(R.id.listGiftCardPayment);
        List<Payment> lstUseGiftPayment = new ArrayList<>();

        // Only USEGIFTCARD payments are listed, one line each.
        for (Payment payment : lstPayment) {
            if (payment.getType() == PaymentType.USEGIFTCARD) {
                lstUseGiftPayment.add(payment);
            }
        }

        if (lstUseGiftPayment.size() > 0 && info.getGiftCard() > 0) {
            PaymentAdapter adapter = new PaymentAdapter(this.getContext(), lstUseGiftPayment);
            adapter.setScreenType(ScreenType.OPPOSITE1);
            listGiftCardPayment.setAdapter(adapter);
            ((View) listGiftCardPayment.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) listGiftCardPayment.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutDebitCard = customerReceiptsLayout.findViewById(R.id.layoutDebitCard);
        if (info.getDebitCard() > 0) {
            layoutDebitCard.setVisibility(View.VISIBLE);
            numOfPayments++;
            List<Payment> lstDebitCardPayments = filterPaymentType(lstPayment, PaymentType.DEBIT);
            TextView tvDebitCard = customerReceiptsLayout.findViewById(R.id.tvDebitCard);
            // The label uses the checking number of the last DEBIT payment, so a positive debit
            // total needs at least one DEBIT entry in lstPayment.
            tvDebitCard.setText(String.format("PIN Debit (%s)", lstDebitCardPayments.get(lstDebitCardPayments.size() - 1).getCheckingNumber()));
            TextView textDebitCard = customerReceiptsLayout.findViewById(R.id.textDebitCard);
            textDebitCard.setText(FormatUtils.df2.format(info.getDebitCard()));
        } else {
            layoutDebitCard.setVisibility(View.GONE);
        }


        LinearLayout layoutCheck = customerReceiptsLayout.findViewById(R.id.layoutCheck);
        if (info.getCheck() > 0) {
            layoutCheck.setVisibility(View.VISIBLE);
            numOfPayments++;
            List<Payment> lstCheckPayments = filterPaymentType(lstPayment, PaymentType.CHECK);
            TextView tvCheck = customerReceiptsLayout.findViewById(R.id.tvCheck);
            // Same rule for checks: the last CHECK payment supplies the number.
            tvCheck.setText(String.format("Check (%s)", lstCheckPayments.get(lstCheckPayments.size() - 1).getCheckingNumber()));
            TextView textCheck = customerReceiptsLayout.findViewById(R.id.textCheck);
            textCheck.setText(FormatUtils.df2.format(info.getCheck()));
        } else {
            layoutCheck.setVisibility(View.GONE);
        }

        TextView textPoint = customerReceiptsLayout.findViewById(R.id.textPoint);
        TextView textRedeemValue = customerReceiptsLayout.findViewById(R.id.textRedeemValue);


        if (info.getRedeemedAmt() > 0) {
            numOfPayments++;
            textRedeemValue.setText(FormatUtils.df2.format(info.getRedeemedAmt()));
            ((View) textPoint.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textPoint.getParent()).setVisibility(View.GONE);
        }

        LinearLayout layoutOther = customerReceiptsLayout.findViewById(R.id.layoutOther);
        if (info.getOtherPayment() > 0) {
            layoutOther.setVisibility(View.VISIBLE);
            numOfPayments++;
            TextView textOther = customerReceiptsLayout.findViewById(R.id.textOther);
            textOther.setText(FormatUtils.df2.format(info.getOtherPayment()));
        } else {
            layoutOther.setVisibility(View.GONE);
        }


        TextView textOtherPayment1 = customerReceiptsLayout.findViewById(R.id.textOtherPayment1);
        TextView textOtherPayment2 = customerReceiptsLayout.findViewById(R.id.textOtherPayment2);
        TextView textOtherPayment3 = customerReceiptsLayout.findViewById(R.id.textOtherPayment3);
        TextView textOtherPayment4 = customerReceiptsLayout.findViewById(R.id.textOtherPayment4);
        TextView textOtherPayment5 = customerReceiptsLayout.findViewById(R.id.textOtherPayment5);

        if (info.getOtherPayment1() > 0) {
            numOfPayments++;
            textOtherPayment1.setText("(" + FormatUtils.df2.format(info.getOtherPayment1()) + ")");
            ((View) textOtherPayment1.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment1.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment2() > 0) {
            numOfPayments++;
            textOtherPayment2.setText("(" + FormatUtils.df2.format(info.getOtherPayment2()) + ")");
            ((View) textOtherPayment2.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment2.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment3() > 0) {
            numOfPayments++;
            textOtherPayment3.setText("(" + FormatUtils.df2.format(info.getOtherPayment3()) + ")");
            ((View) textOtherPayment3.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment3.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment4() > 0) {
            numOfPayments++;
            textOtherPayment4.setText("(" + FormatUtils.df2.format(info.getOtherPayment4()) + ")");
            ((View) textOtherPayment4.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment4.getParent()).setVisibility(View.GONE);
        }

        if (info.getOtherPayment5() > 0) {
            numOfPayments++;
            textOtherPayment5.setText("(" + FormatUtils.df2.format(info.getOtherPayment5()) + ")");
            ((View) textOtherPayment5.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) textOtherPayment5.getParent()).setVisibility(View.GONE);
        }


        // fewer payment rows leave more blank filler rows visible
        if (numOfPayments == 0) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (numOfPayments == 1) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (numOfPayments == 2) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
        } else if (numOfPayments >= 3) {
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
            ((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.GONE);
        }
    }


    /**
     * Closes all dialogs and starts the two-minute timer, then builds the five-button rating
     * dialog only when surveys are enabled and sent at billing. After showing it, renderCustomer
     * picks the first eligible customer or closes it again.
     */
    private void displayCustomerReviewDialog(FragmentPayment fragmentPayment) {
        closeAllDialog();
        reserveAllTimer();
        if (LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableSurvey() &&
                LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().isSendSurveyAtBilling()) {
            // Stored for saveRating and renderCustomer, which run later from button clicks and the
            // delay timer.
            this.fragmentPayment = fragmentPayment;
            Context mContext = getContext();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.layout_review_dialog, null);
            // Built with the default style on every station type, and FLAG_DIM_BEHIND is cleared
            // before showing.
            enterCustMobileDialog = new AlertDialog.Builder(getContext()).create();
            enterCustMobileDialog.setView(view);
            enterCustMobileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            enterCustMobileDialog.setCanceledOnTouchOutside(false);
            try {
                enterCustMobileDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                enterCustMobileDialog.getWindow().setType(WindowPresenter.winType);
                enterCustMobileDialog.show();
            } catch (Exception ex) {
                Toast.makeText(getContext(), String.format("displayCustomerReviewDialog with type %d ERROR: %s", WindowPresenter.winType, ex.getMessage()), Toast.LENGTH_LONG).show();
                return;
            }
            title = view.findViewById(R.id.title);
            TextView editText = view.findViewById(R.id.textQuestion);
            button1 = view.findViewById(R.id.button1);
            button2 = view.findViewById(R.id.button2);
            button3 = view.findViewById(R.id.button3);
            button4 = view.findViewById(R.id.button4);
            button5 = view.findViewById(R.id.button5);

            // Buttons carry ratings 1 to 5; saveRating also lights every lower button.
            setAction(button1, 1);
            setAction(button2, 2);
            setAction(button3, 3);
            setAction(button4, 4);
            setAction(button5, 5);

            android.view.WindowManager.LayoutParams params = enterCustMobileDialog.getWindow().getAttributes();
            params.gravity = Gravity.END | Gravity.BOTTOM;

            // The question text comes from the first questionnaire in the survey settings.
            editText.setText(LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getQuestionnaires().get(0).getQuestion());
            enterCustMobileDialog.getWindow().setLayout(720, WindowManager.LayoutParams.WRAP_CONTENT);
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                enterCustMobileDialog.getWindow().setLayout(790, WindowManager.LayoutParams.WRAP_CONTENT);
            }

            // Bottom-right anchor, 10 px in and 300 px up; 720 px wide, or 790 px on PAXE800.
            params.x = 10;
            params.y = 300;
            enterCustMobileDialog.getWindow().setAttributes(params);
            renderCustomer(fragmentPayment.customerReceiptInfos);
        }
    }

    /**
     * Clears all five buttons and looks for the next customer to rate. With a match the title
     * shows the upper-cased first name and the formatted phone; with none the dialog closes and
     * the review ends. saveRating calls this again 555 ms after each rating, so the dialog walks
     * through the customers one by one.
     */
    private void renderCustomer(List<CustomerReceiptInfo> customerReceiptInfos) {
        button5.setSelected(false);
        button1.setSelected(false);
        button2.setSelected(false);
        button3.setSelected(false);
        button4.setSelected(false);
        customerReceiptInfo = null;
        // Pick the first unrated customer with a real (unmasked) phone number
        for (CustomerReceiptInfo receiptInfo : customerReceiptInfos) {
            if (receiptInfo.getCustomerRating() == null) {
                if (receiptInfo.getCustomer().getPhone() != null && !receiptInfo.getCustomer().getPhone().toLowerCase().contains("xxx")) {
                    customerReceiptInfo = receiptInfo;
                    break;
                }
            }
        }
        if (customerReceiptInfo != null) {
            closeCustomerDialog();
            title.setText(String.format("Hi %s (%s)", customerReceiptInfo.getCustomer().getFirstName().toUpperCase(), FormatUtils.formatPhoneNumber(customerReceiptInfo.getCustomer().getPhone())));
            enterCustMobileDialog.show();

        } else {
            closeCustomerDialog();
        }

        // Surveys turned off in the meantime close the dialog even when a customer was found.
        if (!LocalDatabase.getInstance().getGeneralSettingModel().getSurveySetting().getEnableSurvey()) {
            closeCustomerDialog();
        }
    }

    private void closeCustomerDialog() {
        if (enterCustMobileDialog != null && enterCustMobileDialog.isShowing()) {
            enterCustMobileDialog.dismiss();
        }
    }

    /**
     * Each button passes its fixed rating to saveRating.
     */
    private void setAction(Button button, int value) {
        button.setOnClickListener((View v) -> {
            saveRating(button, value);
        });
    }

    /**
     * Stores the rating, asks the fragment for the promotion at fragmentPayment.customerIndex, and
     * lights the pressed button plus every lower one: value 3 selects button3, button1 and
     * button2.
     */
    private void saveRating(Button button, double value) {
        if (customerReceiptInfo == null) {
            closeCustomerDialog();
            return;
        }
        customerReceiptInfo.setCustomerRating(value);
        fragmentPayment.getPromotionForCust(fragmentPayment.customerIndex);
        button.setSelected(true);
        if (value > 1) {
            button1.setSelected(true);
        }
        if (value > 2) {
            button2.setSelected(true);
        }
        if (value > 3) {
            button3.setSelected(true);
        }
        if (value > 4) {
            button4.setSelected(true);
        }
        // Short delay so the selected stars are visible before moving on to the next customer
        countDownTimer = new CountDownTimer(555, 555) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                renderCustomer(fragmentPayment.customerReceiptInfos);
            }
        };
        countDownTimer.start();
    }

    /**
     * Keypad plus a grid of the receipt's customers for typing mobile numbers. Digit keys insert
     * at editMobile's cursor and do nothing while it is null. Every key restarts the two-minute
     * timer. Cancel moves on to the review dialog; submit only closes.
     */
    private void displayCustMobileSeftEntry(FragmentPayment fragmentPayment) {
        reserveAllTimer();
        closeAllDialog();
        this.fragmentPayment = fragmentPayment;
        if (enterCustMobileDialog != null && enterCustMobileDialog.isShowing()) {
            enterCustMobileDialog.dismiss();
        }
        Context mContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.hibernation_enter_cust_mobile_dialog, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            view = inflater.inflate(R.layout.hibernation_enter_cust_mobile_dialog_e800, null);
            enterCustMobileDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        } else {
            enterCustMobileDialog = new AlertDialog.Builder(getContext()).create();
        }
        // The grid adapter gets this presenter and the fragment, so its rows can call back into
        // searchCustomer.
        customerList = view.findViewById(R.id.customerList);
        adapter = new HibernationCustomerEnterAdapter(getContext(), fragmentPayment.customerReceiptInfos)
                .setHibernationPresenter(this)
                .setFragmentPayment(fragmentPayment);
        customerList.setAdapter(adapter);


        enterCustMobileDialog.setView(view);
        enterCustMobileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        enterCustMobileDialog.setCanceledOnTouchOutside(false);

        final Button keycode1 = view.findViewById(R.id.keycode1);
        final Button keycode2 = view.findViewById(R.id.keycode2);

        final Button keycode3 = view.findViewById(R.id.keycode3);


        final Button keycode4 = view.findViewById(R.id.keycode4);

        final Button keycode5 = view.findViewById(R.id.keycode5);
        final Button keycode6 = view.findViewById(R.id.keycode6);

        final Button keycode7 = view.findViewById(R.id.keycode7);
        final Button keycode8 = view.findViewById(R.id.keycode8);

        final Button keycode9 = view.findViewById(R.id.keycode9);

        final Button keycode0 = view.findViewById(R.id.keycode0);
        final Button keycodeDot = view.findViewById(R.id.keycodeDot);

        final Button keyBackCursor = view.findViewById(R.id.keyBackCursor);
        final Button keyDel = view.findViewById(R.id.keycodeDel);
        final Button keySubmit = view.findViewById(R.id.keySubmit);
        final Button keyCancel = view.findViewById(R.id.keyCancel);

        keycode1.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "1");
            reserveAllTimer();

        });
        keycode2.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "2");
            reserveAllTimer();

        });
        keycode3.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "3");
            reserveAllTimer();

        });
        keycode4.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "4");
            reserveAllTimer();

        });
        keycode5.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "5");
            reserveAllTimer();

        });
        keycode6.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "6");
            reserveAllTimer();
        });
        keycode7.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "7");
            reserveAllTimer();
        });
        keycode8.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "8");
            reserveAllTimer();
        });
        keycode9.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "9");
            reserveAllTimer();
        });
        keycode0.setOnClickListener(v -> {
            if (editMobile == null) return;
            editMobile.getText().insert(editMobile.getSelectionStart(), "0");
            reserveAllTimer();
        });
        // The dot key only restarts the timer; no character is inserted.
        keycodeDot.setOnClickListener(v -> {
            reserveAllTimer();

        });
        // Moves the cursor one place left without deleting, so the next digit is inserted there.
        keyBackCursor.setOnClickListener(v -> {
            if (editMobile == null) return;
            int cursorIndex = editMobile.getSelectionStart();
            if (cursorIndex > 0) {
                editMobile.setSelection(cursorIndex - 1);
            }
            reserveAllTimer();
        });
        // Deletes the character before the cursor and moves the cursor to the end. The sync guard
        // skips the press while another guarded action holds the flag.
        keyDel.setOnClickListener(v -> {
            if (editMobile == null) return;
            if (!sync.get()) {
                sync.set(true);
                int cursorIndex = editMobile.getSelectionStart();
                if (cursorIndex > 0) {
                    editMobile.setText(editMobile.getText().delete(cursorIndex - 1, cursorIndex));
                    editMobile.setSelection(editMobile.getText().length());
                }
                reserveAllTimer();
                sync.set(false);
            }
        });
        // Cancel leads to the review dialog, the same next step as a completed entry.
        keyCancel.setOnClickListener(v -> {
            reserveAllTimer();
            enterCustMobileDialog.dismiss();
            displayCustomerReviewDialog(fragmentPayment);
        });
        // Submit only restarts the timer and closes the keypad; no further dialog opens.
        keySubmit.setOnClickListener(v -> {
            reserveAllTimer();
            enterCustMobileDialog.dismiss();
        });

        try {
            enterCustMobileDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            enterCustMobileDialog.getWindow().setType(WindowPresenter.winType);
            enterCustMobileDialog.show();
        } catch (Exception ex) {
            Toast.makeText(getContext(), String.format("enterCustMobileDialog1 with type %d ERROR: %s", WindowPresenter.winType, ex.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        android.view.WindowManager.LayoutParams params = enterCustMobileDialog.getWindow().getAttributes();
        params.gravity = Gravity.END | Gravity.BOTTOM;
        // 600 px wide at the bottom-right, 60 px in and 160 px up; PAXE800 uses 800 px.
        enterCustMobileDialog.getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);
        params.x = 60;
        params.y = 160;
        enterCustMobileDialog.getWindow().setAttributes(params);

        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            params.x = 0;
            params.y = 0;
            enterCustMobileDialog.getWindow().setLayout(800, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        AbstractFragment.setButtonEffect(keycode0, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode1, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode2, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode3, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode4, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode5, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode6, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode7, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode8, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycode9, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyBackCursor, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyDel, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keycodeDot, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCancel, R.color.color_red);
        AbstractFragment.setButtonEffect(keySubmit, R.color.color_blue);
        reserveAllTimer();
    }

    /**
     * Builds the check-in dialog: terms with an agree box, a 3-3-4 phone field, an optional
     * membership card field that searches once full, a keypad, and cancel, submit and no-mobile
     * buttons. Submit needs the agree box, 12 formatted characters and a network before
     * GetCustomerInfoTask runs. The keypad restarts the configured inactivity timer.
     */
    private void displayCheckinDialog() {
        closeAllDialog();
        // Recreated here because GetCustomerInfoTask nulls it after a lookup.
        if (displayErrorHandler == null) {
            displayErrorHandler = new Handler();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.hibernation_checkin_dialog, null);
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.hibernation_checkin_dialog_e800, null);
        }

        loginDialog = new Dialog(getContext(), R.style.NoDimBackground);
        loginDialog.setContentView(view);
        loginDialog.setCanceledOnTouchOutside(false);

        RegisterSettingDto registerSettingDto = mDatabase.getGeneralSettingModel().getRegisterSettingDto();
        CheckBox cbAgree = (CheckBox) view.findViewById(R.id.cbAgree);
        TextView txtTerms = (TextView) view.findViewById(R.id.txtTerms);
        txtTerms.setText(registerSettingDto.getTerms());
        TextView txtMobileTerms = (TextView) view.findViewById(R.id.txtMobileTerms);
        // Square brackets are removed, then the two tags are replaced with the station's name and
        // phone. The name goes through quoteReplacement, so a $ or backslash in it is inserted
        // literally.
        String content = registerSettingDto.getMobileTerms().replaceAll("\\[", "").replaceAll("]", "");
        content = content.replaceAll("#Salon_name_here", Matcher.quoteReplacement(mDatabase.getStation().getName()))
                .replaceAll("#Salon_phone_number", mDatabase.getStation().getPhone());
        txtMobileTerms.setText(Html.fromHtml(content));

        // Turning off SMS terms hides the whole mobile terms block.
        if (registerSettingDto.getEnableSmsTerms() == false) {
            View linearLayoutMobileTerms = (View) txtMobileTerms.getParent();
            linearLayoutMobileTerms.setVisibility(View.GONE);
        }
        // Takes the receipt header up to the first |, so a header A|B gives A.
        String salonName = mDatabase.getGeneralSettingModel().getGeneralSetting().getReceiptHeader().split("[|]")[0];
        TextView tvWelcome = (TextView) view.findViewById(R.id.tvWelcome);
        Typeface buttonFont = Typeface.createFromAsset(getContext().getAssets(), "customfont/ChronicDelivery.ttf");
        tvWelcome.setTypeface(buttonFont);
        TextView tvSalonName = (TextView) view.findViewById(R.id.tvSalonName);
        tvSalonName.setText(TextUtils.isEmpty(salonName) ? "" : salonName);
        tvSalonName.setTypeface(buttonFont);
        Button registerNoMobile = (Button) view.findViewById(R.id.registerNoMobile);
        edtMSR = (EditText) view.findViewById(R.id.edtMSR);
        edtMSR.setShowSoftInputOnFocus(false);
        // The watcher removes itself while it reformats, so its own setText does not call it
        // again. When the text reaches maxLengthMSR, the dashes are stripped and
        // SearchGiftCardByMSRTask starts; sync stays set until that task finishes.
        edtMSR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtMSR.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatMSR(edtMSR, s);
                }
                if(edtMSR.getText().length() == maxLengthMSR) {
                    String number = edtMSR.getText().toString().replaceAll("-", "");
                    sync.set(true);
                    new SearchGiftCardByMSRTask(HibernationPresenter.this).execute(number);
                }
                edtMSR.addTextChangedListener(this);
            }
        });

        GiftCardSetting giftCardSetting = mDatabase.getGeneralSettingModel().getGiftcardSetting();
        int numberOfDigit = 20;
        // Example: 20 digits give 20 + 19 / 4 = 24 characters; 16 give 19; 10 give 12.
        if(giftCardSetting != null && giftCardSetting.getNumberOfCardDigits() != null) {
            numberOfDigit = giftCardSetting.getNumberOfCardDigits();
        }
        // card digits plus one dash between each group of four
        maxLengthMSR = numberOfDigit + (numberOfDigit - 1) / 4;
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLengthMSR);
        edtMSR.setFilters(filterArray);

        edtPhoneNumber = (EditText) view.findViewById(R.id.edtPhoneNumber);
        edtPhoneNumber.setShowSoftInputOnFocus(false);
        // The phone field takes the first focus, so the keypad fills it until the user switches.
        edtPhoneNumber.requestFocus();
        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                edtPhoneNumber.removeTextChangedListener(this);
                if (s.length() > 0) {
                    reformatPhone(edtPhoneNumber, s);
                }
                edtPhoneNumber.addTextChangedListener(this);
            }
        });

        // The button label names the mode it switches to. While it does not read Membership, a
        // press shows the phone field and relabels the button Membership; otherwise it shows the
        // card field and relabels it Mobile. Each switch clears the newly shown field and hides
        // the error banner.
        final Button btnSwitchMSR = (Button) view.findViewById(R.id.btnSwitchMSR);
        AbstractFragment.setButtonEffect(btnSwitchMSR, R.color.color_blue_light);
        btnSwitchMSR.setOnClickListener(v -> {
            if(!btnSwitchMSR.getText().toString().contains("Membership")) {
                edtMSR.setVisibility(View.GONE);
                if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                        && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile() != null
                        && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile()) {
                    registerNoMobile.setVisibility(View.VISIBLE);
                } else {
                    registerNoMobile.setVisibility(View.INVISIBLE);
                }
                edtPhoneNumber.getText().clear();
                edtPhoneNumber.setVisibility(View.VISIBLE);
                btnSwitchMSR.setText("Membership");
            } else {
                btnSwitchMSR.setText("Mobile");
                edtPhoneNumber.setVisibility(View.GONE);
                registerNoMobile.setVisibility(View.INVISIBLE);
                edtMSR.getText().clear();
                edtMSR.setVisibility(View.VISIBLE);
            }
            layoutMsg.setVisibility(View.INVISIBLE);
        });
        // With membership disabled the switch is hidden, so only the phone field is used.
        if(!LocalDatabase.getInstance().getGeneralSettingModel().getMemberSetting().getEnableMembership()) {
            btnSwitchMSR.setVisibility(View.GONE);
        }
        try {
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loginDialog.getWindow().setType(WindowPresenter.winType);
            loginDialog.show();

            WindowManager.LayoutParams params = loginDialog.getWindow().getAttributes();
            // PAXE800 fills the screen from the bottom; other stations center a full-width dialog.
            if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
            } else {
                loginDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
            }
            loginDialog.getWindow().setAttributes(params);
        } catch (Exception e) {
            Toast.makeText(getContext(), String.format("loginDialog with type %d ERROR: %s", WindowPresenter.winType,e.getMessage()) , Toast.LENGTH_LONG).show();
            return;
        }

        // Seconds from the settings, or 30 when missing or not positive, times 1000: a setting of
        // 45 gives 45000 ms.
        timeForMobileRegistration = (mDatabase.getGeneralSettingModel().getCustDisplaySetting() != null
                && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getMobileRegisteredEntry() != null
                && mDatabase.getGeneralSettingModel().getCustDisplaySetting().getMobileRegisteredEntry().intValue() > 0
                ? mDatabase.getGeneralSettingModel().getCustDisplaySetting().getMobileRegisteredEntry().intValue() : 30) * 1000;

        layoutMsg = (LinearLayout) view.findViewById(R.id.layoutMsg);
        txtErrorMsg = (TextView) view.findViewById(R.id.txtErrorMsg);

        Button btnKey0 = (Button) view.findViewById(R.id.keycode0);
        AbstractFragment.setButtonEffect(btnKey0, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        // Each digit key appends its label to the focused field (phone, otherwise card) under the
        // sync guard; the field's watcher then reformats it and the inactivity timer restarts.
        btnKey0.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey0.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey0.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey1 = (Button) view.findViewById(R.id.keycode1);
        AbstractFragment.setButtonEffect(btnKey1, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey1.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey1.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey1.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey2 = (Button) view.findViewById(R.id.keycode2);
        AbstractFragment.setButtonEffect(btnKey2, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey2.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey2.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey2.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey3 = (Button) view.findViewById(R.id.keycode3);
        AbstractFragment.setButtonEffect(btnKey3, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey3.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey3.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey3.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey4 = (Button) view.findViewById(R.id.keycode4);
        AbstractFragment.setButtonEffect(btnKey4, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey4.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey4.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey4.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey5 = (Button) view.findViewById(R.id.keycode5);
        AbstractFragment.setButtonEffect(btnKey5, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey5.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey5.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey5.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey6 = (Button) view.findViewById(R.id.keycode6);
        AbstractFragment.setButtonEffect(btnKey6, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey6.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey6.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey6.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey7 = (Button) view.findViewById(R.id.keycode7);
        AbstractFragment.setButtonEffect(btnKey7, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey7.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey7.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey7.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey8 = (Button) view.findViewById(R.id.keycode8);
        AbstractFragment.setButtonEffect(btnKey8, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey8.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey8.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey8.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKey9 = (Button) view.findViewById(R.id.keycode9);
        AbstractFragment.setButtonEffect(btnKey9, ContextCompat.getDrawable(getContext(), R.drawable.ic_number_pressed));
        btnKey9.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    appendNumberPhone(btnKey9.getText().toString(), edtPhoneNumber);
                } else {
                    appendNumberPhone(btnKey9.getText().toString(), edtMSR);
                }
                sync.set(false);
            }
        });

        Button btnKeyDel = (Button) view.findViewById(R.id.keycodeDel);
        AbstractFragment.setButtonEffect(btnKeyDel, ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_pressed));
        // Deletes before the cursor in the focused field, moves the cursor to the end and restarts
        // the inactivity timer.
        btnKeyDel.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                if (edtPhoneNumber.isFocused()) {
                    int start = edtPhoneNumber.getSelectionStart();
                    if (start > 0) {
                        edtPhoneNumber.setText(edtPhoneNumber.getText().delete(start - 1, start));
                        edtPhoneNumber.setSelection(edtPhoneNumber.getText().length());
                    }
                } else {
                    int start = edtMSR.getSelectionStart();
                    if (start > 0) {
                        edtMSR.setText(edtMSR.getText().delete(start - 1, start));
                        edtMSR.setSelection(edtMSR.getText().length());
                    }
                }
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });

        Button key_reset = (Button) view.findViewById(R.id.keyReset);
        AbstractFragment.setButtonEffect(key_reset, ContextCompat.getDrawable(getContext(), R.drawable.ic_reset_pressed));
        // Clears both fields, so switching modes afterwards shows empty input.
        key_reset.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                edtPhoneNumber.getText().clear();
                edtMSR.getText().clear();
                resetDelayTimeAsyncTask();
                sync.set(false);
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        AbstractFragment.setButtonEffect(btnCancel, R.color.color_red);
        // Clears only the phone field before dismissing the dialog.
        btnCancel.setOnClickListener(v -> {
            if (sync.get() == false) {
                sync.set(true);
                edtPhoneNumber.getText().clear();
                loginDialog.dismiss();
                sync.set(false);
            }
        });

        Button btnSubmit = (Button) view.findViewById(R.id.keySubmit);
        AbstractFragment.setButtonEffect(btnSubmit, R.color.color_blue_html);
        // Checks run in order and the first failure shows its message: terms not agreed, fewer
        // than 12 characters (a full number is 555-123-4567), then offline. The banners hide after
        // 4 s. On success the dashes are stripped before the lookup.
        btnSubmit.setOnClickListener(v -> {
            if(!cbAgree.isChecked()) {
                showAlertCheckinDialog(getContext().getString(R.string.msg_confirm_term));
                sync.set(false);
            } else if (edtPhoneNumber.getText().toString().length() < 12) {
                layoutMsg.setVisibility(View.VISIBLE);
                txtErrorMsg.setText(getContext().getString(R.string.msg_insufficient_digits));
                displayErrorHandler.postDelayed(() -> {
                    layoutMsg.setVisibility(View.INVISIBLE);
                }, 4000);
                sync.set(false);
            } else if (ConfigUtil.NETWORK_STATUS_ONLINE == false) {
                layoutMsg.setVisibility(View.VISIBLE);
                txtErrorMsg.setText(getContext().getString(R.string.network_turn_off));
                displayErrorHandler.postDelayed(() -> {
                    layoutMsg.setVisibility(View.INVISIBLE);
                }, 4000);
                sync.set(false);
            } else {
                new GetCustomerInfoTask(this).execute(edtPhoneNumber.getText().toString().replaceAll("-", ""));
            }
        });

        // The no-mobile button follows the same setting as in the membership switch.
        if(mDatabase.getGeneralSettingModel().getRegisterSettingDto() != null
                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile() != null
                && mDatabase.getGeneralSettingModel().getRegisterSettingDto().getEnableDisplayNoMobile()) {
            registerNoMobile.setVisibility(View.VISIBLE);
        } else {
            registerNoMobile.setVisibility(View.INVISIBLE);
        }
        AbstractFragment.setButtonEffect(registerNoMobile, R.color.color_blue_light);
        RegNoMobileOnClickListener regNoMobileOnClickListener = new RegNoMobileOnClickListener();
        regNoMobileOnClickListener.setHibernationPresenter(this);
        registerNoMobile.setOnClickListener(regNoMobileOnClickListener);

        // Starts the inactivity timer once the dialog is up.
        resetDelayTimeAsyncTask();
    }

    public void setEditMobile(EditText editMobile) {
        this.editMobile = editMobile;
    }

    /**
     * Asks whether to check in the customer's appointment, showing its date and, when set, its
     * time converted from 24-hour form (14:30 becomes 2:30 PM). Both buttons save. OK saves the
     * loaded appointment; Cancel puts a new empty Order in ORDER_INFO, so doSave creates a new WI
     * order instead.
     */
    private void showConfirmApptCheckinDialog(Order order) {
        StringBuilder apptInfo = new StringBuilder();
        String apptDate = order.getDate() != null ? DateUtil.formatDate(order.getDate(), "MM/dd/yyyy") : "";
        apptInfo.append(apptDate);
        if(!TextUtils.isEmpty(order.getTime())) {
            Date time = DateUtil.formatStringToDate(order.getTime(), "HH:mm");
            apptInfo.append(" ").append(DateUtil.convertDatetoStringByPattern("h:mm a", time));
        }
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
            cancelDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        } else {
            cancelDialog = new AlertDialog.Builder(getContext()).create();
        }
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_confirm_checkin_dialog, null);
        // set the custom dialog components
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) dialogView.findViewById(R.id.txtMessage);
        txtMessage.setText("Check-in your appointment ?\n" + "Appt : " + apptInfo.toString());
        cancelDialog.setView(dialogView);
        cancelDialog.setCanceledOnTouchOutside(false);
        btnCancel.setOnClickListener(view -> {
            ORDER_INFO = new Order();
            cancelDialog.dismiss();
            sync.set(false);
            saveOrder();
        });
        btnOK.setOnClickListener(view -> {
            cancelDialog.dismiss();
            sync.set(false);
            saveOrder();
        });
        try {
            cancelDialog.getWindow().setType(WindowPresenter.winType);
            cancelDialog.show();
        } catch (Exception e) {
            Toast.makeText(getContext(), String.format("cancelDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
            return ;
        }
        cancelDialog.getWindow().setGravity(Gravity.CENTER);
        cancelDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs a customer lookup for a customer without a mobile number, using a fixed placeholder
     * value instead of digits. The target presenter must be set through setHibernationPresenter
     * before the first click.
     * hibernationPresenter must be set before a click. Otherwise the task holds a null reference
     * and does nothing.
     */
    private class RegNoMobileOnClickListener implements View.OnClickListener {
        private HibernationPresenter hibernationPresenter;

        void setHibernationPresenter(HibernationPresenter hibernationPresenter) {
            this.hibernationPresenter = hibernationPresenter;
        }

        @Override
        public void onClick(View v) {
            if (HibernationPresenter.this.sync.get() == false) {
                HibernationPresenter.this.sync.set(true);
                // GetCustomerInfoTask compares against this exact ten-X value and builds an empty
                // Order and Customer for it instead of querying.
                new GetCustomerInfoTask(hibernationPresenter).execute("XXXXXXXXXX");
                HibernationPresenter.this.sync.set(false);
            }
        }
    }



    /**
     * Rebuilds the grid adapter from the current receipt customers after a lookup found one. Needs
     * customerList from the mobile-entry dialog.
     */
    private void updateCustomerList() {

        adapter = new HibernationCustomerEnterAdapter(getContext(), fragmentPayment.customerReceiptInfos).setHibernationPresenter(this)
                .setFragmentPayment(fragmentPayment);
        customerList.setAdapter(adapter);


    }

    /**
     * Shows the tip keypad. The typed digits are read as cents and rewritten with two decimals on
     * every change; quick buttons fill the field from round-up or percent amounts. Submit stores a
     * changed tip and moves on to mobile self-entry or review; cancel records zero and moves on
     * the same way.
     */
    private  void displayEnterTipDialog(final FragmentPayment fragmentPayment, final SumReceiptInfo sumReceiptInfo) {
        final CustDisplaySetting custDisplaySetting = mDatabase.getGeneralSettingModel().getCustDisplaySetting();


        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.hibernation_enter_tip_dialog, null);

        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ) {
            dialogView = layoutInflater.inflate(R.layout.hibernation_enter_tip_dialog_e800, null);
        }
        if (custDisplaySetting.getLargeTipDisplay() != null && custDisplaySetting.getLargeTipDisplay()) {
            dialogView = layoutInflater.inflate(R.layout.hibernation_enter_tip_dialog_e800_large, null);
        }
        // Runs after inflating and before enterTipDialog is replaced, so the old tip dialog is
        // dismissed first.
        closeAllDialog();
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ) {
            enterTipDialog = new AlertDialog.Builder(getContext(), R.style.NoDimBackground).create();
        } else {
            enterTipDialog = new AlertDialog.Builder(getContext()).create();
        }
        enterTipDialog.setView(dialogView);

        editTip = (EditText) dialogView.findViewById(R.id.editTip);
        editTip.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reformat the typed digits as an amount with two decimals
                if (editable.toString().length() > 0) {
                    editTip.removeTextChangedListener(this);
                    // Without a dot the whole text counts as cents, so a quick button's setText of
                    // 500 shows 5.00.
                    long totalInCent = Math.round(NumberUtil.parseDouble(editable.toString()));
                    if (editable.toString().contains(".")) {
                        String[] tempArr = editable.toString().split("\\.");
                        // Digit entry shifts left: from 0.05, typing 0 gives 0.050, three
                        // decimals, 50 cents, so 0.50. Deleting from 5.00 gives 5.0, one decimal,
                        // 50 cents, so 0.50.
                        if (tempArr[1].length() == 1) {
                            totalInCent = Math.round(NumberUtil.parseDouble(editable.toString()) * 10);
                        }
                        if (tempArr[1].length() == 3) {
                            totalInCent = Math.round(NumberUtil.parseDouble(editable.toString()) * 1000);
                        }
                        if (tempArr[1].length() == 2) {
                            totalInCent = Math.round(NumberUtil.parseDouble(editable.toString()) * 100);
                        }
                    }
                    double amt = (double) totalInCent / 100;
                    editTip.setText(FormatUtils.df2.format(amt));

                    // The cursor goes to the end, so the next digit key appends there.
                    editTip.setSelection(FormatUtils.df2.format(amt).length());
                    editTip.addTextChangedListener(this);
                }

            }
        });
        Button keyCode1 = (Button) dialogView.findViewById(R.id.keycode1);
        Button keyCode2 = (Button) dialogView.findViewById(R.id.keycode2);
        Button keyCode3 = (Button) dialogView.findViewById(R.id.keycode3);
        Button keyCode4 = (Button) dialogView.findViewById(R.id.keycode4);
        Button keyCode5 = (Button) dialogView.findViewById(R.id.keycode5);
        Button keyCode6 = (Button) dialogView.findViewById(R.id.keycode6);
        Button keyCode7 = (Button) dialogView.findViewById(R.id.keycode7);
        Button keyCode8 = (Button) dialogView.findViewById(R.id.keycode8);
        Button keyCode9 = (Button) dialogView.findViewById(R.id.keycode9);
        Button keyCode0 = (Button) dialogView.findViewById(R.id.keycode0);
        Button keyCodeDot = (Button) dialogView.findViewById(R.id.keycodeDot);
        Button keyBackCursor = (Button) dialogView.findViewById(R.id.keyBackCursor);
        Button keyCodeDel = (Button) dialogView.findViewById(R.id.keycodeDel);
        Button keySubmit = dialogView.findViewById(R.id.keySubmit);
        Button keyCancel = dialogView.findViewById(R.id.keyCancel);

        final LinearLayout msgLayout = (LinearLayout) dialogView.findViewById(R.id.layoutMsg);
        TextView txtErrorMsg = (TextView) dialogView.findViewById(R.id.txtErrorMsg);
        // Digits go in at the cursor, and each key hides the error banner.
        keyCode1.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "1");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode2.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "2");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode3.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "3");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode4.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "4");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode5.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "5");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode6.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "6");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode7.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "7");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode8.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "8");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode9.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "9");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);
        });
        keyCode0.setOnClickListener(view -> {
            editTip.getText().insert(editTip.getSelectionStart(), "0");
            reserveAllTimer();
            msgLayout.setVisibility(View.INVISIBLE);

        });
        // The dot key only restarts the timer, since decimals come from the cent formatting.
        keyCodeDot.setOnClickListener(view -> {
            reserveAllTimer();

        });
        keyBackCursor.setOnClickListener(view -> {

            int cursor = editTip.getSelectionStart();

            if (cursor > 0) {
                editTip.setSelection(cursor - 1);
            }
            reserveAllTimer();
        });
        // Deletes before the cursor; the watcher then reformats the shorter text, as in the 5.0
        // example above.
        keyCodeDel.setOnClickListener(view -> {
            if (!sync.get() ) {

                sync.set(true);
                int cursor = editTip.getSelectionStart();
                if (cursor > 0) {
                    editTip.setText(editTip.getText().delete(cursor - 1, cursor));
                    editTip.setSelection(editTip.getText().length());
                }
                reserveAllTimer();
                sync.set(false);
            }
        });
        // Clears the field and, when the fragment reports isSafe, records a zero tip and stops
        // waiting; the flow then continues as after a tip.
        keyCancel.setOnClickListener(view -> {
            reserveAllTimer();
            editTip.getText().clear();
            enterTipDialog.dismiss();
            if (fragmentPayment.isSafe() ) {
                fragmentPayment.enterTipTotal(0.0);
                fragmentPayment.setWaitCustomer(false);
            }

            if (custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()) {
                displayCustMobileSeftEntry(fragmentPayment);
            } else {
                displayCustomerReviewDialog(fragmentPayment);
            }
        });


        keySubmit.setOnClickListener(view -> {

            reserveAllTimer();
            if (!sync.get()) {
                sync.set(true);
                boolean isValidate = true;


                // Only checks that the text parses as a number; an empty field keeps the dialog
                // open with an error.
                if (isValidate && !NumberUtil.checkTextParseDouble(editTip.getText().toString())) {
                    txtErrorMsg.setText("Please enter Tip !");
                    msgLayout.setVisibility(View.VISIBLE);
                    isValidate = false;

                } else {

                    double tipOfDialog = NumberUtil.parseDouble(editTip.getText().toString());
                    // Writes the tip only when it differs from the summary's tip and the fragment
                    // reports isSafe, so submitting the same amount again makes no call.
                    if (tipOfDialog != sumReceiptInfo.getTip() && fragmentPayment.isSafe()) {
                        fragmentPayment.enterTipTotal(tipOfDialog);
                    }
                }

                if (isValidate ) {
                    enterTipDialog.dismiss();
                    if (fragmentPayment.isSafe()) {
                        fragmentPayment.setWaitCustomer(false);
                    }

                    if (custDisplaySetting.getCustMobileSeftEntry() && fragmentPayment.isAllNA()) {
                        displayCustMobileSeftEntry(fragmentPayment);
                    } else {
                        displayCustomerReviewDialog(fragmentPayment);
                    }
                }

                sync.set(false);
            }


        });

        LinearLayout layoutTipPercent = (LinearLayout) dialogView.findViewById(R.id.layoutTipPercent);
        LinearLayout layoutTipAround = (LinearLayout) dialogView.findViewById(R.id.layoutTipAround);
        View layoutTipAroundLineV =dialogView.findViewById(R.id.layoutTipAroundLineV);
        View layoutTipAroundLine =dialogView.findViewById(R.id.layoutTipAroundLine);
        enterTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        enterTipDialog.setCanceledOnTouchOutside(false);
        // A rejected window type shows a toast and returns before layout, quick tips and the timer
        // are set up.
        try {
            enterTipDialog.getWindow().setType(WindowPresenter.winType);
            enterTipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            enterTipDialog.show();
        } catch (Exception e) {
            Toast.makeText(getContext(),String.format("enterTipDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        WindowManager.LayoutParams params = enterTipDialog.getWindow().getAttributes();

        params.gravity = Gravity.BOTTOM | Gravity.END;
        // PAXE800 gets a full-height 800 px panel at the bottom-right corner and no round-up tips.
        // Other stations are 700 px wide with round-up tips and 600 px without, 160 px up.
        if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()) ) {
            enterTipDialog.getWindow().setLayout(800, WindowManager.LayoutParams.MATCH_PARENT);
            params.y = 0;
            params.x = 0;
            layoutTipAround.setVisibility(View.GONE);
            layoutTipAroundLine.setVisibility(View.GONE);
            layoutTipAroundLineV.setVisibility(View.GONE);
        } else {

            if (custDisplaySetting.getTipByFinalDue() != null && custDisplaySetting.getTipByFinalDue()) {

                enterTipDialog.getWindow().setLayout(700, WindowManager.LayoutParams.WRAP_CONTENT);
                params.x = 20;
                params.y = 160;
            } else {
                layoutTipAround.setVisibility(View.GONE);
                layoutTipAroundLine.setVisibility(View.GONE);
                layoutTipAroundLineV.setVisibility(View.GONE);
                enterTipDialog.getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);
                params.x = 60;
                params.y = 160;
            }
        }

        enterTipDialog.getWindow().setAttributes(params);

        if (custDisplaySetting.getTipByFinalDue() != null && custDisplaySetting.getTipByFinalDue()) {
            LinearLayout quickTipLayout=(LinearLayout) dialogView.findViewById(R.id.layoutQuickTip);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) quickTipLayout.getLayoutParams();
            // Widens the quick tip column to make room for the round-up buttons.
            layoutParams.weight=1.2f;

            // Quick tips (in cents) that bring the final due up to the next multiples of $5
            final long  finalDueVal = Math.round(sumReceiptInfo.getTotalDue() * 100);
            // Example: total due 47.30 gives 4730 cents and 4730 % 500 = 230, so the tips are
            // 2.70, 7.70, 12.70 and 17.70, bringing the total to 50, 55, 60 and 65. A total of
            // 45.00 gives a first tip of 5.00, never 0.
            final long modRoundTot = finalDueVal % 500;
            LinearLayout  btnTipRound1 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound1);
            final long roundTip1 = 500 - modRoundTot;
            TextView tip1 = dialogView.findViewById(R.id.tip1);
            TextView finalDue1 = dialogView.findViewById(R.id.finalDue1);

            final long roundTip2 = roundTip1+500;
            final long roundTip3= roundTip2+500;
            final long roundTip4 = roundTip3+500;
            tip1.setText(String.format("$%s", FormatUtils.df2.format(roundTip1*0.01)));
            finalDue1.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip1)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound1, R.color.color_teal);

            btnTipRound1.setOnClickListener(v -> {
                // df0 writes the cent count without decimals, and the watcher turns 270 into 2.70.
                editTip.setText( FormatUtils.df0.format(roundTip1));

            });
            LinearLayout  btnTipRound2 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound2);
            TextView tip2 = dialogView.findViewById(R.id.tip2);
            TextView finalDue2 = dialogView.findViewById(R.id.finalDue2);
            tip2.setText(String.format("$%s", FormatUtils.df2.format(roundTip2*0.01)));
            finalDue2.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip2)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound2, R.color.color_teal);
            btnTipRound2.setOnClickListener(v -> {
                editTip.setText( FormatUtils.df0.format(roundTip2));

            });
            LinearLayout  btnTipRound3 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound3);
            TextView tip3 = dialogView.findViewById(R.id.tip3);
            TextView finalDue3 = dialogView.findViewById(R.id.finalDue3);
            tip3.setText(String.format("$%s", FormatUtils.df2.format(roundTip3*0.01)));
            finalDue3.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip3)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound3, R.color.color_teal);
            btnTipRound3.setOnClickListener(v -> {
                editTip.setText( FormatUtils.df0.format(roundTip3));

            });
            LinearLayout  btnTipRound4 = (LinearLayout) dialogView.findViewById(R.id.btnTipRound4);
            TextView tip4 = dialogView.findViewById(R.id.tip4);
            TextView finalDue4 = dialogView.findViewById(R.id.finalDue4);
            tip4.setText(String.format("$%s", FormatUtils.df2.format(roundTip4*0.01)));
            finalDue4.setText(String.format("($%s)", FormatUtils.df2max.format((finalDueVal+roundTip4)*0.01)));
            AbstractFragment.setButtonEffect(btnTipRound4, R.color.color_teal);
            btnTipRound4.setOnClickListener(v -> {
                editTip.setText( FormatUtils.df0.format(roundTip4));

            });

        }
        // Percent values are |-separated, for example 15|18|20|25. Each button shows its percent
        // and the resulting share of the grand total; entries that are missing, empty or not all
        // digits hide their button.
        if(!TextUtils.isEmpty(custDisplaySetting.getPercentValueGroup()) && custDisplaySetting.getPercentValueGroup().length() > 0) {
            final String[] valueGroup=custDisplaySetting.getPercentValueGroup().split("[|]");

            Button btnPercent1 = (Button) dialogView.findViewById(R.id.btnPercent1);
            AbstractFragment.setButtonEffect(btnPercent1, R.color.color_teal);
            btnPercent1.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent1.getText().toString())) {
                    Integer percent = NumberUtil.parseInt(valueGroup[0]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    // Filled as cents: 18% of 60.00 is 10.8, written as 1080, which the watcher
                    // shows as 10.80.
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            Button btnPercent2 = (Button) dialogView.findViewById(R.id.btnPercent2);
            AbstractFragment.setButtonEffect(btnPercent2, R.color.color_teal);
            btnPercent2.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent2.getText().toString())) {
                    Integer percent = NumberUtil.parseInt(valueGroup[1]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            Button btnPercent3 = (Button) dialogView.findViewById(R.id.btnPercent3);
            AbstractFragment.setButtonEffect(btnPercent3, R.color.color_teal);
            btnPercent3.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent3.getText().toString())) {
                    Integer percent = NumberUtil.parseInt(valueGroup[2]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            Button btnPercent4 = (Button) dialogView.findViewById(R.id.btnPercent4);
            AbstractFragment.setButtonEffect(btnPercent4, R.color.color_teal);
            btnPercent4.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(btnPercent4.getText().toString())) {
                    Integer percent = NumberUtil.parseInt(valueGroup[3]);
                    double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                    editTip.setText(FormatUtils.df0.format(tip * 100));
                }
            });

            // The button label shows the percent and the tip: 15 and 80.00 give 15% ~ $12.00.
            if (valueGroup.length > 0 && !TextUtils.isEmpty(valueGroup[0]) && TextUtils.isDigitsOnly(valueGroup[0])) {
                Integer percent = NumberUtil.parseInt(valueGroup[0]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent1.setText(String.format("%s%% ~ $%s", valueGroup[0]
                        , FormatUtils.df2.format(tip)));
            } else {
                btnPercent1.setVisibility(View.INVISIBLE);
            }

            if (valueGroup.length > 1 && !TextUtils.isEmpty(valueGroup[1]) && TextUtils.isDigitsOnly(valueGroup[1])) {
                Integer percent = NumberUtil.parseInt(valueGroup[1]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent2.setText(String.format("%s%% ~ $%s", valueGroup[1], FormatUtils.df2.format(tip)));
            } else {
                btnPercent2.setVisibility(View.INVISIBLE);
            }
            if (valueGroup.length > 2 && !TextUtils.isEmpty(valueGroup[2]) && TextUtils.isDigitsOnly(valueGroup[2])) {
                Integer percent = NumberUtil.parseInt(valueGroup[2]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent3.setText(String.format("%s%% ~ $%s", valueGroup[2],  FormatUtils.df2.format(tip)));
            } else {
                btnPercent3.setVisibility(View.INVISIBLE);
            }
            if (valueGroup.length > 3 && !TextUtils.isEmpty(valueGroup[3]) && TextUtils.isDigitsOnly(valueGroup[3])) {
                Integer percent = NumberUtil.parseInt(valueGroup[3]);
                double tip = sumReceiptInfo.getGrandTotal() != null ? percent * sumReceiptInfo.getGrandTotal() / 100 : 0;
                btnPercent4.setText(String.format("%s%% ~ $%s", valueGroup[3], FormatUtils.df2.format(tip)));
            } else {
                btnPercent4.setVisibility(View.INVISIBLE);
            }
        }


        // The percent row appears only when tip by percentage is enabled.
        if(custDisplaySetting.getTipByPercentage() != null && custDisplaySetting.getTipByPercentage()) {
            layoutTipPercent.setVisibility(View.VISIBLE);
            TextView quickTip = (TextView) dialogView.findViewById(R.id.quickTip);
            quickTip.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            layoutTipPercent.setVisibility(View.GONE);
        }
        AbstractFragment.setButtonEffect(keyCode0, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode1, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode2, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode3, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode4, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode5, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode6, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode7, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode8, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCode9, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyBackCursor, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCodeDel, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCodeDot, R.color.color_blue_light);
        AbstractFragment.setButtonEffect(keyCancel, R.color.color_red);
        AbstractFragment.setButtonEffect(keySubmit, R.color.color_blue);

        reserveAllTimer();
    }
    /**
     * Single entry point for saving a check-in, used by GetCustomerInfoTask and both buttons of
     * the appointment confirmation.
     */
    private void saveOrder(){
        doSave();

    }


	/**
	 * Confirms sending the gift card message. OK closes the on-screen keyboard, drops the field's
	 * focus and marks the message finished on the fragment. Cancel clears that mark and sends the
	 * user back to the field. A tap outside dismisses without changing either.
	 */
	private void renderSaveConfirmationDialogGiftCard() {
		View content;
		content = LayoutInflater.from(getContext()).inflate(R.layout.hibernation_confirm_giftcard_dialog , null);
		if(confirmCancelDialog != null) {
			if(confirmCancelDialog.isShowing())
				confirmCancelDialog.dismiss();
		}
		if(ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name()))
			confirmCancelDialog = new AlertDialog.Builder(getContext(),R.style.NoDimBackground).create();
		else
			confirmCancelDialog = new AlertDialog.Builder(getContext()).create();
		confirmCancelDialog.setView(content);
		confirmCancelDialog.setCanceledOnTouchOutside(true);
		confirmCancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView)content.findViewById(R.id.txtTitle)).setText("Confirm SAVE");
		((TextView)content.findViewById(R.id.message)).setText("Are you sure to SEND this message to recipient(s)?");
		Button btnYes = (Button) content.findViewById(R.id.btnYes);
		btnYes.setText("OK");
		btnYes.setOnClickListener(v -> {
			if (keyBoardDialog != null) {
				if (keyBoardDialog.isShowing()) {
					keyBoardDialog.dismiss();
				}
			}
			txtGiftCardMsg.clearFocus();
			// Typing in the message field sets this flag back to false.
			fragmentGiftCardPayment.isMsgInputFinish = true;
			confirmCancelDialog.dismiss();
		});
		Button btnNo = (Button) content.findViewById(R.id.btnNo);
		btnNo.setText("CANCEL");
		btnNo.setOnClickListener(v -> {
			confirmCancelDialog.dismiss();
			fragmentGiftCardPayment.isMsgInputFinish = false;
			txtGiftCardMsg.requestFocus();
			// performClick returns the user to the message field; opening the on-screen keyboard
			// itself happens on a confirmed single tap.
			txtGiftCardMsg.performClick();
		});
		try {
			confirmCancelDialog.getWindow().setType(WindowPresenter.winType);
			confirmCancelDialog.show();
		} catch (Exception e) {
			Toast.makeText(getContext(), String.format("confirmCancelDialog with type %d ERROR: %s",WindowPresenter.winType,e.getMessage()),Toast.LENGTH_LONG).show();
			return;
		}
		confirmCancelDialog.getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp = confirmCancelDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM | Gravity.END;
		wmlp.x = 60;
		wmlp.y = 235;
		confirmCancelDialog.getWindow().setAttributes(wmlp);
	}

	/**
	 * Gift card counterpart of makeCustomerReceiptScreen; it clears the bill receipt flag, so
	 * switching back re-inflates that layout.
	 */
	private void makeCustomerGiftCardReceiptScreen() {
		if (!isCustomerGiftCardReceipt) {
			isCustomerGiftCardReceipt = true;
			isCustomerReceipt = false;
			paymentScreen = (LinearLayout) layoutView.findViewById(R.id.paymentScreen);
			paymentScreen.removeAllViewsInLayout();
			customerReceiptsLayout = (LinearLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.hibernation_customer_giftcard_receipt, null);
			customerReceiptsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			paymentScreen.addView(customerReceiptsLayout);
		}

		textNotice.setVisibility(View.GONE);
	}

	/**
	 * Shows the gift card list and the message field with skip and save. Each edit passes the text
	 * to the fragment and clears its finished mark; skip empties the text and marks it finished at
	 * once.
	 */
	public void renderCustomerGiftCardReceipts(List<GiftCard> listGiftCard, final FragmentGiftCardPayment fragmentGiftCardPayment) {
		makeCustomerGiftCardReceiptScreen();
		ListView listView = (ListView) customerReceiptsLayout.findViewById(R.id.customer_receipts);

		CustomerGiftCardReceiptAdapter customerReceiptAdapter = new CustomerGiftCardReceiptAdapter(getContext(), listGiftCard);
		customerReceiptAdapter.setScreenType(ScreenType.OPPOSITE1);
		listView.setAdapter(customerReceiptAdapter);
		txtGiftCardMsg = (EditText)customerReceiptsLayout.findViewById(R.id.txtGiftCardMsg);
		registerShowKeyBoard(txtGiftCardMsg);
		this.fragmentGiftCardPayment = fragmentGiftCardPayment;
		txtGiftCardMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				HibernationPresenter.this.fragmentGiftCardPayment.setGiftCardMsg(s.toString());
				HibernationPresenter.this.fragmentGiftCardPayment.isMsgInputFinish = false;

			}
		});
		Button btnSkip = (Button) customerReceiptsLayout.findViewById(R.id.btnSkip);
		AbstractFragment.setButtonEffect(btnSkip, R.color.color_red);
		btnSkip.setOnClickListener(v -> renderSkipConfirmationDialogGiftCard());
		Button btnSave = (Button) customerReceiptsLayout.findViewById(R.id.btnSave);
		AbstractFragment.setButtonEffect(btnSave, R.color.color_blue);
		btnSave.setOnClickListener(v -> renderSaveConfirmationDialogGiftCard());
	}

	/**
	 * Fills the gift card receipt totals and payment rows, using the same positive-amount and
	 * filler-row rules as the bill receipt. The card, debit and check labels use the last payment
	 * of the matching gift card type, so a positive amount of that kind needs at least one such
	 * payment.
	 */
	public void renderGiftCardSummary(GeneralSetting generalSetting, SumGiftCardReceiptInfo sumGiftcardReceiptInfo, List<Payment> listGiftcardPayment) {
		makeCustomerGiftCardReceiptScreen();
		TextView tvReceiptName = (TextView) customerReceiptsLayout.findViewById(R.id.receiptName);
		tvReceiptName.setText(String.format("#%s", sumGiftcardReceiptInfo.getReceiptNo()));

		TextView tvReceiptDate = (TextView) customerReceiptsLayout.findViewById(R.id.receiptDate);
		tvReceiptDate.setText(DateUtil.formatDate(sumGiftcardReceiptInfo.getDate(), "MM/dd | hh:mm a"));

		TextView tvTotalDue = (TextView) customerReceiptsLayout.findViewById(R.id.textTotalDue);
		tvTotalDue.setText(String.format("$ %s", FormatUtils.df2.format(sumGiftcardReceiptInfo.getTotalDue())));

		TextView tvTotalPayment = (TextView) customerReceiptsLayout.findViewById(R.id.textTotalPayment);
		tvTotalPayment.setText(String.format("$ %s", FormatUtils.df2.format(sumGiftcardReceiptInfo.getTotalPayment())));

		// number of payment rows shown; decides how many blank filler rows stay visible
		int count = 0;
		LinearLayout layoutCash = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCash);
		// Cash and rebate are boxed numbers here, and a non-zero value of either sign shows the
		// row.
		if (sumGiftcardReceiptInfo.getCash().doubleValue() != 0) {
			layoutCash.setVisibility(View.VISIBLE);
			TextView textCash = (TextView) customerReceiptsLayout.findViewById(R.id.textCash);
			textCash.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getCash()));
			count++;
		} else {
			layoutCash.setVisibility(View.GONE);
		}
		LinearLayout layoutCashRebate = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCashRebate);
		if (sumGiftcardReceiptInfo.getCashRebate().doubleValue() != 0) {
			layoutCashRebate.setVisibility(View.VISIBLE);
			count++;
			TextView textCashRebate = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebate);
			TextView textCashRebateName = (TextView) customerReceiptsLayout.findViewById(R.id.textCashRebateName);
			textCashRebate.setText(String.format("(%s)", FormatUtils.df2.format(sumGiftcardReceiptInfo.getCashRebate())));
			textCashRebateName.setText(generalSetting.getCashRebateName());
		} else {
			layoutCashRebate.setVisibility(View.GONE);
		}

		LinearLayout layoutCreditCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCreditCard);
		if (sumGiftcardReceiptInfo.getCreditCard() > 0) {
			layoutCreditCard.setVisibility(View.VISIBLE);
			count++;
			List<Payment> creditCardPayments = filterPaymentType(listGiftcardPayment, PaymentType.CREDIT_GIFTCARD);
			TextView tvCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvCreditCard);
			tvCreditCard.setText(String.format("Card Payment (%s)", creditCardPayments.get(creditCardPayments.size() - 1).getCheckingNumber()));
			TextView textCreditCard = (TextView) customerReceiptsLayout.findViewById(R.id.textCreditCard);
			textCreditCard.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getCreditCard()));
		} else {
			layoutCreditCard.setVisibility(View.GONE);
		}

		LinearLayout layoutGiftCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutGiftCard);
		if (sumGiftcardReceiptInfo.getGiftCard() > 0) {
			layoutGiftCard.setVisibility(View.VISIBLE);
			count++;
			TextView textGiftCard = (TextView) customerReceiptsLayout.findViewById(R.id.textGiftCard);
			textGiftCard.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getGiftCard()));
		} else {
			layoutGiftCard.setVisibility(View.GONE);
		}

		LinearLayout layoutDebitCard = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutDebitCard);
		if (sumGiftcardReceiptInfo.getDebitCard() > 0) {
			layoutDebitCard.setVisibility(View.VISIBLE);
			count++;
			List<Payment> debitGiftcardPayments = filterPaymentType(listGiftcardPayment, PaymentType.DEBIT_GIFTCARD);
			TextView tvDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.tvDebitCard);
			tvDebitCard.setText(String.format("PIN Debit (%s)", debitGiftcardPayments.get(debitGiftcardPayments.size() - 1).getCheckingNumber()));
			TextView textDebitCard = (TextView) customerReceiptsLayout.findViewById(R.id.textDebitCard);
			textDebitCard.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getDebitCard()));
		} else {
			layoutDebitCard.setVisibility(View.GONE);
		}

		LinearLayout layoutCheck = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutCheck);
		if (sumGiftcardReceiptInfo.getCheck() > 0) {
			layoutCheck.setVisibility(View.VISIBLE);
			count++;
			List<Payment> checkGiftcardPayment  = filterPaymentType(listGiftcardPayment, PaymentType.CHECK_GIFTCARD);
			TextView tvCheck = (TextView) customerReceiptsLayout.findViewById(R.id.tvCheck);
			tvCheck.setText(String.format("Check (%s)", checkGiftcardPayment.get(checkGiftcardPayment.size() - 1).getCheckingNumber()));
			TextView textCheck = (TextView) customerReceiptsLayout.findViewById(R.id.textCheck);
			textCheck.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getCheck()));
		} else {
			layoutCheck.setVisibility(View.GONE);
		}
		LinearLayout layoutOther = (LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutOther);
		if (sumGiftcardReceiptInfo.getOtherPayment() > 0) {
			layoutOther.setVisibility(View.VISIBLE);
			count++;
			TextView textOther = (TextView) customerReceiptsLayout.findViewById(R.id.textOther);
			textOther.setText(FormatUtils.df2.format(sumGiftcardReceiptInfo.getOtherPayment()));
		} else {
			layoutOther.setVisibility(View.GONE);
		}

		if (count == 0) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.VISIBLE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
		} else if (count == 1) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.VISIBLE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
		} else if (count == 2) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.VISIBLE);
		} else if (count >= 3) {
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank1)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank2)).setVisibility(View.GONE);
			((LinearLayout) customerReceiptsLayout.findViewById(R.id.layoutBlank3)).setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the system keyboard with KeyBoardDialog. A confirmed single tap, one that is not
	 * part of a double tap, clears the field and opens a 1920 by 460 keyboard. A field whose top
	 * sits below y 530 in the window gets the keyboard at y 80, otherwise at 720. The touch
	 * listener returns false so the EditText still handles focus and the cursor.
	 */
	private void registerShowKeyBoard(EditText editText) {
		editText.setShowSoftInputOnFocus(false);
		GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent arg0, MotionEvent arg1,
								   float arg2, float arg3) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {
			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
									float arg2, float arg3) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}
		});
		mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent arg0) {

				// Only one keyboard exists at a time; an open one is dismissed before a new one is
				// built.
				if (keyBoardDialog != null) {
					if (keyBoardDialog.isShowing()) {
						keyBoardDialog.dismiss();
					}
				}

				int location[] = new int[2];
				editText.getLocationInWindow(location);

				// Each confirmed tap empties the field, so reopening the keyboard starts from
				// blank text.
				editText.getText().clear();
				// place the on-screen keyboard away from the tapped field
				keyBoardDialog = new KeyBoardDialog(getContext(),
						0, location[1] > 530 ? 80 : 720,
						1920, 460, true);
				keyBoardDialog.registerView(editText);
				keyBoardDialog.showKeyBoard();

				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent arg0) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent arg0) {
				return false;
			}
		});
		editText.setOnTouchListener((v, event) -> {
			mGestureDetector.onTouchEvent(event);
			return false;
		});
	}

	/**
	 * Matches by enum name and keeps the order of the input list; callers read the last element of
	 * the result.
	 */
	private List<Payment> filterPaymentType(List<Payment> payments, PaymentType type) {
		List<Payment> cash = new ArrayList<>();
		for(Payment p : payments) {
			if(p.getType().name().equals(type.name()))
				cash.add(p);
		}
		return cash;
	}
	/**
	 * Skipping clears the message and marks input finished at once, without a confirmation dialog.
	 */
	private void renderSkipConfirmationDialogGiftCard() {
		txtGiftCardMsg.setText("");
		fragmentGiftCardPayment.isMsgInputFinish = true;
	}

	/**
	 * Re-enables the message field if the gift card receipt has been built.
	 */
	public void editGiftCardMsg() {
		if(txtGiftCardMsg != null){
			txtGiftCardMsg.setEnabled(true);
		}
	}
	/**
	 * Completes CUST_INFO and ORDER_INFO and starts CreateOrderTask. A missing phone becomes the
	 * ten-X value and missing names become Unk; the birthday is cleared, and the customer becomes
	 * NEW and ACTIVATED for this station. An order without id becomes a WI order with an empty
	 * time, and an existing APPT order is switched to WI. Needs both fields set, as
	 * GetCustomerInfoTask or the appointment dialog does.
	 */
	private void doSave() {
		if (TextUtils.isEmpty(CUST_INFO.getPhone()))
			CUST_INFO.setPhone("XXXXXXXXXX");

		if (TextUtils.isEmpty(CUST_INFO.getFirstName()))
			CUST_INFO.setFirstName("Unk");
		if (TextUtils.isEmpty(CUST_INFO.getLastName()))
			CUST_INFO.setLastName("Unk");

		CUST_INFO.setBirthday(null);
		if (CUST_INFO.getId() == null)
			CUST_INFO.setCreatedDate(new Date());

		CUST_INFO.setClassification(Classification.NEW);
		CUST_INFO.setLastModifiedDate(new Date());
		CUST_INFO.setStatus(UserStatus.ACTIVATED);
		CUST_INFO.setPosId(mDatabase.getStation().getPosId());

		ORDER_INFO.setCustomer(CUST_INFO);
		if (ORDER_INFO.getId() == null) {
			ORDER_INFO.setStatus(OrderStatus.WI);
			ORDER_INFO.setWiTime(new Date());
			ORDER_INFO.setType(OrderType.WI);
			ORDER_INFO.setTime("");
		} else {
			if (ORDER_INFO.getStatus() == OrderStatus.APPT) {
				ORDER_INFO.setStatus(OrderStatus.WI);
				ORDER_INFO.setWiTime(new Date());
			}
		}
		ORDER_INFO.setOrderDate(new Date());
		// The WI time is reset to now for every order, including ones already in WI status.
		ORDER_INFO.setWiTime(new Date());

		// Without a tech, one is drawn at random; a random tech without an id is not used.
		if (ORDER_INFO.getTech() == null) {
			Tech tech = mDatabase.getTechModel().getRandomTech();
			if (tech != null && tech.getId() != null)
				ORDER_INFO.setTech(tech);
		}
		ORDER_INFO.setCreatedDate(new Date());
		ORDER_INFO.setLastModifiedDate(new Date());
		ORDER_INFO.setRemarks("Direct checkin");
		ORDER_INFO.setInterest("");
		ORDER_INFO.setPosId(mDatabase.getStation().getPosId());
		// A new UUID is generated for a new order, or for one whose UUID is null or empty.
		if (ORDER_INFO.getId() == null || ORDER_INFO.getUuid() == null
				|| (ORDER_INFO.getUuid() != null && ORDER_INFO.getUuid()
				.length() == 0)) {
			ORDER_INFO.setUuid(UUID.randomUUID().toString());
		}
		mDatabase.getGeneralSettingModel().getRegisterSettingDto();
		new CreateOrderTask(this).execute();
	}

	@SuppressWarnings("unused")
	private void LOGGER(String msg) {
	}

	/**
	 * Holds the presenter weakly so a pending runnable does not keep it alive; run only closes the
	 * confirm dialog if it is showing.
	 * Only dismisses the announcement. The order was already saved by CreateOrderTask.
	 */
	private static class CreateOrderRunnable implements Runnable {
		private WeakReference<HibernationPresenter> customerReference;

		CreateOrderRunnable(HibernationPresenter reference) {
			this.customerReference = new WeakReference<>(reference);
		}

		@Override
		public void run() {
			if (customerReference.get().confirmCancelDialog != null) {
				if (customerReference.get().confirmCancelDialog.isShowing())
					customerReference.get().confirmCancelDialog.dismiss();
			}
		}
	}



    /**
     * Looks up a customer by phone in the background, creating a Customer that carries only the
     * phone when none exists. On the main thread it closes dialogs, stops the check-in timer and
     * hands the screen to EvalPresenter.
     */
    private static class DisplayEvalTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<HibernationPresenter> hibernationReference;

        DisplayEvalTask(HibernationPresenter context) {
            hibernationReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(hibernationReference.get() != null)
                hibernationReference.get().showProcessing();
        }

        @Override
        protected Customer doInBackground(String... strings) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return null;
            Customer customer = null;
            try {
                String phoneNumber = strings[0];
                customer = presenter.mDatabase.getCustomerModel().getCustomerByPhone(phoneNumber, presenter.mDatabase.getStation().getPosId());
                if (customer == null || customer.getId() == null) {
                    customer = new Customer();
                    customer.setPhone(phoneNumber);
                }
            } catch (Exception ex) {

            }
            return customer;
        }

        @Override
        protected void onPostExecute(Customer customer) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return;
            presenter.closeAllDialog();
            if (presenter.countDownTimer != null) {
                presenter.countDownTimer.cancel();
                presenter.countDownTimer = null;
            }
            presenter.hideProcessing();
            new EvalPresenter(presenter.getContext(), presenter.parentView);
        }
    }
    
    /**
     * Loads the customer's current order by phone; the ten-X value gives a new Order with an empty
     * Customer. When direct check-in is off, it also loads the bill report and special promotions
     * onto the presenter. On the main thread it clears dialogs, timers and handlers, then saves a
     * check-in or opens the customer screen.
     */
    private static class GetCustomerInfoTask extends AsyncTask<String, Void, Order> {
        private WeakReference<HibernationPresenter> hibernationReference;

        GetCustomerInfoTask(HibernationPresenter context) {
            hibernationReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(hibernationReference.get() != null)
                hibernationReference.get().showProcessing();
        }

        @Override
        protected Order doInBackground(String... strings) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return null;
            String phoneNo = strings[0];
            Order order = null;
            try {
                // Dashes are stripped before comparing with the ten-X value.
                if(phoneNo.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")){
                    order = new Order();
                    order.setCustomer(new Customer());
                }else {
                    order = presenter.mDatabase.getOrderModel().getFullOrderByCustomerPhone(phoneNo, presenter.mDatabase.getStation().getPosId());
                }
                // Read once in the background for the report and promotion loads; onPostExecute
                // reads the setting again.
                boolean isDirectCheckin = presenter.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDirectCheckin();
                if (order != null && order.getCustomer() != null) {
                    Customer customer = order.getCustomer();
                    
                    // A customer without an id is new: it keeps the searched phone and gets no
                    // bill report.
                    if(customer.getId() == null){
                        customer.setPhone(phoneNo);
                        order.setCustomer(customer);
                        presenter.customerBillReport = null;
                    } else if(!isDirectCheckin){
                        // The bill report runs from a fixed start date to today, both in
                        // MM/dd/yyyy.
                        presenter.customerBillReport = presenter.mDatabase.getReportModel().getCustomerBillReport(presenter.mDatabase.getStation().getPosId(), customer.getId(), "01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    }
                }
                if(!isDirectCheckin)
                    presenter.promotionSpecial = presenter.mDatabase.getPromotionModel().getPromotionSpecialInfos(presenter.mDatabase.getStation().getPosId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return order;
        }

        @Override
        protected void onPostExecute(Order order) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return;
            presenter.closeAllDialog();
            // Stops the check-in inactivity timer so it cannot close the dialogs of the screen
            // that follows.
            if(presenter.countDownTimer != null){
                presenter.countDownTimer.cancel();
                presenter.countDownTimer = null;
            }
            // The idle-screen callbacks are removed. These handlers are left null, so any later
            // use must check for null. The slideshow's own handler goes only when the customer
            // screen takes over below: a direct check-in or a failed lookup stays on the
            // slideshow, which goes on.
            if(presenter.mainHandler != null){
                presenter.mainHandler.removeCallbacksAndMessages(null);
                presenter.mainHandler = null;
            }

            if(presenter.displayPhotoHandler != null && order != null
                    && !presenter.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDirectCheckin()) {
                presenter.displayPhotoHandler.removeCallbacksAndMessages(null);
                presenter.displayPhotoHandler = null;
            }

            if(presenter.displayErrorHandler != null) {
                presenter.displayErrorHandler.removeCallbacksAndMessages(null);
                presenter.displayErrorHandler = null;
            }

            if(order != null) {
                if(presenter.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDirectCheckin()){
                    presenter.ORDER_INFO = order;
                    if (presenter.ORDER_INFO.getCustomer() != null)
                        presenter.CUST_INFO = presenter.ORDER_INFO.getCustomer();
                    else
                        presenter.CUST_INFO = new Customer();
                    // Only an APPT-type order still in APPT status asks for confirmation; any
                    // other existing order, or a new one, is saved directly.
                    if(order.getId() != null) {
                        if (order.getType() != null && order.getType() == OrderType.APPT) {
                            if (order.getStatus() != null && order.getStatus() == OrderStatus.APPT) {
                                if (presenter.cancelDialog != null && presenter.cancelDialog.isShowing())
                                    presenter.cancelDialog.dismiss();
                                presenter.showConfirmApptCheckinDialog(order);
                            } else {
                                presenter.saveOrder();
                            }
                        } else {
                            presenter.saveOrder();
                        }
                    }else{
                        presenter.saveOrder();
                    }

                }else {
                    // Without direct check-in, the found order goes to the customer screen and
                    // nothing is saved here.
                    presenter.displayCustomerScreen(order);
                }
            }
            presenter.hideProcessing();
        }
    }

    /**
     * Saves ORDER_INFO in the background, updating when it has a positive id and creating it
     * otherwise, and replaces ORDER_INFO with the returned order. Every saved customer gets SMS
     * promotions enabled. On success it shows an announcement built from the settings and
     * schedules its closing; on failure it shows an alert. sync is released either way.
     */
    private static class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<HibernationPresenter> hibernationReference;
        CreateOrderTask(HibernationPresenter context) {
            hibernationReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return;
            presenter.showProcessing();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HibernationPresenter presenter = hibernationReference.get();
                if(presenter == null) return false;
                // Sets SMS promotions on for each customer saved through check-in.
                if(presenter.ORDER_INFO.getCustomer() != null) {
                    presenter.ORDER_INFO.getCustomer().setEnableSmsPromo(true);
                }
                if(presenter.ORDER_INFO.getId() != null && presenter.ORDER_INFO.getId() > 0)
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().updateOrder(presenter.ORDER_INFO);
                else
                    presenter.ORDER_INFO = presenter.mDatabase.getOrderModel().createOrder(presenter.ORDER_INFO);
            }catch (Exception er){
                er.printStackTrace();
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return;
            presenter.hideProcessing();
            if(aBoolean == null) {
                presenter.sync.set(false);
                return;
            }
            presenter.sync.set(false);
            if(Objects.equals(aBoolean, Boolean.TRUE)) {
                if (presenter.confirmCancelDialog != null && presenter.confirmCancelDialog.isShowing()) {
                    presenter.confirmCancelDialog.dismiss();
                }

                TextView announce = new TextView(presenter.getContext());
                announce.setText(presenter.getContext().getString(R.string.announcement));
                announce.setPadding(20, 20, 20, 20);
                announce.setTextColor(Color.WHITE);
                announce.setCompoundDrawablePadding(30);
                announce.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
                announce.setTextSize(18);

                // Default 5 s; the setting is in seconds, so 8 gives 8000 ms.
                int durationTime = 5 * 1000;

                if (presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration() != null)
                    durationTime = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration().intValue() * 1000;

                // An order without a tech skips the tech lookup and gets the busy-unknown text.
                Tech tech = presenter.ORDER_INFO.getTech() != null ? presenter.mDatabase.getTechModel().findTechByNick(presenter.ORDER_INFO.getTech().getNickName()) : null;

                String msg;
                // An APPT order in APPT status gets the appointment text. A tech other than RANDOM
                // gets the available, busy-with-no-estimate or busy-with-estimate text; anything
                // else gets busy-unknown.
                if (presenter.ORDER_INFO.getStatus() == OrderStatus.APPT && presenter.ORDER_INFO.getType() == OrderType.APPT) {
                    msg = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAppointmentSalon();
                } else if (tech != null && !tech.getNickName().equalsIgnoreCase("RANDOM")) {
                    if (!tech.getBusy()) {
                        msg = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAvailableTech();
                    } else if (tech.getEstTimeAvailable() == null) {
                        msg = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown();
                    } else {
                        msg = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyAvailEst();
                    }
                } else {
                    msg = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getBusyUnknown();
                }

                // The message is split on | into up to three rows; further parts are not shown.
                String[] arrMsg = msg.split("[|]");

                LinearLayout layoutDialog = (LinearLayout) LayoutInflater.from(presenter.getContext()).inflate(R.layout.cust_present_register_announcement, null);

                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    layoutDialog = (LinearLayout) LayoutInflater.from(presenter.getContext()).inflate(R.layout.cust_present_register_announcement_e800, null);
                }

                TextView firstRow = layoutDialog.findViewById(R.id.firstRow);
                TextView secondRow = layoutDialog.findViewById(R.id.secondRow);

                TextView thirdRow = layoutDialog.findViewById(R.id.thirdRow);
                TextView thirdRowEnd = layoutDialog.findViewById(R.id.thirdRowEnd);
                TextView remainsTime = layoutDialog.findViewById(R.id.remainsTime);

                if (arrMsg.length > 0)
                    firstRow.setText(arrMsg[0]);
                if (arrMsg.length > 1)
                    secondRow.setText(arrMsg[1]);

                if (arrMsg.length > 2) {
                    String msgContent = arrMsg[2];
                    // [#remain_time] becomes a dash and the text is split around it into thirdRow
                    // and thirdRowEnd, with the minutes shown between them. Minutes are the whole
                    // minutes until the tech's estimate plus one, at least 1: 14.5 minutes left
                    // gives 15, a past estimate gives 1, and no estimate uses 10 s, giving 1.
                    if (msgContent.contains("[#remain_time]")) {
                        msgContent = msgContent.replace("[#remain_time]", "-");
                        String[] parts = msgContent.split("-");
                        long differentTime = 10 * 1000;
                        if (tech != null && tech.getEstTimeAvailable() != null)
                            differentTime = tech.getEstTimeAvailable().getTime() - new Date().getTime();
                        int minutes = (int) (differentTime / 1000 / 60) + 1;
                        if (minutes < 1) minutes = 1;
                        remainsTime.setText("" + minutes);
                        thirdRow.setText(parts[0]);
                        if (parts.length > 1)
                            thirdRowEnd.setText(parts[1]);
                    } else {
                        thirdRow.setText(arrMsg[2]);
                    }
                }

                // The announcement uses the default style on every station type and is centered,
                // 800 px wide.
                presenter.confirmCancelDialog = new AlertDialog.Builder(presenter.getContext()).create();
                presenter.confirmCancelDialog.setView(layoutDialog);
                presenter.confirmCancelDialog.getWindow().setGravity(Gravity.CENTER);
                presenter.confirmCancelDialog.setCanceledOnTouchOutside(false);

                try {
                    presenter.confirmCancelDialog.getWindow().setType(WindowPresenter.winType);
                    presenter.confirmCancelDialog.show();
                } catch (Exception e) {
                    Toast.makeText(presenter.getContext(), String.format("confirmCancelDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
                    return;
                }

                presenter.confirmCancelDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
                // handle event close popup
                presenter.completeOrderHandler = new Handler();
                // CreateOrderRunnable closes the announcement once the duration has passed.
                presenter.completeOrderHandler.postDelayed(new CreateOrderRunnable(presenter), durationTime);
            }else{
                // Any exception during the save ends here with a 2.5 s alert.
                presenter.requiredFieldInForm("CANNOT Save Appointment!");
            }
        }
    }

    /**
     * Runs when an image's display time ends: it recycles the bitmap, clears the ImageView,
     * empties the main slot and loads the next advertisement. Everything is held weakly, and if
     * the presenter is gone the rotation stops. System.gc is requested after the cleanup whether
     * or not it threw.
     */
    private static class DelayImageRunnable implements Runnable {
        private WeakReference<HibernationPresenter> hPresenter;
        private WeakReference<ImageView> wImageView;
        private WeakReference<Bitmap> wBITMAP_INSTANCE;
        private WeakReference<Advertisement> wAdvertisement;

        DelayImageRunnable(HibernationPresenter presenter, ImageView imageView, Bitmap bitmap, Advertisement advertisement) {
            this.hPresenter = new WeakReference<>(presenter);
            this.wImageView = new WeakReference<>(imageView);
            this.wBITMAP_INSTANCE = new WeakReference<>(bitmap);
            this.wAdvertisement = new WeakReference<>(advertisement);
        }

        @Override
        public void run() {
            try {
                if(wBITMAP_INSTANCE.get() != null) {
                    wBITMAP_INSTANCE.get().recycle();
                    wBITMAP_INSTANCE.clear();
                }

                if(wImageView.get() != null) {
                    wImageView.get().setImageResource(0);
                    wImageView.get().setImageBitmap(null);
                    wImageView.get().setImageDrawable(null);
                    wImageView.get().getResources().flushLayoutCache();
                    wImageView.get().destroyDrawingCache();
                }
            }catch (Exception er){
                er.printStackTrace();
            }finally {
                System.gc();
            }
            if(hPresenter.get() != null){
                hPresenter.get().layout.removeAllViewsInLayout();
                if(wAdvertisement.get() != null)
                    hPresenter.get().nextView(wAdvertisement.get().getId());
            }
        }
    }

    /**
     * Returns a Uri for an advertisement video: the cached file when present, otherwise a fresh
     * download into the cache. With no context, no cache directory or too little free space, it
     * streams the URL after checking that it answers. onPostExecute plays the video in the main
     * slot and advances when it completes; on error or a null Uri the advertisement is removed and
     * the next one loads.
     */
    private static class HttpRequestGetVideo extends AsyncTask<String, Void, Uri> {

        private WeakReference<HibernationPresenter> hibernationReference;

        private Advertisement advertisement;

        void setAdvertisement(Advertisement advertisement){
            this.advertisement  = advertisement;
        }

        HttpRequestGetVideo(HibernationPresenter context) {
            hibernationReference = new WeakReference<>(context);
        }

        @Override
        protected Uri doInBackground(String... strings) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) {
                return null;
            }
            String videoUrl = strings[0];
            // Without a context there is no cache directory, so the URL is checked and streamed
            // instead.
            if(presenter.getContext() == null) return getUri(videoUrl);
            String filename = strings[1];
            File file = new File(presenter.getContext().getExternalCacheDir(), filename);
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                Log.d(presenter.TAG, "FOUND VIDEO " + filename);
            } catch (FileNotFoundException e) {
                Log.d(presenter.TAG, "VideoNotFound " + filename);
                // Below CacheUtils.REMAIN_IN_MB free megabytes the video is streamed rather than
                // cached.
                if (presenter.getContext() == null || presenter.getContext().getExternalCacheDir() == null || CacheUtils.megabytesAvailable(presenter.getContext().getExternalCacheDir()) < CacheUtils.REMAIN_IN_MB) {
                    file.deleteOnExit();
                    return getUri(videoUrl);
                }
                try {
                    // DOWNLOAD AND CACHE VIDEO
                    URL url = new URL(videoUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setRequestMethod(HTTPMethod.GET);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();
                    // A non-OK response leaves file null, so the result is null and onPostExecute
                    // drops this advertisement.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        CacheUtils.copyInputStreamToFile(urlConnection.getInputStream(), file);
                    } else {
                        file.deleteOnExit();
                        file = null;
                    }
                    if (urlConnection.getInputStream() != null) {
                        urlConnection.getInputStream().close();
                    }
                } catch (IOException e2) {
                    file.deleteOnExit();
                    e2.printStackTrace();
                    file = null;
                }
            }
            Uri result = null;
            if(file != null){
                result = Uri.parse(file.getAbsolutePath());
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Returns the URL as a Uri only when a GET answers 200 within the 5 s connect timeout; any
         * failure gives null.
         */
        private Uri getUri(String videoUrl) {
            Uri result = null;
            HttpURLConnection urlConnection = null;
            try {
                // Check that the video is reachable and stream it directly
                URL url = new URL(videoUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod(HTTPMethod.GET);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = Uri.parse(videoUrl);
                }
            } catch (Exception ex) {

            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return;
            try {
                if (uri != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );

                    final VideoView videoView = new VideoView(presenter.getContext());
                    // The tag carries the advertisement id on the view.
                    videoView.setTag(advertisement.getId());
                    videoView.setVideoURI(uri);
                    presenter.layout.removeAllViewsInLayout();
                    presenter.layout.addView(videoView);
                    videoView.start();

                    // The player is stopped and released before nextView so the finished video
                    // does not keep playing resources.
                    videoView.setOnCompletionListener(mediaPlayer -> {
                        try {
                            videoView.stopPlayback();
                            videoView.clearAnimation();
                            videoView.suspend();
                            videoView.setVideoURI(null);
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                        presenter.nextView(advertisement.getId());
                    });

                    // Returning true marks the error as handled, so MediaPlayer does not follow it
                    // with a completion callback that would advance twice.
                    videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
                        presenter.advertisements.remove(advertisement);
                        presenter.layout.removeAllViewsInLayout();
                        presenter.nextView(advertisement.getId());
                        cancel(false);
                        return true;
                    });
                } else {
                    presenter.advertisements.remove(advertisement);
                    presenter.layout.removeAllViewsInLayout();
                    presenter.nextView(advertisement.getId());
                }
            }catch (Exception er){
                presenter.advertisements.remove(advertisement);
                presenter.layout.removeAllViewsInLayout();
                presenter.nextView(advertisement.getId());
            }
        }
    }



    /**
     * Finds or downloads the image into the cache and decodes it in the background in RGB_565,
     * scaled toward the hibernation layout's size. onPostExecute shows it in the main slot and
     * posts DelayImageRunnable after the advertisement's duration; a null bitmap drops the
     * advertisement and moves on.
     */
    private static class HttpRequestGetImage extends AsyncTask<String, Void, Boolean> {

        private WeakReference<HibernationPresenter> hibernationReference;

        private Advertisement advertisement;
        private Bitmap BITMAP_INSTANCE;

        HttpRequestGetImage(HibernationPresenter presenter) {
            hibernationReference = new WeakReference<>(presenter);
        }

        void setAdvertisement(Advertisement advertisement) {
            this.advertisement = advertisement;
        }

        @Override
        protected void onPreExecute() {
            if (BITMAP_INSTANCE != null) {
                BITMAP_INSTANCE.recycle();
            }
            BITMAP_INSTANCE = null;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            HibernationPresenter presenter = hibernationReference.get();
            if (presenter == null) {
                return false;
            }

            String strUrl = strings[0];

            // Without a context there is no cache directory, so the image is decoded straight from
            // the network.
            if (presenter.getContext() == null) {
                getBitmap(strUrl, presenter);
                return true;
            }


            String fileName = strings[1];

            File file = new File(presenter.getContext().getExternalCacheDir(), fileName);

            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);

                Log.d(presenter.TAG, "FOUND IMAGE " + fileName);

            } catch (FileNotFoundException e) {
                Log.d(presenter.TAG, "FileNotFound " + fileName);

                // Low cache space or no cache directory also falls back to decoding from the
                // network.
                if (presenter.getContext() == null || presenter.getContext().getExternalCacheDir() == null || CacheUtils.megabytesAvailable(presenter.getContext().getExternalCacheDir()) < CacheUtils.REMAIN_IN_MB) {
                    getBitmap(strUrl, presenter);
                    return true;
                }

                try {

                    URL url = new URL(strUrl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod(HTTPMethod.GET);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        CacheUtils.copyInputStreamToFile(conn.getInputStream(), file);
                        // Reopens the freshly cached file so the decode below reads it.
                        inputStream = new FileInputStream(file);
                    } else {
                        file.deleteOnExit();
                    }

                    if (conn.getInputStream() != null) {
                        conn.getInputStream().close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            try {

                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the bounds, which calculateInSampleSize compares
                    // with the layout size; the second decodes at the reduced size, using 2 bytes
                    // per pixel in RGB_565 instead of 4.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    options.inSampleSize = BitmapUtil.calculateInSampleSize(options, presenter.layoutView.getWidth(), presenter.layoutView.getHeight());

                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;

                    // When neither the cache nor the download gave a stream, the bitmap stays null
                    // and onPostExecute drops this advertisement.
                    BITMAP_INSTANCE = inputStream != null ? BitmapFactory.decodeStream(inputStream, null, options) : null;

                } catch (Exception e) {
                    e.printStackTrace();
                    BITMAP_INSTANCE = BitmapUtil.decodeStream(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Downloads and decodes an image without caching it. Any failure leaves BITMAP_INSTANCE
         * null without reporting it.
         */
        private void getBitmap(String url, HibernationPresenter presenter) {
            try {

                URL urlConn = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlConn.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod(HTTPMethod.GET);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.connect();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try {

                        // The bytes are kept so that the bounds can be read before the real decode.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int len;
                        // Reads the body in 8 KB chunks into memory until the end of the stream.
                        while ((len = conn.getInputStream().read(buf)) != -1) {
                            bytes.write(buf, 0, len);
                        }
                        byte[] data = bytes.toByteArray();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, presenter.layoutView.getWidth(), presenter.layoutView.getHeight());
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;

                        BITMAP_INSTANCE = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                    } catch (Exception e) {
                        e.printStackTrace();
                        BITMAP_INSTANCE = BitmapUtil.decodeStream(conn.getInputStream());
                    } finally {
                        if (conn.getInputStream() != null) {
                            conn.getInputStream().close();
                        }
                    }
                }

            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(Boolean value) {

            HibernationPresenter presenter = hibernationReference.get();

            if (presenter == null) {
                return;
            }

            if (BITMAP_INSTANCE != null) {

                try {

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ImageView imageView = new ImageView(presenter.getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag(advertisement.getId());
                    imageView.setLayoutParams(layoutParams);

                    imageView.setImageBitmap(BITMAP_INSTANCE);

                    presenter.layout.removeAllViewsInLayout();
                    presenter.layout.addView(imageView);

                    // The advertisement gives its duration in seconds, so 15 gives 15000 ms; 10 s
                    // applies when it is unset.
                    int durationInMili = advertisement.getDuration() != null ? advertisement.getDuration().intValue() * 1000 : 10 * 1000;

                    presenter.displayPhotoHandler.postDelayed(new DelayImageRunnable(presenter, imageView, BITMAP_INSTANCE, advertisement), durationInMili);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                presenter.advertisements.remove(advertisement);
                presenter.layout.removeAllViewsInLayout();

                presenter.nextView(advertisement.getId());
            }

        }
    }


    /**
     * Looks up a gift card by card number for this station, passing the station's isLinkSalon
     * flag. A card with a created date and a customer starts GetCustomerInfoTask with that
     * customer's phone; otherwise the check-in banner reports no record.
     */
    private static class SearchGiftCardByMSRTask extends AsyncTask<String, Void, GiftCard> {
        private WeakReference<HibernationPresenter> reference;

        SearchGiftCardByMSRTask(HibernationPresenter presenter) {
            reference = new WeakReference<>(presenter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (this.reference.get() != null) {
                this.reference.get().showProcessing();
            }
        }

        @Override
        protected GiftCard doInBackground(String... params) {


            HibernationPresenter presenter = reference.get();

            if (presenter == null) {
                return null;
            }

            String msrId = params[0];


            // A blank GiftCard is returned when none is found, so onPostExecute reaches the
            // no-record branch instead of returning early.
            GiftCard retGiftCard = new GiftCard();

            try {

                GiftCard giftCard = presenter.mDatabase.getPromotionModel().getGiftCardByMSRId(presenter.mDatabase.getStation().getPosId(), msrId, presenter.mDatabase.getStation().isLinkSalon());
                if (giftCard != null) {
                    retGiftCard = giftCard;
                    if (!TextUtils.isEmpty(giftCard.getCode())) {
                        // The card code is reformatted for display before it is returned.
                        giftCard.setCode(FormatUtils.formatCode(giftCard.getCode()));
                    }
                }

                retGiftCard.setMsrId(msrId);
            } catch (Exception e) {
                // Ignore
            }

            return retGiftCard;
        }

        @Override
        protected void onPostExecute(GiftCard result) {


            HibernationPresenter presenter = reference.get();

            if (presenter == null) {
                return;
            }

            presenter.hideProcessing();
            // Releases the guard that the card field's watcher set before starting this task.
            presenter.sync.set(false);


            if (result == null) {
                return;
            }


            if (result.getCreatedDate() != null && result.getCustomer() != null) {

                new GetCustomerInfoTask(presenter).execute(result.getCustomer().getPhone());

            } else {

                presenter.txtErrorMsg.setText("NO RECORD! Please use Mobile Number !");
                presenter.layoutMsg.setVisibility(View.VISIBLE);

            }

        }

    }


    /**
     * Looks up the typed mobile for one receipt position. A known customer gets its first
     * promotion attached and added to the fragment's list, replaces the customer at that position,
     * and the grid and receipts are refreshed. An unknown number becomes an Unk, NEW and ACTIVATED
     * customer with that phone, and its id is the old id made non-positive: 7 gives -7, and -3
     * stays -3.
     */
    private static class SearchCustomerInfoTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<HibernationPresenter> mReference;
        private int position = 0;
        String mobilePhone;


        /**
         * Grid position of the customer to replace; the chained setters return the task for a
         * single expression.
         */
        public SearchCustomerInfoTask setPosition(int position) {
            this.position = position;
            return this;
        }


        SearchCustomerInfoTask setmReference(HibernationPresenter presenter) {
            mReference = new WeakReference<>(presenter);
            return this;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mReference.get().showProcessing();
        }

        @Override
        protected Customer doInBackground(String... params) {
            HibernationPresenter presenter = mReference.get();
            Customer customer = new Customer();
            try {
                mobilePhone = params[0];
                customer = presenter.mDatabase.getCustomerModel().getCustomerByPhone(mobilePhone, presenter.mDatabase.getStation().getPosId());
                if (customer != null && customer.getId() != null) {
                    List<Promotion> promotions = presenter.mDatabase.getPromotionModel().getPromotionForCustomer(customer.getId(), presenter.mDatabase.getStation().getPosId());
                    if (promotions != null && promotions.size() > 0) {
                        Promotion promotion = promotions.get(0);
                        promotion.setCustomerName(customer.getFirstName());
                        customer.setPromotion(promotion);
                        if (customer.getPromotion() != null)
                            presenter.fragmentPayment.promotions.add(customer.getPromotion());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return customer;
        }

        @Override
        protected void onPostExecute(Customer response) {

            HibernationPresenter presenter = mReference.get();

            presenter.hideProcessing();

            if (response != null && response.getId() != null) {
                long oldId = presenter.fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();
                // Only old ids above 20 have their promotion removed before the replacement.
                if (oldId > 20) {
                    presenter.fragmentPayment.removeCustomerPromotion(presenter.fragmentPayment.customerReceiptInfos.get(position));
                }
                presenter.fragmentPayment.customerReceiptInfos.get(position).setCustomer(response);
                // The receipt entry and the fragment's customers list are both updated at the same
                // position so they stay aligned.
                presenter.fragmentPayment.customers.set(position, response);
                presenter.fragmentPayment.updateCustomer(response, oldId);

                presenter.updateCustomerList();
                presenter.fragmentPayment.getPromotionForCust(position);
                presenter.fragmentPayment.renderCustomerReceipts2();
            } else if (response == null) {
                return;
            } else {
                long oldId = presenter.fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();
                if (oldId > 0) {
                    response.setId(oldId * (-1));
                } else {
                    response.setId(oldId);
                }
                response.setPhone(mobilePhone);
                response.setEmail("");
                response.setFirstName("Unk");
                response.setStatus(UserStatus.ACTIVATED);
                response.setClassification(Classification.NEW);
                response.setPosId(presenter.fragmentPayment.mDatabase.getStation().getPosId());

                presenter.fragmentPayment.customerReceiptInfos.get(position).setCustomer(response);
                presenter.fragmentPayment.customers.set(position, response);
                // The adapter is only refreshed here, since the grid shows the same receipt
                // entries that were just changed.
                presenter.adapter.notifyDataSetChanged();
                presenter.fragmentPayment.renderCustomerReceipts2();

            }
        }
    }


    /**
     * Reads the advertisement list from the local database in the background; any failure gives an
     * empty list. onPostExecute skips entries without id, URL or position, sorts the rest by
     * position, starts the main rotation and, with side slots on, starts and keeps the side
     * services. An empty result shows the offline picture.
     */
    private static class HttpRequestGetAdvs extends AsyncTask<Boolean, Void, List<Advertisement>> {

        private WeakReference<HibernationPresenter> hibernationReference;

        HttpRequestGetAdvs(HibernationPresenter presenter) {
            hibernationReference = new WeakReference<>(presenter);
        }

        @Override
        protected List<Advertisement> doInBackground(Boolean... booleans) {

            HibernationPresenter presenter = hibernationReference.get();

            if (presenter == null) {
                return null;
            }

            List<Advertisement> returnResult = new ArrayList<>();

            try {

                List<Advertisement> lstAdvertisement = presenter.mDatabase.getAdvertisementModel().getAdvertisementByLevel();
                returnResult.addAll(lstAdvertisement);

            } catch (Exception e) {

            }

            return returnResult;
        }

        @Override
        protected void onPostExecute(List<Advertisement> objects) {

            HibernationPresenter presenter = hibernationReference.get();

            if (presenter == null) {
                return;
            }

            if (objects != null && objects.size() > 0) {

                for (Advertisement advertisement : objects) {

                    // Entries without an id, URL or position are skipped, since the rotation, the
                    // loaders and the sorting need all three.
                    if (advertisement == null || advertisement.getId() == null || advertisement.getUrl() == null || advertisement.getPosition() == null)
                        continue;

                    int position_adv = advertisement.getPosition();
                    //If position of advertisement is 2 the add to lstAdvByCompanyPosition2;
                    //If position of advertisement is 3 the add to lstAdvByCompanyPosition3;
                    //else the add to advertisements
                    switch (position_adv) {
                        case 2:
                            presenter.lstAdvByCompanyPosition2.add(advertisement);
                            break;
                        case 3:
                            presenter.lstAdvByCompanyPosition3.add(advertisement);
                            break;
                        default:
                            presenter.advertisements.add(advertisement);
                    }
                }

                // Runs even when only side-slot entries arrived, in which case the main slot gets
                // the offline picture.
                presenter.startElement();
                // Side services are started only in side-slot mode and are kept in the presenter
                // fields.
                if (presenter.isAdvPos) {
                    AdvertisementService mService1 = new AdvertisementService(presenter.getContext(), presenter.advPosition2, presenter.lstAdvByCompanyPosition2);
                    mService1.setPresenter(presenter);
                    mService1.startElement();
                    presenter.advService2 = mService1;

                    AdvertisementService mService2 = new AdvertisementService(presenter.getContext(), presenter.advPosition3, presenter.lstAdvByCompanyPosition3);
                    mService2.setPresenter(presenter);
                    mService2.startElement();
                    presenter.advService3 = mService2;
                }

            } else {

                presenter.displayImageOffline();

            }

        }

    }


}
