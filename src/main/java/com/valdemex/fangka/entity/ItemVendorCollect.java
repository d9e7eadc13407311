/*
 * Bean describing a vendor as shown in a list: id, name, short text, picture reference and the
 * time it was saved to favourites, all strings with plain accessors.
 */
package com.valdemex.fangka.entity;

/**
 * 商家（收藏、发现页）
 */
public class ItemVendorCollect {
    private String vendorId;
    private String vendorName;
    private String brief;
    private String pic;
    /**
     * Held as text exactly as received; no parsing or time zone handling is done here.
     */
    private String createTime;//收藏时间

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
