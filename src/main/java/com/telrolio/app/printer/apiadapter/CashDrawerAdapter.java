package com.telrolio.app.printer.apiadapter;

/**
 * CashDrawerAdapter
 * interface used for cash drawer operations
 */
public interface CashDrawerAdapter {

    /**
     * Opens the cash drawer
     */
    void openCashDrawer();

    /**
     * Returns the cash drawer state.
     *
     * @return true - open or false - closed
     */
    boolean isCashDrawerOpen();
}
