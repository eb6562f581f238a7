package com.telrolio.app.model;

import com.telrolio.app.enumuration.AdvertisementType;
import java.io.Serializable;

/**
 * An advertisement shown on the idle screen: an image or video file at url, shown for duration seconds.
 */
public class Advertisement implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String url;
    private String fileName;
    private AdvertisementType advertisementType;
    private Integer duration;
    private Integer position;

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public AdvertisementType getAdvertisementType() {
        return advertisementType;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getPosition() {
        return position;
    }
}
