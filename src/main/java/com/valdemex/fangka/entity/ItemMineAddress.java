/*
 * Plain record of a delivery address: contact name, phone and address text, a salutation code, and
 * two boolean flags.
 */
package com.valdemex.fangka.entity;

/**
 * 收货地址
 */
public class ItemMineAddress {
    private String addressId;
    private String contacts;//联系人
    private String phoneNumber;
    private String receiveAddress;
    /**
     * A new instance defaults to 0, meaning not set; other values are accepted without checks.
     */
    private int sexType;//1先生 2女士 0未设置
    /**
     * Selection state kept apart from defaultAddress. Nothing here keeps either flag unique across
     * a list of addresses.
     */
    private boolean selected;
    private boolean defaultAddress;//默认地址

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public int getSexType() {
        return sexType;
    }

    public void setSexType(int sexType) {
        this.sexType = sexType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }
}
