/*
 * Drives an editable form in which each row edits one ComboServiceDetail from the shared list. A
 * category spinner feeds a service spinner, and choosing a service fills the original price,
 * discount, combo price, number of turns and deduction fields. Edits are written straight back
 * into the detail objects, and after each price change the sums over all details are pushed to
 * FragmentCombo through updateTotalPrice. Services are loaded from the fragment's database by
 * category id. For that reason setFragmentCombo, setLstServiceCategories and setCategoriesNames
 * must all be called before the list is shown, with the names in the same order as the categories.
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
import android.widget.EditText;
import android.widget.Spinner;

import com.telrolio.app.R;
import com.telrolio.app.fragment.FragmentCombo;
import com.telrolio.app.model.ComboServiceDetail;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.InputFilterMinMax;
import com.telrolio.app.util.NumberUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ComboFormAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Spinner index i selects lstServiceCategories.get(i), so this list must line up item for item
     * with categoriesNames.
     */
    private List<ServiceCategory> lstServiceCategories;
    private List<ComboServiceDetail> serviceDetails;
    private Context mContext;
    private FragmentCombo fragmentCombo;
    /**
     * These labels appear in every row's category spinner, and they are also searched by name to
     * preselect a row's current category.
     */
    private String[] categoriesNames;


    /**
     * Groups one row's widgets so the spinner listeners can reach the fields; a new holder is made
     * on each getView call and is not attached to the view.
     */
    static class ViewHolder {
        Spinner categories;

        Spinner services;

        EditText textOriginPrice;

        EditText editDiscount;

        EditText textPrice;

        EditText txtNoOfTurn;

        EditText editServiceDeduct;
    }

    public void setLstServiceCategories(List<ServiceCategory> lstServiceCategories) {
        this.lstServiceCategories = lstServiceCategories;
    }

    public void setCategoriesNames(String[] categoriesNames) {
        this.categoriesNames = categoriesNames;
    }


    /**
     * The list is kept as given, so the caller's detail objects receive every edit made in the
     * form.
     */
    public ComboFormAdapter(Context context, List<ComboServiceDetail> comboServiceDetails) {
        mContext = context;
        inflater = LayoutInflater.from(context);

        serviceDetails = comboServiceDetails;
    }


    public void setFragmentCombo(FragmentCombo fragmentCombo) {
        this.fragmentCombo = fragmentCombo;
    }

    /**
     * Returns the live list carrying the edits, for the fragment to read back.
     */
    public List<ComboServiceDetail> getServiceDetails() {
        return serviceDetails;
    }

    @Override
    public int getCount() {
        return serviceDetails.size();
    }

    @Override
    public ComboServiceDetail getItem(int position) {
        return serviceDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Each call inflates a fresh row and ignores convertView, so every listener below is
        // attached to new widgets.
        View v = inflater.inflate(R.layout.adapter_combo_item, null);
        holder.categories = (Spinner) v.findViewById(R.id.categories);
        holder.services = (Spinner) v.findViewById(R.id.services);
        holder.textOriginPrice = (EditText) v.findViewById(R.id.textOriginPrice);
        holder.editDiscount = (EditText) v.findViewById(R.id.editDiscount);
        holder.textPrice = (EditText) v.findViewById(R.id.textPrice);
        holder.txtNoOfTurn = (EditText) v.findViewById(R.id.txtNoOfTurn);
        holder.editServiceDeduct = (EditText) v.findViewById(R.id.editServiceDeduct);

        CustomArrayAdapter categoryAdapter = new CustomArrayAdapter(mContext, categoriesNames);
        categoryAdapter.setPaddingLeft(10);
        categoryAdapter.setTextSize(16);
        categoryAdapter.setBold(true);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categoryAdapter.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        holder.categories.setAdapter(categoryAdapter);

        // The listener is attached before the selection is set below, so the spinner's selection
        // callback fills this row's service spinner and fields.
        onChangeCategory(position, holder.categories, holder);

        ComboServiceDetail serviceDetail = serviceDetails.get(position);
        // The current category's name is looked up in categoriesNames. A missing detail, category
        // or name, or a name that is not in the array, falls back to index 0; with names {"A",
        // "B"} and category "B" the spinner starts at 1.
        int categoryPosition = 0;
        if (serviceDetail != null && serviceDetail.getCategory() != null && serviceDetail.getCategory().getName() != null) {
            if (Arrays.asList(categoriesNames).indexOf(serviceDetail.getCategory().getName()) >= 0) {
                categoryPosition = Arrays.asList(categoriesNames).indexOf(serviceDetail.getCategory().getName());
            }
        }
        holder.categories.setSelection(categoryPosition);

        // With a fragment set, the combo price field cannot take focus or raise the soft keyboard,
        // and the discount, turns and deduction fields are handed to the fragment's number
        // keyboard instead.
        if(fragmentCombo != null){
            holder.textPrice.setShowSoftInputOnFocus(false);
            holder.textPrice.setFocusable(false);
            fragmentCombo.registerShowNumberSymbolKeyBoard(holder.editDiscount, false, 864, 680, 1056, 360);
            fragmentCombo.registerShowNumberSymbolKeyBoard(holder.txtNoOfTurn, true, 864, 680, 1056, 360);
            fragmentCombo.registerShowNumberSymbolKeyBoard(holder.editServiceDeduct, false, 864, 680, 1056, 360);
        }

        return  v;
    }



    /**
     * On each category selection the detail takes the category at the same index, and the service
     * spinner is rebuilt from that category's services. The detail's current service is then
     * preselected and the service listener is attached.
     */
    private void onChangeCategory(int position, Spinner categorySpinner, ViewHolder viewHolder) {
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                ComboServiceDetail serviceDetail = serviceDetails.get(position);
                // The detail's category is replaced even on the initial callback, so the stored
                // category follows the spinner.
                serviceDetail.setCategory(lstServiceCategories.get(i));
                CustomArrayAdapter serviceAdapter = new CustomArrayAdapter(mContext, renderListServiceNames(fragmentCombo.mDatabase.getServiceModel().getServicesByCategoryId(serviceDetail.getCategory().getId())));
                serviceAdapter.setPaddingLeft(10);
                serviceAdapter.setTextSize(16);
                serviceAdapter.setBold(true);
                serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                serviceAdapter.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                int servicePosition = 0;
                if (serviceDetail.getServiceDTO() != null && serviceDetail.getServiceDTO().getId() != null) {
                    // Keeps a previously chosen service selected after the spinner is rebuilt; a
                    // detail with no service starts at the first entry.
                    servicePosition = getServicePositionInCategory(serviceDetail.getCategory().getId(), serviceDetail.getServiceDTO().getId());
                }
                viewHolder.services.setAdapter(serviceAdapter);
                viewHolder.services.setSelection(servicePosition);
                onChangeService(position, viewHolder.services, viewHolder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * On each service selection the detail takes that service and its prices are recomputed. The
     * fields are then refreshed, and text watchers are attached that write edits back into the
     * detail.
     */
    private void onChangeService(int position, Spinner serviceSpinner, ViewHolder viewHolder) {
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ComboServiceDetail serviceDetail = serviceDetails.get(position);
                // The services are queried again with the same category id; index i matches only
                // because renderListServiceNames keeps the query's order.
                Service service = fragmentCombo.mDatabase.getServiceModel().getServicesByCategoryId(serviceDetail.getCategory().getId()).get(i);
                serviceDetail.setServiceDTO(service);
                viewHolder.textOriginPrice.setText(FormatUtils.df2max.format(serviceDetail.getServiceDTO().getSalePrice()));
                // The original price follows the chosen service's sale price.
                serviceDetail.setOriginalSalePrice(serviceDetail.getServiceDTO().getSalePrice());
                // Until this row's first service selection finishes, deduction and combo price
                // come from the service: a sale price of 50 with a discount of 5 gives a combo
                // price of 45. Once the flag is set below, later selections keep the values
                // already on the detail.
                if (!serviceDetail.isOnChanged()) {
                    serviceDetail.setDeduction(serviceDetail.getServiceDTO().getDeduction());
                    serviceDetail.setSalePrice(serviceDetail.getOriginalSalePrice() - serviceDetail.getDiscount());
                }

                serviceDetail.setName(serviceDetail.getServiceDTO().getName());

                // Only missing values are filled, so turns, price and deduction already on the
                // detail survive a service change.
                if(serviceDetail.getNumberOfTurn() == null){
                    serviceDetail.setNumberOfTurn(serviceDetail.getServiceDTO().getNumberOfTurn());
                }
                if(serviceDetail.getSalePrice() == null){
                    serviceDetail.setSalePrice(serviceDetail.getOriginalSalePrice());
                }
                if(serviceDetail.getDeduction() == null){
                    serviceDetail.setDeduction(serviceDetail.getServiceDTO().getDeduction());
                }
                renderTotalPrice();

                viewHolder.editDiscount.setText(FormatUtils.df2.format(serviceDetail.getDiscount()));

                // The filter limits discount input to the range from 0 to the chosen service's
                // sale price.
                viewHolder.editDiscount.setFilters(new InputFilter[]{ new InputFilterMinMax(0.0, serviceDetail.getServiceDTO().getSalePrice())});

                viewHolder.textPrice.setText(FormatUtils.df2max.format(serviceDetail.getSalePrice()));

                viewHolder.txtNoOfTurn.setText(FormatUtils.df2max.format(serviceDetail.getNumberOfTurn()));

                viewHolder.editServiceDeduct.setText(FormatUtils.df2.format(serviceDetail.getDeduction()));

                // Typed discount becomes the detail's discount; empty text counts as 0, and text
                // that does not parse leaves the last discount. The combo price is then original
                // minus discount, so 50 minus 12.5 gives 37.5, which also becomes the upper limit
                // for the deduction field.
                viewHolder.editDiscount.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editable.length() > 0 && NumberUtil.checkTextParseDouble(editable.toString())) {
                            double discount = NumberUtil.parseDouble(editable.toString());
                            serviceDetail.setDiscount(discount);
                        } else if (editable.length() == 0) {
                            serviceDetail.setDiscount(0d);
                        }

                        serviceDetail.setSalePrice(serviceDetail.getOriginalSalePrice() - serviceDetail.getDiscount());
                        // Setting this text also runs the combo price watcher below, which parses
                        // the shown value back into the sale price.
                        viewHolder.textPrice.setText(FormatUtils.df2max.format(serviceDetail.getSalePrice()));

                        renderTotalPrice();

                        viewHolder.editServiceDeduct.setFilters(new InputFilter[]{ new InputFilterMinMax(0.0, serviceDetail.getSalePrice())});

                    }
                });



                viewHolder.textPrice.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // A typed combo price replaces the sale price directly and the totals are
                        // refreshed; empty text counts as 0, and text that does not parse is
                        // ignored.
                        if (editable.length() > 0 && NumberUtil.checkTextParseDouble(editable.toString())) {
                            serviceDetail.setSalePrice(NumberUtil.parseDouble(editable.toString()));
                            renderTotalPrice();
                        } else  if (editable.length() == 0){
                            serviceDetail.setSalePrice(0d);
                            renderTotalPrice();
                        }

                    }
                });


                viewHolder.txtNoOfTurn.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Any non-empty text is parsed into the number of turns; clearing the
                        // field keeps the previous value.
                        if (editable.length() > 0 ) {
                            serviceDetail.setNumberOfTurn(NumberUtil.parseDouble(editable.toString()));
                        }
                    }
                });



                viewHolder.editServiceDeduct.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty deduction text stores 0, and text that does not parse keeps the
                        // previous deduction.
                        if (editable.length() > 0 && NumberUtil.checkTextParseDouble(editable.toString())) {
                            serviceDetail.setDeduction(NumberUtil.parseDouble(editable.toString()));
                        } else  if (editable.length() == 0){
                            serviceDetail.setDeduction(0d);
                        }
                    }
                });

                // Marks the detail so that later service selections keep its combo price and
                // deduction instead of recomputing them.
                serviceDetail.setOnChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Names keep the list's order, so a spinner index maps straight back to the same service.
     */
    private String[] renderListServiceNames(List<Service> list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).getName();
        }
        return names;
    }

    /**
     * Sums the original and sale prices over every detail and passes both totals plus their
     * difference. For example, rows of 50/45 and 30/30 give 80, 75 and a saving of 5.
     */
    private void renderTotalPrice() {
        double totalOriginalPrice = 0d;
        double totalPrice = 0d;
        for(ComboServiceDetail serviceDetail : serviceDetails){
            totalOriginalPrice += serviceDetail.getOriginalSalePrice();
            totalPrice += serviceDetail.getSalePrice();
        }

        this.fragmentCombo.updateTotalPrice(totalOriginalPrice, totalPrice, totalOriginalPrice - totalPrice);

    }

    /**
     * Searches the category's services in order by id; Objects.equals compares the Long values
     * rather than the references, and an id that is not found gives 0.
     */
    private int getServicePositionInCategory(Long categoryId, Long serviceId){
        List<Service> serviceList =  fragmentCombo.mDatabase.getServiceModel().getServicesByCategoryId(categoryId);
        int position = 0;
        for(int i = 0; i < serviceList.size(); i++){
            if(Objects.equals(serviceList.get(i).getId(), serviceId)){
                position = i;
                break;
            }
        }

        return  position;
    }

}
