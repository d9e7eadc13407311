/*
 * Drives the shop screens with Robolectric against the shared server object from AppTestBase,
 * whose store each test seeds before starting an activity and reads afterwards to check what the
 * app sent. A test starts a screen, waits for texts or store rows to appear, clicks views by id or
 * by shown text, and then checks which activity came next and with what extras through started().
 * The paging tests add a call name to server.failing, wait for the failure toast with failed(),
 * and clear the set before retrying. They set server.delayNext to hold back the next answer, which
 * shows how pending and late pages are handled.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdemex.fangka.activity.EnterpriseCloudActivity;
import com.valdemex.fangka.activity.GoodsCollectActivity;
import com.valdemex.fangka.activity.GoodsDetailActivity;
import com.valdemex.fangka.activity.GoodsVActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.ShoppingCartActivity;
import com.valdemex.fangka.activity.VendorActivity;
import com.valdemex.fangka.activity.VendorCollectActivity;
import com.valdemex.fangka.entity.ItemShoppingCartList;
import com.valdemex.fangka.utils.MyCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Discover tab, goods by category, a product, a vendor's shop, favourites and the cart. */
public class ShopTest extends AppTestBase {

    /**
     * Pops the next intent the application started and fails the test if there is none, so each
     * call consumes one start and the calls must follow the order the clicks made them. The greedy
     * regex drops everything up to the last dot, so ".activity.VendorActivity" compares as
     * "VendorActivity".
     */
    private static Intent started(String cls) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls, i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        return i;
    }

    /** The list row (direct child of an AdapterView) that shows text. */
    private static View row(Activity a, String text) {
        // Searches the whole decor view, so the first view showing the text wins. Callers pass
        // text that appears once, such as a product or vendor name.
        View v = findText(a.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Looks up the stored cart row that matches both user and product, or null while the app has
     * not yet written it. Tests poll it inside waitFor.
     */
    private static JsonObject cartRow(String user, String product) {
        return server.store.cart.first("userId", user, "productId", product);
    }

    /**
     * The vendor screens read "vendorId" and "vendorName" extras, matching what the discover tab
     * and the favourites list put into the intents they start.
     */
    private static Activity withVendor(Class<? extends Activity> cls, String id, String name) {
        return start(new Intent(app(), cls).putExtra("vendorId", id).putExtra("vendorName", name));
    }

    @Test
    public void discoverTabShowsSlotsAndVendors() {
        // The park id and name go into MyCache before MainActivity starts.
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rlFindButton);
        waitFor(() -> texts(main).contains("鲜果小铺"));
        clickText(main, "鲜果小铺");
        Intent vendor = started("VendorActivity");
        assertEquals("2", vendor.getStringExtra("vendorId"));
        assertEquals("鲜果小铺", vendor.getStringExtra("vendorName"));
        // Each slot's click is checked by the intent it starts, and started() consumes that intent
        // before the next click.
        click(main, R.id.ivGoodsTwo);                         // product slot two: itemType 4 → the product
        assertEquals("3", started("GoodsDetailActivity").getStringExtra("productId"));
        click(main, R.id.ivGoodsThree);                       // slot three: itemType 3 → the 招商信息 list
        // The started intent is launched for real here so the list it opens can be checked.
        Activity merchants = start(started("MerchantsActivity"));
        waitFor(() -> texts(merchants).contains("孵化器工位开放申请"));
    }

    @Test
    public void goodsByCategoryQuickAddToCart() {
        signIn("13800000001");
        // The title extra is expected on screen, as the assertion two lines down checks.
        GoodsVActivity shop = start(new Intent(app(), GoodsVActivity.class).putExtra("spcateId", "100").putExtra("title", "园区超市"));
        waitFor(() -> texts(shop).contains("有机青菜"));
        assertTrue(texts(shop).contains("园区超市"));
        // Switching category replaces the grid, so the earlier category's goods must disappear
        // rather than be appended.
        clickText(shop, "水果茶饮");
        waitFor(() -> texts(shop).contains("明前龙井"));
        assertFalse(texts(shop).contains("有机青菜"));
        // Every grid cell has its own ivGoodsButton, so the click goes through the row that shows
        // the product and not through the activity.
        click(row(shop, "明前龙井"), R.id.ivGoodsButton);
        waitFor(() -> cartRow("1", "5") != null);
        assertEquals(1, cartRow("1", "5").get("amount").getAsInt());
        waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        clickText(shop, "明前龙井");
        assertEquals("5", started("GoodsDetailActivity").getStringExtra("productId"));
        click(shop, R.id.ivTitleButton);
        started("ShoppingCartActivity");
    }

    /** Pulls the list down as a user does. */
    private static void pull(Activity a, int id) throws Exception {
        // A real pull reaches the listener only through touch events, so the private mListener
        // field is read by reflection and called directly.
        SwipeRefreshLayout srl = a.findViewById(id);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is turned on first, as a gesture would, because setRefreshing does not call
        // the listener itself. The app is then left to turn it off.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    /** Waits for the failure message, and clears it for the next one. */
    private static void failed() {
        // The failure toast is matched by its text alone, so a leftover toast from an earlier
        // failure would satisfy it at once.
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting clears the latest toast, so the next failed() call waits for a new failure
        // instead of matching this one.
        idle(100);
        ShadowToast.reset();
    }

    @Test
    public void goodsByCategoryPagesAtTheEndThroughFailuresAndSwitches() throws Exception {
        // The 30 extra products in spcateId 101 give the 15-item first page seen below, and a
        // second page that brings the count to 30.
        for (int i = 1; i <= 30; i++) server.store.products.add(obj("farmId", "1", "spcateId", "101", "productName", "青菜" + i));
        // The first page is set to fail, so the screen starts with no goods at all.
        server.failing.add("Pinnc.getProductsList");
        GoodsVActivity shop = start(new Intent(app(), GoodsVActivity.class).putExtra("spcateId", "100").putExtra("title", "园区超市"));
        failed();
        server.failing.clear();
        pull(shop, R.id.srlProducts);                             // after a failed first load the pull brings the menu
        waitFor(() -> texts(shop).contains("水果茶饮"));
        AdapterView<?> goods = (AdapterView<?>) shop.findViewById(R.id.gvGoods);
        // The idle gives any page loaded too early time to arrive before the count is checked.
        idle(300);
        assertEquals(15, goods.getCount());                       // page 2 waits for the end of the grid
        server.failing.add("Pinnc.getProductsList");
        // Selecting item 14, the last of the first 15, stands in for scrolling to the end of the
        // grid.
        goods.setSelection(14);
        failed();
        server.failing.clear();
        server.delayNext = 500;
        goods.setSelection(14);                                   // page 2 again, not page 3
        idle(100);
        goods.setSelection(14);                                   // nothing more while it is pending
        waitFor(() -> goods.getCount() == 30);
        server.delayNext = 1000;                                  // page 3 answers after the switch below
        // Selecting item 29 asks for page 3, which the one-second delay holds back.
        goods.setSelection(29);
        // When delayNext drops back to zero, the test takes the page-3 request as received and
        // still pending.
        waitFor(() -> server.delayNext == 0);
        clickText(shop, "水果茶饮");
        waitFor(() -> texts(shop).contains("明前龙井"));
        // 1500 ms is more than the 1000 ms delay, so the late page 3 has had time to answer. The
        // count of 3 shows it was not added to the new category's goods.
        idle(1500);
        assertEquals(3, goods.getCount());
    }

    @Test
    public void enterpriseCloudByCategory() {
        // Fourteen added goods plus one already stored in spcateId 201 make the 15 the comment
        // names.
        for (int i = 2; i <= 15; i++) {                           // 办公用品 holds 15 goods
            JsonObject p = new JsonObject();
            p.addProperty("farmId", "4");
            p.addProperty("spcateId", "201");
            p.addProperty("productName", "办公用品" + i);
            p.addProperty("totalPrice", "5.00");
            server.store.products.add(p);
        }
        EnterpriseCloudActivity cloud = start(new Intent(app(), EnterpriseCloudActivity.class).putExtra("spcateId", "200").putExtra("title", "x"));
        waitFor(() -> texts(cloud).contains("A4打印纸"));
        AdapterView<?> goods = (AdapterView<?>) cloud.findViewById(R.id.gvGoods);
        // The last visible index stands for the end of the first page, whatever its size.
        goods.setSelection(goods.getCount() - 1);                 // scrolled to the end: page 2 follows
        waitFor(() -> goods.getCount() == 15);
        // Selection is set back to the top so that the title and the category tabs are checked in
        // their first-page position.
        goods.setSelection(0);
        assertTrue(texts(cloud).contains("企业云"));
        clickText(cloud, "企业服务");
        waitFor(() -> texts(cloud).contains("工商注册代办"));
        clickText(cloud, "工商注册代办");
        assertEquals("7", started("GoodsDetailActivity").getStringExtra("productId"));
    }

    @Test
    public void productQuantityAddBuyAndVendor() {
        signIn("13800000001");
        // Product 4's detail shows its stock as 5, and both count buttons are tested against that
        // bound.
        GoodsDetailActivity d = start(new Intent(app(), GoodsDetailActivity.class).putExtra("productId", "4"));
        waitFor(() -> texts(d).contains("39.90元/串"));
        assertTrue(texts(d).contains("库存5串"));
        TextView count = d.findViewById(R.id.tvTotalCount);
        // Starting from 1, six taps would reach 7, but the count stops at the stock of 5. The six
        // minus taps below stop at 1 instead of 0 or less.
        for (int i = 0; i < 6; i++) click(d, R.id.rlCountPlus);
        assertEquals("5", count.getText().toString());         // held at the stock
        for (int i = 0; i < 6; i++) click(d, R.id.rlCountMinus);
        assertEquals("1", count.getText().toString());         // held at one
        click(d, R.id.rlCountPlus);
        TextView inCart = d.findViewById(R.id.tvAmountInCart);
        // The cart badge is read before adding, because the cart may already hold other goods.
        // After adding a count of 2 it must read before + 2.
        int before = Integer.parseInt(inCart.getText().toString());
        click(d, R.id.rlAddGoods);
        waitFor(() -> cartRow("1", "4") != null);
        assertEquals(2, cartRow("1", "4").get("amount").getAsInt());
        waitFor(() -> String.valueOf(before + 2).contentEquals(inCart.getText()));
        click(d, R.id.ivShoppingCart);
        started("ShoppingCartActivity");
        click(d, R.id.rlVendorInformation);
        assertEquals("2", started("VendorActivity").getStringExtra("vendorId"));
        // The buy list is built from the chosen count: a vendor entry comes first (vendorId 2),
        // then the product entry with id 4 and amount 2, so the size is 2.
        click(d, R.id.tvBuy);
        @SuppressWarnings("unchecked")
        List<ItemShoppingCartList> buy = (List<ItemShoppingCartList>) started("FinishOrderActivity").getSerializableExtra("goodsList");
        assertEquals(2, buy.size());
        assertEquals("2", buy.get(0).getVendorId());
        assertEquals("4", buy.get(1).getProductId());
        assertEquals("2", buy.get(1).getProductAmount());
    }

    @Test
    public void signedOutAddOrFavourAsksForLogin() {
        GoodsDetailActivity d = start(new Intent(app(), GoodsDetailActivity.class).putExtra("productId", "1"));
        waitFor(() -> texts(d).contains("有机青菜"));
        click(d, R.id.rlAddGoods);
        // Adding to the cart starts the login screen for a result. Favouring starts it as a plain
        // start, so the two are popped from different lists.
        assertEquals("LoginActivity", shadowOf(d).getNextStartedActivityForResult().intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        click(d, R.id.ivFavor);
        started("LoginActivity");
    }

    @Test
    public void vendorShopGoodsCommentsAndInfo() {
        VendorActivity v = (VendorActivity) withVendor(VendorActivity.class, "1", "绿源农场");
        waitFor(() -> texts(v).contains("有机青菜"));
        // Choosing a category tab reloads the vendor's goods. The product id of the clicked row
        // then comes back in the detail intent.
        clickText(v, "禽蛋");
        waitFor(() -> texts(v).contains("土鸡蛋"));
        clickText(v, "土鸡蛋");
        assertEquals("2", started("GoodsDetailActivity").getStringExtra("productId"));
        click(v, R.id.rlEvaluate);
        waitFor(() -> texts(v).contains("青菜很新鲜"));
        click(v, R.id.rlShop);
        waitFor(() -> texts(v).contains("东湖科技园B座1楼"));
        assertTrue(texts(v).contains("08:00-20:00"));
    }

    @Test
    public void vendorGoodsAndCommentsPageAtTheEndThroughFailures() throws Exception {
        // Each pass adds one good and one comment for farm 3. Together with the good already
        // stored, that gives 25 goods and 24 comments, so with pages of 10 both lists hold 10,
        // then 20.
        for (int i = 1; i <= 24; i++) {                           // 湖畔茶舍: 25 goods, 24 comments
            server.store.products.add(obj("farmId", "3", "mpcateId", "4", "productName", "绿茶" + i));
            server.store.farmComments.add(obj("farmId", "3", "userId", "2", "contents", "好评" + i));
        }
        VendorActivity v = (VendorActivity) withVendor(VendorActivity.class, "3", "湖畔茶舍");
        AdapterView<?> goods = (AdapterView<?>) v.findViewById(R.id.gvGoods);
        AdapterView<?> comments = (AdapterView<?>) v.findViewById(R.id.lvVendorEvaluate);
        waitFor(() -> goods.getCount() > 0 && comments.getCount() > 0);
        idle(300);
        assertEquals(10, goods.getCount());                       // later pages wait for the end of each list
        assertEquals(10, comments.getCount());
        // Both list calls now fail, so the scroll to the end, the pull and the comment scroll
        // below each raise their own failure toast.
        server.failing.add("Farm.getFarmProductsList");
        server.failing.add("Farm.getFarmComments");
        goods.setSelection(9);
        failed();
        pull(v, R.id.srlEvaluate);
        failed();
        assertFalse(((SwipeRefreshLayout) v.findViewById(R.id.srlEvaluate)).isRefreshing());   // a failed pull stops its spinner
        comments.setSelection(9);
        failed();
        server.failing.clear();
        server.delayNext = 500;
        // After a failure the same page is asked for again. Reaching 20 and not 30 shows the page
        // number did not move on.
        goods.setSelection(9);                                    // page 2 again, not page 3
        idle(100);
        // This second request comes while page 2 is delayed. It must not ask again, or the counts
        // would pass 20.
        goods.setSelection(9);                                    // nothing more while it is pending
        comments.setSelection(9);
        waitFor(() -> goods.getCount() == 20 && comments.getCount() == 20);
    }

    @Test
    public void favouritesToggleAndLists() {
        signIn("13800000001");
        GoodsDetailActivity d = start(new Intent(app(), GoodsDetailActivity.class).putExtra("productId", "3"));
        waitFor(() -> texts(d).contains("红富士苹果"));
        click(d, R.id.ivFavor);
        // In these tests ctype "1" marks a product favourite keyed by the product id, and ctype
        // "2" a vendor favourite keyed by the vendor id.
        waitFor(() -> server.store.collections.first("userId", "1", "ctype", "1", "pId", "3") != null);
        VendorActivity v = (VendorActivity) withVendor(VendorActivity.class, "2", "鲜果小铺");
        // The shop tab is opened and its address awaited, so the vendor's details have loaded
        // before the favourite button is tapped.
        click(v, R.id.rlShop);
        waitFor(() -> texts(v).contains("东湖科技园食堂旁"));
        click(v, R.id.rlVendorCollect);
        waitFor(() -> server.store.collections.first("userId", "1", "ctype", "2", "pId", "2") != null);

        GoodsCollectActivity goods = start(GoodsCollectActivity.class);
        waitFor(() -> texts(goods).contains("红富士苹果"));
        clickText(goods, "红富士苹果");
        assertEquals("3", started("GoodsDetailActivity").getStringExtra("productId"));
        VendorCollectActivity vendors = start(VendorCollectActivity.class);
        waitFor(() -> texts(vendors).contains("鲜果小铺"));
        clickText(vendors, "鲜果小铺");
        assertEquals("2", started("VendorActivity").getStringExtra("vendorId"));

        // The first screens are still live, so their favourite buttons can be tapped again after
        // the list screens were opened.
        click(d, R.id.ivFavor);                                  // a second tap takes it back
        waitFor(() -> server.store.collections.first("userId", "1", "ctype", "1", "pId", "3") == null);
        click(v, R.id.rlVendorCollect);
        waitFor(() -> server.store.collections.first("userId", "1", "ctype", "2", "pId", "2") == null);
    }

    @Test
    public void cartChangeSelectCheckoutAndDelete() {
        signIn("13800000002");
        // Product 1 (amount 2) and product 3 (amount 1) give the first total of 29.80 元. One more
        // of product 1 gives 38.30 元, so product 1 costs 8.50 and product 3 costs 12.80.
        server.store.cart.add(obj("userId", "2", "productId", "1", "amount", 2));
        server.store.cart.add(obj("userId", "2", "productId", "3", "amount", 1));
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        waitFor(() -> texts(cart).contains("红富士苹果"));
        TextView total = cart.findViewById(R.id.tvTotalPrice);
        assertEquals("29.80元", total.getText().toString());
        click(row(cart, "有机青菜"), R.id.rlCountPlus);
        waitFor(() -> cartRow("2", "1").get("amount").getAsInt() == 3);
        assertEquals("38.30元", total.getText().toString());
        click(row(cart, "有机青菜"), R.id.rlCountMinus);
        click(row(cart, "有机青菜"), R.id.rlCountMinus);
        // Three minus taps from 3 would reach 0, but the count stops at 1, and the store row
        // follows at amount 1.
        click(row(cart, "有机青菜"), R.id.rlCountMinus);      // held at one
        waitFor(() -> cartRow("2", "1").get("amount").getAsInt() == 1);
        assertEquals("1", ((TextView) row(cart, "有机青菜").findViewById(R.id.tvTotalCount)).getText().toString());

        // Clearing the selection on the vendor header row also clears its goods. Only product 1 at
        // amount 1 stays selected, hence 8.50 元.
        click(row(cart, "鲜果小铺"), R.id.ivSelect);             // the second vendor and its goods out
        assertEquals("8.50元", total.getText().toString());
        click(cart, R.id.rlSubmit);
        // Checkout starts the next screen for a result. The list it carries is a vendor entry
        // followed by product 1.
        Intent pay = shadowOf(cart).getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        List<ItemShoppingCartList> picked = (List<ItemShoppingCartList>) pay.getSerializableExtra("goodsList");
        assertEquals(2, picked.size());
        assertEquals("1", picked.get(0).getVendorId());
        assertEquals("1", picked.get(1).getProductId());
        // An OK result from the checkout screen makes the cart finish and open
        // ShoppingListActivity.
        shadowOf(cart).receiveResult(pay, Activity.RESULT_OK, null);
        assertTrue(cart.isFinishing());
        started("ShoppingListActivity");

        ShoppingCartActivity again = start(ShoppingCartActivity.class);
        waitFor(() -> texts(again).contains("红富士苹果"));
        // The title button turns edit mode on, which clears every selection and makes submit
        // delete the rows selected afterwards.
        click(again, R.id.tvTitleButton);                        // edit: nothing selected, submit deletes
        assertTrue(texts(again).contains("删除"));
        click(row(again, "红富士苹果"), R.id.ivSelect);
        click(again, R.id.rlSubmit);
        // The delete is done when the store row is gone and the list has redrawn without it, while
        // the other product's row stays.
        waitFor(() -> cartRow("2", "3") == null && texts(again).contains("有机青菜") && !texts(again).contains("红富士苹果"));
        assertNotNull(cartRow("2", "1"));
    }

    @Test
    public void checkoutWithNothingSelectedIsRefused() {
        signIn("13800000001");
        server.store.cart.add(obj("userId", "1", "productId", "6", "amount", 1));
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        waitFor(() -> texts(cart).contains("A4打印纸"));
        // All goods start selected, so Select All clears them and the total drops to 0元.
        click(cart, R.id.llSelectAll);
        assertEquals("0元", ((TextView) cart.findViewById(R.id.tvTotalPrice)).getText().toString());
        click(cart, R.id.rlSubmit);
        assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());
        // With nothing selected, submit only shows the toast and starts nothing for a result.
        assertNull(shadowOf(cart).getNextStartedActivityForResult());
    }

    /**
     * Builds an object from key/value pairs. Number values are stored as JSON numbers and any
     * other value is cast to String, so an odd count of arguments or a value of another type
     * throws.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else o.addProperty((String) kv[i], (String) kv[i + 1]);
        }
        return o;
    }
}
