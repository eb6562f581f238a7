/*
 * Dialog fragment that inflates the temporary off-time layout, shows it without a title bar, and
 * declares fields for its date inputs, reset and submit buttons, and an all-day checkbox.
 */
package com.telrolio.app.fragment.tech;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractDialogFragment;

public class OffTimeTemporaryDialogController extends AbstractDialogFragment {



    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offtime_temporary, container, false);
        // Android requires window features to be requested before the dialog's content is
        // installed, and onCreateView runs before that point, so the title bar is removed here
        // rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    EditText edtFrom1, edtFrom2, edtFrom3, edtFrom4;
    Button btnReset1;
    Button btnReset2;
    Button btnSubmit;
    CheckBox cbBlockAllDay;
}
