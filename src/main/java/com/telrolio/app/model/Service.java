/*
 * A serializable value object for one menu service, also used on each ticket line to carry details
 * fixed at sale time. It holds catalogue data (name, category, price, deduction, turn count, time,
 * display order and colour flags), the kinds of work the service fits, media links, sync and audit
 * fields, and ticket data such as the tech nick, discounts, promotion and combo id. It has no
 * logic: every value is stored and returned as set, and nothing here derives a price from the
 * discounts. The two nested enums list the allowed work kinds and button colours.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A service on the menu. On a ticket a copy of it also carries the tech, the discounts, the
 * promotion and the combo it was sold with.
 */
public class Service implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String description;
    private Long categoryId;
    private String categoryName;
    /**
     * salePrice has no default and is null until set, while deduction starts at 0.
     */
    private Double salePrice;
    private Double deduction = 0D;
    private Double numberOfTurn;
    private Long time;
    private Integer displayOrder;
    /**
     * The flags are boxed Booleans that start false. A setter given null makes the matching
     * is-getter return null, and unboxing that value in a condition then throws
     * NullPointerException.
     */
    private Boolean plusAmount = false;
    private Boolean altColor = false;
    private Boolean altColorPink = false;
    /**
     * Defaults to BLUE; setServiceColor accepts null, after which getServiceColor returns null.
     */
    private ServiceColor serviceColor = ServiceColor.BLUE;
    private Boolean gel = false;
    private Boolean mani = false;
    /**
     * Inside Service the simple name ServiceType means the nested enum below, so adaptTypes holds
     * those constants. serviceTypes names the package-level com.telrolio.app.model.ServiceType,
     * which is a different type.
     */
    private List<ServiceType> adaptTypes = new ArrayList<>();
    /**
     * Both lists start empty, but their setters store the caller's list itself. Later changes to
     * that list therefore show here, and a null argument makes the getter return null.
     */
    private List<com.telrolio.app.model.ServiceType> serviceTypes = new ArrayList<>();
    private String imageUrl;
    private String videoUrl;
    private Long metaId;
    private Long posId;
    private Boolean deleted = false;
    private Boolean sync = false;
    /**
     * The audit fields are plain values with no defaults; nothing in this class fills them in when
     * the service changes.
     */
    private String createdBy;
    private Date createdDate;
    private String lastModifiedBy;
    private Date lastModifiedDate;
    private String techNick;
    private Boolean select = false;
    private Boolean additionalService = false;
    /**
     * The per-ticket money fields discount, autoDiscount, promotion, promotionExpensePercent,
     * promoExpense and rewardsExpense start at 0. originalPrice and originalDeduct start null, so
     * code reading those two must expect null until they are set.
     */
    private Double discount = 0D;
    private Double autoDiscount = 0D;
    /**
     * comboServiceId is null unless set, and this class does not check that it names an existing
     * combo.
     */
    private Long comboServiceId;
    private Double originalPrice;
    private Double originalDeduct;
    private Double promotion = 0D;
    /**
     * promotionType is a free String here, not the PromotionType enum that Promotion uses, so any
     * text is accepted.
     */
    private String promotionType;
    private Double promotionExpensePercent = 0D;
    private Double promoExpense = 0D;
    private Double rewardsExpense = 0D;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    public Double getDeduction() {
        return deduction;
    }

    public void setDeduction(Double deduction) {
        this.deduction = deduction;
    }

    public Double getNumberOfTurn() {
        return numberOfTurn;
    }

    public void setNumberOfTurn(Double numberOfTurn) {
        this.numberOfTurn = numberOfTurn;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * This getter returns the Boolean wrapper, not boolean. JavaBeans introspection treats an
     * is-prefix as a getter only when it returns primitive boolean, so bean tools look for
     * getPlusAmount and find none; the same holds for the other is-getters below.
     */
    public Boolean isPlusAmount() {
        return plusAmount;
    }

    public void setPlusAmount(Boolean plusAmount) {
        this.plusAmount = plusAmount;
    }

    public Boolean isAltColor() {
        return altColor;
    }

    public void setAltColor(Boolean altColor) {
        this.altColor = altColor;
    }

    public Boolean isAltColorPink() {
        return altColorPink;
    }

    public void setAltColorPink(Boolean altColorPink) {
        this.altColorPink = altColorPink;
    }

    public ServiceColor getServiceColor() {
        return serviceColor;
    }

    public void setServiceColor(ServiceColor serviceColor) {
        this.serviceColor = serviceColor;
    }

    public Boolean isGel() {
        return gel;
    }

    public void setGel(Boolean gel) {
        this.gel = gel;
    }

    public Boolean isMani() {
        return mani;
    }

    public void setMani(Boolean mani) {
        this.mani = mani;
    }

    public List<ServiceType> getAdaptTypes() {
        return adaptTypes;
    }

    public void setAdaptTypes(List<ServiceType> adaptTypes) {
        this.adaptTypes = adaptTypes;
    }

    public List<com.telrolio.app.model.ServiceType> getServiceTypes() {
        return serviceTypes;
    }

    public void setServiceTypes(List<com.telrolio.app.model.ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Long getMetaId() {
        return metaId;
    }

    public void setMetaId(Long metaId) {
        this.metaId = metaId;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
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

    public String getTechNick() {
        return techNick;
    }

    public void setTechNick(String techNick) {
        this.techNick = techNick;
    }

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    public void setAdditionalService(Boolean additionalService) {
        this.additionalService = additionalService;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getAutoDiscount() {
        return autoDiscount;
    }

    public void setAutoDiscount(Double autoDiscount) {
        this.autoDiscount = autoDiscount;
    }

    public Long getComboServiceId() {
        return comboServiceId;
    }

    public void setComboServiceId(Long comboServiceId) {
        this.comboServiceId = comboServiceId;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public Double getOriginalDeduct() {
        return originalDeduct;
    }

    public void setOriginalDeduct(Double originalDeduct) {
        this.originalDeduct = originalDeduct;
    }

    public Double getPromotion() {
        return promotion;
    }

    public void setPromotion(Double promotion) {
        this.promotion = promotion;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public Double getPromotionExpensePercent() {
        return promotionExpensePercent;
    }

    public void setPromotionExpensePercent(Double promotionExpensePercent) {
        this.promotionExpensePercent = promotionExpensePercent;
    }

    /**
     * promoExpense has a setter but no getter here, so it is read back only through serialization
     * or reflection.
     */
    public void setPromoExpense(Double promoExpense) {
        this.promoExpense = promoExpense;
    }

    public Double getRewardsExpense() {
        return rewardsExpense;
    }

    public void setRewardsExpense(Double rewardsExpense) {
        this.rewardsExpense = rewardsExpense;
    }
    /**
     * The kinds of work a tech can be set to do.
     */
    public enum ServiceType {
        /**
         * Java serialization writes enum constants by name, so renaming any constant, mani_pedi
         * included, makes values serialized earlier unreadable. Reordering the constants changes
         * each ordinal() but not the name.
         */
        acrylic, dip, gel, mani_pedi
    }

    /**
     * The color a service button is drawn in.
     */
    public enum ServiceColor {
        /**
         * There are 21 colours. The numbered and DARK constants are separate values rather than
         * shades derived from the base names, and nothing in this class maps a constant to an
         * actual colour.
         */
        BLUE, PINK, TEAL, ORANGE, YELLOW, BROWN, VIOLET, PINK2, TEAL2, ORANGE2, YELLOW2, GRAY2, BROWN2, VIOLET2,
        DARKPINK, DARKVIOLET, BLUE2, DARKBLUE, RED, LIGHTGREEN, DARKGREEN
    }
}
