/*
 * Holds one technician's or staff member's profile, pay and print settings, and running state for
 * the day's turns, and is Serializable so whole instances can be written out. Most members are
 * plain accessors; the logic sits in the methods that keep the appointment, turn-tracker,
 * bill-detail, turn-history and off-day lists. The add methods for appointments and turn trackers
 * always clear the isSync flag, and the remove methods clear it only when an entry matched;
 * setSync sets it again. Several getters change state as they read: getTechBillDetails and
 * getAppointments sort their lists in place by date, getTurnHistoryList and getDisplayOrder
 * replace a null, and updateTurnHistory rebuilds the turn total from the bill details.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.UserStatus;
import com.telrolio.app.util.DateUtil;
import com.telrolio.app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class Tech implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String firstName;
    private String lastName;
    private String middleName;
    private String login;
    private String nickName;
    private String personalAddress;
    private String city;
    private String state;
    private String zipCode;
    private String homePhone;
    private String mobilePhone;
    private String email;
    private UserStatus userStatus;
    private String birthday;
    private String driverLicenseNo;
    private String driverLicenseExpDate;
    private String socialSecurity;
    private String coverageDate;

    private String driverLicenseState;
    private String licenseType;
    private String licenseNo;
    private String licenseExp;
    private Double commissionRate;
    private Double ckCaRatio;

    private Long posId;

    /**
     * Turn counters start at zero. updateTurnHistory overwrites turn with the sum of every bill
     * detail's noOfTurn, and getTurnPriorAppt derives a lower figure from it and totalAppt.
     */
    private double yesterdayTurn = 0D;
    private double turn = 0D;

    /**
     * Kept as a primitive but exposed through Boolean accessors, so setBusy unboxes its argument
     * and passing null throws NullPointerException.
     */
    private boolean busy = false;
    private int turnOrder = 0;

    private Date clockin;
    private Double totalPerDay = 0D;
    private Date timeAvailable;
    private Date estTimeAvailable;
    private Date prevTimeAvailable;
    private String remarks = "";

    /**
     * These Integer counters start at zero because toRemarks and getTurnPriorAppt unbox them
     * directly; if a setter stores null, those methods throw NullPointerException.
     */
    private Integer totalTrans = 0;
    private Integer totalAppt = 0;
    private Integer totalServices = 0;
    private Integer totalGel = 0;
    private Integer totalMani = 0;

    private Date effectiveDate;
    private Date startTime;
    private Double tipReduction;
    private Double tipCheckPayoutRatio;
    private Double coverageAmount;
    private Integer coverageWeekNumber;
    private Double tipPerDay = 0D;


    private Double deductionCkCaRatio;

    /**
     * Both turn amounts start at zero. Only getAmountForLastTurn maps a null stored later back to
     * 0, while getAmountForCurrentTurn returns whatever was set.
     */
    private Double amountForCurrentTurn= Double.valueOf(0);
    private Double amountForLastTurn= Double.valueOf(0);

    private boolean payAtCounter;
    private boolean printDetail;
    private boolean printSummary;
    private boolean printCycleEndSummary;
    private boolean smsDayendSummary;
    private boolean smsCycleEndSummary;

    private Boolean active;
    private Boolean isCoverage;
    /**
     * Starts false and is cleared by the appointment and turn-tracker mutators below, so a true
     * value is only kept while those two lists are unchanged since the last setSync(true).
     */
    private Boolean isSync=false;

    /**
     * Every list starts empty, but the setters accept null. Only getTurnHistoryList recreates its
     * list, and the appointment lookups return early on null. The turn-tracker methods,
     * removeAppointments and getPaymentTotal iterate their list without a null check.
     */
    private List<Customer> queued = new ArrayList<>();
    private List<TurnHistory> turnHistoryList = new ArrayList<>();
    private List<TechBillDetail> techBillDetails = new ArrayList<>();
    private List<PaymentElement> paymentElements = new ArrayList<>();
    private List<Order> appointments = new ArrayList<>();
    private List<Customer> turnTrackers = new ArrayList<>();


    private List<ServiceType> serviceTypes = new ArrayList<>();
    private TechColor techColor = TechColor.BLUE;
    /**
     * Left without an initializer because the no-argument constructor assigns TECH; setTechType
     * can later store any value, null included.
     */
    private Tech.TechType techType;

    private Boolean select=false;
    private Boolean displayCustomerMobile=false;
    private Double turnApptByPercent=0D;
    private Boolean dayOff=false;
    /**
     * Entries are matched by their dayBlock string in getTempororyBlock and updateTempororyBlock,
     * so at most one block per day string is added through updateTempororyBlock.
     */
    private List<OffDay> offDays=new ArrayList<>();
    private List<OpenHours> offTimes = new ArrayList<>();
    /**
     * Unlike the other lists this one has no initializer and stays null until setWorkingTimes is
     * called.
     */
    private List<OpenHours> workingTimes;
    private Boolean enableAcrylic=false;
    private Double discountAcrylic=0D;
    private String msrId="";
    private String empId="";
    private Boolean salonStaff=false;
    private Boolean displayStaff=false;

    private String passcode;
    private Integer displayOrder=0;

    /**
     * Whether pre-assigned turns are applied
     */
    private boolean applayPreDefineTurn;

    /**
     * Every Tech built this way starts as TechType.TECH.
     */
    public Tech() {
        techType = TechType.TECH;
    }

    public List<Customer> getQueued() {
        return queued;
    }

    public void setQueued(List<Customer> queued) {
        this.queued = queued;
    }

    /**
     * Recreates the history list when a setter or deserialization left it null, so addTurnHistory
     * and updateTurnHistory can always iterate and append.
     */
    public List<TurnHistory> getTurnHistoryList() {

        if (turnHistoryList == null) {
            turnHistoryList = new ArrayList<>();
        }
        return turnHistoryList;
    }

    public void setTurnHistoryList(List<TurnHistory> turnHistoryList) {
        this.turnHistoryList = turnHistoryList;
    }

    public List<TechBillDetail> getTechBillDetails() {
        // Sorts the stored list in place by transDate ascending, so the caller gets the same list
        // object, now reordered. Every detail needs a non-null transDate, because compareTo is
        // called on it. The list must also be modifiable, or the sort throws
        // UnsupportedOperationException.
        Collections.sort(techBillDetails, (TechBillDetail o1, TechBillDetail o2) -> {
            return o1.getTransDate().compareTo(o2.getTransDate());
        });

        return techBillDetails;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Tech setTechBillDetails(List<TechBillDetail> techBillDetails) {
        this.techBillDetails = techBillDetails;
        return this;
    }

    public List<PaymentElement> getPaymentElements() {
        return paymentElements;
    }

    public Date getPrevTimeAvailable() {
        return prevTimeAvailable;
    }

    public void setPrevTimeAvailable(Date prevTimeAvailable) {
        this.prevTimeAvailable = prevTimeAvailable;
    }

    public List<ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public void setServiceTypes(List<ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public TechColor getTechColor() {
        return techColor;
    }

    public void setTechColor(TechColor techColor) {
        this.techColor = techColor;
    }

    public Double getTurnApptByPercent() {
        return turnApptByPercent;
    }

    /**
     * Reads adaptTypes, which is declared further down the class; field order does not matter to
     * Java here.
     */
    public List<Service.ServiceType> getAdaptTypes() {
        return adaptTypes;
    }

    public void setAdaptTypes(List<Service.ServiceType> adaptTypes) {
        this.adaptTypes = adaptTypes;
    }

    public Boolean getDayOff() {
        return dayOff;
    }

    public void setDayOff(Boolean dayOff) {
        this.dayOff = dayOff;
    }

    public List<OpenHours> getWorkingTimes() {
        return workingTimes;
    }

    public void setWorkingTimes(List<OpenHours> workingTimes) {
        this.workingTimes = workingTimes;
    }

    public List<OpenHours> getOffTimes() {
        return offTimes;
    }

    public void setOffTimes(List<OpenHours> offTimes) {
        this.offTimes = offTimes;
    }

    public void setTurnApptByPercent(Double turnApptByPercent) {
        this.turnApptByPercent = turnApptByPercent;
    }

    public enum TechColor {
        BLUE, PINK, TEAL, ORANGE, YELLOW, GRAY, BROWN, VIOLET, PINK2, TEAL2, ORANGE2, YELLOW2, GRAY2, BROWN2, VIOLET2
        , DARKPINK, DARKVIOLET, BLUE2, DARKBLUE, RED, LIGHTGREEN, DARKGREEN, GREEN;
    }



    /**
     * Service types this tech adapts to, starting as an empty list.
     */
    private List<Service.ServiceType> adaptTypes = new ArrayList<>();

    public TechType getTechType() {
        return techType;
    }

    public void setTechType(TechType techType) {
        this.techType = techType;
    }

    public enum TechType {
        TECH, STAFF, BOTH, RANDOM;
    }

    public void setDisplayCustomerMobile(Boolean displayCustomerMobile) {
        this.displayCustomerMobile = displayCustomerMobile;
    }

    public Boolean getDisplayCustomerMobile() {
        return displayCustomerMobile;
    }

    public String toRemarks() {
        // Builds one summary row from five counters in the order trans, appt, services, gel and
        // mani. Each counter is shown as "-" when it is zero, otherwise as its number, and each
        // goes through StringUtils.center with width 18. The pieces are joined with no space, then
        // two spaces, four spaces and one space. For example, totalTrans 3 and the rest 0 give "3"
        // then four "-" cells.
        return String.format("%s%s  %s    %s %s",
                StringUtils.center(totalTrans==0 ? "-" : totalTrans.toString(),18),
                StringUtils.center(totalAppt==0 ? "-" : totalAppt.toString(), 18),
                StringUtils.center(totalServices==0 ? "-" : totalServices.toString(), 18),
                StringUtils.center(totalGel==0 ? "-" : totalGel.toString(), 18),
                StringUtils.center(totalMani==0 ? "-" : totalMani.toString(), 18)
        );
    }

    public String getCoverageDate() {
        return coverageDate;
    }

    public void setCoverageDate(String coverageDate) {
        this.coverageDate = coverageDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPersonalAddress() {
        return personalAddress;
    }

    public void setPersonalAddress(String personalAddress) {
        this.personalAddress = personalAddress;
    }

    public Double getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(Double commissionRate) {
        this.commissionRate = commissionRate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    public String getDriverLicenseState() {
        return driverLicenseState;
    }

    public void setDriverLicenseState(String driverLicenseState) {
        this.driverLicenseState = driverLicenseState;
    }

    public String getSocialSecurity() {
        return socialSecurity;
    }

    public void setSocialSecurity(String socialSecurity) {
        this.socialSecurity = socialSecurity;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDriverLicenseExpDate() {
        return driverLicenseExpDate;
    }

    public void setDriverLicenseExpDate(String driverLicenseExpDate) {
        this.driverLicenseExpDate = driverLicenseExpDate;
    }

    public String getLicenseExp() {
        return licenseExp;
    }

    public void setLicenseExp(String licenseExp) {
        this.licenseExp = licenseExp;
    }

    public Double getTipReduction() {
        return tipReduction;
    }

    public void setTipReduction(Double tipReduction) {
        this.tipReduction = tipReduction;
    }

    public Double getCkCaRatio() {
        return ckCaRatio;
    }

    public void setCkCaRatio(Double ckCaRatio) {
        this.ckCaRatio = ckCaRatio;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Long getPosId() {
        return posId;
    }

    /**
     * Returns this so posId can be set in a chained call.
     */
    public Tech setPosId(Long posId) {
        this.posId = posId;
        return this;
    }

    public double getTurn() {
        return turn;
    }

    public double getTurnPriorAppt() {
        // totalAppt/2 is integer division, done before the subtraction, so odd counts round down.
        // For example, turn 5.0 with totalAppt 3 gives 5.0 - 1 = 4.0, and with totalAppt 1 it
        // returns turn unchanged.
        return turn - totalAppt/2;
    }



    public void setTurn(double turn) {
        this.turn = turn;
    }

    public double getYesterdayTurn() {
        return yesterdayTurn;
    }

    public void setYesterdayTurn(double yesterdayTurn) {
        this.yesterdayTurn = yesterdayTurn;
    }

    public int getTurnOrder() {
        return turnOrder;
    }

    public void setTurnOrder(int turnOrder) {
        this.turnOrder = turnOrder;
    }

    public Date getClockin() {
        return clockin;
    }

    public void setClockin(Date clockin) {
        this.clockin = clockin;
    }

    public Double getTotalPerDay() {
        return totalPerDay;
    }

    public void setTotalPerDay(Double totalPerDay) {
        this.totalPerDay = totalPerDay;
    }

    public Double getAmountForCurrentTurn() {
        return amountForCurrentTurn;
    }

    public void setAmountForCurrentTurn(Double amountForCurrentTurn) {
        this.amountForCurrentTurn = amountForCurrentTurn;
    }

    public Date getTimeAvailable() {
        return timeAvailable;
    }

    public void setTimeAvailable(Date timeAvailable) {
        this.timeAvailable = timeAvailable;
    }

    public Double getAmountForLastTurn() {
        // Maps a null amount to 0 so callers can do arithmetic without a null check.
        return amountForLastTurn==null? 0d: amountForLastTurn;
    }

    public void setAmountForLastTurn(Double amountForLastTurn) {
        this.amountForLastTurn = amountForLastTurn;
    }

    public String getDriverLicenseNo() {
        return driverLicenseNo;
    }

    public void setDriverLicenseNo(String driverLicenseNo) {
        this.driverLicenseNo = driverLicenseNo;
    }

    /**
     * The getter and setter are named coverage but store isCoverage, which has no initializer and
     * stays null until set.
     */
    public Boolean getCoverage() {
        return isCoverage;
    }

    public void setCoverage(Boolean coverage) {
        isCoverage = coverage;
    }

    public Double getCoverageAmount() {
        return coverageAmount;
    }

    public void setCoverageAmount(Double coverageAmount) {
        this.coverageAmount = coverageAmount;
    }

    public Integer getCoverageWeekNumber() {
        return coverageWeekNumber;
    }

    public void setCoverageWeekNumber(Integer coverageWeekNumber) {
        this.coverageWeekNumber = coverageWeekNumber;
    }

    public Boolean getBusy() {
        return busy;
    }

    /**
     * Unboxes into the primitive busy field, so the argument must not be null.
     */
    public void setBusy(Boolean busy) {
        this.busy = busy;
    }

    public Double getTipPerDay() {
        return tipPerDay;
    }

    public void setTipPerDay(Double tipPerDay) {
        this.tipPerDay = tipPerDay;
    }

    public Date getEstTimeAvailable() {
        return estTimeAvailable;
    }

    public void setEstTimeAvailable(Date estTimeAvailable) {
        this.estTimeAvailable = estTimeAvailable;
    }

    public Boolean getSync() {
        return isSync;
    }

    /**
     * Returns this so the flag can be set in a chained call.
     */
    public Tech setSync(Boolean sync) {
        isSync = sync;
        return this;
    }

    public Double getTipCheckPayoutRatio() {
        return tipCheckPayoutRatio;
    }

    public void setTipCheckPayoutRatio(Double tipCheckPayoutRatio) {
        this.tipCheckPayoutRatio = tipCheckPayoutRatio;
    }

    public Integer getTotalTrans() {
        return totalTrans;
    }

    public void setTotalTrans(Integer totalTrans) {
        this.totalTrans = totalTrans;
    }

    public Integer getTotalAppt() {
        return totalAppt;
    }

    public void setTotalAppt(Integer totalAppt) {
        this.totalAppt = totalAppt;
    }

    public Integer getTotalGel() {
        return totalGel;
    }

    public void setTotalGel(Integer totalGel) {
        this.totalGel = totalGel;
    }

    public Integer getTotalMani() {
        return totalMani;
    }

    public void setTotalMani(Integer totalMani) {
        this.totalMani = totalMani;
    }

    public boolean isPayAtCounter() {
        return payAtCounter;
    }

    public void setPayAtCounter(boolean payAtCounter) {
        this.payAtCounter = payAtCounter;
    }

    public Date getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(Date effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public boolean isPrintDetail() {
        return printDetail;
    }

    public void setPrintDetail(boolean printDetail) {
        this.printDetail = printDetail;
    }

    public boolean isPrintSummary() {
        return printSummary;
    }

    public void setPrintSummary(boolean printSummary) {
        this.printSummary = printSummary;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public boolean isSmsDayendSummary() {
        return smsDayendSummary;
    }

    public void setSmsDayendSummary(boolean smsDayendSummary) {
        this.smsDayendSummary = smsDayendSummary;
    }

    public String getMsrId() {
        return msrId;
    }

    public void setMsrId(String msrId) {
        this.msrId = msrId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public Boolean getSalonStaff() {
        return salonStaff;
    }

    public void setSalonStaff(Boolean salonStaff) {
        this.salonStaff = salonStaff;
    }

    public Boolean getDisplayStaff() {
        return displayStaff;
    }

    public void setDisplayStaff(Boolean displayStaff) {
        this.displayStaff = displayStaff;
    }

    @Override
    public String toString() {
        // Lists the scalar fields only. None of the lists are included, so printing a Tech never
        // walks its customers, orders or bill details.
        return "Tech{" +
                "id=" + id +
                ", nickName='" + nickName + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", email='" + email + '\'' +
                ", turn=" + turn +
                ", busy=" + busy +
                ", turnOrder=" + turnOrder +
                ", clockin=" + clockin +
                ", totalPerDay=" + totalPerDay +
                ", tipPerDay=" + tipPerDay +
                ", amountForCurrentTurn=" + amountForCurrentTurn +
                ", amountForLastTurn=" + amountForLastTurn +
                ", timeAvailable=" + timeAvailable +
                ", estTimeAvailable=" + estTimeAvailable +
                ", startTime=" + startTime +
                ", active=" + active +
                ", remarks='" + remarks + '\'' +
                ", totalTrans=" + totalTrans +
                ", totalAppt=" + totalAppt +
                ", totalGel=" + totalGel +
                ", totalMani=" + totalMani +
                ", yesterdayTurn=" + yesterdayTurn +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", login='" + login + '\'' +
                ", personalAddress='" + personalAddress + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zipCode='" + zipCode + '\'' +
                ", homePhone='" + homePhone + '\'' +
                ", userStatus=" + userStatus +
                ", birthday='" + birthday + '\'' +
                ", driverLicenseNo='" + driverLicenseNo + '\'' +
                ", driverLicenseExpDate='" + driverLicenseExpDate + '\'' +
                ", driverLicenseState='" + driverLicenseState + '\'' +
                ", socialSecurity='" + socialSecurity + '\'' +
                ", licenseType='" + licenseType + '\'' +
                ", licenseNo='" + licenseNo + '\'' +
                ", licenseExp='" + licenseExp + '\'' +
                ", commissionRate=" + commissionRate +
                ", ckCaRatio=" + ckCaRatio +
                ", effectiveDate=" + effectiveDate +
                ", tipReduction=" + tipReduction +
                ", tipCheckPayoutRatio=" + tipCheckPayoutRatio +
                ", payAtCounter=" + payAtCounter +
                ", printDetail=" + printDetail +
                ", printSummary=" + printSummary +
                ", smsDayendSummary=" + smsDayendSummary +
                ", isCoverage=" + isCoverage +
                ", coverageAmount=" + coverageAmount +
                ", msrId='" + msrId + '\'' +
                ", empId='" + empId + '\'' +
                ", salonStaff=" + salonStaff +
                ", displayStaff=" + displayStaff +
                ", coverageDate='" + coverageDate + '\'' +
                ", coverageWeekNumber=" + coverageWeekNumber +
                ", posId=" + posId +
                ", isSync=" + isSync +
                '}';
    }

    public boolean isPrintCycleEndSummary() {
        return printCycleEndSummary;
    }

    public void setPrintCycleEndSummary(boolean printCycleEndSummary) {
        this.printCycleEndSummary = printCycleEndSummary;
    }

    /**
     * Returns true as soon as any appointment's order date is later than the current time,
     * whatever the list order. A null list counts as having no next appointment.
     */
    public boolean hasNextAppointment() {

        if (appointments==null) return false;

        for (Order order : appointments) {
            if (order.getOrderDate().after(new Date())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the list in its current order and formats the first future order date as hour:minute
     * with AM/PM. The result is the earliest future appointment when the list has been sorted,
     * which getAppointments does. Returns "" when the list is null or nothing lies ahead.
     */
    public String getNextAppointment() {
        if (appointments==null) return "";
        for (Order order : appointments) {
            if (order.getOrderDate().after(new Date())) {
                return DateUtil.formatDate(order.getOrderDate(),"h:mm a");
            }
        }
        return "";
    }

    public String getNextAppointmentWithCust() {
        if (appointments==null) return "";
        for (Order order : appointments) {
            if (order.getOrderDate().after(new Date())) {
                // Produces text such as "<nickName> has Appointment at 2:30 PM with Cust : <first
                // name>". The matched order must carry a customer, since getFirstName is called on
                // it.
                return String.format("%s has Appointment at %s with Cust : %s",
                        nickName,DateUtil.formatDate(order.getOrderDate(),"h:mm a"),
                        order.getCustomer().getFirstName()
                );
            }
        }
        return "";
    }

    /**
     * Sorts the stored list in place by order date ascending before returning it, so every read
     * reorders the shared list. addAppointments calls this first, which sorts the existing entries
     * before a new one is appended.
     */
    public List<Order> getAppointments() {
        if (appointments != null) {
            Collections.sort(appointments,(o1, o2) -> o1.getOrderDate().compareTo(o2.getOrderDate()));
        }
        return appointments;
    }

    /**
     * Rebuilds the list, keeping every order whose id differs from appt's, so duplicates with that
     * id are all dropped. isSync is cleared only when at least one entry matched. Objects.equals
     * is used, so a null id on both sides counts as a match. The appointments list must not be
     * null.
     */
    public void removeAppointments(Order appt) {

        List<Order> notRemove=new ArrayList<>();

        for (Order b : appointments) {
            if (Objects.equals(b.getId(),appt.getId())) {
                isSync=false;
            } else {
                notRemove.add(b);
            }
        }
        // Swaps in a new list instead of editing the old one, so a list reference obtained earlier
        // from getAppointments no longer reflects this tech's appointments.
        appointments = notRemove;
    }

    /**
     * Works like removeAppointments for turn trackers: every customer with the same id is dropped,
     * the field is replaced by a new list, and isSync is cleared only on a match.
     */
    public void removeTurnTracker(Customer customer) {
        List<Customer> notRemove=new ArrayList<>();

        for (Customer b : turnTrackers) {
            if (Objects.equals(b.getId(),customer.getId())) {
                isSync=false;
            } else {
                notRemove.add(b);
            }
        }
        turnTrackers = notRemove;
    }

    public void addAppointments(Order appointment) {
        // Creates a list when none is set. This call also sorts an existing list as a side effect
        // of getAppointments.
        if (this.getAppointments() == null) {
            this.setAppointments(new ArrayList<>());
        }
        // Skips an order whose id is already present, so adding the same order twice leaves one
        // entry. isSync is still cleared below even when nothing was added.
        if (!contains(appointment)) {
            appointments.add(appointment);
        }
        isSync=false;
    }

    /**
     * Matches by id with Objects.equals, so two orders with null ids are treated as the same
     * appointment.
     */
    private boolean contains(Order appointment) {

        for (Order b : appointments) {
            if (Objects.equals(b.getId(),appointment.getId())) {
                return true;
            }
        }
        return false;
    }

    public List<Customer> getTurnTrackers() {
        return turnTrackers;
    }

    /**
     * Removes every customer whose id equals 0 through the iterator's own remove, which avoids a
     * ConcurrentModificationException during the walk. isSync is cleared only when something is
     * removed.
     */
    public void removeNaFromTurn() {

        for(ListIterator<Customer> iterator = turnTrackers.listIterator(); iterator.hasNext();) {
            if (iterator.next().getId() == 0) {
                iterator.remove();
                isSync=false;
            }
        }
    }

    /**
     * Adds the customer only when no tracker has the same id. isSync is cleared either way, and
     * the turnTrackers list must not be null.
     */
    public void addTurnTracker(Customer customer) {

        if (!contains(customer)) {
            turnTrackers.add(customer);
        }
        isSync=false;
    }

    /**
     * Public id-based lookup over turnTrackers using Objects.equals, so a null customer id matches
     * any tracker whose id is also null.
     */
    public boolean contains(Customer customer) {
        for (Customer b : turnTrackers) {
            if (Objects.equals(b.getId(),customer.getId())) {
                return true;
            }
        }
        return false;

    }

    public void setAppointments(List<Order> appointments) {
        this.appointments = appointments;
    }

    public void setTurnTrackers(List<Customer> turnTrackers) {
        this.turnTrackers = turnTrackers;
    }

    public Integer getTotalServices() {
        return totalServices;
    }

    public void setTotalServices(Integer totalServices) {
        this.totalServices = totalServices;
    }

    /**
     * Maps a null flag to false, which protects callers that unbox the result.
     */
    public Boolean getEnableAcrylic() {
        return enableAcrylic==null?
                false: enableAcrylic;
    }

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    public void setEnableAcrylic(Boolean enableAcrylic) {
        this.enableAcrylic = enableAcrylic;
    }

    public Double getDiscountAcrylic() {
        return discountAcrylic;
    }

    public void setDiscountAcrylic(Double discountAcrylic) {
        this.discountAcrylic = discountAcrylic;
    }

    public boolean isSmsCycleEndSummary() {
        return smsCycleEndSummary;
    }

    public void setSmsCycleEndSummary(boolean smsCycleEndSummary) {
        this.smsCycleEndSummary = smsCycleEndSummary;
    }

    public boolean isApplayPreDefineTurn() {
        return applayPreDefineTurn;
    }

    public void setApplayPreDefineTurn(boolean applayPreDefineTurn) {
        this.applayPreDefineTurn = applayPreDefineTurn;
    }

    public Double getDeductionCkCaRatio() {
        return deductionCkCaRatio;
    }

    public void setDeductionCkCaRatio(Double deductionCkCaRatio) {
        this.deductionCkCaRatio = deductionCkCaRatio;
    }

    /**
     * Sums the sale price of each payment element's service and skips elements with no service.
     * For example, elements priced 20 and 15 plus one without a service give 35.0. An empty list
     * gives 0.
     */
    public double getPaymentTotal() {
        double total=0d;
        for (PaymentElement paymentElement : paymentElements) {
            if (paymentElement.getService()!=null) {
                total += paymentElement.getService().getSalePrice();
            }
        }
        return total;
    }

    /**
     * Scans for the latest transDate without relying on sort order and returns null when there are
     * no bill details. Unlike getTechBillDetails, it does not reorder the list.
     */
    public Date getLastTime() {

        Date last = null;
        for (TechBillDetail detail : techBillDetails) {
            if (last==null || last.before( detail.getTransDate() ) ) {
                last = detail.getTransDate();
            }
        }
        return last;
    }

    /**
     * newTurn only reaches the history entries whose date equals the detail's transDate exactly;
     * those entries get an old turn of 0.0 and the new turn. The turn field is then recomputed
     * from the bill details, not from newTurn.
     */
    public void updateTurnHistory(TechBillDetail detail, double newTurn) {

        List<TurnHistory> turnHistories = getTurnHistoryList();
        for (TurnHistory t: turnHistories) {
            if (t.getDate().equals( detail.getTransDate() )) {
                t.setOldTurn(0.0);
                t.setTurn(newTurn);
            }
        }
        // Sets turn to the sum of every bill detail's noOfTurn. For example, details with 1, 0.5
        // and 1 turns give 2.5. getTechBillDetails also sorts the list here.
        double total = 0d;
        for (TechBillDetail t : getTechBillDetails()) {
           total += t.getNoOfTurn();
        }
       turn = total;
    }

    public List<OffDay> getOffDays() {
        return offDays;
    }

    public void setOffDays(List<OffDay> offDays) {
        this.offDays = offDays;
    }

    /**
     * Goes through the lazy getter, so it works even when the history list was null.
     */
    public void addTurnHistory(TurnHistory turnHistory) {

        getTurnHistoryList().add(turnHistory);

    }

    /**
     * Returns the first non-null block whose dayBlock string equals date exactly, or null when
     * offDays is null or nothing matches.
     */
    public OffDay getTempororyBlock(String date) {

        if (offDays!=null) {
            for (OffDay block : offDays) {
                if (block!=null && block.getDayBlock().equals(date)) {
                    return block;
                }
            }
        }
        return null;
    }

    public OffDay getTempororyBlock(Date date) {
        // Formats the date as a two-digit month, two-digit day and four-digit year, joined by
        // slashes, before comparing. Blocks only match here when their dayBlock string is stored
        // in that same pattern.
        String dateStr = DateUtil.formatDate(date,"MM/dd/yyyy");

        if (offDays!=null) {
            for (OffDay block : offDays) {
                if (block!=null && block.getDayBlock().equals(dateStr)) {
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * Adds dayBlock only when no existing block has the same dayBlock string. A match is left
     * unchanged rather than replaced, so changes carried by the new object are dropped. A null
     * offDays list is created first.
     */
    public void updateTempororyBlock(OffDay dayBlock) {

        boolean found=false;
        if (offDays!=null) {
            for (OffDay block : offDays) {
                if (block!=null && block.getDayBlock().equals(dayBlock.getDayBlock())) {
                    found = true;
                    break;
                }
            }
        } else {
            offDays=new ArrayList<>();
        }
        if (!found) {
            offDays.add(dayBlock);
        }
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    /**
     * Stores 0 in place of a null before returning, so later reads and sorting by display order
     * see a number.
     */
    public Integer getDisplayOrder() {
        if (displayOrder==null) {
            displayOrder=0;
        }
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }
}
