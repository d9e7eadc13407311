// Service group Pinnc/pinnc of the backend stand-in (stubserver): shop goods, checkout and orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PinncService extends Svc {
    private static final String[] ITEM = {"itemTitle", "itemBrief", "itemCover", "unitPrice", "buyAmount"};

    public JsonObject getProductsList(Ctx c) {
        JsonObject cate = c.s.shopCates.get(c.get("spcateId"));
        if (cate == null) throw fail("分类不存在");
        JsonObject top = s(cate, "parentId").isEmpty() ? cate : c.s.shopCates.get(s(cate, "parentId"));
        List<JsonObject> menu = c.s.shopCates.where("parentId", s(top, "pcateId"));
        if (menu.isEmpty()) menu.add(top);
        JsonObject sel = cate == top ? menu.get(0) : cate;
        JsonObject list = paged(c.s.products.where("spcateId", s(sel, "pcateId")), c,
                "productId", "productName", "pic", "totalPrice", "brief", "priceUnit", "specifications");
        list.addProperty("pcate_id", s(sel, "pcateId"));
        list.addProperty("listItemCount", i(top, "listItemCount"));
        list.add("pcate_list", arr(menu, "pcateId", "pcateName", "listItemCount"));
        return ok("", "list", list);
    }

    public JsonObject getProductInfo(Ctx c) {
        JsonObject p = c.s.products.get(c.get("productId"));
        if (p == null) throw fail("商品不存在");
        String uid = c.get("user_Id");
        int inCart = 0;
        for (JsonObject r : c.s.cart.where("userId", uid)) inCart += i(r, "amount");
        JsonObject info = pick(p, "sale", "totalPrice", "unit", "farmId", "detailUrl", "productName", "specifications", "cover", "priceUnit", "brief");
        info.addProperty("inventory", i(p, "inventory"));
        info.addProperty("sale", s(p, "sale"));
        info.addProperty("farmName", s(c.s.farms.get(s(p, "farmId")), "farmName"));
        info.addProperty("isCollection", c.s.collections.first("userId", uid, "ctype", "1", "pId", s(p, "productId")) == null ? 0 : 1);
        info.addProperty("amountInCart", inCart);
        return ok("", "info", info);
    }

    static JsonObject defaultAddress(Ctx c, String uid) {
        JsonObject a = c.s.addresses.first("userId", uid, "isDefault", "1");
        return a == null ? new JsonObject() : obj("addressId", s(a, "addressId"), "address", s(a, "detailAddress"),
                "consigneeName", s(a, "consigneeName"), "contactNumber", s(a, "contactNumber"), "sex", s(a, "sex"));
    }

    public JsonObject getDeliveryAndCouponInfo(Ctx c) {
        JsonObject u = c.user();
        JsonObject info = new JsonObject();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.get("productsInfo")).getAsJsonObject().entrySet()) {
            if (!c.s.farms.containsKey(e.getKey())) throw fail("商家不存在");
            JsonObject cp = c.s.coupons.first("userId", s(u, "userId"), "farmId", e.getKey(), "used", "0");
            info.add(e.getKey(), obj("couponId", cp == null ? "0" : s(cp, "couponId"), "couponFee", cp == null ? "0" : s(cp, "couponFee"),
                    "delivery", arr(c.s.deliveries.where("farmId", e.getKey()), "type", "des", "fee", "free_total")));
        }
        info.addProperty("cashBalance", s(u, "cashBalance"));
        info.add("defaultAddress", defaultAddress(c, s(u, "userId")));
        return ok("", "info", info);
    }

    public JsonObject payForProducts(Ctx c) {
        JsonObject u = c.user();
        String uid = s(u, "userId");
        JsonObject addr = c.get("addressId").equals("0") || c.get("addressId").isEmpty() ? defaultAddress(c, uid) : null;
        if (addr == null) {
            JsonObject a = c.s.addresses.first("addressId", c.get("addressId"), "userId", uid);
            if (a == null) throw fail("请选择收货地址");
            addr = obj("address", s(a, "detailAddress"), "consigneeName", s(a, "consigneeName"), "contactNumber", s(a, "contactNumber"), "sex", s(a, "sex"));
        }
        List<JsonObject> made = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(c.get("productsInfo")).getAsJsonObject().entrySet()) {
            JsonObject f = c.s.farms.get(e.getKey()), in = e.getValue().getAsJsonObject();
            if (f == null) throw fail("商家不存在");
            JsonArray items = new JsonArray();
            BigDecimal goods = BigDecimal.ZERO;
            for (JsonElement it : in.getAsJsonArray("items")) {
                JsonObject p = c.s.products.get(s(it.getAsJsonObject(), "productId"));
                int n = i(it.getAsJsonObject(), "buyAmount");
                if (p == null || !s(p, "farmId").equals(e.getKey())) throw fail("商品不存在");
                if (n <= 0 || n > i(p, "inventory")) throw fail(s(p, "productName") + "库存不足");
                goods = goods.add(d(s(p, "totalPrice")).multiply(BigDecimal.valueOf(n)));
                items.add(obj("productId", s(p, "productId"), "itemTitle", s(p, "productName"), "itemBrief", s(p, "brief"),
                        "itemCover", s(p, "pic"), "unitPrice", s(p, "totalPrice"), "buyAmount", n));
            }
            int type = i(in, "deliveryType");
            BigDecimal fee = BigDecimal.ZERO;
            if (type > 0) {
                JsonObject opt = c.s.deliveries.first("farmId", e.getKey(), "type", String.valueOf(type));
                if (opt == null) throw fail("请选择配送方式");
                if (d(s(opt, "fee")).signum() > 0 && goods.compareTo(d(s(opt, "free_total"))) < 0) fee = d(s(opt, "fee"));
            }
            BigDecimal total = goods.add(fee);
            sum = sum.add(total);
            made.add(obj("orderId", day + String.format("%06d", c.s.orders.size() + made.size() + 1), "userId", uid, "farmId", e.getKey(),
                    "farmName", s(f, "farmName"), "address", addr, "items", items, "goodsFee", money(goods), "deliveryType", type,
                    "deliveryFee", money(fee), "deliveryInfo", "", "couponId", s(in, "couponId"), "totalFee", money(total), "shouldPay", money(total),
                    "orderStatus", -1, "deliveryStatus", type > 0 ? 1 : 0, "isComment", 0, "userNote", s(in, "userNote"), "orderTime", now(),
                    "payTime", "", "dealTime", "", "receiveTime", "", "rejectedTime", "", "rejectedReason", "", "rejectedNote", "", "rejectedOkTime", "", "deleted", 0));
        }
        if (made.isEmpty()) throw fail("请选择商品");
        boolean third = !c.get("otherType").isEmpty();
        if (!third && d(s(u, "cashBalance")).compareTo(sum) < 0) throw fail("余额不足");
        StringBuilder ids = new StringBuilder();
        for (JsonObject o : made) {
            c.s.orders.add(o);
            ids.append(ids.length() > 0 ? "," : "").append(s(o, "orderId"));
            for (JsonElement it : o.getAsJsonArray("items")) {
                JsonObject p = c.s.products.get(s(it.getAsJsonObject(), "productId"));
                stock(p, -i(it.getAsJsonObject(), "buyAmount"));
                JsonObject row = c.s.cart.first("userId", uid, "productId", s(p, "productId"));
                if (row != null) c.s.cart.remove(s(row, "id"));
            }
            if (!third) paid(c.s, u, o);
        }
        if (third) return ok("订单已提交，请完成支付", "info", obj("tradeNo", UserService.pending(c, uid, "order", ids.toString(), d(c.get("otherFee")))));
        return ok("支付成功", "info", obj("tradeNo", ""));
    }

    static void stock(JsonObject p, int n) {
        p.addProperty("inventory", i(p, "inventory") + n);
        p.addProperty("sale", i(p, "sale") - n);
    }

    static void paid(Store s, JsonObject u, JsonObject o) {
        bill(s, u, d(s(o, "totalFee")).negate(), "消费");
        o.addProperty("orderStatus", 1);
        o.addProperty("payTime", now());
    }

    private static JsonObject order(Ctx c) {
        JsonObject o = c.s.orders.first("orderId", c.get("orderId"), "userId", s(c.user(), "userId"), "deleted", "0");
        if (o == null) throw fail("订单不存在");
        return o;
    }

    public JsonObject getOrderList(Ctx c) {
        String type = c.get("type");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : newest(c.s.orders.where("userId", s(c.user(), "userId"), "deleted", "0"))) {
            int st = i(o, "orderStatus"), dl = i(o, "deliveryStatus");
            boolean in = type.equals("1") ? st == -1 : type.equals("2") ? st == 1 && (dl == 1 || dl == 2)
                    : type.equals("3") ? st == 1 && (dl == 0 || dl == 3) : !type.equals("4") || st == 2 || dl == 4;
            if (!in) continue;
            JsonObject r = pick(o, "orderId", "farmId", "farmName", "totalFee", "shouldPay", "orderStatus", "deliveryStatus", "isComment",
                    "deliveryFee", "deliveryInfo", "orderTime", "userNote");
            r.add("items", arr(toList(o.getAsJsonArray("items")), ITEM));
            all.add(r);
        }
        if (all.isEmpty()) throw fail("暂无订单");
        return ok("", "list", obj("total", all.size(), "list", page(all, c)));
    }

    static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    public JsonObject getOrderInfo(Ctx c) {
        JsonObject o = order(c);
        JsonObject info = pick(o, "farmId", "farmName", "deliveryFee", "shouldPay", "orderId", "orderTime", "payTime", "dealTime",
                "receiveTime", "rejectedTime", "rejectedReason", "rejectedNote", "rejectedOkTime", "orderStatus", "deliveryStatus", "address");
        info.add("items", arr(toList(o.getAsJsonArray("items")), ITEM));
        return ok("", "info", info);
    }

    public JsonObject deleteOrder(Ctx c) {
        JsonObject o = order(c);
        if (i(o, "orderStatus") > 0 || i(o, "orderStatus") == -1) throw fail("该订单不能删除");
        o.addProperty("deleted", 1);
        return ok("订单已删除");
    }

    public JsonObject cancelOrder(Ctx c) {
        JsonObject o = order(c);
        if (i(o, "orderStatus") != -1) throw fail("该订单不能取消");
        o.addProperty("orderStatus", 0);
        for (JsonElement it : o.getAsJsonArray("items")) {
            JsonObject p = c.s.products.get(s(it.getAsJsonObject(), "productId"));
            if (p != null) stock(p, i(it.getAsJsonObject(), "buyAmount"));
        }
        for (JsonObject pay : c.s.payments.where("kind", "order", "status", "pending"))
            if (("," + s(pay, "refId") + ",").contains("," + s(o, "orderId") + ",")) pay.addProperty("status", "closed");
        return ok("订单已取消");
    }

    public JsonObject payForOrder(Ctx c) {
        JsonObject u = c.user(), o = order(c);
        if (i(o, "orderStatus") != -1) throw fail("该订单不需要支付");
        if (!c.get("otherType").isEmpty())
            return ok("请完成支付", "info", obj("tradeNo", UserService.pending(c, s(u, "userId"), "order", s(o, "orderId"), d(c.get("otherFee")))));
        if (d(s(u, "cashBalance")).compareTo(d(s(o, "totalFee"))) < 0) throw fail("余额不足");
        paid(c.s, u, o);
        return ok("支付成功", "info", obj("tradeNo", ""));
    }

    public JsonObject rejectedOrder(Ctx c) {
        JsonObject o = order(c);
        if (i(o, "orderStatus") != 1 || (i(o, "deliveryStatus") != 1 && i(o, "deliveryStatus") != 2)) throw fail("该订单不能退款");
        if (c.get("rejectedReaon").isEmpty()) throw fail("请选择退款原因");
        o.addProperty("deliveryStatus", 4);
        o.addProperty("rejectedTime", now());
        o.addProperty("rejectedReason", c.get("rejectedReaon"));
        return ok("退款申请已提交");
    }

    public JsonObject receiveOrder(Ctx c) {
        JsonObject o = order(c);
        if (i(o, "orderStatus") != 1 || i(o, "deliveryStatus") != 2) throw fail("该订单不能确认收货");
        o.addProperty("deliveryStatus", 3);
        o.addProperty("receiveTime", now());
        return ok("已确认收货");
    }

    public JsonObject commentOrder(Ctx c) {
        JsonObject o = order(c);
        int st = i(o, "deliveryStatus"), point = c.num("point", -1);
        if (i(o, "orderStatus") != 1 || (st != 0 && st != 3) || i(o, "isComment") == 1) throw fail("该订单不能评价");
        if (point < 0 || point > 5) throw fail("评分不正确");
        c.s.farmComments.add(obj("farmId", s(o, "farmId"), "orderId", s(o, "orderId"), "userId", s(o, "userId"), "point", point,
                "contents", c.get("contents"), "commentTime", now()));
        o.addProperty("isComment", 1);
        return ok("评价成功");
    }
}
