package com.telrolio.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the server returns for a station at login: the station, the salon's stations, the SMS balance and the toll-free number.
 */
public class StationMetaDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Station station;
    private List<Station> stations;
    private SMSBalanceDTO smsBalance;
    private String tollFree;

    public Station getStation() {
        return station;
    }

    public List<Station> getStations() {
        return stations;
    }

    public SMSBalanceDTO getSmsBalance() {
        return smsBalance;
    }

    public String getTollFree() {
        return tollFree;
    }
}
