/*
 * Plain holder for a meeting room's string ID and display name, with no validation.
 */
package com.valdemex.fangka.entity;

/**
 * 会议室
 */
public class ItemBind {
    private String id;//会议室ID
    private String name;//会议室名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
