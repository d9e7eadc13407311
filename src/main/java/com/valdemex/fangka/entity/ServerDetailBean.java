/*
 * Read-only bean for the details of a repair, service or complaint request, filled by reflection
 * from JSON because it has only getters.
 */
package com.valdemex.fangka.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修/服务/投诉单详情（由 Gson 按接口字段名生成）
 */
public class ServerDetailBean {
    private String time;
    private String position;
    private String reasons;
    private String repair_info;
    /**
     * Starts as an empty list, so a response without an images key still yields a list rather than
     * null.
     */
    private List<ImagesBean> images = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public String getPosition() {
        return position;
    }

    public String getReasons() {
        return reasons;
    }

    public String getRepair_info() {
        return repair_info;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public static class ImagesBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
