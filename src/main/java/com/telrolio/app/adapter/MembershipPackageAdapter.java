/*
 * Lists membership packages with their name, code, price and promotion in recycled rows, each with
 * edit and delete buttons. The buttons hand the row's package to a FragmentMembershipPackage,
 * which must be set through setFragmentParent before any button is clicked, because the handlers
 * call it with no null check.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.FragmentMembershipPackage;
import com.telrolio.app.model.MembershipPackage;
import com.telrolio.app.util.FormatUtils;

import java.util.List;

public class MembershipPackageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MembershipPackage> mData;
    private FragmentMembershipPackage fragmentParent;

    public MembershipPackageAdapter(Context context, List<MembershipPackage> data) {
        this.mData = data;
        this.inflater = LayoutInflater.from(context);
    }
    public void setFragmentParent(FragmentMembershipPackage fragmentParent) {
        this.fragmentParent = fragmentParent;
    }
    @Override
    public int getCount() {
        // Returns 0 for a null list, but getItem has no such guard and is only reached when the
        // count is above zero.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public MembershipPackage getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Uses the holder pattern: a new row is inflated and tagged with its holder only when no
        // view is recycled, and otherwise the tagged holder is reused, which avoids repeated
        // findViewById calls.
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_membership_package_adapter, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final MembershipPackage membershipPackage = getItem(position);
        // Null or empty names and codes are shown as empty text, which also clears any text left
        // over from a recycled row.
        holder.txtName.setText(!TextUtils.isEmpty(membershipPackage.getName())?membershipPackage.getName():"");
        holder.tvCode.setText(!TextUtils.isEmpty(membershipPackage.getCode())?membershipPackage.getCode():"");
        holder.tvPricingAmount.setText(FormatUtils.df2max.format(membershipPackage.getPricingAmount()));
        // A positive point count takes precedence: the row shows the points with a " points"
        // suffix and otherwise falls back to the money amount in currency format, so a point count
        // of 0 shows promoMoney.
        if (membershipPackage.getPromoPoint() > 0) {
            holder.tvPromo.setText(FormatUtils.df2max.format(membershipPackage.getPromoPoint()) + " points");
        } else {
            holder.tvPromo.setText(FormatUtils.dfCurrency.format(membershipPackage.getPromoMoney()));
        }
        // Listeners are set again on every bind so that a recycled row acts on the package it
        // currently shows, not the one it was first built for.
        holder.buttonEdit.setOnClickListener(view1 -> {
            fragmentParent.renderEdit(membershipPackage);
        });
        holder.buttonRemove.setOnClickListener(view1 -> {
            fragmentParent.confirmDeletedService(membershipPackage);
        });
        return view;
    }
    static class ViewHolder {

        TextView txtName;
        TextView tvCode;
        TextView tvPricingAmount;
        Button buttonEdit;
        Button buttonRemove;
        TextView tvPromo;

        /**
         * Button effects are applied here, once for each inflated row, rather than on every bind.
         */
        private ViewHolder(View mRow) {
            tvCode = mRow.findViewById(R.id.tvCode);
            txtName = mRow.findViewById(R.id.tvName);
            tvPricingAmount = mRow.findViewById(R.id.tvPricingAmount);
            tvPromo = mRow.findViewById(R.id.tvPromo);
            buttonEdit = mRow.findViewById(R.id.btnEdit);
            buttonRemove = mRow.findViewById(R.id.btnDelete);
            AbstractFragment.setButtonEffect(buttonEdit, R.color.color_sky_bold);
            AbstractFragment.setButtonEffect(buttonRemove, R.color.color_red);
        }

    }
}
