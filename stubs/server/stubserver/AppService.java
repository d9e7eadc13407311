// Service group App of the backend stand-in (stubserver): configuration, parks, home pages, news, house binding.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AppService extends Svc {
    private static final String[] ENTRY = {"pic", "cateName", "otherInfo", "keyWord", "cateId", "jumpType"};
    private static final String[] DISPLAY = {"position_id", "name", "itemType", "pic", "outLinkOrId"};

    /** Rows of a park (rows without a parkId belong to every park). */
    static List<JsonObject> ofPark(Store.Table t, String parkId, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : t.where(kv)) if (!r.has("parkId") || s(r, "parkId").equals(parkId)) out.add(r);
        return out;
    }

    public JsonObject getInitConfig(Ctx c) {
        return ok("", "list", c.s.config.deepCopy());
    }

    public JsonObject getParkList(Ctx c) {
        return ok("", "list", c.s.cities.deepCopy());
    }

    public JsonObject getIndexList(Ctx c) {
        String park = c.get("parkId");
        JsonObject list = new JsonObject();
        for (String row : new String[]{"f_list1", "p_list2", "p_list3", "f_morelist1", "p_morelist2", "p_morelist3"})
            list.add(row, arr(ofPark(c.s.homeEntries, park, "row", row), ENTRY));
        list.add("display_list", arr(ofPark(c.s.displays, park, "page", "home"), DISPLAY));
        List<JsonObject> news = newest(c.s.news.where("parkId", park, "ctype", "1"));
        list.add("list_news", arr(news.subList(0, Math.min(5, news.size())), "cateName", "newName"));
        return ok("", "list", list);
    }

    public JsonObject getFindIndexList(Ctx c) {
        String park = c.get("parkId");
        List<JsonObject> goods = ofPark(c.s.findProducts, park);
        return ok("", "list", obj("display_list", arr(ofPark(c.s.displays, park, "page", "find"), DISPLAY),
                "product_list", arr(goods.subList(0, Math.min(3, goods.size())), "pic", "itemType", "outLinkOrId", "name"),
                "f_list", arr(c.s.farms.where("parkId", park, "featured", "1"), "farmId", "farmName", "pic", "brief")));
    }

    public JsonObject getCateMore(Ctx c) {
        return ok("", "list", arr(c.s.cateMore.where("pId", c.get("pId")), "pic", "otherInfo", "cateName"));
    }

    public JsonObject getNewsList(Ctx c) {
        List<JsonObject> all = newest(c.s.news.where("parkId", c.get("parkId"), "ctype", c.get("ctype")));
        return ok("", "list", paged(all, c, "newsId", "newName", "brief", "coverPhoto", "detailUrl"));
    }

    public JsonObject addNewsFeedback(Ctx c) {
        JsonObject u = c.user();
        if (!c.s.news.containsKey(c.get("newsId"))) throw fail("信息不存在");
        if (c.get("content").isEmpty() || c.get("mobile").isEmpty()) throw fail("请填写联系方式和内容");
        c.s.feedback.add(obj("newsId", c.get("newsId"), "userId", s(u, "userId"), "ctype", c.get("ctype"), "nickName", c.get("nickName"),
                "mobile", c.get("mobile"), "content", c.get("content"), "createTime", now()));
        return ok("提交成功，我们会尽快与您联系");
    }

    public JsonObject xiaoquList(Ctx c) {
        return ok("", "info", obj("list", arr(page(new ArrayList<>(c.s.groups.values()), c), "groupsid", "group_name")));
    }

    public JsonObject bindCodes(Ctx c) {
        return ok("", "info", arr(c.s.codeTemplates.where("groupsid", c.get("groupSid")), "codesid", "value"));
    }

    public JsonObject doBind(Ctx c) {
        JsonObject u = c.openUser();
        JsonObject g = c.s.groups.get(c.get("groupSid"));
        JsonObject t = c.s.codeTemplates.first("codesid", c.get("codeSid"), "groupsid", c.get("groupSid"));
        String[] parts = c.get("codesValues").split("-");
        if (g == null || t == null) throw fail("请选择小区和房号格式");
        if (parts.length != s(t, "value").split("-").length || c.get("codesValues").contains("--") || c.get("codesValues").endsWith("-"))
            throw fail("请填写完整的房号");
        if (c.get("userName").isEmpty() || c.get("telephone").isEmpty()) throw fail("请填写姓名和电话");
        for (JsonObject m : c.s.members.where("openId", s(u, "userId"))) c.s.members.remove(s(m, "membersid"));
        c.s.members.add(obj("openId", s(u, "userId"), "groupsid", s(g, "groupsid"), "group_name", s(g, "group_name"), "codesid", s(t, "codesid"),
                "full_address", c.get("codesValues"), "username", c.get("userName"), "telephone", c.get("telephone"), "fromApp", c.get("fromApp")));
        String room = parts[parts.length - 1], building = parts[0], floor = parts.length > 2 ? parts[1] : parts[0];
        u.add("wy_info", obj("wyUserId", "wy" + s(u, "userId"), "wyRegionName", s(g, "group_name"), "wyRegionId", s(g, "groupsid"),
                "wy_BuildingName", building + "栋", "wy_BuildingID", building, "wy_FloorName", floor + "单元", "wy_FloorId", floor, "wy_House", room));
        return ok("绑定成功");
    }

    public JsonObject getMemberInfo(Ctx c) {
        JsonObject m = c.s.members.first("openId", s(c.openUser(), "userId"));
        if (m == null) throw fail("未绑定物业");
        JsonArray info = new JsonArray();
        info.add(pick(m, "groupsid", "membersid", "group_name", "full_address", "username", "telephone"));
        return ok("已绑定" + s(m, "group_name"), "info", info);
    }

    public JsonObject delBind(Ctx c) {
        JsonObject u = c.openUser();
        JsonObject m = c.s.members.first("membersid", c.get("memberSid"), "openId", s(u, "userId"));
        if (m == null) m = c.s.members.first("openId", s(u, "userId"));
        if (m == null) throw fail("未绑定物业");
        c.s.members.remove(s(m, "membersid"));
        u.add("wy_info", obj("wyUserId", ""));
        return ok("解绑成功");
    }

    public JsonObject repairCodes(Ctx c) {
        String g = c.get("groupSid");
        if (!c.s.groups.containsKey(g)) throw fail("请先绑定小区");
        return ok("", "info", obj("public", arr(c.s.repairCodes.where("groupsid", g, "kind", "public"), "codesid", "value"),
                "personal", arr(c.s.repairCodes.where("groupsid", g, "kind", "personal"), "codesid", "value")));
    }
}
