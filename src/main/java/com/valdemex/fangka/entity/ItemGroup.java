/*
 * Read-only holder for a residential group's ID and name. With no setters, its fields are filled
 * only by reflective deserialization.
 */
package com.valdemex.fangka.entity;

/**
 * 物业小区（由 Gson 按接口字段名生成）
 */
public class ItemGroup {
    private String groupsid;//小区ID
    private String group_name;//小区名称

    public String getGroupsid() {
        return groupsid;
    }

    public String getGroup_name() {
        return group_name;
    }
}
