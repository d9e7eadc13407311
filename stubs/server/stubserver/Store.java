// Records of the backend stand-in (stubserver), in memory, seeded from stubs/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    /** Records by id; new ids count on from the largest numeric one. */
    public static final class Table extends LinkedHashMap<String, JsonObject> {
        public final String idKey;
        private long next = 1;

        Table(String idKey) {
            this.idKey = idKey;
        }

        public JsonObject add(JsonObject r) {
            String id = r.has(idKey) ? r.get(idKey).getAsString() : String.valueOf(next);
            r.addProperty(idKey, id);
            try {
                next = Math.max(next, Long.parseLong(id) + 1);
            } catch (NumberFormatException ignored) {
            }
            put(id, r);
            return r;
        }

        /** Records whose fields equal the given key/value pairs (compared as text), in insertion order. */
        public List<JsonObject> where(String... kv) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : values()) {
                boolean ok = true;
                for (int i = 0; i < kv.length && ok; i += 2) ok = kv[i + 1].equals(Svc.s(r, kv[i]));
                if (ok) out.add(r);
            }
            return out;
        }

        public JsonObject first(String... kv) {
            List<JsonObject> l = where(kv);
            return l.isEmpty() ? null : l.get(0);
        }

        @Override
        public void clear() {
            super.clear();
            next = 1;
        }
    }

    public JsonObject config;
    public JsonArray cities;
    public final Table users = new Table("userId"), homeEntries = new Table("id"), displays = new Table("id"),
            findProducts = new Table("id"), cateMore = new Table("id"), news = new Table("newsId"),
            feedback = new Table("id"), houses = new Table("houseId"), activities = new Table("activityId"),
            enrolments = new Table("id"), moments = new Table("msgId"), momentComments = new Table("id"),
            farms = new Table("farmId"), farmCates = new Table("pcateId"), shopCates = new Table("pcateId"),
            products = new Table("productId"), farmComments = new Table("id"), deliveries = new Table("id"),
            coupons = new Table("couponId"), collections = new Table("id"), cart = new Table("id"),
            addresses = new Table("addressId"), orders = new Table("orderId"), payments = new Table("tradeNo"),
            bills = new Table("outId"), exchangeGoods = new Table("id"), exchangeRecords = new Table("recordId"),
            groups = new Table("groupsid"), codeTemplates = new Table("codesid"), repairCodes = new Table("codesid"),
            members = new Table("membersid"), tickets = new Table("repairId"),
            costs = new Table("COSTID"), flowerLeases = new Table("FlowerLeaseId"), renovations = new Table("RenovationId"),
            rooms = new Table("ROOMID"), reservations = new Table("RoomReserveId"), borrows = new Table("GoodsBorrowId"),
            propRepairs = new Table("RepairId"), complaints = new Table("ComplaintId");
    /** mobile → SMS code made by User.getToken. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Uploaded files by stored name, served at /files/name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    void load(File f) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub data not found: " + f.getAbsolutePath(), e);
        }
        config = seed.getAsJsonObject("config");
        cities = seed.getAsJsonArray("cities");
        smsCodes.clear();
        files.clear();
        try {
            for (Field fd : Store.class.getFields()) {
                if (fd.getType() != Table.class) continue;
                Table t = (Table) fd.get(this);
                t.clear();
                JsonArray rows = seed.getAsJsonArray(fd.getName());
                if (rows != null) for (JsonElement r : rows) t.add(r.getAsJsonObject().deepCopy());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
