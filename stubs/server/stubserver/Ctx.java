// One request to the backend stand-in (stubserver): its text fields, file parts and session.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

public final class Ctx {
    public final Store s;
    public final Map<String, String> p;
    public final Map<String, byte[]> files;

    Ctx(Store s, Map<String, String> p, Map<String, byte[]> files) {
        this.s = s;
        this.p = p;
        this.files = files;
    }

    public String get(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    public int num(String k, int def) {
        try {
            return Integer.parseInt(get(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The session user: no userId → code 1 "请先登录"; unknown user or wrong secret → ret 401. */
    public JsonObject user() {
        String id = get("userId");
        if (id.isEmpty()) throw new Svc.Fail(200, 1, "请先登录");
        JsonObject u = s.users.get(id);
        if (u == null || Svc.s(u, "secret").isEmpty() || !Svc.s(u, "secret").equals(get("secret")))
            throw new Svc.Fail(401, 0, "登录已失效，请重新登录");
        return u;
    }

    /** The session user when a userId is sent, else null. */
    public JsonObject optUser() {
        return get("userId").isEmpty() ? null : user();
    }

    /** The user named by openId (no secret is sent with it). */
    public JsonObject openUser() {
        JsonObject u = s.users.get(get("openId"));
        if (u == null) throw new Svc.Fail(200, 1, "请先登录");
        return u;
    }

    /** Keeps an uploaded file part and gives its URL. */
    public String save(byte[] data, String prefix) {
        String name = prefix + "_" + (s.files.size() + 1) + ".jpg";
        s.files.put(name, data);
        return Svc.BASE + "/files/" + name;
    }
}
