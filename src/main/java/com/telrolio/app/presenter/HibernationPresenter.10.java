package com.telrolio.app.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.telrolio.app.adapter.HibernationCustomerEnterAdapter;
import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.fragment.FragmentPayment;
import com.telrolio.app.model.Advertisement;
import com.telrolio.app.model.Customer;
import com.telrolio.app.model.GiftCard;
import com.telrolio.app.model.Promotion;
import com.telrolio.app.util.BitmapUtil;
import com.telrolio.app.util.CacheUtils;
import com.telrolio.app.util.FormatUtils;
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
import java.util.List;

public class HibernationPresenter extends AbstractPresenter {

    private String TAG = HibernationPresenter.class.getSimpleName();

    private FrameLayout layout;
    private View layoutView;

    private TextView txtErrorMsg;
    private LinearLayout layoutMsg;

    private List<Advertisement> advertisements = new ArrayList<>();
    private List<Advertisement> lstAdvByCompanyPosition2 = new ArrayList<>();
    private List<Advertisement> lstAdvByCompanyPosition3 = new ArrayList<>();

    private Handler displayPhotoHandler = new Handler();

    private LocalDatabase mDatabase;

    private FragmentPayment fragmentPayment;
    private HibernationCustomerEnterAdapter adapter;
    private RelativeLayout advPosition2;
    private RelativeLayout advPosition3;
    public boolean isAdvPos;

    /**
     * Downloads one ad image, caching it in the external cache dir under the given file name, and
     * shows it in the presenter's frame. The presenter is held weakly so a running task does not
     * keep it alive; each step returns early once it has been collected.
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

            // strings[0] is the image URL and strings[1] is the cache file name; the file name is
            // read only when a context exists.
            String strUrl = strings[0];

            // Without a context there is no cache dir, so the image is fetched and decoded
            // straight from the network.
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

                // With no external cache dir, or free space under CacheUtils.REMAIN_IN_MB, nothing
                // is written to disk and the image is decoded straight from the network; returning
                // true here skips the file decode below.
                if (presenter.getContext() == null || presenter.getContext().getExternalCacheDir() == null || CacheUtils.megabytesAvailable(presenter.getContext().getExternalCacheDir()) < CacheUtils.REMAIN_IN_MB) {
                    getBitmap(strUrl, presenter);
                    return true;
                }

                try {

                    URL url = new URL(strUrl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Connecting gives up after 5 seconds; the task then ends with no bitmap.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod(HTTPMethod.GET);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.connect();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        CacheUtils.copyInputStreamToFile(conn.getInputStream(), file);
                        inputStream = new FileInputStream(file);
                    } else {
                        // On a non-200 response the file is only marked for deletion at exit;
                        // inputStream stays null.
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
                    options.inJustDecodeBounds = true;

                    options.inSampleSize = BitmapUtil.calculateInSampleSize(options, presenter.layoutView.getWidth(), presenter.layoutView.getHeight());

                    options.inJustDecodeBounds = false;
                    // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, so a 1920x1080
                    // image needs about 4.1 MB rather than 8.3 MB.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;

                    // A null stream (non-200 response or IO failure above) leaves the bitmap null,
                    // which makes onPostExecute drop this ad.
                    BITMAP_INSTANCE = inputStream != null ? BitmapFactory.decodeStream(inputStream, null, options) : null;

                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback decodes from the same stream, already partly read if
                    // decodeStream failed midway.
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

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inSampleSize = BitmapUtil.calculateInSampleSize(options, presenter.layoutView.getWidth(), presenter.layoutView.getHeight());
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;

                        BITMAP_INSTANCE = BitmapFactory.decodeStream(conn.getInputStream(), null, options);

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
                    // The image view is tagged with the ad id.
                    imageView.setTag(advertisement.getId());
                    imageView.setLayoutParams(layoutParams);

                    imageView.setImageBitmap(BITMAP_INSTANCE);

                    // The frame is cleared first so it only ever holds the current ad image.
                    presenter.layout.removeAllViewsInLayout();
                    presenter.layout.addView(imageView);

                    // Duration is in seconds and defaults to 10; e.g. a duration of 15 gives 15000
                    // ms before the next step runs.
                    int durationInMili = advertisement.getDuration() != null ? advertisement.getDuration().intValue() * 1000 : 10 * 1000;

                    // Posted on the presenter's handler so the next step runs only after this ad's
                    // display time.
                    presenter.displayPhotoHandler.postDelayed(new DelayImageRunnable(presenter, imageView, BITMAP_INSTANCE, advertisement), durationInMili);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // An ad whose image yields no bitmap is dropped from the rotation so it is not
                // fetched again, and the next ad is shown in its place.
                presenter.advertisements.remove(advertisement);
                presenter.layout.removeAllViewsInLayout();

                presenter.nextView(advertisement.getId());
            }

        }
    }


    /**
     * Looks up a gift card by the swiped MSR id and, if found, continues with a customer lookup by
     * the card holder's phone.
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


            // Starts as an empty card so a missing record or lookup failure still returns a
            // non-null result carrying the MSR id.
            GiftCard retGiftCard = new GiftCard();

            try {

                GiftCard giftCard = presenter.mDatabase.getPromotionModel().getGiftCardByMSRId(presenter.mDatabase.getStation().getPosId(), msrId, presenter.mDatabase.getStation().isLinkSalon());
                if (giftCard != null) {
                    retGiftCard = giftCard;
                    if (!TextUtils.isEmpty(giftCard.getCode())) {
                        // Stored codes are reformatted with FormatUtils before display.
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
            // The sync flag is cleared before the null check, so another card can be swiped even
            // after a failed lookup.
            presenter.sync.set(false);


            if (result == null) {
                return;
            }


            // Only a card with both a created date and a customer counts as found; the empty
            // default card from doInBackground always ends in the error message.
            if (result.getCreatedDate() != null && result.getCustomer() != null) {

                new GetCustomerInfoTask(presenter).execute(result.getCustomer().getPhone());

            } else {

                presenter.txtErrorMsg.setText("NO RECORD! Please use Mobile Number !");
                presenter.layoutMsg.setVisibility(View.VISIBLE);

            }

        }

    }


    /**
     * Looks up a customer by phone for the receipt at position and attaches the first promotion
     * found. setmReference must be called before execute, since onPreExecute dereferences the
     * reference without a null check.
     */
    private static class SearchCustomerInfoTask extends AsyncTask<String, Void, Customer> {

        private WeakReference<HibernationPresenter> mReference;
        private int position = 0;
        String mobilePhone;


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
            // If the lookup throws, this empty customer with a null id is returned and
            // onPostExecute takes the placeholder path.
            Customer customer = new Customer();
            try {
                mobilePhone = params[0];
                customer = presenter.mDatabase.getCustomerModel().getCustomerByPhone(mobilePhone, presenter.mDatabase.getStation().getPosId());
                if (customer != null && customer.getId() != null) {
                    List<Promotion> promotions = presenter.mDatabase.getPromotionModel().getPromotionForCustomer(customer.getId(), presenter.mDatabase.getStation().getPosId());
                    if (promotions != null && promotions.size() > 0) {
                        // Only the first promotion returned is attached to the customer.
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
                // The previous customer's id is read before it is replaced, because updateCustomer
                // needs it to find the old entry.
                long oldId = presenter.fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();
                if (oldId > 20) {
                    presenter.fragmentPayment.removeCustomerPromotion(presenter.fragmentPayment.customerReceiptInfos.get(position));
                }
                presenter.fragmentPayment.customerReceiptInfos.get(position).setCustomer(response);
                presenter.fragmentPayment.customers.set(position, response);
                presenter.fragmentPayment.updateCustomer(response, oldId);

                presenter.updateCustomerList();
                presenter.fragmentPayment.getPromotionForCust(position);
                presenter.fragmentPayment.renderCustomerReceipts2();
            } else if (response == null) {
                return;
            } else {
                long oldId = presenter.fragmentPayment.customerReceiptInfos.get(position).getCustomer().getId();
                // An unknown phone gets a placeholder customer whose id is the old id made
                // non-positive, so 5 becomes -5 while -5 and 0 stay as they are.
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
                presenter.adapter.notifyDataSetChanged();
                presenter.fragmentPayment.renderCustomerReceipts2();

            }
        }
    }


    /**
     * Loads ads from the local database and sorts them by position: 2 and 3 go to the side slots,
     * any other position into the main rotation.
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

            // A failed load yields an empty list, which leads to the offline display.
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

                    // Ads missing an id, URL or position are skipped because rotation and display
                    // need all three.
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

                // The main rotation starts first; side slots 2 and 3 each get their own service
                // only when isAdvPos is set.
                presenter.startElement();
                if (presenter.isAdvPos) {
                    AdvertisementService mService1 = new AdvertisementService(presenter.getContext(), presenter.advPosition2, presenter.lstAdvByCompanyPosition2);
                    mService1.setPresenter(presenter);
                    mService1.startElement();

                    AdvertisementService mService2 = new AdvertisementService(presenter.getContext(), presenter.advPosition3, presenter.lstAdvByCompanyPosition3);
                    mService2.setPresenter(presenter);
                    mService2.startElement();
                }

            } else {

                // Shown when the database returned no ads at all.
                presenter.displayImageOffline();

            }

        }

    }


}
