/*
 * Plain record of one park under a city: string ID, name and contact phone number.
 */
package com.valdemex.fangka.entity;

/**
 * 园区选择：园区
 */
public class ItemParkSelectPark {
    /**
     * A string ID, while the ID of the city that holds it is an int.
     */
    private String parkId;
    private String parkName;
    private String parkPhone;

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public String getParkPhone() {
        return parkPhone;
    }

    public void setParkPhone(String parkPhone) {
        this.parkPhone = parkPhone;
    }
}
