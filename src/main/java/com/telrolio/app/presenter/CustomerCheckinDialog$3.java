/*
 * Handles a click by dismissing the dialog's cancelDialog, setting its sync flag to false and
 * dismissing its own Dialog when one is present.
 */
package com.telrolio.app.presenter;

import android.view.View;

class CustomerCheckinDialog$3 implements View.OnClickListener {
    final CustomerCheckinDialog dialog;

    CustomerCheckinDialog$3(CustomerCheckinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.cancelDialog.dismiss();
        this.dialog.sync.set(false);
        if (this.dialog.getDialog() != null) {
            this.dialog.getDialog().dismiss();
        }
    }
}
