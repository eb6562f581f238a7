/*
 * Rotates a list of image and video advertisements through one container view, and falls back to a
 * bundled drawable when the device is offline, the list is empty or startup fails. startElement
 * shows the first item. Each item is then fetched on a thread-pool AsyncTask, which either reuses
 * a file in the external cache or downloads one, and on the UI thread the result replaces whatever
 * the container holds. An image stays up for its duration and is then cleared by a Handler-posted
 * runnable, while a video stays until playback completes; both then call nextView, which picks the
 * item after the current id and wraps to the first. Items that fail to load are removed from the
 * list, so the rotation shrinks until only the offline image is left, and the background tasks
 * reach the service only through weak references.
 */
package com.telrolio.app.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telrolio.app.R;
import com.telrolio.app.enumuration.AdvertisementType;
import com.telrolio.app.model.Advertisement;
import com.telrolio.app.util.BitmapUtil;
import com.telrolio.app.util.CacheUtils;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AdvertisementService {

    /**
     * Log tag, also read by the nested tasks for their cache-hit and cache-miss messages.
     */
    private String TAG = AdvertisementService.class.getSimpleName();

    private Context mContext;
    private HibernationPresenter mPresenter;
    private ViewGroup containerView;
    /**
     * Rotation order. The constructor replaces this empty list with the caller's list object, so
     * the removals made on failure also change the caller's list.
     */
    private List<Advertisement> mAdvs = new ArrayList<>();
    /**
     * Created with no Looper argument, so it binds to the constructing thread, and the delayed
     * image runnables run on that thread.
     */
    private Handler myHandler = new Handler();
    /**
     * Fallback bitmap; each displayImageOffline call recycles it and decodes it again.
     */
    private Bitmap offlineImage = null;

    /**
     * startElement treats a null advs as empty, but nextView calls size() on mAdvs without a null
     * check.
     */
    public AdvertisementService(Context context, ViewGroup containerView, List<Advertisement> advs) {
        this.mContext = context;
        this.containerView = containerView;
        this.mAdvs = advs;
    }

    /**
     * Optional; nextView calls closeAllDialog only when a presenter is set and the network is
     * offline.
     */
    public void setPresenter(HibernationPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    /**
     * The tasks check this for null and, when it is null, skip the cache and download directly.
     */
    private Context getContext() {
        return mContext;
    }

    /**
     * Only the first item is dispatched here, and later items are reached through nextView. A type
     * other than IMAGE or VIDEO shows nothing, and any exception, such as a null type, shows the
     * offline image.
     */
    public void startElement() {
        try {
            if (mAdvs != null && mAdvs.size() > 0) {
                Advertisement adv = mAdvs.get(0);
                if (adv.getAdvertisementType().equals(AdvertisementType.IMAGE)) {
                    this.initImageView(adv);
                } else if (adv.getAdvertisementType().equals(AdvertisementType.VIDEO)) {
                    this.initVideo(adv);
                }
            } else {
                displayImageOffline();
            }

        } catch (Exception ex) {
            displayImageOffline();
        }
    }

    /**
     * Returns null if even a sample size of 32 runs out of memory. BitmapFactory rounds
     * inSampleSize down to a power of two, so attempts 3 and 5 through 7 decode at the same scale
     * as 2 and 4.
     */
    private Bitmap decodeResource(Resources resources, int value) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Retry with a growing sample size until the resource fits in memory
        while (options.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, value, options);
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                Log.d(TAG, "outOfMemoryError inSampleSize " + options.inSampleSize);
                ++options.inSampleSize;
            }
        }
        return bitmap;
    }

    /**
     * Swallows every exception, which leaves the container as it was.
     */
    private void displayImageOffline() {
        try {
            if (offlineImage != null) {
                offlineImage.recycle();
                offlineImage = null;
            }
            // Always true at this point, so each call decodes the drawable afresh.
            if (offlineImage == null) {
                offlineImage = decodeResource(getContext().getResources(), R.drawable.second_screen_image);
            }
            // Pinned to all four parent edges and shown with CENTER_CROP, so the image fills the
            // container and its overflow is cropped.
            RelativeLayout.LayoutParams imageViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            imageViewParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
            imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(imageViewParam);
            imageView.setImageBitmap(offlineImage);
            // Clears the previous ad's view without requesting a layout pass; addView requests
            // one.
            containerView.removeAllViewsInLayout();
            containerView.addView(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The thread-pool executor lets this task run alongside other AsyncTasks. params[0] is the
     * download URL and params[1] is the file name used in the cache.
     */
    private void initImageView(Advertisement ads) {
        try {
            HttpRequestGetImage acyncImane = new HttpRequestGetImage(AdvertisementService.this);
            acyncImane.setAdvertisement(ads);
            acyncImane.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ads.getUrl(), ads.getFileName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initVideo(Advertisement ads) {
        try {
            // Shows the fallback image as a placeholder while the video is fetched or cached.
            displayImageOffline();
            HttpRequestGetVideo asyncVideo = new HttpRequestGetVideo(AdvertisementService.this);
            asyncVideo.setAdvertisement(ads);
            asyncVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ads.getUrl(), ads.getFileName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offline, this closes the presenter's dialogs, shows the fallback and returns without
     * scheduling anything, so the rotation stops until something calls startElement again.
     */
    private void nextView(Long advertisementId) {
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            if(mPresenter != null) {
                mPresenter.closeAllDialog();
            }
            displayImageOffline();
            return;
        }
        if (mAdvs.size() == 0) {
            displayImageOffline();
            return;
        }
        int index = 0;
        // Objects.equals also matches null ids. If no item matches, index ends equal to size.
        for (Advertisement item : mAdvs) {
            if (Objects.equals(item.getId(), advertisementId)) {
                break;
            }
            index++;
        }
        Advertisement advertisement;
        // Example with ids [5,7,9]: id 7 gives index 1 and shows 9; id 9 gives index 2, which is
        // size-1, so it wraps to 5. After a failed 7 is removed the list is [5,9], no id matches,
        // index becomes 2 and the rotation restarts at 5.
        if (index < mAdvs.size() - 1) {
            advertisement = mAdvs.get(index + 1);
        } else {
            advertisement = mAdvs.get(0);
        }

        // For a type other than IMAGE or VIDEO nothing is scheduled, so the rotation stops.
        if (advertisement.getAdvertisementType().equals(AdvertisementType.IMAGE)) {
            this.initImageView(advertisement);
        } else if (advertisement.getAdvertisementType().equals(AdvertisementType.VIDEO)) {
            this.initVideo(advertisement);
        }
    }

    /**
     * Returns null only when the service was collected before the task ran. Otherwise it returns
     * true even when decoding failed, so BITMAP_INSTANCE, not the flag, tells onPostExecute
     * whether the ad loaded.
     */
    private static class HttpRequestGetImage extends AsyncTask<String, Void, Boolean> {

        private WeakReference<AdvertisementService> advReference;
        private Bitmap BITMAP_INSTANCE;
        private Advertisement advertisement;

        HttpRequestGetImage(AdvertisementService context) {
            advReference = new WeakReference(context);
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
        protected Boolean doInBackground(String... params) {
            AdvertisementService context = advReference.get();
            if (context == null) {
                return null;
            }
            String url = params[0];
            // Without a Context there is no cache directory, so the image goes straight to the
            // in-memory download.
            if (context.getContext() == null) {
                getBitmap(url, context);
                return true;
            }
            String fileName = params[1];
            FileInputStream fis = null;
            File file = new File(context.getContext().getExternalCacheDir(), fileName);
            try {
                fis = new FileInputStream(file);
                Log.d(context.TAG, "FOUND IMAGE " + fileName);
            } catch (FileNotFoundException ex) {
                Log.d(context.TAG, "FileNotFound " + fileName);
                // Downloading into memory instead of the cache covers a missing cache directory
                // and free space below CacheUtils.REMAIN_IN_MB megabytes.
                if (context.getContext() == null || context.getContext().getExternalCacheDir() == null || CacheUtils.megabytesAvailable(context.getContext().getExternalCacheDir()) < CacheUtils.REMAIN_IN_MB) {
                    getBitmap(url, context);
                    return true;
                }
                try {
                    HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpConnection.setConnectTimeout(5000);
                    httpConnection.setRequestMethod(HTTPMethod.GET);
                    httpConnection.setRequestProperty("Content-Type", "application/json");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(false);

                    httpConnection.connect();
                    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream iStream = httpConnection.getInputStream();
                        // The stream is reopened from the finished copy, so the decode below reads
                        // the cached file and not the network.
                        CacheUtils.copyInputStreamToFile(iStream, file);
                        fis = new FileInputStream(file);
                    } else {
                        // fis stays null, so the stream decode below is skipped and the ad counts
                        // as failed. deleteOnExit only schedules deletion for when the VM exits.
                        file.deleteOnExit();
                    }
                } catch (IOException ioEx) {
                    // Deleting the partial copy stops a later task from opening it as a cache hit.
                    file.delete();
                    ioEx.printStackTrace();
                }
            }
            try {
                // Two passes: the first reads only the image bounds by path, so BitmapUtil can
                // choose a sample size for the container's current width and height before the
                // real decode from fis.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = BitmapUtil.calculateInSampleSize(bmOptions, context.containerView.getWidth(), context.containerView.getHeight());
                bmOptions.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel instead of 4. A 1920x1080 image then takes about
                // 4.1 MB instead of 8.3 MB.
                bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                bmOptions.inDither = true;
                BITMAP_INSTANCE = null;
                if (fis != null) {
                    BITMAP_INSTANCE = BitmapFactory.decodeStream(fis, null, bmOptions);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // On any exception while preparing the decode, this retries through
                // BitmapUtil.decodeStream on the same open stream.
                BITMAP_INSTANCE = BitmapUtil.decodeStream(fis);
            } finally {
                // The stream is closed on every path, including after the fallback decode.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // true even if BITMAP_INSTANCE is still null; see onPostExecute.
            return true;
        }

        /**
         * The uncached path. It buffers the whole body in memory, and any failure or non-200
         * status leaves BITMAP_INSTANCE null, which onPostExecute treats as a failed ad. The
         * connection is disconnected in every case.
         */
        private void getBitmap(String url, AdvertisementService adservice) {
            HttpURLConnection httpConnection = null;
            try {
                httpConnection = (HttpURLConnection) new URL(url).openConnection();
                httpConnection.setConnectTimeout(5000);
                httpConnection.setRequestMethod(HTTPMethod.GET);
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(false);

                httpConnection.connect();


                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = httpConnection.getInputStream();
                    // The bytes are kept so that the bounds can be read before the real decode.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The body is copied in 8 KB chunks until read returns -1 at end of stream.
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = iStream.read(buf)) != -1) {
                        bytes.write(buf, 0, len);
                    }
                    byte[] data = bytes.toByteArray();
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, bmOptions);
                    bmOptions.inSampleSize = BitmapUtil.calculateInSampleSize(bmOptions, adservice.containerView.getWidth(), adservice.containerView.getHeight());
                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                    bmOptions.inDither = true;
                    BITMAP_INSTANCE = BitmapFactory.decodeByteArray(data, 0, data.length, bmOptions);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }

        /**
         * The service is checked again, because it may have been collected while the task ran. On
         * success the bitmap is shown and its removal scheduled; on failure the ad is dropped and
         * the rotation advances.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) {
                return;
            }
            AdvertisementService context = advReference.get();
            if (context == null) {
                return;
            }
            this.cancel(true);
            if (BITMAP_INSTANCE != null) {
                try {
                    RelativeLayout.LayoutParams imageViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    imageViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    imageViewParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                    imageViewParam.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
                    final ImageView imageView = new ImageView(context.getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The tag carries the ad id on the view.
                    imageView.setTag(advertisement.getId());
                    imageView.setLayoutParams(imageViewParam);
                    imageView.setImageBitmap(BITMAP_INSTANCE);
                    context.containerView.removeAllViewsInLayout();
                    context.containerView.addView(imageView);
                    int defaultDelay = 10000; // default 10 seconds
                    // Example: a duration of 15 gives 15000 ms. A null duration keeps the 10000 ms
                    // default.
                    if (advertisement.getDuration() != null) {
                        defaultDelay = advertisement.getDuration().intValue() * 1000; // convert seconds to milliseconds
                    }
                    // The runnable holds only weak references, so a waiting Handler does not keep
                    // the service, the view or the ad alive.
                    context.myHandler.postDelayed(new DelayImageRunnable(context, imageView, BITMAP_INSTANCE, advertisement), defaultDelay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    System.gc();
                }
            } else {
                // Removing the failed ad before nextView means its id is no longer found, so the
                // rotation restarts at the first item (see the example in nextView).
                context.mAdvs.remove(advertisement);
                context.containerView.removeAllViewsInLayout();
                context.nextView(advertisement.getId());
                this.cancel(true);
            }
        }
    }

    /**
     * Ends one image's display: it recycles the bitmap, empties the ImageView and the container,
     * then asks the service for the next item. Any referent that has been collected is skipped.
     */
    private static class DelayImageRunnable implements Runnable {

        private WeakReference<AdvertisementService> adServiceWeakReference;
        private WeakReference<ImageView> wImageView;
        private WeakReference<Bitmap> wBITMAP_INSTANCE;
        private WeakReference<Advertisement> wAdvertisement;

        public DelayImageRunnable(
                AdvertisementService context,
                ImageView iv,
                Bitmap bmp,
                Advertisement ads
        ) {
            this.adServiceWeakReference = new WeakReference(context);
            this.wImageView = new WeakReference(iv);
            this.wBITMAP_INSTANCE = new WeakReference(bmp);
            this.wAdvertisement = new WeakReference(ads);
        }

        @Override
        public void run() {
            try {
                if (wBITMAP_INSTANCE.get() != null) {
                    wBITMAP_INSTANCE.get().recycle();
                    wBITMAP_INSTANCE.clear();
                }
                if (wImageView.get() != null) {
                    wImageView.get().setImageResource(0);
                    wImageView.get().setImageBitmap(null);
                    wImageView.get().setImageDrawable(null);
                    wImageView.get().getResources().flushLayoutCache();
                    wImageView.get().destroyDrawingCache();
                }
                if (adServiceWeakReference.get() != null) {
                    adServiceWeakReference.get().containerView.removeAllViewsInLayout();
                    // If the Advertisement object has been collected, nextView is not called and
                    // the rotation stops here.
                    if (wAdvertisement.get() != null) {
                        adServiceWeakReference.get().nextView(wAdvertisement.get().getId());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Resolves a video to a Uri. It is the cached file's path when caching works, the remote URL
     * itself for streaming when caching is not possible, and null when the download or the probe
     * fails.
     */
    private static class HttpRequestGetVideo extends AsyncTask<String, Void, Uri> {

        private WeakReference<AdvertisementService> advReference;
        private Advertisement advertisement;

        HttpRequestGetVideo(AdvertisementService context) {
            advReference = new WeakReference(context);
        }

        void setAdvertisement(Advertisement advertisement) {
            this.advertisement = advertisement;
        }

        @Override
        protected Uri doInBackground(String... params) {
            AdvertisementService context = advReference.get();
            if (context == null) {
                return null;
            }
            String url = params[0];
            // Without a Context there is no cache, so the remote URL is probed and then streamed.
            if (context.getContext() == null) {
                return getUri(url);
            }
            String fileName = params[1];
            File file = new File(context.getContext().getExternalCacheDir(), fileName);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                Log.d(context.TAG, "FOUND VIDEO " + fileName);
            } catch (FileNotFoundException ex) {
                Log.d(context.TAG, "VideoNotFound " + fileName);

                // This streams from the URL instead of caching when the cache directory is missing
                // or free space is below CacheUtils.REMAIN_IN_MB megabytes.
                if (context.getContext() == null || context.getContext().getExternalCacheDir() == null || CacheUtils.megabytesAvailable(context.getContext().getExternalCacheDir()) < CacheUtils.REMAIN_IN_MB) {
                    file.deleteOnExit();
                    return getUri(url);
                }
                try {
                    HttpURLConnection httpConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpConnection.setConnectTimeout(5000);
                    httpConnection.setRequestMethod(HTTPMethod.GET);
                    httpConnection.setRequestProperty("Content-Type", "application/json");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(false);

                    httpConnection.connect();
                    if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream iStream = httpConnection.getInputStream();
                        // After the copy, the file path becomes the Uri. On a cache hit, fis was
                        // opened only to test that the file exists, and it is closed below.
                        CacheUtils.copyInputStreamToFile(iStream, file);
                    } else {
                        file.deleteOnExit();
                        // A null file makes doInBackground return null, and onPostExecute then
                        // drops this ad and moves on.
                        file = null;
                    }

                } catch (IOException ioEx) {
                    file.delete();
                    ioEx.printStackTrace();
                    file = null;
                }
            }
            // A null file, from a non-200 status or an IOException, yields a null Uri.
            Uri uri = null;
            if (file != null) {
                uri = Uri.parse(file.getAbsolutePath());
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return uri;
        }

        /**
         * Only probes the URL: it connects, checks for a 200 status and disconnects without
         * reading the body, so VideoView later fetches the URL again to play it. Any exception
         * yields null.
         */
        private Uri getUri(String url) {
            Uri uri = null;
            HttpURLConnection httpConnection = null;
            try {
                httpConnection = (HttpURLConnection) new URL(url).openConnection();
                httpConnection.setConnectTimeout(5000);
                httpConnection.setRequestMethod(HTTPMethod.GET);
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(false);

                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    uri = Uri.parse(url);
                }
            } catch (Exception ex) {
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {

            // A null uri drops this ad and moves on to the next one.
            if (uri == null) {
                AdvertisementService service = advReference.get();
                if (service != null) {
                    service.mAdvs.remove(advertisement);
                    service.containerView.removeAllViewsInLayout();
                    service.nextView(advertisement.getId());
                }
                return;
            }
            // The service was already checked on the null-uri path, so this second lookup only
            // guards the display path.
            final AdvertisementService context = advReference.get();
            if (context == null) {
                return;
            }
            this.cancel(true);
            try {
                if (uri != null) {
                    RelativeLayout.LayoutParams videoViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    videoViewParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    videoViewParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    videoViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                    videoViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                    videoViewParam.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                    videoViewParam.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
                    // A new VideoView is created for each ad, and the removeAllViewsInLayout below
                    // discards the previous one.
                    final VideoView videViewMain = new VideoView(context.getContext());
                    videViewMain.setTag(advertisement.getId());
                    videViewMain.setLayoutParams(videoViewParam);
                    videViewMain.setVideoURI(uri);
                    context.containerView.removeAllViewsInLayout();
                    context.containerView.addView(videViewMain);
                    videViewMain.start();
                    // On completion, playback is released and the rotation advances. The completed
                    // ad stays in the list, so it plays again on the next pass.
                    videViewMain.setOnCompletionListener(mediaPlayer -> {
                        try {
                            videViewMain.stopPlayback();
                            videViewMain.clearAnimation();
                            videViewMain.suspend();
                            videViewMain.setVideoURI(null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        context.nextView(advertisement.getId());
                    });
                    // A playback error drops the ad and advances. Returning true marks the error
                    // as handled, so the completion listener does not also fire and call nextView
                    // a second time.
                    videViewMain.setOnErrorListener((mp, what, extra) -> {
                        context.mAdvs.remove(advertisement);
                        context.containerView.removeAllViewsInLayout();
                        context.nextView(advertisement.getId());
                        cancel(false);
                        return true;
                    });
                } else {
                    context.mAdvs.remove(advertisement);
                    context.containerView.removeAllViewsInLayout();
                    context.nextView(advertisement.getId());
                    cancel(true);
                }
            } catch (Exception ex) {
                // Any exception while building the view also drops the ad and advances.
                context.mAdvs.remove(advertisement);
                context.containerView.removeAllViewsInLayout();
                context.nextView(advertisement.getId());
            }
        }
    }
}
