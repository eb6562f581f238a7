package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A drink a customer chose on an order, as the server keeps it; CustomerDrinkModel carries it through Gson.
 */
public class CustomerDrink implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long orderId;
    private Long customerId;
    private Long drinkId;
    private Long posId;
}
