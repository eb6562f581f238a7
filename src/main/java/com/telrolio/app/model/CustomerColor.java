package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A color a customer chose on an order, as the server keeps it; CustomerColorModel carries it through Gson.
 */
public class CustomerColor implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long orderId;
    private Long customerId;
    private Long colorId;
    private Long posId;
}
