// Service group Beseness/beseness of the backend stand-in (stubserver): houses, points shop, activities.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BesenessService extends Svc {
    public JsonObject getHouseMessages(Ctx c) {
        List<JsonObject> all = newest(c.s.houses.where("parkId", c.get("parkId"), "ctype", c.get("ctype")));
        return ok("", "list", paged(all, c, "brief", "coverPhoto", "createTime", "houseId", "price", "title", "unit"));
    }

    public JsonObject getHouseMessageInfo(Ctx c) {
        JsonObject h = c.s.houses.get(c.get("houseId"));
        if (h == null) throw fail("房源不存在");
        return ok("", "info", pick(h, "coverPhoto", "price", "unit", "brief", "roomNum", "officeNum", "toiletNum", "isAll", "decorate",
                "acreage", "towards", "buildType", "floorNum", "floorTotal", "detailUrl"), "moreInfo", h.get("moreInfo").deepCopy());
    }

    public JsonObject getExchanges(Ctx c) {
        JsonObject u = c.user();
        return ok("", "list", obj("IntegrateTotal", i(u, "points"),
                "list", arr(AppService.ofPark(c.s.exchangeGoods, c.get("parkId")), "id", "coverPhoto", "integrate", "name")));
    }

    public JsonObject getExchangesVisit(Ctx c) {
        return ok("", "list", obj("list", arr(AppService.ofPark(c.s.exchangeGoods, c.get("parkId")), "id", "coverPhoto", "integrate", "name")));
    }

    public JsonObject getActivities(Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newest(c.s.activities.where("parkId", c.get("parkId")))) {
            JsonObject o = pick(a, "activityName", "activityId", "activityTime", "coverPhoto");
            o.addProperty("joinCount", String.valueOf(c.s.enrolments.where("activityId", s(a, "activityId")).size()));
            out.add(o);
        }
        return ok("", "list", obj("list", out));
    }

    public JsonObject getActivitiesInfo(Ctx c) {
        c.optUser();
        JsonObject a = c.s.activities.get(c.get("activityId"));
        if (a == null) throw fail("活动不存在");
        List<JsonObject> people = new ArrayList<>();
        for (JsonObject e : c.s.enrolments.where("activityId", s(a, "activityId"))) {
            JsonObject u = c.s.users.get(s(e, "userId"));
            people.add(obj("createTime", s(e, "createTime"), "nickName", s(u, "nickname"), "pic", s(u, "photo")));
        }
        JsonObject info = pick(a, "content", "activityName", "coverPhoto");
        info.add("list", arr(people));
        return ok("", "info", info);
    }

    public JsonObject enrollActivities(Ctx c) {
        String uid = s(c.user(), "userId");
        if (!c.s.activities.containsKey(c.get("activityId"))) throw fail("活动不存在");
        if (c.s.enrolments.first("activityId", c.get("activityId"), "userId", uid) != null) throw fail("您已报名该活动");
        c.s.enrolments.add(obj("activityId", c.get("activityId"), "userId", uid, "createTime", now()));
        return ok("报名成功");
    }
}
