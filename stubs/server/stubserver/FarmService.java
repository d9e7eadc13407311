// Service group Farm of the backend stand-in (stubserver): vendor pages, their goods and comments.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FarmService extends Svc {
    public JsonObject getFarmInfo(Ctx c) {
        JsonObject f = c.s.farms.get(c.get("farmId"));
        if (f == null) throw fail("商家不存在");
        JsonObject info = pick(f, "farmName", "coverPic", "address", "brief", "businessTime");
        info.addProperty("isCollection", c.s.collections.first("userId", c.get("user_Id"), "ctype", "2", "pId", s(f, "farmId")) == null ? 0 : 1);
        return ok("", "info", info);
    }

    public JsonObject getFarmProductsList(Ctx c) {
        List<JsonObject> cates = c.s.farmCates.where("farmId", c.get("farmId"));
        if (cates.isEmpty()) throw fail("该商家暂无商品");
        JsonObject cate = c.s.farmCates.first("farmId", c.get("farmId"), "pcateId", c.get("mpcateId"));
        if (cate == null) cate = cates.get(0);
        List<JsonObject> goods = c.s.products.where("farmId", c.get("farmId"), "mpcateId", s(cate, "pcateId"));
        JsonObject list = paged(goods, c, "productId", "productName", "pic", "totalPrice", "brief", "priceUnit");
        list.addProperty("pcate_id", s(cate, "pcateId"));
        list.addProperty("listItemCount", i(cate, "listItemCount"));
        list.add("pcate_list", arr(cates, "pcateId", "pcateName", "listItemCount"));
        return ok("", "list", list);
    }

    public JsonObject getFarmComments(Ctx c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject m : newest(c.s.farmComments.where("farmId", c.get("farmId")))) {
            JsonObject u = c.s.users.get(s(m, "userId"));
            all.add(obj("commentTime", s(m, "commentTime"), "contents", s(m, "contents"), "photo", s(u, "photo"), "userName", s(u, "nickname"), "point", i(m, "point")));
        }
        return ok("", "list", obj("total", all.size(), "list", page(all, c)));
    }
}
