package com.telrolio.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * The appointments of one group (or one multi-tech booking) sent to the server together.
 */
public class GroupOrderDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private List<Order> orders;
    private String remarks;
    private boolean multiTech;

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setMultiTech(boolean multiTech) {
        this.multiTech = multiTech;
    }
}
