/*
 * Holds the salon's profile for sending: its id, name, a first and last name, phone numbers,
 * email, fax, website, social network, two display flags and the tech count. Nearly every field is
 * write-only here; techSize is the only value with a getter.
 */
package com.telrolio.app.model;

import java.io.Serializable;

/**
 * The salon's profile.
 */
public class Salon implements Serializable {

    /**
     * This is the fixed version id for Java serialization; changing it makes Salon objects
     * serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String firstName;
    private String lastName;
    private String mobilePhone;
    private String email;
    private String salonTel;
    private String fax;
    private String website;
    private String socialNetwork;
    /**
     * These two flags are primitive and default to false.
     */
    private boolean fullScreen;
    private boolean fullGuestList;
    /**
     * The field is boxed, so getTechSize returns null until set, and unboxing that null to an int
     * throws NullPointerException.
     */
    private Integer techSize;

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSalonTel(String salonTel) {
        this.salonTel = salonTel;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setSocialNetwork(String socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFullGuestList(boolean fullGuestList) {
        this.fullGuestList = fullGuestList;
    }

    public Integer getTechSize() {
        return techSize;
    }

    public void setTechSize(Integer techSize) {
        this.techSize = techSize;
    }
}
