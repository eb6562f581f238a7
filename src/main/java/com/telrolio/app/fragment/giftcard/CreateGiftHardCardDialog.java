/*
 * Shows a small dialog with a transparent background, placed at a given screen offset, that
 * displays a card code from the arguments and offers Create and Erase. Both actions are refused
 * while the network flag is off, and otherwise run in an AsyncTask that calls the hosting
 * MainActivity. Create writes the current year and the code without dashes through write900. On
 * success, it copies that code into an optional focus view and closes the dialog. Erase calls
 * erase900 and shows a warning only when it fails. Closing the dialog clears the sync flag of
 * whichever parent fragment or dialog was registered.
 */
package com.telrolio.app.fragment.giftcard;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.telrolio.app.MainActivity;
import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.util.ConfigUtil;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class CreateGiftHardCardDialog extends AbstractDialogFragment implements View.OnClickListener {
    /**
     * Parents are held weakly, and onDismiss clears the sync flag of each one that is still alive.
     */
    private WeakReference<AbstractFragment> parentFragmentWeakReference;
    private WeakReference<AbstractDialogFragment> parentDialogFragmentWeakReference;
    /**
     * Filled from the "code" argument in onViewCreated and shown in the code field.
     */
    private String code = "";
    /**
     * An optional field outside this dialog that receives the written code after a successful
     * Create.
     */
    private EditText focusView;

    /**
     * Default screen offset of 900 by 200 pixels. setChangedPosition only has an effect if it is
     * called before onCreateView reads these values.
     */
    private int x = 900;
    private int y = 200;

    @Override
    public void onStart() {
        super.onStart();
        // Sets a fixed size of 550 by 260 pixels when the dialog starts.
        getDialog().getWindow().setLayout(550, 260);

    }

    public void setChangedPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Top-start gravity makes x and y offsets from the window's top-left corner rather than
        // from its centre.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.giftcard_blank_card_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The "code" argument is required, and the Create button uses this value later.
        code = getArguments().getString("code");

        EditText mEdtSoftCode = (EditText) view.findViewById(R.id.msrId);
        // Focusing the field does not bring up the soft keyboard.
        mEdtSoftCode.setShowSoftInputOnFocus(false);
        mEdtSoftCode.setText(code);

        Button button = (Button) view.findViewById(R.id.btnCreate);
        setButtonEffect(button, R.color.color_blue);
        button.setOnClickListener(this);

        button = (Button) view.findViewById(R.id.btnErase);
        setButtonEffect(button, R.color.color_red);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons show a warning and stop here while the network flag is off.
        if (!ConfigUtil.NETWORK_STATUS_ONLINE) {
            showDialog(getString(R.string.warning), getString(R.string.network_turn_off));
            return;
        }

        switch (v.getId()) {
            case R.id.btnErase:
                new EraseMSRCard(this).execute();
                break;
            case R.id.btnCreate:
                // Dashes are stripped before the code is passed on. For example, "1234-5678"
                // becomes "12345678".
                new CreateMSRCard(this).execute(code.replaceAll("-", ""));
                break;
        }
    }

    private static class EraseMSRCard extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<CreateGiftHardCardDialog> createGiftHardCardDialogReference;
        /**
         * Records the exception text on the background thread so onPostExecute can show it on the
         * UI thread.
         */
        private String error;

        EraseMSRCard(CreateGiftHardCardDialog activity) {
            this.createGiftHardCardDialogReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            CreateGiftHardCardDialog giftHardCardDialog = createGiftHardCardDialogReference.get();
            if (giftHardCardDialog != null && giftHardCardDialog.isSafe()) {
                giftHardCardDialog.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            CreateGiftHardCardDialog giftHardCardDialog = createGiftHardCardDialogReference.get();
            if (giftHardCardDialog != null && giftHardCardDialog.isSafe()) {
                try {
                    // If the host is not a MainActivity, nothing is erased, yet the task still
                    // returns true.
                    if (giftHardCardDialog.getActivity() != null && giftHardCardDialog.getActivity() instanceof MainActivity) {
                        ((MainActivity) giftHardCardDialog.getActivity()).erase900();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.toString();
                    return false;
                }

                return true;
            }
            // Null signals that the dialog is gone or no longer usable, so onPostExecute does
            // nothing.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            CreateGiftHardCardDialog giftHardCardDialog = createGiftHardCardDialogReference.get();
            if (giftHardCardDialog != null && giftHardCardDialog.isSafe()) {
                giftHardCardDialog.hideProcessing();
                // Only a failure produces a message. On success, the spinner is hidden and the
                // dialog stays open.
                if (!result) {
                    giftHardCardDialog.showDialog(giftHardCardDialog.getString(R.string.warning), error);
                }
                this.cancel(true);
            }
        }
    }

    private static class CreateMSRCard extends AsyncTask<String, Void, Boolean> {
        private WeakReference<CreateGiftHardCardDialog> createGiftHardCardDialogReference;
        /**
         * Keeps the code without dashes so onPostExecute can copy it into the focus view.
         */
        private String code;
        private String error;

        CreateMSRCard(CreateGiftHardCardDialog activity) {
            this.createGiftHardCardDialogReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            CreateGiftHardCardDialog giftHardCardDialog = createGiftHardCardDialogReference.get();
            if (giftHardCardDialog != null && giftHardCardDialog.isSafe()) {
                giftHardCardDialog.showProcessing();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            CreateGiftHardCardDialog giftHardCardDialog = createGiftHardCardDialogReference.get();
            if (giftHardCardDialog != null && giftHardCardDialog.isSafe()) {
                try {
                    if (giftHardCardDialog.getActivity() != null && giftHardCardDialog.getActivity() instanceof MainActivity) {

                        MainActivity activity = (MainActivity) giftHardCardDialog.getActivity();
                        // The current calendar year is passed as both the first and the third
                        // argument of write900.
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        // Dashes are stripped again, so the code stays clean even if a caller
                        // passes a code that still contains them.
                        code = params[0].replaceAll("-", "");
                        activity.write900(String.valueOf(year), code, String.valueOf(year));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.toString();
                    return false;
                }
                return true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null) return;
            CreateGiftHardCardDialog giftHardCardDialog = createGiftHardCardDialogReference.get();
            if (giftHardCardDialog != null && giftHardCardDialog.isSafe()) {
                // On failure, the dialog stays open and shows the exception text as a warning.
                if (!result) {
                    giftHardCardDialog.hideProcessing();
                    giftHardCardDialog.showDialog(giftHardCardDialog.getString(R.string.warning), error);
                    return;
                }
                // On success, the written code is copied into the focus view if one was set, and
                // the dialog is then dismissed.
                if (giftHardCardDialog.focusView != null) {
                    giftHardCardDialog.focusView.setText(code);
                }
                giftHardCardDialog.hideProcessing();
                this.cancel(true);
                giftHardCardDialog.dismiss();
            }
        }
    }

    public void setFocusView(EditText focusView) {
        this.focusView = focusView;
    }

    public void setParentFragment(AbstractFragment parentFragment) {
        this.parentFragmentWeakReference = new WeakReference<>(parentFragment);
    }

    public void setParentDialogFragment(AbstractDialogFragment parentDialogFragment) {
        this.parentDialogFragmentWeakReference = new WeakReference<>(parentDialogFragment);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both parents' sync flags are cleared before the framework handles the dismissal. A
        // parent that was never set or has been collected is skipped.
        if (parentFragmentWeakReference != null && parentFragmentWeakReference.get() != null) {
            parentFragmentWeakReference.get().sync.set(false);
        }
        if (parentDialogFragmentWeakReference != null && parentDialogFragmentWeakReference.get() != null) {
            parentDialogFragmentWeakReference.get().sync.set(false);
        }
        super.onDismiss(dialog);
    }
}
