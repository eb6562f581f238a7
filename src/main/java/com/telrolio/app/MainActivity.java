package com.telrolio.app;

import android.content.Context;
import android.os.Bundle;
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

    /** Fills the field from the card in the reader: track 2 (the card number) or track 1. */
    public void read900(EditText editText, boolean cardNumber) {
        String data = MSR900Device.read(cardNumber ? 2 : 1);
        if (data != null) {
            editText.setText(data);
        }
    }

    public void write900(String track1, String track2, String track3) {
        MSR900Device.write(track1, track2, track3);
    }

    public void erase900() {
        MSR900Device.erase();
    }

    /** Makes the reader wait for the next swipe: the last card read is not read again. */
    public void resetMSR() {
        MSR900Device.erase();
    }
}
