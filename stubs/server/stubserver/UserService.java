// Service group User of the backend stand-in (stubserver): account, profile, cart, collections, addresses, wallet, points.
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserService extends Svc {
    private static final SecureRandom RND = new SecureRandom();

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(RND.nextInt(10));
        return sb.toString();
    }

    /** The profile as login/register/getBaseInfo give it. */
    static JsonObject info(JsonObject u, boolean withWyInfo) {
        JsonObject wy = u.has("wy_info") ? u.getAsJsonObject("wy_info") : obj("wyUserId", "");
        JsonObject o = pick(u, "userId", "secret", "mobile", "photo", "sex", "nickname", "cashBalance");
        o.addProperty("wyUserId", s(wy, "wyUserId"));
        if (withWyInfo) o.add("wy_info", wy.deepCopy());
        o.add("hxAccount", obj("username", "u" + s(u, "userId")));
        return o;
    }

    static boolean bound(JsonObject u) {
        return u.has("wy_info") && !s(u.getAsJsonObject("wy_info"), "wyUserId").isEmpty();
    }

    public JsonObject getToken(Ctx c) {
        String m = c.get("mobile");
        if (!m.matches("1\\d{10}")) throw new Fail(200, 2, "请输入正确的手机号码");
        if ("1".equals(c.get("checkExists")) && c.s.users.first("mobile", m) != null) throw new Fail(200, 2, "该手机号已注册");
        String code = digits(6);
        c.s.smsCodes.put(m, code);
        System.out.println("[stub]   SMS code for " + m + ": " + code);
        return ok("验证码已发送");
    }

    public JsonObject register(Ctx c) {
        String m = c.get("mobile");
        if (c.get("token").isEmpty() || !c.get("token").equals(c.s.smsCodes.get(m))) throw fail("验证码错误");
        if (c.s.users.first("mobile", m) != null) throw fail("该手机号已注册");
        if (c.get("password").isEmpty()) throw fail("请输入密码");
        c.s.smsCodes.remove(m);
        JsonObject u = c.s.users.add(obj("mobile", m, "password", c.get("password"), "nickname", "用户" + m.substring(m.length() - 4),
                "sex", "", "photo", BASE + "/img/avatar.png", "cashBalance", "0.00", "points", 0, "wy_info", obj("wyUserId", ""),
                "secret", UUID.randomUUID().toString().replace("-", ""), "createdAt", now()));
        return ok("注册成功", "info", info(u, bound(u)));
    }

    public JsonObject login(Ctx c) {
        JsonObject u = c.s.users.first("mobile", c.get("mobile"));
        if (u == null) throw fail("该手机号未注册");
        if (!s(u, "password").equalsIgnoreCase(c.get("passwd"))) throw fail("密码错误");
        u.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
        return ok("登录成功", "info", info(u, true));
    }

    public JsonObject resetPwd(Ctx c) {
        JsonObject u = c.s.users.first("mobile", c.get("mobile"));
        if (u == null) throw fail("该手机号未注册");
        String pw = digits(6);
        u.addProperty("password", StubServer.md5(pw));
        System.out.println("[stub]   new password for " + c.get("mobile") + ": " + pw);
        return ok("新密码已发送到您的手机：" + pw);
    }

    public JsonObject setPwd(Ctx c) {
        JsonObject u = c.user();
        if (!s(u, "password").equalsIgnoreCase(c.get("oldPwd"))) throw fail("原密码错误");
        if (c.get("newPwd").isEmpty()) throw fail("请输入新密码");
        u.addProperty("password", c.get("newPwd"));
        return ok("密码修改成功");
    }

    public JsonObject logout(Ctx c) {
        c.user().addProperty("secret", "");
        return ok("已退出登录");
    }

    public JsonObject getBaseInfo(Ctx c) {
        return ok("", "info", info(c.user(), true));
    }

    public JsonObject setAvatar(Ctx c) {
        JsonObject u = c.user();
        byte[] f = c.files.containsKey(s(u, "userId") + "[0]") ? c.files.get(s(u, "userId") + "[0]")
                : c.files.isEmpty() ? null : c.files.values().iterator().next();
        if (f == null || f.length == 0) throw fail("请选择头像");
        String url = c.save(f, "avatar" + s(u, "userId"));
        u.addProperty("photo", url);
        return ok("头像已更新", "url", url);
    }

    public JsonObject setNickname(Ctx c) {
        JsonObject u = c.user();
        if (c.get("nickname").trim().isEmpty()) throw fail("昵称不能为空");
        u.addProperty("nickname", c.get("nickname").trim());
        return ok("昵称已修改");
    }

    public JsonObject setSex(Ctx c) {
        JsonObject u = c.user();
        if (c.get("sex").isEmpty()) throw fail("请选择性别");
        u.addProperty("sex", c.get("sex"));
        return ok("性别已修改");
    }

    // 购物车

    public JsonObject addToShoppingCart(Ctx c) {
        String uid = s(c.user(), "userId");
        JsonObject p = c.s.products.get(c.get("productId"));
        int n = c.num("productAmount", 0);
        if (p == null) throw fail("商品不存在");
        if (n <= 0) throw fail("请选择数量");
        JsonObject row = c.s.cart.first("userId", uid, "productId", s(p, "productId"));
        int have = row == null ? 0 : i(row, "amount");
        if (have + n > i(p, "inventory")) throw fail("库存不足");
        if (row == null) c.s.cart.add(obj("userId", uid, "productId", s(p, "productId"), "amount", n));
        else row.addProperty("amount", have + n);
        return ok("已加入购物车");
    }

    public JsonObject getShoppingCart(Ctx c) {
        Map<String, List<JsonObject>> byFarm = new LinkedHashMap<>();
        for (JsonObject row : c.s.cart.where("userId", s(c.user(), "userId"))) {
            JsonObject p = c.s.products.get(s(row, "productId"));
            if (p == null) continue;
            byFarm.computeIfAbsent(s(p, "farmId"), k -> new ArrayList<>()).add(obj("productPrice", s(p, "totalPrice"),
                    "productName", s(p, "productName"), "productId", s(p, "productId"), "productCover", s(p, "pic"),
                    "productBrief", s(p, "brief"), "productAmount", s(row, "amount"), "inventory", s(p, "inventory")));
        }
        List<JsonObject> out = new ArrayList<>();
        byFarm.forEach((f, l) -> out.add(obj("farmId", f, "farmName", s(c.s.farms.get(f), "farmName"), "products", l)));
        return ok("", "list", out);
    }

    public JsonObject updateShoppingCart(Ctx c) {
        String uid = s(c.user(), "userId");
        JsonObject row = c.s.cart.first("userId", uid, "productId", c.get("productId"));
        int n = c.num("productAmount", -1);
        if (row == null) throw fail("购物车中没有该商品");
        if (n < 0) throw fail("数量不正确");
        if (n > i(c.s.products.get(c.get("productId")), "inventory")) throw fail("库存不足");
        if (n == 0) c.s.cart.remove(s(row, "id"));
        else row.addProperty("amount", n);
        return ok(n == 0 ? "已删除" : "已修改");
    }

    // 收藏

    public JsonObject addCollectoins(Ctx c) {
        String uid = s(c.user(), "userId"), ct = c.get("ctype"), id = c.get("pId");
        if (!("1".equals(ct) ? c.s.products : c.s.farms).containsKey(id) || !ct.matches("[12]")) throw fail("收藏对象不存在");
        if (c.s.collections.first("userId", uid, "ctype", ct, "pId", id) != null) throw fail("已收藏");
        c.s.collections.add(obj("userId", uid, "ctype", ct, "pId", id, "createTime", now()));
        return ok("收藏成功");
    }

    public JsonObject deleteUserCollection(Ctx c) {
        JsonObject row = c.s.collections.first("userId", s(c.user(), "userId"), "ctype", c.get("ctype"), "pId", c.get("pId"));
        if (row == null) throw fail("未收藏");
        c.s.collections.remove(s(row, "id"));
        return ok("已取消收藏");
    }

    public JsonObject getUserCollections(Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        boolean goods = "1".equals(c.get("ctype"));
        for (JsonObject row : newest(c.s.collections.where("userId", s(c.user(), "userId"), "ctype", c.get("ctype")))) {
            JsonObject r = (goods ? c.s.products : c.s.farms).get(s(row, "pId"));
            if (r == null) continue;
            out.add(goods ? obj("productId", s(r, "productId"), "productName", s(r, "productName"), "brief", s(r, "brief"), "pic", s(r, "pic"),
                    "totalPrice", s(r, "totalPrice"), "createTime", s(row, "createTime"), "priceUint", s(r, "priceUnit"))
                    : obj("farmId", s(r, "farmId"), "farmName", s(r, "farmName"), "brief", s(r, "brief"), "pic", s(r, "pic"), "createTime", s(row, "createTime")));
        }
        return ok("", "list", out);
    }

    // 收货地址

    public JsonObject addReceiptAddress(Ctx c) {
        String uid = s(c.user(), "userId");
        if (c.get("detailAddr").isEmpty() || c.get("consigneeName").isEmpty() || c.get("contactNumber").isEmpty()) throw fail("请填写完整的地址信息");
        JsonObject a = c.s.addresses.first("addressId", c.get("addressId"), "userId", uid);
        if (a == null) a = c.s.addresses.add(obj("userId", uid, "isDefault", c.s.addresses.where("userId", uid).isEmpty() ? 1 : 0));
        a.addProperty("detailAddress", c.get("detailAddr"));
        a.addProperty("consigneeName", c.get("consigneeName"));
        a.addProperty("contactNumber", c.get("contactNumber"));
        a.addProperty("sex", c.get("sex"));
        return ok("地址已保存");
    }

    public JsonObject getReceiptAddress(Ctx c) {
        return ok("", "list", arr(c.s.addresses.where("userId", s(c.user(), "userId")), "addressId", "detailAddress", "consigneeName", "contactNumber", "isDefault", "sex"));
    }

    public JsonObject setReceiptAddressDefault(Ctx c) {
        String uid = s(c.user(), "userId");
        if (c.s.addresses.first("addressId", c.get("addressId"), "userId", uid) == null) throw fail("地址不存在");
        for (JsonObject a : c.s.addresses.where("userId", uid)) a.addProperty("isDefault", s(a, "addressId").equals(c.get("addressId")) ? 1 : 0);
        return ok("已设为默认地址");
    }

    public JsonObject deleteReceiptAddress(Ctx c) {
        String uid = s(c.user(), "userId");
        JsonObject a = c.s.addresses.first("addressId", c.get("addressId"), "userId", uid);
        if (a == null) throw fail("地址不存在");
        c.s.addresses.remove(s(a, "addressId"));
        List<JsonObject> rest = c.s.addresses.where("userId", uid);
        if (i(a, "isDefault") == 1 && !rest.isEmpty()) rest.get(0).addProperty("isDefault", 1);
        return ok("地址已删除");
    }

    // 钱包

    public JsonObject getBalance(Ctx c) {
        return ok("", "info", obj("cashBalance", s(c.user(), "cashBalance")));
    }

    /** A third-party payment is only recorded as pending: Alipay/WeChat can't pay here. */
    static Object pending(Ctx c, String uid, String kind, String refId, BigDecimal amount) {
        String type = c.get("otherType");
        if (!type.equals("alipay") && !type.equals("wxpay")) throw fail("请选择支付方式");
        String no = "T" + System.currentTimeMillis() + digits(4);
        c.s.payments.add(obj("tradeNo", no, "userId", uid, "kind", kind, "refId", refId, "otherType", type,
                "amount", money(amount), "status", "pending", "createTime", now()));
        // For Alipay only the bare trade number goes back to the client, not the signed order
        // string that the Alipay app SDK needs to open a payment.
        if (type.equals("alipay")) return no;
        String ts = String.valueOf(System.currentTimeMillis() / 1000), nonce = digits(16);
        // The WeChat fields are made up or fixed here. The sign is the uppercase MD5 of trade
        // number, nonce and timestamp alone. WeChat Pay instead signs the sorted appid, noncestr,
        // package, partnerid, prepayid and timestamp pairs with the merchant key.
        return obj("appid", "YOUR_WX_APP_ID", "partnerid", "stub", "prepayid", no, "package", "Sign=WXPay", "noncestr", nonce,
                "timestamp", ts, "sign", StubServer.md5(no + nonce + ts).toUpperCase());
    }

    public JsonObject topupByThird(Ctx c) {
        JsonObject u = c.user();
        BigDecimal amount = d(c.get("topupAmount"));
        if (amount.signum() <= 0) throw fail("请选择充值金额");
        Object no = pending(c, s(u, "userId"), "topup", "", amount);
        c.s.payments.get(no instanceof String ? (String) no : s((JsonObject) no, "prepayid")).addProperty("virtual", money(d(c.get("topupVirtual"))));
        return ok("", "info", obj("tradeNo", no));
    }

    public JsonObject getBalanceAndRecords(Ctx c) {
        JsonObject u = c.user();
        return ok("", "info", obj("cashBalance", s(u, "cashBalance"),
                "records", arr(newest(c.s.bills.where("userId", s(u, "userId"))), "billTime", "billType", "cashAmount", "outId")));
    }

    // 积分

    public JsonObject getExchangeList(Ctx c) {
        JsonObject u = c.user();
        return ok("", "list", obj("IntegrateTotal", i(u, "points"),
                "list", arr(newest(c.s.exchangeRecords.where("userId", s(u, "userId"))), "integrateAmount", "recordId", "coverPhoto", "name", "createTime")));
    }

    public JsonObject exchangeIntegrate(Ctx c) {
        JsonObject u = c.user();
        JsonObject g = c.s.exchangeGoods.get(c.get("exchangeId"));
        if (g == null) throw fail("兑换商品不存在");
        if (i(u, "points") < i(g, "integrate")) throw fail("积分不足");
        u.addProperty("points", i(u, "points") - i(g, "integrate"));
        c.s.exchangeRecords.add(obj("userId", s(u, "userId"), "exchangeId", s(g, "id"), "integrateAmount", i(g, "integrate"),
                "coverPhoto", s(g, "coverPhoto"), "name", s(g, "name"), "createTime", now()));
        return ok("兑换成功");
    }
}
