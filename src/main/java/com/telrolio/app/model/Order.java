/*
 * Models one booking row with its customer, tech, timing, grouping flags and the lists of techs,
 * services, categories, drinks and colors chosen for it. Most members only store values. A few
 * helpers read the shared fields: getEndBlockDate works from orderDate and duration,
 * addSelectingTech and getSelectingTechsDisplay share selectingTechs, getSelectedServicesName
 * reads selectedServices and then selectedServicesCat, and containsTechId reads techIds. compareTo
 * uses parent and id, so a sorted group list puts the parent row first. Because the setters accept
 * null in place of any list, each helper checks its list for null before using it.
 */
package com.telrolio.app.model;

import android.text.TextUtils;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.enumuration.OrderType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * An appointment, walk-in or turn of a customer: when, with which techs, services, drinks and colors.
 * Rows of a group appointment share groupId; the row with parent set is the one booked first.
 */
public class Order implements Serializable, Comparable<Order> {

    /**
     * Changing this value makes Order objects serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private OrderType type;
    private OrderStatus status;
    private Customer customer;
    private Tech tech;
    private Date date;
    private String time;
    /**
     * getEndBlockDate uses orderDate alone; date and time play no part in it.
     */
    private Date orderDate;
    private Date wiTime;
    /**
     * A null duration counts as 15 minutes in getEndBlockDate.
     */
    private Integer duration;
    private Integer quantity;
    private String remarks;
    private String interest;
    private String temp;
    private String billNo;
    private Long posId;
    private Long groupId;
    /**
     * parent, multiTech, online and randomSelected start as false on construction; compareTo also
     * treats a null parent as false.
     */
    private Boolean parent = false;
    private Boolean multiTech = false;
    private Boolean online = false;
    private Boolean randomSelected = false;
    /**
     * warning has no initializer, so it is null until set, unlike the flags above.
     */
    private Boolean warning;
    private Payment confirmation;
    /**
     * The lists start empty, but their setters accept null, which is why the helper methods check
     * for null.
     */
    private List<Tech> bookingTechs = new ArrayList<>();
    private List<Tech> selectingTechs = new ArrayList<>();
    private List<Service> selectedServices = new ArrayList<>();
    private List<ServiceCategory> selectedServicesCat = new ArrayList<>();
    private List<Drink> selectedDrinks = new ArrayList<>();
    private List<Color> selectedColors = new ArrayList<>();
    /**
     * techIds is read only by containsTechId; it has a setter but no getter.
     */
    private List<Long> techIds = new ArrayList<>();
    /**
     * The earned point and money counters start at zero rather than null.
     */
    private Integer checkinPointEarned = 0;
    private Double checkinMoneyEarned = 0D;
    /**
     * repeat is null until set; the length in days of a set value comes from REPEAT.getDays.
     */
    private REPEAT repeat;
    private int repeatTime;
    private String uuid;
    /**
     * sync is false when the object is constructed.
     */
    private Boolean sync = false;
    private String createdBy;
    private Date createdDate;
    private String lastModifiedBy;
    private Date lastModifiedDate;
    /**
     * Serializing this order also serializes the linked order, since the field has the same
     * Serializable type.
     */
    private Order nextAppt;
    private Date apptDate;
    private int statusCode;
    private String message;
    private boolean enableFullMobile;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public OrderType getType() {
        return type;
    }

    public void setType(OrderType type) {
        this.type = type;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Tech getTech() {
        return tech;
    }

    public void setTech(Tech tech) {
        this.tech = tech;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getWiTime() {
        return wiTime;
    }

    public void setWiTime(Date wiTime) {
        this.wiTime = wiTime;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Boolean getParent() {
        return parent;
    }

    public Boolean getMultiTech() {
        return multiTech;
    }

    public void setMultiTech(Boolean multiTech) {
        this.multiTech = multiTech;
    }

    public Boolean getOnline() {
        return online;
    }

    public Boolean getRandomSelected() {
        return randomSelected;
    }

    public void setRandomSelected(Boolean randomSelected) {
        this.randomSelected = randomSelected;
    }

    public Boolean getWarning() {
        return warning;
    }

    public void setWarning(Boolean warning) {
        this.warning = warning;
    }

    public Payment getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(Payment confirmation) {
        this.confirmation = confirmation;
    }

    public List<Tech> getBookingTechs() {
        return bookingTechs;
    }

    public void setBookingTechs(List<Tech> bookingTechs) {
        this.bookingTechs = bookingTechs;
    }

    public List<Tech> getSelectingTechs() {
        return selectingTechs;
    }

    public void setSelectingTechs(List<Tech> selectingTechs) {
        this.selectingTechs = selectingTechs;
    }

    public List<Service> getSelectedServices() {
        return selectedServices;
    }

    public void setSelectedServices(List<Service> selectedServices) {
        this.selectedServices = selectedServices;
    }

    public List<ServiceCategory> getSelectedServicesCat() {
        return selectedServicesCat;
    }

    public void setSelectedServicesCat(List<ServiceCategory> selectedServicesCat) {
        this.selectedServicesCat = selectedServicesCat;
    }

    public List<Drink> getSelectedDrinks() {
        return selectedDrinks;
    }

    public void setSelectedDrinks(List<Drink> selectedDrinks) {
        this.selectedDrinks = selectedDrinks;
    }

    public void setSelectedColors(List<Color> selectedColors) {
        this.selectedColors = selectedColors;
    }

    public void setTechIds(List<Long> techIds) {
        this.techIds = techIds;
    }

    public Integer getCheckinPointEarned() {
        return checkinPointEarned;
    }

    public void setCheckinPointEarned(Integer checkinPointEarned) {
        this.checkinPointEarned = checkinPointEarned;
    }

    public Double getCheckinMoneyEarned() {
        return checkinMoneyEarned;
    }

    public void setCheckinMoneyEarned(Double checkinMoneyEarned) {
        this.checkinMoneyEarned = checkinMoneyEarned;
    }

    public REPEAT getRepeat() {
        return repeat;
    }

    public void setRepeat(REPEAT repeat) {
        this.repeat = repeat;
    }

    public int getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(int repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Order getNextAppt() {
        return nextAppt;
    }

    public void setNextAppt(Order nextAppt) {
        this.nextAppt = nextAppt;
    }

    public Date getApptDate() {
        return apptDate;
    }

    public void setApptDate(Date apptDate) {
        this.apptDate = apptDate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnableFullMobile() {
        return enableFullMobile;
    }

    public void setEnableFullMobile(boolean enableFullMobile) {
        this.enableFullMobile = enableFullMobile;
    }
    /**
     * How often an appointment repeats, in days.
     */
    public enum REPEAT {
        /**
         * Each value is a whole number of weeks in days; WEEK3.getDays() returns 21.
         */
        WEEK(7), WEEK2(14), WEEK3(21), WEEK4(28);

        private final int days;

        REPEAT(int days) {
            this.days = days;
        }

        public int getDays() {
            return days;
        }
    }

    /**
     * The end of the time the order blocks its tech: orderDate plus duration minutes (15 when unset).
     */
    public Date getEndBlockDate() {
        // Without an orderDate there is no block end, so callers must handle null.
        if (orderDate == null) return null;
        // Only null falls back to 15; a duration of 0 stays 0. With orderDate 10:00, a null
        // duration gives 10:15 and a duration of 45 gives 10:45.
        int minutes = duration != null ? duration : 15;
        // The long literal 60000L makes the multiplication long; as an int product it would
        // overflow above 35791 minutes.
        return new Date(orderDate.getTime() + minutes * 60000L);
    }

    /**
     * Adds the tech to the techs serving this order, once.
     */
    public void addSelectingTech(Tech tech) {
        // Recreates the list if a setter left it null, so the add below cannot fail on a null
        // list.
        if (selectingTechs == null) selectingTechs = new ArrayList<>();
        for (Tech t : selectingTechs) {
            // Matches by id, not by reference; two techs whose ids are both null count as the
            // same, so a second null-id tech is not added.
            if (Objects.equals(t.getId(), tech.getId())) return;
        }
        // New techs go to the end, so insertion order sets the order of names in
        // getSelectingTechsDisplay.
        selectingTechs.add(tech);
    }

    /**
     * The nick names of the techs serving this order, comma separated.
     */
    public String getSelectingTechsDisplay() {
        List<String> names = new ArrayList<>();
        if (selectingTechs != null) {
            for (Tech t : selectingTechs) {
                names.add(t.getNickName());
            }
        }
        // Nick names A and B give "A, B"; an empty or null list gives "".
        return TextUtils.join(", ", names);
    }

    /**
     * The names of the selected services, or of the selected categories when no service is chosen.
     */
    public List<String> getSelectedServicesName() {
        List<String> names = new ArrayList<>();
        // An empty services list counts as none chosen and falls back to the category names.
        if (selectedServices != null && !selectedServices.isEmpty()) {
            for (Service s : selectedServices) {
                names.add(s.getName());
            }
        } else if (selectedServicesCat != null) {
            for (ServiceCategory c : selectedServicesCat) {
                names.add(c.getName());
            }
        }
        // Each call returns a new list; when both lists are null or empty, the result is an empty
        // list.
        return names;
    }

    /**
     * Whether the tech served this order (the techIds set when the order was completed on a bill).
     */
    public boolean containsTechId(Long techId) {
        // List.contains uses Long.equals, so a Long with the same value matches even when it is a
        // different object; a null techIds gives false.
        return techIds != null && techIds.contains(techId);
    }

    /**
     * Rows of a group sort with the parent row first, then in the order they were made (by id).
     */
    @Override
    public int compareTo(Order other) {
        // Boolean.TRUE.equals makes a null parent count as not parent.
        boolean p1 = Boolean.TRUE.equals(parent);
        boolean p2 = Boolean.TRUE.equals(other.parent);
        // A parent row sorts before a non-parent row whatever their ids are; a parent with id 9
        // still comes before a non-parent with id 3.
        if (p1 != p2) return p1 ? -1 : 1;
        // Rows with a null id sort after rows that have one, and two null ids compare as equal.
        if (id == null || other.id == null) return id == null ? (other.id == null ? 0 : 1) : -1;
        // For two non-parent rows with ids 3 and 5, the result is negative, so id 3 sorts first.
        return id.compareTo(other.id);
    }
}
