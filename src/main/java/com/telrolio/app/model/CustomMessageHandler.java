/*
 * Lets a thread set an EditText's text through the looper of the thread that constructed this
 * handler. sendMessage(String) queues the text in a pooled Message, and handleMessage applies it
 * on that looper.
 */
package com.telrolio.app.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

public final class CustomMessageHandler extends Handler {

    private EditText editText;

    public CustomMessageHandler(EditText editText) {
        super(Looper.myLooper());
        this.editText = editText;
    }

    // The extra argument is not used.
    public CustomMessageHandler(EditText editText, int type) {
        super(Looper.myLooper());
        this.editText = editText;
    }

    public final void sendMessage(String messageText) {
        Message msg = Message.obtain();
        msg.obj = messageText;
        this.sendMessage(msg);
    }

    @Override
    public final void handleMessage(Message msg) {

        // A null payload becomes the text "null".
        String text = String.valueOf(msg.obj);
        this.editText.setText(text);
    }
}
