// Service group Repair of the backend stand-in (stubserver): repair, service and complaint tickets of a bound house.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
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
        JsonObject t = c.s.tickets.add(obj("openId", s(u, "userId"), "groupsid", s(m, "groupsid"), "serverType", String.valueOf(type),
                "positionType", c.get("positionType"), "positionId", c.get("positionId"), "position", s(pos, "value"),
                "urgent", c.get("urgent").isEmpty() ? "3" : c.get("urgent"), "desc", c.get("desc"), "reasons", c.get("desc"),
                "images", images, "time", now(), "repair_info", "待处理"));
        // The property system's copy under the same id, read by RepairView / ComplaintView (protocol B).
        String[] img = new String[3];
        for (int i = 0; i < 3; i++) img[i] = i < images.size() ? s(images.get(i).getAsJsonObject(), "url") : "";
        if (type == 1) c.s.propRepairs.add(obj("RepairId", s(t, "repairId"), "REPAIRTYPE", s(pos, "value"),
                "REPAIRDATE", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()), "REPAIRCONTENT", c.get("desc"),
                "IMAGE1", img[0], "IMAGE2", img[1], "IMAGE3", img[2], "ACCEPTORDERS", "", "ACCEPTORDERSDATE", "", "COMPLETEDATE", "",
                "COMPLETIONSTATUTS", "", "REPAIRTAKES", "", "FEEDBACK", "", "SatisfiedDegree", ""));
        if (type == 3) c.s.complaints.add(obj("ComplaintId", s(t, "repairId"), "COMPLAINTTYPE", TYPES[3], "COMPLAINTCONTENT", c.get("desc"),
                "IMAGE1", img[0], "IMAGE2", img[1], "IMAGE3", img[2]));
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
