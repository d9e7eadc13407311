/*
 * Read-only bean for a user's property binding. It has getters but no setters or constructor, so
 * its fields are filled by reflection, for example by GsonUtils.parseJson. The snake_case field
 * names must match the JSON keys; a renamed field stays null.
 */
package com.valdemex.fangka.entity;

/**
 * 用户的物业绑定信息（由 Gson 按接口字段名生成）
 */
public class MemberInfo {
    private String groupsid;
    private String membersid;
    private String group_name;
    private String full_address;
    private String username;
    private String telephone;

    public String getGroupsid() {
        return groupsid;
    }

    public String getMembersid() {
        return membersid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getFull_address() {
        return full_address;
    }

    public String getUsername() {
        return username;
    }

    public String getTelephone() {
        return telephone;
    }
}
