// Service group Repair of the backend stand-in (stubserver): repair, service and complaint tickets of a bound house.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class RepairService extends Svc {
    private static final String[] TYPES = {"", "报修", "服务", "投诉"};

    public JsonObject addRepair(Ctx c) {
        JsonObject u = c.openUser();
        JsonObject m = c.s.members.first("openId", s(u, "userId"));
        if (m == null || !s(m, "groupsid").equals(c.get("groupsid"))) throw fail("请先绑定小区");
        int type = c.num("serverType", 0);
        if (type < 1 || type > 3) throw fail("服务类型不正确");
        if (c.get("desc").trim().isEmpty()) throw fail("请输入描述");
        JsonObject pos = c.s.repairCodes.first("codesid", c.get("positionId"), "groupsid", s(m, "groupsid"));
        JsonArray images = new JsonArray();
        for (int i = 0; i < 3; i++) if (c.files.containsKey("images[" + i + "]")) images.add(obj("url", c.save(c.files.get("images[" + i + "]"), "repair")));
        c.s.tickets.add(obj("openId", s(u, "userId"), "groupsid", s(m, "groupsid"), "serverType", String.valueOf(type),
                "positionType", c.get("positionType"), "positionId", c.get("positionId"), "position", s(pos, "value"),
                "urgent", c.get("urgent").isEmpty() ? "3" : c.get("urgent"), "desc", c.get("desc"), "reasons", c.get("desc"),
                "images", images, "time", now(), "repair_info", "待处理"));
        return ok(TYPES[type] + "已提交");
    }

    public JsonObject repairList(Ctx c) {
        List<JsonObject> all = newest(c.s.tickets.where("openId", s(c.openUser(), "userId"), "serverType", c.get("serverType")));
        JsonArray list = arr(page(all, c), "repairId", "time", "desc", "reasons", "position", "repair_info", "serverType", "urgent");
        list.forEach(e -> e.getAsJsonObject().addProperty("id", e.getAsJsonObject().get("repairId").getAsString()));
        return ok("", "info", obj("list", list));
    }

    public JsonObject repairDetail(Ctx c) {
        JsonObject t = c.s.tickets.get(c.get("repairId"));
        if (t == null) throw fail("工单不存在");
        return ok("", "info", obj("detail_info", pick(t, "repairId", "time", "position", "reasons", "repair_info", "images", "serverType", "urgent")));
    }
}
