/*
 * Plain pair of an icon URL and a label for one amenity on a house detail page.
 */
package com.valdemex.fangka.entity;

/**
 * 房屋详情配套项
 */
public class ItemHouseDetail {
    private String icon;//图标地址
    private String name;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
