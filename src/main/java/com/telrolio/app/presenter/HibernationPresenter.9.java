package com.telrolio.app.presenter;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Advertisement;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.CustomerBillReport;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.PromotionSpecial;
import com.telrolio.app.model.Tech;
import com.telrolio.app.util.CacheUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.HTTPMethod;
import com.telrolio.app.util.LocalDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Drives the advertisement slideshow in layout and the check-in flow started from it: customer
 * lookup by phone, saving the order, then a timed announcement dialog. Async work goes through
 * static tasks that hold this presenter by WeakReference, so a pending task never keeps it alive.
 */
public class HibernationPresenter extends AbstractPresenter {
    private String TAG = HibernationPresenter.class.getSimpleName();

    private ViewGroup parentView;
    private Customer CUST_INFO;
    private Order ORDER_INFO;
    private CustomerBillReport customerBillReport;
    private PromotionSpecial promotionSpecial;
    private LocalDatabase mDatabase;

    private List<Advertisement> advertisements = new ArrayList<>();
    private FrameLayout layout;
    private Handler mainHandler;

    private Handler displayPhotoHandler = new Handler();
    private Handler displayErrorHandler = new Handler();
    private Handler completeOrderHandler = new Handler();

    private CountDownTimer countDownTimer;
    
    private AlertDialog cancelDialog;
    private AlertDialog confirmCancelDialog;

    /**
     * Looks up a customer by phone, then replaces the current screen with EvalPresenter on the
     * same parentView.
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
                // The lookup is scoped to this station's posId. An unknown phone still yields a
                // Customer that carries the phone.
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
            // Dialogs and the countdown are stopped before EvalPresenter takes over parentView, so
            // neither fires on the new screen.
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
     * Loads the order for a phone and either saves it straight away (direct check-in) or hands it
     * to the customer screen.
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
                // Dashes are stripped first, so a formatted entry still matches the sentinel sent
                // by RegNoMobileOnClickListener. That sentinel skips the lookup and builds an
                // empty order with an empty customer.
                if(phoneNo.replaceAll("-", "").equalsIgnoreCase("XXXXXXXXXX")){
                    order = new Order();
                    order.setCustomer(new Customer());
                }else {
                    order = presenter.mDatabase.getOrderModel().getFullOrderByCustomerPhone(phoneNo, presenter.mDatabase.getStation().getPosId());
                }
                boolean isDirectCheckin = presenter.mDatabase.getGeneralSettingModel().getRegisterSettingDto().getDirectCheckin();
                if (order != null && order.getCustomer() != null) {
                    Customer customer = order.getCustomer();
                    
                    // A null id means no stored customer. The typed phone is kept, and any bill
                    // report left from an earlier customer is cleared.
                    if(customer.getId() == null){
                        customer.setPhone(phoneNo);
                        order.setCustomer(customer);
                        presenter.customerBillReport = null;
                    } else if(!isDirectCheckin){
                        // These presenter fields are written on the worker thread. They are read
                        // only after onPostExecute, which AsyncTask runs after doInBackground
                        // completes.
                        presenter.customerBillReport = presenter.mDatabase.getReportModel().getCustomerBillReport(presenter.mDatabase.getStation().getPosId(), customer.getId(), "01/01/2017", DateUtil.formatDate(new Date(), "MM/dd/yyyy"));
                    }
                }
                // The bill report and promotions are fetched only on the non-direct path, which is
                // the one that ends in displayCustomerScreen.
                if(!isDirectCheckin)
                    presenter.promotionSpecial = presenter.mDatabase.getPromotionModel().getPromotionSpecialInfos(presenter.mDatabase.getStation().getPosId());
            } catch (Exception ex) {
                // On failure, whatever order was built so far is still returned. A null order
                // makes onPostExecute only hide the spinner.
                ex.printStackTrace();
            }
            return order;
        }

        @Override
        protected void onPostExecute(Order order) {
            HibernationPresenter presenter = hibernationReference.get();
            if(presenter == null) return;
            presenter.closeAllDialog();
            if(presenter.countDownTimer != null){
                presenter.countDownTimer.cancel();
                presenter.countDownTimer = null;
            }
            // All idle-screen callbacks are removed before leaving the slideshow. These handlers
            // are left null, so any later use must check for null.
            if(presenter.mainHandler != null){
                presenter.mainHandler.removeCallbacksAndMessages(null);
                presenter.mainHandler = null;
            }

            if(presenter.displayPhotoHandler != null) {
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
                    // Only an existing order that is both of type APPT and in status APPT asks for
                    // confirmation first. New orders and every other type or status are saved
                    // directly.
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
                    presenter.displayCustomerScreen(order);
                }
            }
            presenter.hideProcessing();
        }
    }

    /**
     * Creates or updates ORDER_INFO, then shows an announcement that closes itself after the
     * configured duration.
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
                if(presenter.ORDER_INFO.getCustomer() != null) {
                    // SMS promotions are switched on for the customer before every save.
                    presenter.ORDER_INFO.getCustomer().setEnableSmsPromo(true);
                }
                // An id above 0 means the order already exists and is updated. A null or
                // non-positive id creates a new order. Either way ORDER_INFO is replaced by the
                // returned order.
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
            // sync is released on every outcome, so another registration can start.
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

                // Default is 5000 ms. The setting is in seconds: for example 8 becomes 8000 ms.
                int durationTime = 5 * 1000;

                if (presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration() != null)
                    durationTime = presenter.mDatabase.getGeneralSettingModel().getAnnouncementSetting().getAnnounceDuration().intValue() * 1000;

                // ORDER_INFO must carry a tech here, because its nick name is read without a
                // check.
                Tech tech = presenter.mDatabase.getTechModel().findTechByNick(presenter.ORDER_INFO.getTech().getNickName());

                String msg;
                // Message choice: an APPT order gets the appointment text. A named tech (not
                // RANDOM) gets the available, busy-unknown or busy-with-estimate text. RANDOM or
                // an unknown tech gets busy-unknown.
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

                // The template is split on "|" into up to three rows. Missing rows keep their
                // layout text.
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
                    // The placeholder becomes "-" and the text is split on "-". The part before
                    // goes to thirdRow, the part after goes to thirdRowEnd, and the minutes sit
                    // between them. Any other dash in the template also splits the text, and only
                    // the first two pieces are shown.
                    if (msgContent.contains("[#remain_time]")) {
                        msgContent = msgContent.replace("[#remain_time]", "-");
                        String[] parts = msgContent.split("-");
                        long differentTime = 10 * 1000;
                        if (tech != null && tech.getEstTimeAvailable() != null)
                            differentTime = tech.getEstTimeAvailable().getTime() - new Date().getTime();
                        // Whole minutes rounded down, plus one. For example 150000 ms gives 2 + 1
                        // = 3, and the 10000 ms default gives 1. A past estimate goes negative and
                        // is raised to 1.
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

                presenter.confirmCancelDialog = new AlertDialog.Builder(presenter.getContext()).create();
                presenter.confirmCancelDialog.setView(layoutDialog);
                presenter.confirmCancelDialog.getWindow().setGravity(Gravity.CENTER);
                presenter.confirmCancelDialog.setCanceledOnTouchOutside(false);

                // The window type comes from WindowPresenter.winType and can be refused by the
                // system. On failure a toast shows the type and error, and the auto-dismiss is
                // never scheduled.
                try {
                    presenter.confirmCancelDialog.getWindow().setType(WindowPresenter.winType);
                    presenter.confirmCancelDialog.show();
                } catch (Exception e) {
                    Toast.makeText(presenter.getContext(), String.format("confirmCancelDialog with type %d ERROR: %s", WindowPresenter.winType, e.getMessage()), Toast.LENGTH_LONG).show();
                    return;
                }

                // Set after show(), because AlertDialog only applies the window size once it is
                // shown.
                presenter.confirmCancelDialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
                // handle event close popup
                presenter.completeOrderHandler = new Handler();
                // Replaces the earlier handler, so only this announcement's dismiss is pending.
                presenter.completeOrderHandler.postDelayed(new CreateOrderRunnable(presenter), durationTime);
            }else{
                presenter.requiredFieldInForm("CANNOT Save Appointment!");
            }
        }
    }

    /**
     * Only dismisses the announcement. The order was already saved by CreateOrderTask.
     */
    private static class CreateOrderRunnable implements Runnable {

        private WeakReference<HibernationPresenter> customerReference;

        CreateOrderRunnable(HibernationPresenter context) {
            customerReference = new WeakReference<>(context);
        }

        @Override
        public void run() {
            if (customerReference.get().confirmCancelDialog != null && customerReference.get().confirmCancelDialog.isShowing()) {
                customerReference.get().confirmCancelDialog.dismiss();
            }
        }
    }


    private static class ReserveTimerRunnable implements Runnable {

        private WeakReference<HibernationPresenter> hibernationReference;

        ReserveTimerRunnable(HibernationPresenter context) {
            hibernationReference = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // Does nothing once the presenter has been collected.
            if(hibernationReference.get() != null)
                hibernationReference.get().reserveTimer();
        }
    }

    /**
     * Ends one image slide: frees its bitmap, clears the view and advances past this
     * advertisement.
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
                // Recycling and clearing the view happen in the same main-thread run, so the view
                // never draws the recycled bitmap in between.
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
                // Runs even when the cleanup throws.
                System.gc();
            }
            if(hPresenter.get() != null){
                // The advertisement id tells nextView which slide just finished.
                hPresenter.get().layout.removeAllViewsInLayout();
                if(wAdvertisement.get() != null)
                    hPresenter.get().nextView(wAdvertisement.get().getId());
            }
        }
    }

    /**
     * Resolves a playable Uri for an advertisement video. strings[0] is the remote URL and
     * strings[1] is the cache file name. setAdvertisement must be called before execute, because
     * onPostExecute reads it.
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
            // Without a context there is no cache directory, so the video is streamed.
            if(presenter.getContext() == null) return getUri(videoUrl);
            String filename = strings[1];
            File file = new File(presenter.getContext().getExternalCacheDir(), filename);
            FileInputStream fileInputStream = null;
            try {
                // Opening the stream only proves the cached file exists. The stream is closed at
                // the end, and the file path is returned.
                fileInputStream = new FileInputStream(file);
                Log.d(presenter.TAG, "FOUND VIDEO " + filename);
            } catch (FileNotFoundException e) {
                Log.d(presenter.TAG, "VideoNotFound " + filename);
                // With no cache directory, or less free space than CacheUtils.REMAIN_IN_MB, the
                // video is streamed instead of cached.
                if (presenter.getContext() == null || presenter.getContext().getExternalCacheDir() == null || CacheUtils.megabytesAvailable(presenter.getContext().getExternalCacheDir()) < CacheUtils.REMAIN_IN_MB) {
                    file.deleteOnExit();
                    return getUri(videoUrl);
                }
                try {
                    // DOWNLOAD AND CACHE VIDEO
                    URL url = new URL(videoUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // 5000 ms = 5 s to connect.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setRequestMethod(HTTPMethod.GET);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(false);
                    urlConnection.connect();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        CacheUtils.copyInputStreamToFile(urlConnection.getInputStream(), file);
                    } else {
                        // A non-200 answer or an IO failure leaves file null, so the result is
                        // null and the advertisement gets dropped.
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
         * Returns the remote URL only when the server answers 200. Any failure returns null.
         */
        private Uri getUri(String videoUrl) {
            Uri result = null;
            try {
                // Check that the video is reachable and stream it directly
                URL url = new URL(videoUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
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
                    videoView.setTag(advertisement.getId());
                    videoView.setVideoURI(uri);
                    // The previous slide is removed before the video is added, so only one child
                    // plays.
                    presenter.layout.removeAllViewsInLayout();
                    presenter.layout.addView(videoView);
                    videoView.start();

                    // Releases the player before moving on to the slide after this advertisement.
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

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener and nextView runs only once. The failed
                    // advertisement is removed from the rotation.
                    videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
                        presenter.advertisements.remove(advertisement);
                        presenter.layout.removeAllViewsInLayout();
                        presenter.nextView(advertisement.getId());
                        cancel(false);
                        return true;
                    });
                } else {
                    // Advertisements with no playable Uri are removed so the rotation does not
                    // retry them.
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
     * hibernationPresenter must be set before a click. Otherwise the task holds a null reference
     * and does nothing.
     */
    private class RegNoMobileOnClickListener implements View.OnClickListener {

        private HibernationPresenter hibernationPresenter;

        void setHibernationPresenter(HibernationPresenter hibernationPresenter) {
            this.hibernationPresenter = hibernationPresenter;
        }

        @Override
        public void onClick(View view) {
            // sync only blocks a second start while this click is starting the task.
            // CreateOrderTask releases it again after saving.
            if(!sync.get()){
                sync.set(true);
                new GetCustomerInfoTask(hibernationPresenter).execute("XXXXXXXXXX");
                sync.set(false);
            }
        }
    }

}
