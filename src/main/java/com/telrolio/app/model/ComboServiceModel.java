/*
 * Keeps an in-memory list of combo services for one posId, loaded from the REST service. Each
 * create, update and delete request applies the parsed server reply to that list.
 * checkComboService and checkComboServices scan the list for the first live combo whose live
 * details are all covered by the services in a sale, given as payment elements or bill details.
 * getComboServices and isCheckExistComboService see only combos whose deleted flag is false, and
 * tokenInfo must be set before any request method.
 */
package com.telrolio.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.HTTPMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.telrolio.app.util.ConfigUtil.REST_SERVICE_URI;
import static com.telrolio.app.util.ConfigUtil.makeRequestWithJSONData;

public class ComboServiceModel {
    private AuthTokenInfo tokenInfo;
    private Type typeJsonClass;
    /**
     * Shared cache read by the check methods. loadData and setComboServices replace it, and the
     * request methods edit it in place.
     */
    private List<ComboService> comboServices = new ArrayList<>();
    private final String TAG = "ComboServiceModel";
    public ComboServiceModel(){
        // Runtime type of List<ComboService>, so that Gson builds the elements as ComboService.
        typeJsonClass = new TypeToken<List<ComboService>>(){}.getType();
    }

    /**
     * Returns a new list of the live combos. The deleted flag is unboxed, so every cached combo
     * needs a non-null flag.
     */
    public List<ComboService> getComboServices() {
        List<ComboService> lst = new ArrayList<>();
        for(ComboService cs: comboServices){
            if(!cs.getDeleted()) lst.add(cs);
        }
        return lst;
    }

    public AuthTokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(AuthTokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    /**
     * Replaces the cache with the parsed list. An empty response keeps the previous list.
     */
    public void loadData(Long posId){
        String url = REST_SERVICE_URI + "/api/combo-services/pos/"+posId+"?access_token=" + tokenInfo.getAccess_token();
        String strResponse = ConfigUtil.makeGETRequest( url);
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        List<ComboService> response = null;
        if(!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, typeJsonClass);
        }
        if(response != null){
            comboServices = response;
        }

    }
    /**
     * Returns the server's copy when a reply arrives, otherwise the item as passed. The copy is
     * added to the cache unless its id already belongs to a live combo. A cached combo with that
     * id that is flagged deleted does not count, so a second entry is added.
     */
    public ComboService createComboService(ComboService item){
        String url = REST_SERVICE_URI + "/api/combo-services?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(item);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.POST);

        ComboService response = item;
        if(!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, ComboService.class);
            if(!isCheckExistComboService(response)){
                addNewComboService(response);
            }
        }

        return response;
    }

    /**
     * With a reply, copies the server's fields onto the cached combo with the same id; nothing is
     * added when no id matches. Without a reply, the item comes back unchanged and the cache is
     * left alone.
     */
    public ComboService updateComboService(ComboService item){
        String url = REST_SERVICE_URI + "/api/combo-services?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(item);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.PUT);

        ComboService response = item;
        if(!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, ComboService.class);
            editComboService(response);
        }
        return response;
    }

    /**
     * Sends the combo as a PUT to the same endpoint that updates use. With a reply, it drops from
     * the cache the first entry whose id equals the reply's id. Both ids are unboxed, so neither
     * may be null.
     */
    public void deleteComboService(ComboService item){
        String url = REST_SERVICE_URI + "/api/combo-services?access_token=" + tokenInfo.getAccess_token();
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
        String json = gson.toJson(item);
        String strResponse = makeRequestWithJSONData(url, json, HTTPMethod.PUT);

        ComboService response = null;
        if(!TextUtils.isEmpty(strResponse)) {
            response = gson.fromJson(strResponse, ComboService.class);
            int idx = -1;
            for(int i = 0; i < comboServices.size(); i++){
                if(comboServices.get(i).getId().longValue() == response.getId().longValue()){
                    idx = i;
                    break;
                }
            }
            if(idx > -1){
                comboServices.remove(idx);
            }
        }

    }

    /**
     * Returns the first combo that is not deleted and whose every detail service matches some
     * payment element, or null. For example, a combo with 3 details matches when each finds an
     * element with the same service id, giving s == 3. Elements without a service are skipped.
     * Deleted details need no match, but at least one live detail must match.
     */
    public ComboService checkComboService(List<PaymentElement> elements){
        for(ComboService item: comboServices){
            if(item.getDeleted()) continue;
            int s = 0, d = 0;
            for(ComboServiceDetail comboDetail: item.getComboServieDetails()){
                if(comboDetail.getDeleted()){
                    d++;
                    continue;
                }
                for(PaymentElement element: elements){
                    if(element.getService() != null) {
                        if (Objects.equals(comboDetail.getServiceDTO().getId(), element.getService().getId())) {
                            s++;
                            break;
                        }
                    }

                }
            }
            if(s > 0 && s + d == item.getComboServieDetails().size()){
                return item;
            }
        }
        return null;
    }

    /**
     * Works like checkComboService but over bill details: a combo detail matches only a bill
     * detail with the same service id that is not flagged deleted. For example, take a combo with
     * details for services 1 and 2, where the detail for 2 is deleted: bills holding service 1
     * give s = 1 and d = 1, which add up to 2, so the combo matches. Service ids and deleted flags
     * are unboxed, so none may be null.
     */
    public ComboService checkComboServices(List<BillDetail> elements){
        for(ComboService item: comboServices){
            if(item.getDeleted()) continue;
            int s = 0, d = 0;
            for(ComboServiceDetail comboDetail: item.getComboServieDetails()){
                if(comboDetail.getDeleted()){
                    d++;
                    continue;
                }
                for(BillDetail element: elements){
                    if(comboDetail.getServiceDTO().getId().longValue() == element.getServiceId().longValue() && !element.getDeleted()) {
                        s++;
                        break;
                    }
                }
            }
            if(s > 0 && s + d == item.getComboServieDetails().size()){
                return item;
            }
        }
        return null;
    }

    /**
     * Updates the first cached combo with a matching id in place. Any reference to that object
     * sees the new name, description, price, posId, deleted flag and details, and its other fields
     * are kept.
     */
    public void editComboService(ComboService item){
        for(ComboService i: comboServices){
            if(Objects.equals(i.getId(), item.getId())){
                i.setName(item.getName());
                i.setDescription(item.getDescription());
                i.setSalePrice(item.getSalePrice());
                i.setPosId(item.getPosId());
                i.setDeleted(item.getDeleted());
                i.setComboServieDetails(item.getComboServieDetails());
                break;
            }
        }
    }

    /**
     * Searches only live combos, through getComboServices.
     */
    public boolean isCheckExistComboService(ComboService item){
        for (ComboService c: getComboServices()) {
            if (Objects.equals(c.getId(), item.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends without checking for an existing id.
     */
    public void addNewComboService(ComboService item){
        comboServices.add(item);
    }

    /**
     * A different previous list is cleared before the field is replaced, so a caller still holding
     * it sees it empty. The new list is kept by reference.
     */
    public void setComboServices(List<ComboService> comboServices) {
        if (this.comboServices != comboServices) {
            this.comboServices.clear();
        }
        this.comboServices = comboServices;
    }
}
