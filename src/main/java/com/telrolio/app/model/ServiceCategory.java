/*
 * A serializable value object for one service category. It carries name, description, colour,
 * display order, online flag, status, a deleted flag, point-of-sale id, sync and audit fields, and
 * a selection flag. Identity is by id alone: equals and hashCode ignore every other field, so a
 * fresh copy read from the server or the database matches the one already held once both carry the
 * same id.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A category of services. Two categories are equal when their ids are.
 */
public class ServiceCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String description;
    private String categoryColor;
    private Integer displayOrder;
    /**
     * enableOnline has no default and is null until set, unlike status (true) and deleted, sync
     * and select (false). ServiceCategoryModel stores a null Boolean as 0, so a null status reads
     * back from the table as false.
     */
    private Boolean enableOnline;
    private Boolean status = true;
    private Boolean deleted = false;
    private Long posId;
    private Boolean sync = false;
    private String createdBy;
    private Date createdDate;
    private String lastModifiedBy;
    private Date lastModifiedDate;
    private Boolean select = false;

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

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Boolean getEnableOnline() {
        return enableOnline;
    }

    public void setEnableOnline(Boolean enableOnline) {
        this.enableOnline = enableOnline;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Long getPosId() {
        return posId;
    }

    public void setPosId(Long posId) {
        this.posId = posId;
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

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        // A category with a null id equals only itself, so two unsaved categories are never equal
        // even when they share a name. The getClass check also stops a subclass instance from
        // matching.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceCategory that = (ServiceCategory) o;
        // Example: two objects with id 5 are equal even if their names differ.
        return id != null && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals. Because the hash follows the
        // id, changing the id of a category held in a HashSet or used as a HashMap key leaves it
        // in the wrong bucket.
        return id != null ? id.hashCode() : 0;
    }
}
