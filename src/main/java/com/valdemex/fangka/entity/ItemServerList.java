/*
 * Read-only record of one repair, service or complaint ticket. With no setters, it is filled only
 * by reflective deserialization, which keeps the source's snake_case name repair_info.
 */
package com.valdemex.fangka.entity;

/**
 * 报修/服务/投诉单列表项（由 Gson 按接口字段名生成）
 */
public class ItemServerList {
    private String repairId;
    private String time;//提交时间
    private String reasons;//描述
    private String repair_info;//处理状态

    public String getRepairId() {
        return repairId;
    }

    public String getTime() {
        return time;
    }

    public String getReasons() {
        return reasons;
    }

    public String getRepair_info() {
        return repair_info;
    }
}
