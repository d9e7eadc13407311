// Shared helpers of the backend stand-in's service groups (stubserver).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class Svc {
    static final String BASE = "http://api.example";
    private static final Gson GSON = new Gson();

    /** Ends a call: ret 200 with data.code/message, or another ret with msg. */
    public static final class Fail extends RuntimeException {
        final int ret, code;

        Fail(int ret, int code, String msg) {
            super(msg, null, false, false);
            this.ret = ret;
            this.code = code;
        }
    }

    static Fail fail(String msg) {
        return new Fail(200, 1, msg);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject ok(String msg, Object... kv) {
        JsonObject o = obj("code", 0, "message", msg);
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /** A copy of the given fields of a record ("" for a missing one). */
    static JsonObject pick(JsonObject r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, r.has(k) && !r.get(k).isJsonNull() ? r.get(k).deepCopy() : GSON.toJsonTree(""));
        return o;
    }

    static JsonArray arr(List<JsonObject> rows, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(keys.length == 0 ? r.deepCopy() : pick(r, keys));
        return a;
    }

    static String s(JsonObject r, String k) {
        JsonElement e = r == null ? null : r.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject r, String k) {
        try {
            return new BigDecimal(s(r, k).trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static BigDecimal d(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static <T> List<T> newest(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    /** One page (pageIndex from 1, pageSize) of the rows. */
    static List<JsonObject> page(List<JsonObject> all, Ctx c) {
        int size = Math.max(1, c.num("pageSize", 10)), from = (Math.max(1, c.num("pageIndex", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** {total, list} of one page. */
    static JsonObject paged(List<JsonObject> all, Ctx c, String... keys) {
        return obj("total", all.size(), "list", arr(page(all, c), keys));
    }

    /** Changes a user's wallet and writes a bill. */
    static void bill(Store s, JsonObject u, BigDecimal amount, String type) {
        u.addProperty("cashBalance", money(d(s(u, "cashBalance")).add(amount)));
        s.bills.add(obj("userId", s(u, "userId"), "billType", type, "cashAmount", money(amount), "billTime", now()));
    }
}
