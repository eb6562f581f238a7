/*
 * Links one print function, held both by name and as a PrintFunction value, to a PrinterInfo. The
 * class only holds these values and keeps no link between the two function fields.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * Which printer prints a function (receipt, report...).
 */
public class PrinterSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String functionName;
    private PrintFunction printFunction;
    /**
     * The PrinterInfo object itself is held, not a copy, so changes made to it elsewhere show
     * here.
     */
    private PrinterInfo printerInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setPrintFunction(PrintFunction printFunction) {
        this.printFunction = printFunction;
    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }
}
