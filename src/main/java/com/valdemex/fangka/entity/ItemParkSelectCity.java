/*
 * Top level of a two-level city-to-park choice: each city carries its int ID, its name and a list
 * of parks.
 */
package com.valdemex.fangka.entity;

import java.util.List;

/**
 * 园区选择：城市
 */
public class ItemParkSelectCity {
    private int cityId;
    private String cityName;
    /**
     * Kept as the reference passed to the setter; null if never set.
     */
    private List<ItemParkSelectPark> parkList;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<ItemParkSelectPark> getParkList() {
        return parkList;
    }

    public void setParkList(List<ItemParkSelectPark> parkList) {
        this.parkList = parkList;
    }
}
