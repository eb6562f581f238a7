package com.telrolio.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.telrolio.app.fragment.FragmentLogin;
import com.telrolio.app.handler.MyExceptionHandler;
import com.telrolio.app.msr900.MSR900Device;
import com.telrolio.app.msr900.SocketSendUtil;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;

import java.lang.ref.WeakReference;

/**
 * The station's one activity: it points the app at its servers from assets/config.properties,
 * hands itself to LocalDatabase and opens FragmentLogin in fragment_container. It also drives the
 * MSR900 magnetic card reader/writer for the gift-card, payment, tech and clock-in screens.
 */
public class MainActivity extends FragmentActivity {

    public static WeakReference<Context> sContextReference = new WeakReference<>(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        sContextReference = new WeakReference<>(this);
        ConfigUtil.REST_SERVICE_URI = ConfigUtil.getProperty("REST_SERVICE_URI", this, ConfigUtil.REST_SERVICE_URI);
        ConfigUtil.AUTH_SERVER_URI = ConfigUtil.REST_SERVICE_URI + "/oauth/token";
        ConfigUtil.WS_END_POINT = ConfigUtil.getProperty("WS_END_POINT", this, ConfigUtil.WS_END_POINT);
        ConfigUtil.APP_TYPE = ConfigUtil.getProperty("APP_TYPE", this, ConfigUtil.APP_TYPE);
        SocketSendUtil.getInstance().init(ConfigUtil.getProperty("MSR900_HOST", this, "127.0.0.1"),
                Integer.parseInt(ConfigUtil.getProperty("MSR900_PORT", this, "1111")));
        LocalDatabase.getInstance().setContext(getApplicationContext());
        LocalDatabase.getInstance().setFragmentActivity(this);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FragmentLogin()).commit();
        }
    }

    private final Handler msrHandler = new Handler(Looper.getMainLooper());
    /** The field the reader is pointed at, until a card is read into it. */
    private EditText msrField;
    /** Set by resetMSR: the card now in the reader is skipped until the next swipe or write. */
    private volatile boolean msrWaitForSwipe;

    /**
     * Points the reader at the field: the card in the reader fills it, or, when none has been swiped
     * since the last reset, the next swipe does. As the device answers after the call has returned,
     * the field is filled on the main thread once the caller is done. The app writes every card
     * (CreateGiftHardCardDialog) with its code on track 2 and the year on tracks 1 and 3, so a gift
     * card field (giftCard true) and a tech/staff card field (false) both take track 2.
     */
    public void read900(EditText editText, boolean giftCard) {
        msrField = editText;
        MSR900Device.onSwipe(() -> msrHandler.post(this::onMSRSwipe));
        msrHandler.post(this::fillMSRField);
    }

    private void onMSRSwipe() {
        msrWaitForSwipe = false;
        fillMSRField();
    }

    private void fillMSRField() {
        if (msrWaitForSwipe) {
            return;
        }
        EditText field = msrField;
        String data = MSR900Device.read(2);
        if (field != null && data != null) {
            msrField = null;
            if (field.isAttachedToWindow()) {
                field.setText(data);
            }
        }
    }

    public void write900(String track1, String track2, String track3) {
        MSR900Device.write(track1, track2, track3);
        msrWaitForSwipe = false;
    }

    public void erase900() {
        MSR900Device.erase();
    }

    /** Makes the reader wait for the next swipe: the last card read is not read again. */
    public void resetMSR() {
        msrWaitForSwipe = true;
        MSR900Device.onSwipe(() -> msrHandler.post(this::onMSRSwipe));
    }
}
