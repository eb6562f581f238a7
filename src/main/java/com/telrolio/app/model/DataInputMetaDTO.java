/*
 * Bundles the catalogue lists into one read-only object: service and drink categories, services,
 * drinks, combos, membership packages and payment requests. There are getters only, so the lists
 * come from deserialization.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * The salon's catalogue as the server returns it in one response.
 */
public class DataInputMetaDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Any list missing from the source stays null rather than empty, so callers must check before
     * iterating.
     */
    private List<ServiceCategory> serviceCategorys;
    private List<MembershipPackage> membershipPackages;
    private List<DrinkCategory> drinkCategorys;
    private List<Service> services;
    private List<Drink> drinks;
    private List<PaymentRequest> paymentRequests;
    private List<ComboService> comboServices;

    public List<ServiceCategory> getServiceCategorys() {
        return serviceCategorys;
    }

    public List<MembershipPackage> getMembershipPackages() {
        return membershipPackages;
    }

    public List<DrinkCategory> getDrinkCategorys() {
        return drinkCategorys;
    }

    public List<Service> getServices() {
        return services;
    }

    public List<Drink> getDrinks() {
        return drinks;
    }

    public List<PaymentRequest> getPaymentRequests() {
        return paymentRequests;
    }

    public List<ComboService> getComboServices() {
        return comboServices;
    }
}
