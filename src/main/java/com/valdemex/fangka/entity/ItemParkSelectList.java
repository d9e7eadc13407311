/*
 * Data holder for one row in a parking-lot picker: lot id, name, phone, a boolean flag and a city
 * id.
 */
package com.valdemex.fangka.entity;

/**
 * 停车场选择列表项
 */

public class ItemParkSelectList {
    private String parkId;
    private String name;
    private boolean isPark;
    private String parkPhone;
    private int cityId;

    public String getParkPhone() {
        return parkPhone;
    }

    public void setParkPhone(String parkPhone) {
        this.parkPhone = parkPhone;
    }

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    /**
     * JavaBean-style boolean accessors: the field isPark is read by isPark() and written by
     * setPark(boolean), which defaults to false.
     */
    public boolean isPark() {
        return isPark;
    }

    public void setPark(boolean park) {
        isPark = park;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
