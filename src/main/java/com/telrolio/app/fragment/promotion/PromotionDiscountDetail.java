/*
 * Shows a read-only dialog with the details of one automatic discount setting, which it receives
 * as JSON in the "content" argument. onCreateView pins the window near the top-left corner, parses
 * the JSON with Gson and fills in the date labels and the discount-type label. It then passes the
 * setting to renderContents, which shows either a single percent field or a list of per-service
 * details built by renderServiceList. onStart sets the dialog width after the window exists.
 */
package com.telrolio.app.fragment.promotion;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrolio.app.R;
import com.telrolio.app.adapter.DiscountFormViewAdapter;
import com.telrolio.app.fragment.AbstractDialogFragment;
import com.telrolio.app.fragment.FragmentPromotion;
import com.telrolio.app.model.AutoDiscountSetting;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionDiscountDetail extends AbstractDialogFragment {

    private static final String TAG = PromotionDiscountDetail.class.getSimpleName();
    public FragmentPromotion parent;
    private EditText edtDisPercent;
    private ListView lvServices;
    private List<DiscountServiceDetail> discountServiceDetailList = new ArrayList<>();

    public void setParent(FragmentPromotion parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fixes the dialog at 1140 pixels wide and lets its height follow the content; this runs
        // in onStart because the window's final size is applied there.
        getDialog().getWindow().setLayout(1140, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // requestFeature has to run before the dialog's content view is set, and DialogFragment
        // sets it only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // With TOP|START gravity, x and y are pixel offsets from the window's top-left corner, so
        // the dialog opens 310 px in and 80 px down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 310;
        params.y = 80;
        getDialog().getWindow().setAttributes(params);
        // Needs a "content" argument that holds the JSON of an AutoDiscountSetting; every later
        // step reads from the parsed setting.
        String input = getArguments().getString("content");
        Gson gson = new Gson();
        AutoDiscountSetting setting = gson.fromJson(input, AutoDiscountSetting.class);
        final View rootView = inflater.inflate(R.layout.fragment_promotion_discount_detail, null);
        edtDisPercent = (EditText) rootView.findViewById(R.id.edtDisPercent);
        lvServices = (ListView) rootView.findViewById(R.id.lvServices);
        TextView btnSwitchDiscount = (TextView) rootView.findViewById(R.id.btnSwitchDiscount);
        TextView timeActived = (TextView) rootView.findViewById(R.id.timeActivated);
        TextView timeInActived = (TextView) rootView.findViewById(R.id.timeInActivated);
        if (setting.getTimeActived() != null) {
            timeActived.setVisibility(View.VISIBLE);
            timeActived.setText(String.format("Activation Date: %s", DateUtil.formatDate(setting.getTimeActived(), "MM/dd/yyyy h:mm a")));
        }
        if (setting.getTimeInactived() != null) {
            timeInActived.setVisibility(View.VISIBLE);
            timeInActived.setText(String.format("Deactivated Date: %s", DateUtil.formatDate(setting.getTimeInactived(), "MM/dd/yyyy h:mm a")));
        }
        // Only the first detail decides the label: a first percent of 0.0 (below 0.001) gives
        // "DISC. [$]", while 15.0, or an empty or null list, gives "DISC. [%]".
        if (setting.getDetailList() != null && !setting.getDetailList().isEmpty()
                && setting.getDetailList().get(0).getDiscountPercent() < 0.001) {
            btnSwitchDiscount.setText("DISC. [$]");
        } else {
            btnSwitchDiscount.setText("DISC. [%]");
        }
        renderContents(setting);

        return rootView;
    }


    /**
     * Builds the service list from discountServiceDetailList, using an empty list if the setting
     * had no details.
     */
    private void renderServiceList() {
        if (discountServiceDetailList == null) {
            discountServiceDetailList = new ArrayList<DiscountServiceDetail>();
        }
        DiscountFormViewAdapter adapter = new DiscountFormViewAdapter(parent.getContext(), discountServiceDetailList);
        lvServices.setAdapter(adapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 210);
        // With up to four services the list keeps its layout height; with five or more it is
        // capped at 210 px, so it scrolls.
        if (discountServiceDetailList.size() > 4) {
            lvServices.setLayoutParams(params);
        }
    }

    /**
     * An apply-to-all setting shows only the single percent field and hides the list's container;
     * otherwise only the per-service list is shown.
     */
    private void renderContents(AutoDiscountSetting autoDiscountSetting) {
        if (autoDiscountSetting.getApplyAllService()) {
            edtDisPercent.setText(FormatUtils.df2max.format(autoDiscountSetting.getDiscountPercent()));
            ((View) edtDisPercent.getParent()).setVisibility(View.VISIBLE);
            ((View) lvServices.getParent()).setVisibility(View.GONE);
        } else {
            discountServiceDetailList = autoDiscountSetting.getDetailList();
            renderServiceList();
            ((View) edtDisPercent.getParent()).setVisibility(View.GONE);
            ((View) lvServices.getParent()).setVisibility(View.VISIBLE);

        }
    }

}
