/*
 * Runs as a thread. run posts a busy indicator to the main thread, downloads linkPath into the
 * app's external downloads folder (or its internal files folder), and on success posts hiding the
 * indicator and launching the package installer. A failed download posts an error message and
 * clears the login fragment's sync flag instead. UI calls are skipped when no fragment is set or
 * it does not report itself safe, but the install is launched either way.
 */
package com.telrolio.app.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.telrolio.app.fragment.FragmentLogin;
import com.telrolio.app.util.HTTPMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the station's new APK from the back-office link on its own thread, then hands it to
 * the package installer. FragmentLogin starts it when the station's app version differs from this
 * build's.
 */
public class UpgradeService extends Thread {
    private static final String TAG = UpgradeService.class.getSimpleName();

    private final Context context;
    private final String linkPath;
    private final String fileName;
    /**
     * Set this before start(); the posted tasks read it later on the main thread.
     */
    private FragmentLogin fragmentLogin;
    /**
     * Bound to the main looper, so posted UI work runs on the main thread while the download runs
     * on this one.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UpgradeService(Context context, String linkPath, String fileName) {
        this.context = context;
        this.linkPath = linkPath;
        this.fileName = fileName;
    }

    public void setFragmentLogin(FragmentLogin fragmentLogin) {
        this.fragmentLogin = fragmentLogin;
    }

    @Override
    public void run() {
        // Posted rather than called, because run executes on this background thread.
        mainHandler.post(() -> {
            if (fragmentLogin != null && fragmentLogin.isSafe()) {
                fragmentLogin.showProcessing();
            }
        });
        try {
            File apk = download();
            mainHandler.post(() -> {
                if (fragmentLogin != null && fragmentLogin.isSafe()) {
                    fragmentLogin.hideProcessing();
                }
                // Runs even with no fragment attached, so the installer still opens.
                install(apk);
            });
        } catch (IOException e) {
            Log.e(TAG, "Upgrade download failed from " + linkPath, e);
            mainHandler.post(() -> {
                if (fragmentLogin != null && fragmentLogin.isSafe()) {
                    fragmentLogin.hideProcessing();
                    // Sets the fragment's sync flag to false after the failure.
                    fragmentLogin.sync.set(false);
                    fragmentLogin.showMessage("CAN NOT DOWNLOAD THE NEW VERSION.\nPlease try again.");
                }
            });
        }
    }

    private File download() throws IOException {
        // getExternalFilesDir returns null when external storage is not available; the internal
        // files folder is used then.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File apk = new File(dir, fileName);
        // the file name holds the app name, which may have spaces: they are sent encoded
        HttpURLConnection connection = (HttpURLConnection) new URL(linkPath.replace(" ", "%20")).openConnection();
        connection.setRequestMethod(HTTPMethod.GET);
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.connect();
        // Any status other than 200, for example 404, becomes an IOException, which run reports as
        // a failed download.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        InputStream in = connection.getInputStream();
        OutputStream out = null;
        try {
            // A file left from an earlier download with the same name is overwritten.
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
            connection.disconnect();
        }
        return apk;
    }

    /**
     * From Android 7 the file is shared through the FileProvider named package + ".fileprovider".
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Lets the installer read the content URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
