package com.telrolio.app.model;

import java.io.Serializable;

/**
 * A service chosen on an order, as the server keeps it; OrderDetailModel carries it through Gson.
 */
public class OrderDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long orderId;
    private Long serviceId;
    private Long categoryId;
    private Long posId;
}
