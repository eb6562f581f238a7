/*
 * Holds one drink category: its name and description, status and soft-delete flags, metaId and
 * posId links, and who created and last changed it and when. id has only a getter; every other
 * field can be read and written.
 */
package com.telrolio.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A category of drinks.
 */
public class DrinkCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Without a setter, id is null on an object built here and gets a value only through
     * deserialization.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Boxed, so status and deleted may each be null as well as true or false.
     */
    private Boolean status;
    private Boolean deleted;
    private Long metaId;
    private Long posId;
    private String createdBy;
    /**
     * The Date accessors store and return the caller's Date object itself, so mutating it
     * afterwards alters this record.
     */
    private Date createdDate;
    private String lastModifiedBy;
    private Date lastModifiedDate;

    public Long getId() {
        return id;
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
}
