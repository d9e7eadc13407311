/*
 * Data holder pairing a common code group's id with its display name, both kept as Strings.
 */
package com.valdemex.fangka.entity;

public class ItemGroupCode {
    private String codesid;//常用码组ID
    private String value;//常用码组名

    public String getCodesid() {
        return codesid;
    }

    public void setCodesid(String codesid) {
        this.codesid = codesid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
