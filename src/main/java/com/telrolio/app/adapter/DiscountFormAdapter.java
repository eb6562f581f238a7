/*
 * Backs an editable list of per-service discount rows, each built from two chained spinners
 * (category, then service) and three number fields. Picking a category stores it on the row, loads
 * that category's services from LocalDatabase and fills the service spinner, restoring the saved
 * service. Picking a service stores it, shows the sale price and final price, and sets up the
 * discount field in percent or fixed-amount mode as reported by the attached PromotionDiscount.
 * Edits go straight into the DiscountServiceDetail objects held in serviceDetails, so the caller
 * reads the results back through getServiceDetails. categoriesNames and lstServiceCategories must
 * be set before rows are drawn, because one spinner index is used to read both.
 */
package com.telrolio.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.fragment.AbstractFragment;
import com.telrolio.app.fragment.promotion.PromotionDiscount;
import com.telrolio.app.model.DiscountServiceDetail;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.DecimalDigitsInputFilter;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.LocalDatabase;
import com.telrolio.app.util.NumberUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class DiscountFormAdapter extends BaseAdapter {
    /**
     * The rows being edited. Row removal changes this same list, and getServiceDetails returns it.
     */
    private  List<DiscountServiceDetail> serviceDetails ;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Labels for the category spinner. A picked index i is read back as
     * lstServiceCategories.get(i), so both arrays must list categories in the same order.
     */
    private String[] categoriesNames;
    private List<ServiceCategory> lstServiceCategories;
    /**
     * Supplies the percent-or-amount mode and the parent that registers the numeric keyboard. It
     * is read whenever a service is picked.
     */
    private PromotionDiscount promotionDiscount;

    public void setLstServiceCategories(List<ServiceCategory> lstServiceCategories) {
        this.lstServiceCategories = lstServiceCategories;
    }

    public void setCategoriesNames(String[] categoriesNames) {
        this.categoriesNames = categoriesNames;
    }

    public DiscountFormAdapter(Context context, List<DiscountServiceDetail> list ) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.serviceDetails = list;

    }

    public void setPromotionDiscount(PromotionDiscount promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public List<DiscountServiceDetail> getServiceDetails() {
        return serviceDetails;
    }

    @Override
    public int getCount() {
        return serviceDetails.size();
    }

    @Override
    public DiscountServiceDetail getItem(int position) {
        return serviceDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        holder = new ViewHolder();
        // A fresh row view is inflated on every call and convertView is not reused. Each row
        // therefore gets its own spinners and listeners, bound to this position.
        convertView    = inflater.inflate(R.layout.adapter_discount_item, null);
        holder.categories =(Spinner) convertView.findViewById(R.id.categories);
        holder.services =(Spinner) convertView.findViewById(R.id.services);
        holder.textDiscount  = convertView.findViewById(R.id.textDiscount);
        holder.textPrice  = convertView.findViewById(R.id.textPrice);
        holder.textFinalPrice  = convertView.findViewById(R.id.textFinalPrice);
        holder.buttonRemove  = convertView.findViewById(R.id.buttonRemove);

        CustomArrayAdapter dataAdapter = new CustomArrayAdapter(mContext, categoriesNames);
        dataAdapter.setPaddingLeft(10);
        dataAdapter.setTextSize(16);
        dataAdapter.setBold(true);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        holder.categories.setAdapter(dataAdapter);
        // The category listener is attached before setSelection below, so that selection reaches
        // it and goes on to fill the service spinner.
        onChangeCategory(position, holder.categories, holder);

        DiscountServiceDetail item = serviceDetails.get(position);
        // The category is matched by name. indexOf returns -1 when the row's category name is not
        // in categoriesNames. For example, names {"A","B"} and category "B" select index 1.
        holder.categories.setSelection(Arrays.asList(categoriesNames).indexOf(item.getCategory().getName()));
        // Stops the system keyboard from opening on focus. The parent's numeric keyboard is
        // registered for this field once a service is picked.
        holder.textDiscount.setShowSoftInputOnFocus(false);

        // Removes the row at the position captured when this view was built, then redraws so the
        // remaining rows are rebound to their new positions.
        holder.buttonRemove.setOnClickListener(v -> {
            serviceDetails.remove(position);
            this.notifyDataSetChanged();
        });

        if (promotionDiscount != null) {
            AbstractFragment.setButtonEffect(holder.buttonRemove,  R.color.color_red);
        }

        return convertView;
    }

    static class ViewHolder {
        Spinner categories;
        Spinner services;
        EditText textDiscount;
        EditText textPrice;
        EditText textFinalPrice;
        Button buttonRemove ;
    }

    /**
     * On each category pick, this stores the category on the row, reloads its services, gives the
     * service spinner a new adapter, and selects the row's saved service. It then attaches the
     * service listener, so category selection always comes before service selection.
     */
    private void onChangeCategory(int position, Spinner categories, ViewHolder viewHolder) {
        categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DiscountServiceDetail discountServiceDetail = serviceDetails.get(position);
                discountServiceDetail.setCategory(lstServiceCategories.get(i));
                List<Service> services = LocalDatabase.getInstance().getServiceModel().getServicesByCategoryId(discountServiceDetail.getCategory().getId());
                String [] servicesName  = renderListServiceNames(services);
                CustomArrayAdapter dataAdapter = new CustomArrayAdapter(mContext, servicesName);
                dataAdapter.setPaddingLeft(10);
                dataAdapter.setTextSize(16);
                dataAdapter.setBold(true);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dataAdapter.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // Stays 0, the first service, when the row has no service yet or its service has
                // no id.
                int servicePosition = 0;
                if (discountServiceDetail.getServiceDTO() != null && discountServiceDetail.getServiceDTO().getId() != null) {
                    // Example: a category with services whose ids are [7, 9, 12] and a saved id of
                    // 9 gives position 1.
                    servicePosition = getServicePositionInCategory(discountServiceDetail.getCategory().getId(), discountServiceDetail.getServiceDTO().getId());
                }
                viewHolder.services.setAdapter(dataAdapter);
                viewHolder.services.setSelection(servicePosition);
                onChangeService(position, viewHolder.services, viewHolder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * On each service pick, this stores the service, shows its price, sets the hint, filters and
     * text of the discount field for the current mode, and attaches a watcher. The watcher
     * recomputes the discount and final price after every edit.
     */
    private void onChangeService(int position, Spinner services, ViewHolder viewHolder) {
        services.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                DiscountServiceDetail item = serviceDetails.get(position);
                // Runs the same category query that produced the spinner's names, so index i
                // selects the service whose name was picked.
                item.setServiceDTO(LocalDatabase.getInstance().getServiceModel().getServicesByCategoryId(item.getCategory().getId()).get(i));
                viewHolder.textPrice.setText(FormatUtils.df2max.format(item.getServiceDTO().getSalePrice()));
                // Final price is the sale price minus the stored discount. For example, a price of
                // 50 and a discount of 5 show 45.
                viewHolder.textFinalPrice.setText(FormatUtils.df2max.format(item.getServiceDTO().getSalePrice() - item.getDiscount()));

                if (promotionDiscount.isPercent()) {
                    // The boolean passed here follows percent mode, in both branches.
                    promotionDiscount.parent
                            .registerShowNumberSymbolKeyBoard(viewHolder.textDiscount, true,
                                    320, 80, 1110, 360);

                    viewHolder.textDiscount.setHint("XX %");
                    // In percent mode, input is limited to the range 0 to 100.
                    viewHolder.textDiscount.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, 100.0)});
                    viewHolder.textDiscount.setText(FormatUtils.df2max.format(item.getDiscountPercent()));
                } else {
                    promotionDiscount.parent
                            .registerShowNumberSymbolKeyBoard(viewHolder.textDiscount, false,
                                    320, 80, 1110, 360);
                    viewHolder.textDiscount.setHint("$ XX.XX");
                    // In amount mode, input is capped at the service's sale price and also passes
                    // through DecimalDigitsInputFilter(5, 2).
                    viewHolder.textDiscount.setFilters(new InputFilter[]{new InputFilterMinMax(0.0, item.getServiceDTO().getSalePrice().doubleValue()), new DecimalDigitsInputFilter(5, 2)});
                    viewHolder.textDiscount.setText(FormatUtils.df2max.format(item.getDiscount()));

                }
                // The watcher closes over this row's item and holder, so each edit writes into
                // this row only.
                viewHolder.textDiscount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Empty or unparsable text leaves value at 0, so clearing the field resets
                        // the discount to zero.
                        double value = 0;
                        if (s.length() > 0 && NumberUtil.checkTextParseDouble(s.toString())) {
                            value = NumberUtil.parseDouble(s.toString());
                        } else if (s.length() > 0) {
                            value = 0;
                        }

                        if (promotionDiscount.isPercent()) {
                            item.setDiscountPercent(value);
                            // Percent mode stores both numbers. For example, 20 on a sale price of
                            // 50 stores discountPercent 20 and discount 10.
                            item.setDiscount(value * item.getServiceDTO().getSalePrice() / 100.0);
                        } else {
                            item.setDiscount(value);
                        }
                        viewHolder.textFinalPrice.setText(FormatUtils.df2max.format(item.getServiceDTO().getSalePrice() - item.getDiscount()));
                    }
                });

                // Marks the row as edited once any service has been picked.
                item.setOnChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Names are copied in list order, so spinner index i matches services.get(i).
     */
    private String[] renderListServiceNames(List<Service> services) {
        String[] servicesName = new String[services.size()];
        for (int i = 0; i < services.size(); i++) {
            servicesName[i] = services.get(i).getName();
        }
        return servicesName;
    }

    /**
     * Linear search by id. Objects.equals compares the Long values by value and handles null. When
     * no service matches, the result is 0, the same as the first service.
     */
    private int getServicePositionInCategory(Long categoryId, Long serviceId) {
        List<Service> services = LocalDatabase.getInstance().getServiceModel().getServicesByCategoryId(categoryId);
        int position = 0;
        for(int i = 0; i< services.size(); i++) {
            if (Objects.equals(services.get(i).getId(), serviceId)) {
                position = i;
                break;
            }
        }
        return position;
    }

}
