/*
 * Exercises the shopping flow under Robolectric against the fake server: checkout and payment from
 * the wallet or an outside payment, one-tap booking, the address book, the order list with its
 * tabs, paging and actions, the cart's edit mode, and reviews. Helpers seed server.store with
 * users, addresses and orders and sign the user in. Tests then click through screens and assert on
 * both on-screen text and the store records the app changed, such as a user's cashBalance or an
 * order's orderStatus. Activities started for a result are taken from the for-result queue with
 * nextFor, brought up with start, and answered by hand with receiveResult. The class-wide tall
 * screen keeps most list rows laid out at once, so text-based row lookups can reach them.
 */
package com.valdemex.fangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valdemex.fangka.activity.FinishOrderActivity;
import com.valdemex.fangka.activity.GoodsEvaluateActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.OrderDetailActivity;
import com.valdemex.fangka.activity.PayFinishActivity;
import com.valdemex.fangka.activity.ProductInfoActivity;
import com.valdemex.fangka.activity.ShoppingAddressActivity;
import com.valdemex.fangka.activity.ShoppingAddressAddActivity;
import com.valdemex.fangka.activity.ShoppingCartActivity;
import com.valdemex.fangka.activity.ShoppingListActivity;
import com.valdemex.fangka.activity.VendorActivity;
import com.valdemex.fangka.entity.ItemMineAddress;
import com.valdemex.fangka.entity.ItemShoppingCartList;
import com.valdemex.fangka.utils.MyCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Checkout and pay, one-tap booking, delivery addresses, my orders, reviews. */
@Config(qualifiers = "w400dp-h2000dp")
public class OrderTest extends AppTestBase {
    /**
     * Counter behind the mobile numbers that user() hands out. It is static, so each user made
     * while the class is loaded gets a new number: 13900000000, 13900000001 and so on.
     */
    private static int phones = 0;

    /**
     * Builds a JsonObject from alternating key and value arguments. Gson turns each value into
     * JSON, so ints stay numbers and strings stay strings. Keys must be Strings and arguments must
     * come in pairs, otherwise the cast or kv[i + 1] throws.
     */
    private static JsonObject rec(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    /** A fresh signed-in user (password 123456) with the balance, and a default address when withAddress. */
    private static JsonObject user(String balance, boolean withAddress) {
        // The store's add returns the stored record, and id() reads its userId for the address and
        // the later lookups.
        JsonObject u = server.store.users.add(rec("mobile", String.format("139%08d", phones++),
                "password", "e14fcd72fc01736928c70c08a0328de5", "nickname", "买家", "cashBalance", balance));
        // isDefault 1 makes this the user's default address, which checkout shows as the delivery
        // address.
        if (withAddress) server.store.addresses.add(rec("userId", id(u), "detailAddress", "东湖科技园5栋101",
                "consigneeName", "王五", "contactNumber", "13900000009", "sex", "先生", "isDefault", 1));
        // Signs in last, so the session belongs to this new user and its balance. A second call in
        // the same test replaces the session.
        signIn(u.get("mobile").getAsString());
        return u;
    }

    private static String id(JsonObject u) {
        return u.get("userId").getAsString();
    }

    /** Checkout of product 1 (8.50) as GoodsDetailActivity's buy button starts it; waits for the delivery info. */
    private static FinishOrderActivity checkout(int amount) {
        // A vendor header row followed by one goods row with the chosen amount; for example,
        // amount 2 gives a 2 × 8.50 = 17.00 subtotal.
        return checkout(cartRow("1", "绿源农场", null, null, 0), cartRow("1", "有机青菜", "1", "8.50", amount));
    }

    /** A row of the list the cart hands to checkout: the vendor's header when productId is null, else its goods. */
    private static ItemShoppingCartList cartRow(String vendorId, String name, String productId, String price, int amount) {
        // Header rows have isGoods false, with a null productId and price and an amount of 0.
        // Every row is marked selected, and the one name fills both the vendor and product name
        // fields.
        ItemShoppingCartList row = new ItemShoppingCartList();
        row.setIsGoods(productId != null);
        row.setIsSelect(true);
        row.setVendorId(vendorId);
        row.setVendorName(name);
        row.setProductName(name);
        row.setProductId(productId);
        row.setProductPrice(price);
        row.setProductAmount(String.valueOf(amount));
        return row;
    }

    private static FinishOrderActivity checkout(ItemShoppingCartList... rows) {
        ArrayList<ItemShoppingCartList> list = new ArrayList<>(Arrays.asList(rows));
        // The rows are copied into an ArrayList and passed as a Serializable goodsList extra. The
        // wait then holds until the screen shows a 元 amount and no literal null, meaning the
        // balance row has its value.
        FinishOrderActivity a = start(new Intent(app(), FinishOrderActivity.class).putExtra("goodsList", (Serializable) list));
        waitFor(() -> texts(a).contains("元") && !texts(a).contains("null"));      // balance row filled
        return a;
    }

    /** Waits for the next activity a starts for a result. */
    private static Intent nextFor(Activity a) {
        // A one-element array lets the lambda keep what it found. getNextStartedActivityForResult
        // removes the entry it returns, so the value must come from the poll that succeeded, not
        // from a second read.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (found[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        return found[0].intent;
    }

    private static String balance(JsonObject u) {
        // Reads the balance from the store record, not from the screen, so it shows what the
        // server actually charged.
        return server.store.users.get(id(u)).get("cashBalance").getAsString();
    }

    private static JsonObject onlyOrder(JsonObject u) {
        // Waits for the user's first order and returns it; callers expect exactly one.
        waitFor(() -> !server.store.orders.where("userId", id(u)).isEmpty());
        return server.store.orders.where("userId", id(u)).get(0);
    }

    /**
     * 2 × 8.50 = 17.00 plus the 5.00 delivery fee gives 22.00, taken from a 100.00 wallet to leave
     * 78.00; the order is stored paid (orderStatus 1) with its note. The pay result screen is
     * started for a result, and returning RESULT_OK to checkout closes checkout.
     */
    @Test
    public void checkoutPaysFromBalance() {
        JsonObject u = user("100.00", true);
        FinishOrderActivity fin = checkout(2);
        waitFor(() -> texts(fin).contains("东湖科技园5栋101"));
        click(fin, R.id.rlSelectExpress);
        clickText(fin, "商家配送");                            // fee 5 applies below free_total 99
        type(fin, R.id.etUserNote, "放门口");
        assertTrue(texts(fin), texts(fin).contains("22.00元(含运费¥5)"));
        click(fin, R.id.rlSubmitOrder);

        Intent done = nextFor(fin);
        JsonObject o = onlyOrder(u);
        assertEquals("22.00", o.get("totalFee").getAsString());
        assertEquals(1, o.get("orderStatus").getAsInt());
        assertEquals("放门口", o.get("userNote").getAsString());
        assertEquals("78.00", balance(u));
        PayFinishActivity result = start(done);
        assertTrue(texts(result).contains("支付成功"));
        assertTrue(texts(result).contains("王五"));
        shadowOf(fin).receiveResult(done, Activity.RESULT_OK, null);
        assertTrue(fin.isFinishing());
    }

    /** Vendor 11 then vendor 1 (an id that ends the one before); a short screen, so vendor 1's note row reuses vendor 11's. */
    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void twoVendorsKeepTheirOwnDeliveryAndNote() {
        // Gives vendor 11 its own fee-0 self-pickup option, so both vendors offer that delivery
        // choice.
        server.store.farms.add(rec("farmId", "11", "parkId", "1", "farmName", "湖光茶饮"));
        server.store.products.add(rec("productId", "111", "farmId", "11", "productName", "柠檬茶", "totalPrice", "10.00", "inventory", 50));
        server.store.deliveries.add(rec("farmId", "11", "type", 2, "des", "到店自提", "fee", "0", "free_total", "0"));
        JsonObject u = user("100.00", true);
        FinishOrderActivity fin = checkout(cartRow("11", "湖光茶饮", null, null, 0), cartRow("11", "柠檬茶", "111", "10.00", 1),
                cartRow("1", "绿源农场", null, null, 0), cartRow("1", "有机青菜", "1", "8.50", 1), cartRow("1", "土鸡蛋", "2", "18.00", 1));
        waitFor(() -> texts(fin).contains("东湖科技园5栋101"));
        ListView rows = (ListView) fin.findViewById(R.id.lvGoods);
        assertEquals(8, rows.getCount());                         // 2 × (vendor, goods..., note row) + balance
        // Position 2 is vendor 11's note row (header 0, goods 1, note 2). Its note and delivery
        // choice are set before scrolling on.
        View note = scrollTo(rows, 2);
        ((TextView) note.findViewById(R.id.etUserNote)).setText("放门口");
        click(note, R.id.rlSelectExpress);
        clickText(fin, "到店自提");
        note = scrollTo(rows, 6);                                  // vendor 1's note row
        // The reused view must show vendor 1's own state and not what was entered for vendor 11:
        // no delivery chosen and an empty note.
        assertEquals("请选择", text(note, R.id.tvExpressType));
        assertEquals("", text(note, R.id.etUserNote));
        ((TextView) note.findViewById(R.id.etUserNote)).setText("敲门");
        click(note, R.id.rlSelectExpress);
        clickText(fin, "到店自提");
        click(fin, R.id.rlSubmitOrder);                           // 36.50 from the balance
        // 10.00 + 8.50 + 18.00 = 36.50 is taken from 100.00. The store must hold one order per
        // vendor, each with its own note.
        waitFor(() -> server.store.orders.where("userId", id(u)).size() == 2);
        assertEquals("放门口", server.store.orders.first("userId", id(u), "farmId", "11").get("userNote").getAsString());
        assertEquals("敲门", server.store.orders.first("userId", id(u), "farmId", "1").get("userNote").getAsString());
        assertEquals("63.50", balance(u));
    }

    /** Scrolls down as a finger does (rows leaving the top are reused below) until position shows; its row. */
    private static View scrollTo(ListView rows, int position) {
        // Scrolls 20 px at a time, idling so the list lays out and recycles rows, until the wanted
        // position is on screen. getChildAt takes a child index, so the first visible position is
        // subtracted from the adapter position.
        while (rows.getLastVisiblePosition() < position) {
            rows.scrollListBy(20);
            idle(20);
        }
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /**
     * Checks run in order. With no default address, the address toast shows. With an address but
     * no delivery type chosen, the delivery toast shows, and no order is created even after 300
     * ms.
     */
    @Test
    public void checkoutNeedsDefaultAddressAndDeliveryType() {
        user("100.00", false);
        FinishOrderActivity noAddress = checkout(1);
        click(noAddress, R.id.rlSubmitOrder);
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        JsonObject u = user("100.00", true);
        FinishOrderActivity fin = checkout(1);
        waitFor(() -> texts(fin).contains("东湖科技园5栋101"));
        click(fin, R.id.rlSubmitOrder);
        assertEquals("请选择配送方式", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertTrue(server.store.orders.where("userId", id(u)).isEmpty());
    }

    @Test
    public void thirdPartyPaymentLeavesOrderUnpaid() {
        // The wallet holds less than the 17.00 due. The pay-type dialog is dismissed by a touch on
        // its outer container and reopened by pressing submit again. Choosing Alipay fails: the
        // order stays unpaid (-1), the wallet is untouched, and the store records a pending
        // payment of 17.00 − 10.00 = 7.00.
        JsonObject u = user("10.00", true);
        FinishOrderActivity fin = checkout(2);
        waitFor(() -> texts(fin).contains("东湖科技园5栋101"));
        click(fin, R.id.rlSelectExpress);
        clickText(fin, "到店自提");
        click(fin, R.id.rlSubmitOrder);                           // 17.00 due, 10.00 in the wallet
        fin.findViewById(R.id.dialogplus_outmost_container)       // the pay types closed with a tap outside
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Lets the dialog finish closing before submit is pressed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(fin, R.id.rlSubmitOrder);                           // and submit pressed again
        clickText(fin, "支付宝支付");
        PayFinishActivity result = start(nextFor(fin));
        assertTrue(texts(result).contains("支付失败"));
        JsonObject o = onlyOrder(u);
        assertEquals(-1, o.get("orderStatus").getAsInt());
        assertEquals("10.00", balance(u));
        JsonObject pay = server.store.payments.first("userId", id(u));
        assertEquals("7.00", pay.get("amount").getAsString());
        assertEquals("pending", pay.get("status").getAsString());
    }

    @Test
    public void bookingFromHomeTile() {
        // The home tile opens a product's booking page, and booking charges the wallet at once:
        // 100.00 − 87.20 = 12.80. The order is paid (orderStatus 1) but not yet delivered
        // (deliveryStatus 0).
        JsonObject u = user("100.00", true);
        MainActivity main = home();
        waitFor(() -> texts(main).contains("今日特惠"));
        clickText(main, "今日特惠");
        ProductInfoActivity page = next(ProductInfoActivity.class);
        click(page, R.id.btnPay);
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject o = onlyOrder(u);
        assertEquals("2", o.get("farmId").getAsString());
        assertEquals(1, o.get("orderStatus").getAsInt());
        assertEquals(0, o.get("deliveryStatus").getAsInt());
        assertEquals("87.20", balance(u));
    }

    @Test
    public void addressesAddSetDefaultEditDeleteThenCheckoutUsesDefault() {
        JsonObject u = user("100.00", false);
        FinishOrderActivity fin = checkout(1);
        // The address row opens the address list for a result; checkout only reloads when that
        // result is delivered at the end of the test.
        click(fin, R.id.rlAddress);
        Intent toList = nextFor(fin);
        ShoppingAddressActivity list = start(toList);
        // With User.addReceiptAddress failing, the submit must show a toast and leave no row. Each
        // saved address shows as its street plus the detail 702 that submitAddress types.
        server.failing.add("User.addReceiptAddress");
        submitAddress(list, "东湖科技园6栋");                        // not saved: told, and no row for it
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> findText(list.getWindow().getDecorView(), "东湖科技园6栋702") == null);
        server.failing.remove("User.addReceiptAddress");
        addAddress(list, "东湖科技园7栋");
        addAddress(list, "东湖科技园8栋");
        JsonObject first = server.store.addresses.first("detailAddress", "东湖科技园7栋702");   // 收货地址 + 详细地址
        JsonObject second = server.store.addresses.first("detailAddress", "东湖科技园8栋702");
        // The first address a user saves becomes the default.
        assertEquals(1, first.get("isDefault").getAsInt());

        // Tapping the select icon on the second address makes it the default: MyCache's default id
        // and both store records' isDefault flags must swap.
        click(row(list, R.id.lvShoppingAddress, "东湖科技园8栋702"), R.id.ivSelect);
        waitFor(() -> second.get("addressId").getAsString().equals(MyCache.getDefaultAddressId()));
        assertEquals(1, second.get("isDefault").getAsInt());
        assertEquals(0, first.get("isDefault").getAsInt());

        // The edit form opens prefilled with the stored contact. Saving must change the same store
        // record that second refers to, not add a new one, so the user's count stays 2.
        click(row(list, R.id.lvShoppingAddress, "东湖科技园8栋702"), R.id.ivEditAddress);
        Intent toEdit = nextFor(list);
        ShoppingAddressAddActivity edit = start(toEdit);
        assertEquals("赵六", ((TextView) edit.findViewById(R.id.etContacts)).getText().toString());
        type(edit, R.id.etReceiveAddress, "东湖科技园9栋");
        type(edit, R.id.etAddressDetail, "901");
        type(edit, R.id.etPhoneNumber, "13900000007");
        click(edit, R.id.tvTitleButton);
        ListView rows = (ListView) list.findViewById(R.id.lvShoppingAddress);
        // Kept so it can be compared by identity: a different object at position 1 later proves
        // the adapter received fresh data.
        Object edited = rows.getItemAtPosition(1);
        shadowOf(list).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> "东湖科技园9栋901".equals(second.get("detailAddress").getAsString()));   // the same address, changed
        assertEquals("13900000007", second.get("contactNumber").getAsString());
        waitFor(() -> rows.getItemAtPosition(1) != edited);      // the list reloaded after the save
        assertNotNull(findText(list.getWindow().getDecorView(), "东湖科技园9栋901"));
        assertEquals(2, server.store.addresses.where("userId", id(u)).size());

        // With edit mode on, tapping a row's icon and then the delete button removes that address
        // from the server and from the list.
        click(list, R.id.tvTitleEdit);
        click(row(list, R.id.lvShoppingAddress, "东湖科技园7栋702"), R.id.ivEditAddress);
        click(list, R.id.btnDelete);
        waitFor(() -> server.store.addresses.where("userId", id(u)).size() == 1);
        waitFor(() -> findText(list.getWindow().getDecorView(), "东湖科技园7栋702") == null);
        click(list, R.id.tvTitleEdit);                            // leaves the static edit mode

        // Even a cancelled result makes checkout load the default address again, which is now the
        // edited 9栋901.
        shadowOf(fin).receiveResult(toList, Activity.RESULT_CANCELED, null);
        waitFor(() -> texts(fin).contains("东湖科技园9栋901"));
    }

    private static void addAddress(ShoppingAddressActivity list, String street) {
        submitAddress(list, street);
        ListView rows = (ListView) list.findViewById(R.id.lvShoppingAddress);
        waitFor(() -> {                                          // the list reloaded from the server
            // The wait holds while any row lacks an addressId, and until the new street with
            // detail 702 is on screen.
            for (int i = 0; i < rows.getCount(); i++) if (((ItemMineAddress) rows.getItemAtPosition(i)).getAddressId() == null) return false;
            return findText(list.getWindow().getDecorView(), street + "702") != null;
        });
    }

    /**
     * Opens the add form for a result from the title button, fills every field with fixed values
     * (contact, phone, detail 702, female), saves, and hands the form's result back to the list by
     * hand. The form must finish on save in every call, including the one whose server save fails.
     */
    private static void submitAddress(ShoppingAddressActivity list, String street) {
        click(list, R.id.ivTitleButton);
        Intent toForm = nextFor(list);
        ShoppingAddressAddActivity form = start(toForm);
        type(form, R.id.etContacts, "赵六");
        type(form, R.id.etReceiveAddress, street);
        type(form, R.id.etAddressDetail, "702");
        type(form, R.id.etPhoneNumber, "13900000008");
        click(form, R.id.rlSexTypeFemale);
        click(form, R.id.tvTitleButton);
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(toForm, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    /**
     * Validation stops at the first problem. With nothing typed, the contact toast shows; with all
     * text fields filled but no sex chosen, the sex toast shows, and no result is set.
     */
    @Test
    public void addressFormChecks() {
        ShoppingAddressAddActivity form = start(ShoppingAddressAddActivity.class);
        click(form, R.id.tvTitleButton);
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        type(form, R.id.etContacts, "赵六");
        type(form, R.id.etReceiveAddress, "东湖科技园7栋");
        type(form, R.id.etAddressDetail, "702");
        type(form, R.id.etPhoneNumber, "13900000008");
        click(form, R.id.tvTitleButton);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getResultIntent());
    }

    /**
     * Three unpaid orders (-1). 30.00 fits the 100.00 wallet, so even with Alipay chosen the
     * balance settles it (70.00 left) and only the success toast shows. Cancelling with a reason
     * sets orderStatus 0 and turns the button into delete, which sets deleted 1 and drops the row.
     * 500.00 exceeds the 70.00 left, so WeChat is started; its cancelled answer leaves the order
     * unpaid and its payment pending.
     */
    @Test
    public void unpaidOrdersPayCancelDeleteAndWeChatLeavesUnpaid() {
        JsonObject u = user("100.00", false);
        JsonObject a = order(u, "待付商品甲", "30.00", -1, 0);
        JsonObject b = order(u, "待付商品乙", "20.00", -1, 0);
        JsonObject e = order(u, "大额商品戊", "500.00", -1, 0);
        ShoppingListActivity list = myOrders();

        click(row(list, R.id.lvOrders, "待付商品甲"), R.id.btnFunction);   // 付款: the wallet covers 30.00
        clickText(list, "支付宝支付");
        // The test polls a, b and e directly, because the store changes these same objects when
        // the app calls the server.
        waitFor(() -> a.get("orderStatus").getAsInt() == 1);
        assertEquals("70.00", balance(u));
        waitFor(() -> !"待付款".equals(text(row(list, R.id.lvOrders, "待付商品甲"), R.id.tvOrderStatus)));   // the list reloads
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());   // the server's message alone: no Alipay
        assertFalse(ShadowToast.showedToast("支付失败"));

        click(row(list, R.id.lvOrders, "待付商品乙"), R.id.btnCancelOrder);
        clickText(list, "不想买了");
        waitFor(() -> b.get("orderStatus").getAsInt() == 0);
        waitFor(() -> "删除订单".equals(text(row(list, R.id.lvOrders, "待付商品乙"), R.id.btnFunction)));
        click(row(list, R.id.lvOrders, "待付商品乙"), R.id.btnFunction);
        waitFor(() -> b.get("deleted").getAsInt() == 1);

        // Waits for the deleted row to leave the list before looking up the next row.
        waitFor(() -> findText(list.getWindow().getDecorView(), "待付商品乙") == null);
        click(row(list, R.id.lvOrders, "大额商品戊"), R.id.btnFunction);   // 500.00 > balance: WeChat pays the rest
        clickText(list, "微信支付");
        next(com.valdemex.fangka.wxapi.WXPayEntryActivity.class);       // the WeChat stand-in answers "cancelled"
        waitFor(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, e.get("orderStatus").getAsInt());
        assertEquals("pending", server.store.payments.first("refId", e.get("orderId").getAsString()).get("status").getAsString());
    }

    @Test
    public void paidOrdersReceiveRefundAndDetailAndAllPages() {
        JsonObject u = user("100.00", false);
        // Ten cancelled orders plus c and d make 12 orders, so the list has a second page. c is
        // shipped (deliveryStatus 2); d is paid but not shipped (1).
        for (int i = 1; i <= 10; i++) order(u, "已取消订单" + i, "9.00", 0, 0);
        JsonObject c = order(u, "已发商品丙", "41.00", 1, 2);
        JsonObject d = order(u, "待发商品丁", "18.00", 1, 1);
        ShoppingListActivity list = myOrders();

        click(row(list, R.id.lvOrders, "已发商品丙"), R.id.btnFunction);   // 确认收货
        // Confirming receipt goes through the dialog's positive button and sets deliveryStatus 3.
        click(list, R.id.btnPositive);
        waitFor(() -> c.get("deliveryStatus").getAsInt() == 3);

        waitFor(() -> "申请退款".equals(text(row(list, R.id.lvOrders, "待发商品丁"), R.id.btnFunction)));
        // A refund with a reason sets deliveryStatus 4 and stores the reason. Both the list and
        // the detail screen then show it as 退款中.
        click(row(list, R.id.lvOrders, "待发商品丁"), R.id.btnFunction);
        clickText(list, "未收到商品");
        waitFor(() -> d.get("deliveryStatus").getAsInt() == 4);
        assertEquals("未收到商品", d.get("rejectedReason").getAsString());
        waitFor(() -> "退款中".equals(text(row(list, R.id.lvOrders, "待发商品丁"), R.id.tvOrderStatus)));

        click(row(list, R.id.lvOrders, "待发商品丁"), R.id.llOrder);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitFor(() -> texts(detail).contains(d.get("orderId").getAsString()));
        assertTrue(texts(detail).contains("退款中"));
        assertTrue(texts(detail).contains("未收到商品"));
        assertTrue(texts(detail).contains("18.00"));

        ListView rows = (ListView) list.findViewById(R.id.lvOrders);
        // While Pinnc.getOrderList fails, the page-2 load at the end shows the network toast. Once
        // the call works again, leaving the end and coming back must retry and bring the count to
        // 12.
        server.failing.add("Pinnc.getOrderList");
        rows.setSelection(rows.getCount() - 1);                   // scrolled to the end: page 2 fails
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        server.failing.remove("Pinnc.getOrderList");
        // Moving away first makes the next selection count as reaching the end again.
        rows.setSelection(0);
        idle(100);
        rows.setSelection(rows.getCount() - 1);                   // and follows the next time
        waitFor(() -> rows.getCount() == 12);
    }

    @Test
    public void orderTabsShowOnlyTheirOwnOrders() {
        JsonObject u = user("100.00", false);
        // A shipped order with a courier name, shown in parentheses on the tab for type 2, and an
        // unpaid order for the other tab.
        order(u, "已发商品庚", "41.00", 1, 2).addProperty("deliveryInfo", "顺丰快递");
        order(u, "待付商品辛", "20.00", -1, 0);
        ShoppingListActivity list = start(new Intent(app(), ShoppingListActivity.class).putExtra("type", 2));
        waitFor(() -> texts(list).contains("（顺丰快递）"));
        server.delayNext = 1000;                                  // 待付款's answer comes late,
        // The late answer for the unpaid tab arrives after the switch back. The wait relies on the
        // server setting delayNext back to 0 once it has used it, and 1.5 s of idle covers the 1 s
        // delay. The stale answer must not replace the shipped tab's rows.
        click(list, R.id.rlWaitingPayment);
        click(list, R.id.rlGoing);                                // after the user is back on 待收货
        waitFor(() -> server.delayNext == 0);
        idle(1500);
        assertTrue(texts(list).contains("已发商品庚"));
        assertFalse(texts(list).contains("待付商品辛"));

        click(list, R.id.rlWaitingPayment);                       // its row reuses the one above
        waitFor(() -> texts(list).contains("待付商品辛"));
        // The reused row must not keep the courier label from the shipped order.
        assertFalse(texts(list).contains("顺丰快递"));
    }

    @Test
    public void cartReloadedInEditModeComesBackUnselected() {
        JsonObject u = user("100.00", false);
        server.store.cart.add(rec("userId", id(u), "productId", "1", "amount", 1));
        server.store.cart.add(rec("userId", id(u), "productId", "3", "amount", 1));
        // Two cart items from two vendors give 4 rows, a header and a goods row each; setup takes
        // the screen through to resumed.
        ActivityController<ShoppingCartActivity> shown = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        ShoppingCartActivity cart = shown.get();
        ListView rows = (ListView) cart.findViewById(R.id.lvShoppingCart);
        waitFor(() -> rows.getCount() == 4);
        click(cart, R.id.tvTitleButton);                          // edit
        server.store.cart.add(rec("userId", id(u), "productId", "4", "amount", 1));
        server.store.cart.add(rec("userId", id(u), "productId", "5", "amount", 1));
        shown.pause().resume();                                   // reloads: one more vendor, two more goods
        waitFor(() -> rows.getCount() == 7);
        // Rows loaded while edit mode is on all come back unselected. Leaving edit mode selects
        // every row again, and the total then covers all four goods.
        for (int i = 0; i < 7; i++) assertFalse(((ItemShoppingCartList) rows.getItemAtPosition(i)).getIsSelect());
        click(cart, R.id.tvTitleButton);                          // done: all selected again, as a reload leaves them
        for (int i = 0; i < 7; i++) assertTrue(((ItemShoppingCartList) rows.getItemAtPosition(i)).getIsSelect());
        assertEquals("329.20元", text(cart.getWindow().getDecorView(), R.id.tvTotalPrice));
    }

    /**
     * Received orders (deliveryStatus 3) appear under type 3 with a review button. An empty review
     * is refused with a toast. Four stars and a text save a comment with point 4, mark the order
     * isComment 1, and hide the button once the list reloads. The comment then shows on vendor 1's
     * evaluation tab under the buyer's nickname.
     */
    @Test
    public void reviewShowsAmongVendorComments() {
        JsonObject u = user("100.00", false);
        JsonObject f = order(u, "已收商品己", "41.00", 1, 3);
        ShoppingListActivity list = start(new Intent(app(), ShoppingListActivity.class).putExtra("type", 3));
        waitFor(() -> findText(list.getWindow().getDecorView(), "已收商品己") != null);
        click(row(list, R.id.lvOrders, "已收商品己"), R.id.btnFunction);   // 评价
        Intent toReview = nextFor(list);
        GoodsEvaluateActivity review = start(toReview);
        assertTrue(texts(review).contains("绿源农场"));
        click(review, R.id.tvTitleButton);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        click(review, R.id.ivStarFour);
        type(review, R.id.etContent, "鸡蛋很新鲜");
        click(review, R.id.tvTitleButton);
        waitFor(review::isFinishing);
        assertEquals(1, f.get("isComment").getAsInt());
        JsonObject comment = server.store.farmComments.first("orderId", f.get("orderId").getAsString());
        assertEquals(4, comment.get("point").getAsInt());

        shadowOf(list).receiveResult(toReview, Activity.RESULT_CANCELED, null);
        waitFor(() -> row(list, R.id.lvOrders, "已收商品己").findViewById(R.id.btnFunction).getVisibility() != View.VISIBLE);
        VendorActivity vendor = start(new Intent(app(), VendorActivity.class).putExtra("vendorId", "1").putExtra("vendorName", "绿源农场"));
        click(vendor, R.id.rlEvaluate);
        waitFor(() -> texts(vendor).contains("鸡蛋很新鲜"));
        assertTrue(texts(vendor).contains("买家"));
    }

    /** An order of vendor 1 with one item of product 1 whose title marks its row. */
    private static JsonObject order(JsonObject u, String title, String total, int status, int delivery) {
        JsonArray items = new JsonArray();
        items.add(rec("productId", "1", "itemTitle", title, "itemBrief", "", "itemCover", "", "unitPrice", total, "buyAmount", 1));
        // orderId is 2099 followed by 100000 plus the store's current order count, for example
        // 2099100000 for an empty store, so each added order gets a new id. The single item costs
        // the whole total; status and delivery set orderStatus and deliveryStatus.
        JsonObject o = rec("orderId", "2099" + (100000 + server.store.orders.size()), "userId", id(u), "farmId", "1",
                "farmName", "绿源农场", "totalFee", total, "shouldPay", total, "deliveryFee", "0", "orderStatus", status,
                "deliveryStatus", delivery, "isComment", 0, "orderTime", "2024-05-01 10:00:00", "deleted", 0);
        o.add("items", items);
        return server.store.orders.add(o);
    }

    /** Main screen (park chosen; the splash caches the order reasons), mine tab, my orders. */
    private static ShoppingListActivity myOrders() {
        MainActivity main = home();
        // Waits until MyCache holds the order rejected reasons before the orders list is opened.
        waitFor(() -> MyCache.getOrderRejectedReason() != null);
        click(main, R.id.rlMineButton);
        click(main, R.id.rlMineShoppingList);
        ShoppingListActivity list = next(ShoppingListActivity.class);
        // Waits until the orders list is visible and has laid out at least one row, so that row()
        // can find it.
        waitFor(() -> list.findViewById(R.id.lvOrders).isShown() && ((ListView) list.findViewById(R.id.lvOrders)).getChildCount() > 0);
        return list;
    }

    private static MainActivity home() {
        // Goes through launch with park 1 cached, then takes MainActivity from the
        // started-activity queue.
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
        launch();
        return next(MainActivity.class);
    }

    /** The row of the list listId that shows text. */
    private static View row(Activity a, int listId, String text) {
        // Climbs from the view that shows the text until its parent is the ListView with id
        // listId, so the result is that list's direct child. The text must be inside that list.
        View v = findText(a.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        while (!(v.getParent() instanceof ListView) || ((View) v.getParent()).getId() != listId) v = (View) v.getParent();
        return v;
    }

    /**
     * Text of the TextView with the given id under root; throws if that view is missing or is not
     * a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
