// Protocol B (:8080/api/Interface/Server) of the backend stand-in (stubserver): the property-management
// system, keyed by the user's wyUserId (param UserId).
package stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PropertyService extends Svc {
    static JsonObject answer(int code, String message, List<JsonObject> rows, String... keys) {
        return obj("code", code, "data", arr(rows, keys), "message", message);
    }

    static JsonObject state(int state, String message, String idKey, String id) {
        return obj("code", 0, "data", arr(List.of(obj("STATE", state, idKey, id))), "message", message);
    }

    static JsonObject view(Store.Table t, JsonObject param, String... keys) {
        JsonObject r = t.get(s(param, t.idKey));
        return r == null ? answer(1, "记录不存在", List.of()) : answer(0, "", List.of(r), keys);
    }

    /** The bound user of a wyUserId, or null. */
    static JsonObject wyUser(Store s, JsonObject param) {
        String id = s(param, "UserId");
        for (JsonObject u : s.users.values()) if (!id.isEmpty() && UserService.bound(u) && id.equals(s(u.getAsJsonObject("wy_info"), "wyUserId"))) return u;
        return null;
    }

    static String house(JsonObject u) {
        JsonObject w = u.getAsJsonObject("wy_info");
        return s(w, "wyRegionName") + "/" + s(w, "wy_BuildingName") + "/" + s(w, "wy_FloorName") + "/" + s(w, "wy_House");
    }

    static Date date(String v, String fmt) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(fmt);
            f.setLenient(false);
            return f.parse(v.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Checks a save: bound user, fields filled, start not after end. Null when fine, else the reason. */
    static String check(JsonObject u, JsonObject p, String fmt, String... fields) {
        if (u == null) return "未绑定物业";
        for (String f : fields) if (s(p, f).trim().isEmpty()) return "请填写完整";
        Date a = date(s(p, fields[0]), fmt), b = date(s(p, fields[1]), fmt);
        return a == null || b == null || a.after(b) ? "日期不正确" : null;
    }

    private static final String D = "yyyy-M-d HH:mm";

    public JsonObject CostSelect(Store s, JsonObject p) {
        return answer(0, "", s.costs.where("UserId", s(p, "UserId")), "COSTID", "COSTNAME", "MONTH", "COSTAMOUNT", "RECEIVABLEDATE");
    }

    public JsonObject FlowerLeaseSave(Store s, JsonObject p) {
        JsonObject u = wyUser(s, p);
        String bad = check(u, p, D, "StartDate", "EndDate", "FlowerName");
        if (bad != null) return state(1, bad, "FlowerLeaseId", "");
        JsonObject r = s.flowerLeases.add(obj("UserId", s(p, "UserId"), "STARTDATE", s(p, "StartDate"), "ENDDATE", s(p, "EndDate"),
                "FLOWERNAME", s(p, "FlowerName"), "APPLYDATE", now(), "ROOMNAME", house(u), "APPROVASTATUS", "待审批", "COSTSTATUS", "未缴费"));
        return state(0, "提交成功", "FlowerLeaseId", s(r, "FlowerLeaseId"));
    }

    public JsonObject FlowerLeaseView(Store s, JsonObject p) {
        return view(s.flowerLeases, p, "APPLYDATE", "ROOMNAME", "STARTDATE", "ENDDATE", "FLOWERNAME", "APPROVASTATUS", "COSTSTATUS");
    }

    public JsonObject RenovationSave(Store s, JsonObject p) {
        JsonObject u = wyUser(s, p);
        String bad = check(u, p, D, "StartDate", "EndDate", "RenovationContent", "RenovationCompany", "PersonInChange");
        if (bad != null) return state(1, bad, "RenovationId", "");
        JsonObject r = s.renovations.add(obj("UserId", s(p, "UserId"), "UserPhone", s(p, "UserPhone"), "STARTDATE", s(p, "StartDate"),
                "ENDDATE", s(p, "EndDate"), "RENOVATIONCONTENT", s(p, "RenovationContent"), "RENOVATIONCOMPANY", s(p, "RenovationCompany"),
                "PERSONINCHANGE", s(p, "PersonInChange"), "APPLYDATE", now(), "APPLYHOUSE", house(u), "APPROVALSTATUS", "待审批",
                "CHECKED", "未验收", "CHECKOPINION", "", "CHECKPERSON", "", "CHECKDATE", ""));
        return state(0, "提交成功", "RenovationId", s(r, "RenovationId"));
    }

    public JsonObject RenovationView(Store s, JsonObject p) {
        return view(s.renovations, p, "APPLYDATE", "APPLYHOUSE", "RENOVATIONCONTENT", "RENOVATIONCOMPANY", "PERSONINCHANGE",
                "APPROVALSTATUS", "CHECKED", "CHECKOPINION", "CHECKPERSON", "CHECKDATE");
    }

    public JsonObject RoomList(Store s, JsonObject p) {
        return answer(0, "", List.copyOf(s.rooms.values()), "ROOMNAME", "ROOMID");
    }

    public JsonObject RoomReserveSave(Store s, JsonObject p) {
        String f = "yyyy-MM-dd HH:mm", out = "yyyy/MM/dd HH:mm:ss";
        JsonObject u = wyUser(s, p), room = s.rooms.get(s(p, "RoomId"));
        String bad = room == null ? "会议室不存在" : check(u, p, f, "StartDate", "EndDate", "MeetingTitle");
        if (bad != null) return state(1, bad, "RoomReserveId", "");
        Date a = date(s(p, "StartDate"), f), b = date(s(p, "EndDate"), f);
        if (!a.before(b)) return state(1, "结束时间须晚于开始时间", "RoomReserveId", "");
        for (JsonObject r : s.reservations.where("RoomId", s(room, "ROOMID")))
            if (a.before(date(s(r, "ENDDATE"), out)) && date(s(r, "STARTDATE"), out).before(b)) return state(1, "该时段会议室已被预订", "RoomReserveId", "");
        SimpleDateFormat o = new SimpleDateFormat(out);
        JsonObject r = s.reservations.add(obj("UserId", s(p, "UserId"), "RoomId", s(room, "ROOMID"), "ROOMNAME", s(room, "ROOMNAME"),
                "STARTDATE", o.format(a), "ENDDATE", o.format(b), "MEETINGTITLE", s(p, "MeetingTitle"), "MEETINGCONTENT", s(p, "MeetingContent"),
                "METTINGSERVER", s(p, "MettingServer"), "APPROVASTATUS", "待审批", "COSTSTATUS", "未缴费", "METTINGSTATUS", "未开始"));
        return state(0, "提交成功", "RoomReserveId", s(r, "RoomReserveId"));
    }

    public JsonObject RoomReserveView(Store s, JsonObject p) {
        return view(s.reservations, p, "STARTDATE", "ENDDATE", "ROOMNAME", "MEETINGCONTENT", "APPROVASTATUS", "COSTSTATUS", "METTINGSTATUS", "METTINGSERVER");
    }

    public JsonObject GoodsBorrowSave(Store s, JsonObject p) {
        JsonObject u = wyUser(s, p);
        String bad = check(u, p, D, "BorrowDate", "ReturnDate", "BorrowPerson", "BorrowGoods");
        if (bad != null) return state(1, bad, "GoodsBorrowId", "");
        JsonObject r = s.borrows.add(obj("UserId", s(p, "UserId"), "BORROWPERSON", s(p, "BorrowPerson"), "BORROWDATE", s(p, "BorrowDate"),
                "RETURNDATE", s(p, "ReturnDate"), "BORROWGOODS", s(p, "BorrowGoods"), "BORROWREASON", s(p, "BorrowReason"), "APPROVASTATUS", "待审批"));
        return state(0, "提交成功", "GoodsBorrowId", s(r, "GoodsBorrowId"));
    }

    public JsonObject GoodsBorrowView(Store s, JsonObject p) {
        return view(s.borrows, p, "BORROWDATE", "BORROWPERSON", "BORROWGOODS", "APPROVASTATUS", "RETURNDATE");
    }

    public JsonObject RepairView(Store s, JsonObject p) {
        return view(s.propRepairs, p, "REPAIRTYPE", "REPAIRDATE", "REPAIRCONTENT", "IMAGE1", "IMAGE2", "IMAGE3", "ACCEPTORDERS",
                "ACCEPTORDERSDATE", "COMPLETEDATE", "COMPLETIONSTATUTS", "REPAIRTAKES", "FEEDBACK", "SatisfiedDegree");
    }

    public JsonObject RepairFeedback(Store s, JsonObject p) {
        JsonObject r = s.propRepairs.get(s(p, "RepairId"));
        if (r == null) return answer(1, "工单不存在", List.of());
        if (s(r, "ACCEPTORDERSDATE").isEmpty()) return answer(1, "工单尚未受理", List.of());
        if (s(p, "Feedback").trim().isEmpty() && s(p, "SatisfiedDegree").isEmpty()) return answer(1, "请填写反馈", List.of());
        r.addProperty("FEEDBACK", s(p, "Feedback"));
        r.addProperty("SatisfiedDegree", s(p, "SatisfiedDegree").isEmpty() ? "0" : s(p, "SatisfiedDegree"));
        return state(0, "感谢您的反馈", "RepairId", s(r, "RepairId"));
    }

    public JsonObject ComplaintView(Store s, JsonObject p) {
        return view(s.complaints, p, "COMPLAINTTYPE", "COMPLAINTCONTENT", "IMAGE1", "IMAGE2", "IMAGE3");
    }
}
