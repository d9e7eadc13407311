// Service group Circle of the backend stand-in (stubserver): the neighbourhood moments and their comments.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CircleService extends Svc {
    private static final int PAGE = 10;

    public JsonObject getMessages(Ctx c) {
        long last = c.get("lastId").isEmpty() ? Long.MAX_VALUE : Long.parseLong(c.get("lastId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : newest(c.s.moments.where("parkId", c.get("parkId")))) {
            if (Long.parseLong(s(m, "msgId")) >= last || out.size() == PAGE) continue;
            JsonObject u = c.s.users.get(s(m, "userId"));
            JsonArray thumbs = new JsonArray();
            for (JsonElement t : m.getAsJsonArray("thumbs"))
                thumbs.add(obj("userId", t.getAsString(), "userName", s(c.s.users.get(t.getAsString()), "nickname")));
            out.add(obj("userPhoto", s(u, "photo"), "userName", s(u, "nickname"), "content", s(m, "content"),
                    "postTime", Long.parseLong(s(m, "postTime")), "msgId", s(m, "msgId"), "userId", s(m, "userId"),
                    "pics", m.get("pics").deepCopy(), "thumbs", thumbs, "comments", c.s.momentComments.where("msgId", s(m, "msgId")).size()));
        }
        if (out.isEmpty()) throw fail("没有更多动态了");
        return ok("", "list", out);
    }

    public JsonObject getMessageComments(Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : c.s.momentComments.where("msgId", c.get("msgId"))) {
            JsonObject u = c.s.users.get(s(m, "userId"));
            out.add(obj("postTime", Long.parseLong(s(m, "postTime")), "content", s(m, "content"), "userName", s(u, "nickname"), "userPhoto", s(u, "photo")));
        }
        return ok("", "list", out);
    }

    public JsonObject commentMessage(Ctx c) {
        String uid = s(c.user(), "userId");
        if (!c.s.moments.containsKey(c.get("msgId"))) throw fail("动态不存在");
        if (c.get("content").trim().isEmpty()) throw fail("请输入评论内容");
        c.s.momentComments.add(obj("msgId", c.get("msgId"), "userId", uid, "content", c.get("content"), "postTime", System.currentTimeMillis() / 1000));
        return ok("评论成功");
    }

    public JsonObject publishMessage(Ctx c) {
        String uid = s(c.user(), "userId");
        JsonArray pics = new JsonArray();
        for (int i = 0; i < 6; i++) if (c.files.containsKey(uid + "[" + i + "]")) pics.add(c.save(c.files.get(uid + "[" + i + "]"), "moment"));
        if (c.get("content").trim().isEmpty() && pics.size() == 0) throw fail("请输入内容或选择图片");
        if (c.get("parkId").isEmpty()) throw fail("请先选择园区");
        c.s.moments.add(obj("parkId", c.get("parkId"), "userId", uid, "content", c.get("content"), "pics", pics,
                "postTime", System.currentTimeMillis() / 1000, "thumbs", new JsonArray()));
        return ok("发布成功");
    }
}
