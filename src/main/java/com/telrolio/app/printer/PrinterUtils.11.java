package com.telrolio.app.printer;

import android.text.TextUtils;
import com.telrolio.app.enumuration.OrderType;
import com.telrolio.app.enumuration.StationType;
import com.telrolio.app.model.Drink;
import com.telrolio.app.model.Order;
import com.telrolio.app.model.Service;
import com.telrolio.app.model.ServiceCategory;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.FormatUtils;
import com.telrolio.app.util.LocalDatabase;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Builds fixed-layout customer tickets and sends them to the receipt printer, with each write
 * going straight to the printer connection.
 */
public class PrinterUtils {
    public static final byte[] paperCuter;

    public static byte[] turnOnDoubleHeight;
    public static byte[] turnOffDoubleHeight;

    /**
     * Prints the check-in ticket for an order. The layout is fixed so that tickets keep the same
     * length however much the order holds.
     */
    public static void printCustFirst(final Order order) {
        OutputStream os;
        try {

            os = PrinterFactory.getPrinterConnection("CustFirst");
            // A PAX E800 station on a serial connection prints through PrinterPOSLinkUtil instead,
            // and nothing is written to os here.
            if (Objects.equals(PrinterFactory.commType, "SERIAL")) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    PrinterPOSLinkUtil.printCustFirst(order);
                    return;
                }
            }

            // If the connection check fails, nothing is printed and the caller is not told.
            if (PrinterFactory.checkConnection()) {
                // printing customer label:
                printLabel(os, order.getCustomer().getFirstName().toUpperCase());
                printSingleDash(os);
                os.write(toLine(DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy"), String.format("Checkin: %s", DateUtil.formatDate(order.getWiTime(), "h:mm a"))));
                // The order index is zero-padded to three digits: 7 prints as "#007", while 1234
                // stays "#1234". Locale.US keeps the digits ASCII.
                os.write(toLine(String.format(Locale.US, "#%03d", LocalDatabase.getInstance().getOrderModel().getOrderIndex(order)), String.format("Service: %s", DateUtil.formatDate(new Date(), "h:mm a"))));
                os.write(toLine(TextUtils.isEmpty(order.getTemp()) ? "" : String.format("Temp: %s", order.getTemp()), String.format("Status: %s", order.getType() == OrderType.APPT ? "Appointment" : "Walk-in")));
                printSingleDash(os);

                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
                    // Services, categories:
                    os.write(setFontSize(0, 1));
                    printBoldLeft(os,
                            order.getSelectedServicesCat().isEmpty() ? "Services:" : "Categories:",
                            order.getSelectingTechsDisplay());

                    os.write(setFontSize(0, 0));
                    printHalfDash(os);

                    int i = 0;
                    os.write(turnOnDoubleHeight);
                    // Services win over categories. Categories are listed only when no service is
                    // selected.
                    if (order.getSelectedServices().isEmpty()) {
                        for (ServiceCategory service : order.getSelectedServicesCat()) {
                            // Names are limited to 30 characters through cutLineWithMaxLength so
                            // each entry stays on one line.
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    } else {
                        for (Service service : order.getSelectedServices()) {
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    }
                    // Empty numbered lines up to five entries
                    for (int j = i + 1; j < 6; j++) {
                        os.write(toLine("  " + j + ". ", ""));
                    }

                    // Must come after the padding lines so that all five slots share the same
                    // height.
                    os.write(turnOffDoubleHeight);

                    // Drinks
                    i = 0;
                    for (Drink drink : order.getSelectedDrinks()) {
                        // The "Drinks:" heading appears once, and only when at least one drink
                        // exists.
                        if (i == 0) {
                            printBoldLine(os, "Drinks:", "");
                        }
                        os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(drink.getName(), 30), ""));
                    }

                    // Remarks
                    printSingleDash(os);
                    os.write(setFontSize(0, 1));
                    printBoldLine(os, "Remarks:", "");

                    os.write(setFontSize(0, 0));
                    String remarks = order.getRemarks() == null ? "" : order.getRemarks();
                    // An empty remark still yields one element, so one indented blank line prints.
                    // Trailing newlines are dropped by split, so "a\n\n" counts as one line.
                    String[] remarkSplit = remarks.split("\n");
                    for (String line : remarkSplit) {
                        os.write(toLine("  " + line, ""));
                    }
                    i = 0;
                    // Pads the remarks area to 12 lines. With 3 remark lines, 9 newlines follow.
                    // With more than 12 lines, no padding is added.
                    while (i < 12 - remarkSplit.length) {
                        os.write("\n".getBytes());
                        i++;
                    }
                } else {
                    // With the service section turned off, six blank lines are fed before the cut.
                    int i = 0;
                    while (i < 6) {
                        os.write("\n".getBytes());
                        i++;
                    }
                }
                // The cut goes after all content, and the session ends only after the cut is sent.
                os.write(paperCuter);
                endPrinterSession(os);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints an appointment ticket. Date and time both come from the order date. There is no order
     * index or status line, and no drinks section.
     */
    public static void printAppt(final Order order) {
        OutputStream os;
        try {

            os = PrinterFactory.getPrinterConnection();
            if (Objects.equals(PrinterFactory.commType, "SERIAL")) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    PrinterPOSLinkUtil.printAppt(order);
                    return;
                }
            }

            if (PrinterFactory.checkConnection()) {
                // printing customer label:
                printLabel(os, order.getCustomer().getFirstName().toUpperCase());
                printSingleDash(os);
                os.write(toLine(DateUtil.formatDate(order.getOrderDate(), "MM/dd/yyyy"), String.format("Appt Time: %s", DateUtil.formatDate(order.getOrderDate(), "h:mm a"))));
                printSingleDash(os);

                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
                    // Services, categories:
                    os.write(setFontSize(0, 1));
                    printBoldLeft(os,
                            order.getSelectedServicesCat().isEmpty() ? "Services:" : "Categories:",
                            order.getSelectingTechsDisplay());

                    os.write(setFontSize(0, 0));
                    printHalfDash(os);

                    int i = 0;
                    os.write(turnOnDoubleHeight);
                    if (order.getSelectedServices().isEmpty()) {
                        for (ServiceCategory service : order.getSelectedServicesCat()) {
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    } else {
                        for (Service service : order.getSelectedServices()) {
                            os.write(toLine("  " + (++i) + ". " + FormatUtils.cutLineWithMaxLength(service.getName(), 30), ""));
                        }
                    }
                    // Empty numbered lines up to five entries
                    for (int j = i + 1; j < 6; j++) {
                        os.write(toLine("  " + j + ". ", ""));
                    }

                    os.write(turnOffDoubleHeight);

                    // No Drinks

                    // Remarks
                    printSingleDash(os);
                    os.write(setFontSize(0, 1));
                    printBoldLine(os, "Remarks:", "");

                    os.write(setFontSize(0, 0));
                    String remarks = order.getRemarks() == null ? "" : order.getRemarks();
                    String[] remarkSplit = remarks.split("\n");
                    for (String line : remarkSplit) {
                        os.write(toLine("  " + line, ""));
                    }
                    i = 0;
                    while (i < 12 - remarkSplit.length) {
                        os.write("\n".getBytes());
                        i++;
                    }
                } else {
                    int i = 0;
                    while (i < 6) {
                        os.write("\n".getBytes());
                        i++;
                    }
                }
                os.write(paperCuter);
                endPrinterSession(os);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a blank ticket for a customer who has not checked in. It has a "#" with no number,
     * five empty service slots and 12 blank remark lines, so it matches the check-in ticket
     * layout.
     */
    public static void printNotCheckin() {
        OutputStream os;
        try {

            os = PrinterFactory.getPrinterConnection("CustFirst");
            if (Objects.equals(PrinterFactory.commType, "SERIAL")) {
                if (ConfigUtil.APP_TYPE.equalsIgnoreCase(StationType.PAXE800.name())) {
                    PrinterPOSLinkUtil.printNotCheckin();
                    return;
                }
            }

            if (PrinterFactory.checkConnection()) {
                // printing customer label:
                printLabel(os, "NOT CHECK-IN".toUpperCase());
                printSingleDash(os);
                os.write(toLine(DateUtil.formatDate(new Date(), "MM/dd/yyyy"), ""));
                // The number after "#" is left for hand entry.
                os.write(toLine("#", String.format("Service: %s", DateUtil.formatDate(new Date(), "h:mm a"))));
                printSingleDash(os);

                if (LocalDatabase.getInstance().getGeneralSettingModel().getGeneralSetting().getEnableServicePrintout()) {
                    // Services:
                    os.write(setFontSize(0, 1));
                    printBoldLeft(os, "Services:", "");

                    os.write(setFontSize(0, 0));
                    printHalfDash(os);

                    int i = 1;
                    os.write(turnOnDoubleHeight);
                    for (int j = i; j < 6; j++) {
                        os.write(toLine("  " + j + ". ", ""));
                    }

                    os.write(turnOffDoubleHeight);

                    // Remarks
                    printSingleDash(os);
                    os.write(setFontSize(0, 1));
                    printBoldLine(os, "Remarks:", "");

                    os.write(setFontSize(0, 0));
                    i = 0;
                    while (i < 12) {
                        os.write("\n".getBytes());
                        i++;
                    }
                } else {
                    int i = 0;
                    while (i < 6) {
                        os.write("\n".getBytes());
                        i++;
                    }
                }
                os.write(paperCuter);
                endPrinterSession(os);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void testPrintBarCode() {
    }
}
