/*
 * Holds identity, contact, audit and loyalty data for one customer, filled through setters and
 * read through getters. The name and email setters trim their input, and a null first name becomes
 * "Unk". Loyalty totals are kept per source as base, check-in, survey and referral counters. The
 * two ...All getters add these up on every call instead of storing a sum. A new instance starts as
 * NEW and ACTIVATED, with both SMS flags on and all money totals at zero.
 */
package com.telrolio.app.model;

import com.telrolio.app.enumuration.Classification;
import com.telrolio.app.enumuration.UserStatus;

import java.util.Date;

public class Customer extends AbstractUser {

    private Long id;

    private String lastName;

    private String firstName;

    private String middleName;

    private String phone;

    private String email;

    private Date birthday;

    private String socialNetwork;

    private Classification classification;

    private UserStatus status;

    private String createdBy;

    private Date createdDate;

    private String lastModifiedBy;

    private Date lastModifiedDate;

    private Long posId;

    /**
     * Both SMS flags default to true, so a new customer has them on until a setter clears them.
     * Each flag is read through an isX accessor.
     */
    private boolean enableSms = true;
    private boolean enableSmsPromo = true;

    private String personalAddress;
    private String city;
    private String state;
    private String zipCode;
    private String preference;
    private String sideNotes;
    /**
     * colorCode starts as an empty string, while the other profile strings above start null.
     */
    private String colorCode = "";
    private Long naId;
    /**
     * The money totals held as Double start at 0, so arithmetic on a fresh object does not unbox
     * null. The setters still accept null.
     */
    private Double totalAmountUsaged = 0D;
    private Double totalAmountPromoted = 0D;
    private Promotion promotion;
    /**
     * isSync has no initializer and stays null until setSync is called, so getSync can return
     * null.
     */
    private Boolean isSync;
    private int totalVisits;
    private int totalVisitsPromoted;
    private int totalTrans;
    private int totalTransPromoted;
    private int totalPointEarned;
    private Double totalMoneyEarned = 0D;
    private int totalPointRedeemed;

    /**
     * Classification and status have no field initializers, so these two assignments are their
     * only starting values. All field initializers in the class, including those declared further
     * down, have already run when this body executes.
     */
    public Customer() {
        this.classification = Classification.NEW;
        this.status = UserStatus.ACTIVATED;
    }

    public boolean isEnableSms() {
        return enableSms;
    }

    public void setEnableSms(boolean enableSms) {
        this.enableSms = enableSms;
    }

    public int getTotalVisits() {
        return totalVisits;
    }

    public int getTotalVisitsPromoted() {
        return totalVisitsPromoted;
    }

    public Double getTotalAmountPromoted() {
        return totalAmountPromoted;
    }

    public void setTotalAmountPromoted(Double totalAmountPromoted) {
        this.totalAmountPromoted = totalAmountPromoted;
    }

    /**
     * Sums the four point counters on each call. For example, base 10, check-in 5, survey 3 and
     * referral 2 give 20. totalPointRedeemed is kept separately and is not subtracted.
     */
    public int getTotalPointEarnedAll(){
        return  totalPointEarned + totalCheckinPointEarned + totalSurveyPointEarned + totalReferralPointEarned;
    }

    /**
     * Adds two boxed Doubles and two primitive doubles. If totalMoneyEarned or
     * totalCheckinMoneyEarned was set to null, unboxing throws NullPointerException. For example,
     * 12.5 + 2.0 + 1.5 + 0.0 returns 16.0, and totalMoneyRedeemed is not included.
     */
    public Double getTotalMoneyEarnedAll(){
        return totalMoneyEarned + totalCheckinMoneyEarned + totalSurveyMoneyEarned + totalReferralMoneyEarned;
    }

    public void setTotalMoneyEarned(Double totalMoneyEarned) {
        this.totalMoneyEarned = totalMoneyEarned;
    }

    public int getTotalPointEarned() {
        return totalPointEarned;
    }

    public Double getTotalMoneyEarned() {
        return totalMoneyEarned;
    }

    public void setTotalPointEarned(int totalPointEarned) {
        this.totalPointEarned = totalPointEarned;
    }

    public int getTotalPointRedeemed() {
        return totalPointRedeemed;
    }

    public void setTotalPointRedeemed(int totalPointRedeemed) {
        this.totalPointRedeemed = totalPointRedeemed;
    }
    //====================survey
    private int totalSurveyPointEarned = 0;
    /**
     * The survey totals are primitives, so they cannot be null and would be 0 even without their
     * initializers.
     */
    private double totalSurveyMoneyEarned = 0D;
    public int getTotalSurveyPointEarned() {
        return totalSurveyPointEarned;
    }
    public void setTotalSurveyPointEarned(int totalSurveyPointEarned) {
        this.totalSurveyPointEarned = totalSurveyPointEarned;
    }
    public double getTotalSurveyMoneyEarned() {
        return totalSurveyMoneyEarned;
    }
    public void setTotalSurveyMoneyEarned(double totalSurveyMoneyEarned) {
        this.totalSurveyMoneyEarned = totalSurveyMoneyEarned;
    }
    //====================referral
    private int totalReferralPointEarned = 0;
    /**
     * The referral totals are primitives too, so they never add a null to the sums above.
     */
    private double totalReferralMoneyEarned = 0D;
    public int getTotalReferralPointEarned() {
        return totalReferralPointEarned;
    }
    public void setTotalReferralPointEarned(int totalReferralPointEarned) {
        this.totalReferralPointEarned = totalReferralPointEarned;
    }
    public double getTotalReferralMoneyEarned() {
        return totalReferralMoneyEarned;
    }
    public void setTotalReferralMoneyEarned(double totalReferralMoneyEarned) {
        this.totalReferralMoneyEarned = totalReferralMoneyEarned;
    }
    //====================checkin
    private int totalCheckinPointEarned = 0;
    /**
     * Check-in money is a boxed Double, unlike survey and referral money. Its 0D default keeps
     * getTotalMoneyEarnedAll from unboxing null on a fresh object.
     */
    private Double totalCheckinMoneyEarned = 0D;
    public int getTotalCheckinPointEarned() {
        return totalCheckinPointEarned;
    }
    public void setTotalCheckinPointEarned(int totalCheckinPointEarned) {
        this.totalCheckinPointEarned = totalCheckinPointEarned;
    }
    public Double getTotalCheckinMoneyEarned() {
        return totalCheckinMoneyEarned;
    }
    public void setTotalCheckinMoneyEarned(Double totalCheckinMoneyEarned) {
        this.totalCheckinMoneyEarned = totalCheckinMoneyEarned;
    }

    /**
     * Redeemed money defaults to 0 and, like totalPointRedeemed, is not used by either ...All
     * total.
     */
    private Double totalMoneyRedeemed = 0D;

    public Double getTotalMoneyRedeemed() {
        return totalMoneyRedeemed;
    }

    public void setTotalMoneyRedeemed(Double totalMoneyRedeemed) {
        this.totalMoneyRedeemed = totalMoneyRedeemed;
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;

    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        // Trims surrounding whitespace and keeps null as null. The middle name and email setters
        // work the same way.
        this.lastName = lastName == null ? null : lastName.trim();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        // Unlike the other name setters, a null first name is replaced by "Unk" instead of kept,
        // so getFirstName returns null only before any call to this setter. For example, "  Ann "
        // is stored as "Ann".
        this.firstName = firstName == null ? "Unk" : firstName.trim();
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName == null ? null : middleName.trim();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        // The phone is stored exactly as passed, with no trimming or null replacement, so " 123 "
        // keeps its spaces.
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? null : email.trim();
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getSocialNetwork() {
        return socialNetwork;
    }

    public void setSocialNetwork(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public Classification getClassification() {
        return classification;
    }

    public void setClassification(Classification classification) {
        this.classification = classification;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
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

    public Double getTotalAmountUsaged() {
        return totalAmountUsaged;
    }

    public void setTotalAmountUsaged(Double totalAmountUsaged) {
        this.totalAmountUsaged = totalAmountUsaged;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public String getPersonalAddress() {
        return personalAddress;
    }

    /**
     * Returns this so that calls can be chained. It is the only setter in the class that does so.
     */
    public Customer setPersonalAddress(String personalAddress) {
        this.personalAddress = personalAddress;
        return this;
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

    public Boolean getSync() {
        return isSync;
    }

    public void setSync(Boolean sync) {
        isSync = sync;
    }

    @Override
    public String toString() {
        // The output covers id, posId, the names, phone, personalAddress, email, birthday,
        // socialNetwork, classification, status, the audit fields, totalAmountUsaged and isSync.
        // The visit, point and money counters, the SMS flags, city, state, zip code and promotion
        // are left out. String values appear in single quotes, so a null last name prints as
        // lastName='null'.
        return "Customer{" +
                "id=" + id +
                ", posId=" + posId +
                ", lastName='" + lastName + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", phone='" + phone + '\'' +
                ", personalAddress='" + personalAddress + '\'' +
                ", email='" + email + '\'' +
                ", birthday=" + birthday +
                ", socialNetwork='" + socialNetwork + '\'' +
                ", classification=" + classification +
                ", status=" + status +
                ", createdBy='" + createdBy + '\'' +
                ", createdDate=" + createdDate +
                ", lastModifiedBy='" + lastModifiedBy + '\'' +
                ", lastModifiedDate=" + lastModifiedDate +
                ", totalAmountUsaged=" + totalAmountUsaged +
                ", isSync=" + isSync +
                '}';
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public String getPreference() {
        return preference;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public Long getNaId() {
        return naId;
    }

    public void setNaId(Long naId) {
        this.naId = naId;
    }

    public String getSideNotes() {
        return sideNotes;
    }

    public void setSideNotes(String sideNotes) {
        this.sideNotes = sideNotes;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setTotalVisits(int totalVisits) {
        this.totalVisits = totalVisits;
    }

    public void setTotalVisitsPromoted(int totalVisitsPromoted) {
        this.totalVisitsPromoted = totalVisitsPromoted;
    }

    public int getTotalTrans() {
        return totalTrans;
    }

    public void setTotalTrans(int totalTrans) {
        this.totalTrans = totalTrans;
    }

    public int getTotalTransPromoted() {
        return totalTransPromoted;
    }

    public void setTotalTransPromoted(int totalTransPromoted) {
        this.totalTransPromoted = totalTransPromoted;
    }

    /**
     * This flag is independent of enableSms, so changing one leaves the other unchanged.
     */
    public void setEnableSmsPromo(boolean enableSmsPromo) {
        this.enableSmsPromo = enableSmsPromo;
    }

    public boolean isEnableSmsPromo() {
        return enableSmsPromo;
    }
}
