package com.valdemex.fangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.MinePointActivity;
import com.valdemex.fangka.activity.MinePointDetailActivity;
import com.valdemex.fangka.activity.MinePointExchangeActivity;
import com.valdemex.fangka.activity.MinePointExplanationActivity;
import com.valdemex.fangka.activity.MinePointHistoryActivity;
import com.valdemex.fangka.activity.MineWalletActivity;
import com.valdemex.fangka.activity.RechargeHistoryActivity;
import com.valdemex.fangka.activity.WebActivity;
import com.valdemex.fangka.utils.MyCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Wallet (balance, tiers, top-up through the unpaid stand-ins, agreement, history) and points. */
public class WalletTest extends AppTestBase {

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if it is
     * absent from the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in, opens the main screen and its Mine tab. */
    private static MainActivity mineTab(boolean viaLauncher) {
        // With a park preset, launch() skips the park list.
        MyCache.setParkId("1");
        signIn("13800000001");
        MainActivity main;
        if (viaLauncher) {                  // the splash caches the init config (top-up tiers)
            launch();
            main = next(MainActivity.class);
        } else {
            // Started directly, with no splash, so no init config or top-up tiers are cached; the
            // points test does not need them.
            main = start(MainActivity.class);
        }
        click(main, R.id.rlMineButton);
        return main;
    }

    private static List<JsonObject> topups() {
        // The tests read index 0 and index 1 as the first and second top-up made.
        return server.store.payments.where("kind", "topup", "userId", "1");
    }

    /** Picks a row of the pay-type DialogPlus (0 is its title row). */
    private static void payWith(Activity a, String type) {
        click(a, R.id.btnRecharge);
        clickText(a, type);
    }

    @Test
    public void walletTopUpStaysUnpaidAndHistoryLists() {
        MainActivity main = mineTab(true);
        click(main, R.id.rlMyWallet);
        MineWalletActivity w = next(MineWalletActivity.class);
        // User 1 has a stored cash balance of 500.00.
        waitFor(() -> text(w, R.id.tvBalance).equals("500.00"));
        // Tier two credits 105.0, traced below as amount 100.00 plus virtual 5.00.
        assertEquals("到账105.0元", text(w, R.id.tvBaseFeeTwo));
        assertEquals("1000元", text(w, R.id.tvDiscountSix));
        assertTrue(texts(w).contains("仅限园区内消费"));

        click(w, R.id.rlRechargeTwo);
        payWith(w, "支付宝支付");
        waitFor(() -> "支付失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject p = topups().get(0);
        assertEquals("alipay", p.get("otherType").getAsString());
        assertEquals("100.00", p.get("amount").getAsString());
        assertEquals("5.00", p.get("virtual").getAsString());
        // Nothing was paid, so the order stays pending.
        assertEquals("pending", p.get("status").getAsString());

        click(w, R.id.rlRechargeSix);
        payWith(w, "微信支付");
        // The order is created over the network, so the test waits for the second record.
        waitFor(() -> topups().size() == 2);
        assertEquals("wxpay", topups().get(1).get("otherType").getAsString());
        assertEquals("1000.00", topups().get(1).get("amount").getAsString());
        // the WeChat stand-in answers "cancelled" through the app's pay entry screen
        assertEquals("WXPayEntryActivity", next().getClass().getSimpleName());
        // Neither top-up was paid, so the stored balance is unchanged.
        assertEquals("500.00", server.store.users.get("1").get("cashBalance").getAsString());

        click(w, R.id.tvAgreement);
        Intent agree = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agree.getComponent().getClassName());
        assertEquals("http://api.example/page/topup.html", agree.getStringExtra("linkUrl"));
        assertEquals("充值协议", agree.getStringExtra("title"));

        click(w, R.id.tvTitleButton);
        RechargeHistoryActivity h = next(RechargeHistoryActivity.class);
        assertEquals("500.00", text(h, R.id.tvBalance));
        ListView lv = (ListView) h.findViewById(R.id.lvRecharge);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        idle(50);
        String shown = texts(h);
        // The message argument prints all shown text if any of the three checks fails.
        assertTrue(shown, shown.contains("-41.00元") && shown.contains("消费") && shown.contains("541.00元"));
    }

    @Test
    public void rechargeWithoutTierAsksForOne() {
        // Signed in but opened straight into the wallet: no init config is cached, so there are no
        // tiers to choose.
        MyCache.setLoginState(true);
        MyCache.setUserId("1");
        MyCache.setSecret(server.store.users.get("1").get("secret").getAsString());
        MineWalletActivity w = start(MineWalletActivity.class);
        click(w, R.id.btnRecharge);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        // findText gives null, so the pay-type dialog did not open.
        assertTrue(findText(w.getWindow().getDecorView(), "支付宝支付") == null);
        click(w, R.id.rlRechargeTwo);                   // a "--" tile: no tiers to pay for
        click(w, R.id.btnRecharge);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        assertTrue(findText(w.getWindow().getDecorView(), "支付宝支付") == null);
    }

    @Test
    public void pointsExchangeHistoryAndExplanation() {
        MainActivity main = mineTab(false);
        click(main, R.id.rlMyPoint);
        MinePointActivity shop = next(MinePointActivity.class);
        // User 1 holds 1200 points in the test data.
        waitFor(() -> text(shop, R.id.tvMyPoint).equals("1200 积分"));
        idle(50);
        // The goods costing 2000 points lack 2000 − 1200 = 800.
        assertTrue(texts(shop).contains("还差 800 积分"));           // the 2000-point goods
        ListView goods = (ListView) shop.findViewById(R.id.lvMyPoint);
        View lacking = goods.getAdapter().getView(2, null, goods);
        assertEquals("还差 800 积分", ((TextView) lacking.findViewById(R.id.tvLackPoint)).getText().toString());
        // Reusing the row that shows a shortfall for position 0 must hide tvLackPoint, or the old
        // item's shortfall would linger.
        View reused = goods.getAdapter().getView(0, lacking, goods);  // a scrolled list hands the row on
        assertEquals(View.GONE, reused.findViewById(R.id.tvLackPoint).getVisibility());
        // findText returns the price's TextView. The loop climbs to the rlGoods row, which is the
        // view that handles the click.
        View row = findText(shop.getWindow().getDecorView(), "300 积分");
        while (row.getId() != R.id.rlGoods) row = (View) row.getParent();
        assertTrue(row.performClick());

        MinePointDetailActivity d = next(MinePointDetailActivity.class);
        assertEquals("300 积分", text(d, R.id.tvGoodsPoint));
        // 300 ≤ 1200, so no shortfall is shown.
        assertEquals(View.GONE, d.findViewById(R.id.tvLackPoint).getVisibility());
        click(d, R.id.btnExchange);
        MinePointExchangeActivity ex = next(MinePointExchangeActivity.class);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // 1200 − 300 leaves 900 points.
        assertEquals(900, server.store.users.get("1").get("points").getAsInt());
        waitFor(() -> texts(ex).contains("折叠雨伞"));
        // The 2000-point goods now lack 2000 − 900 = 1100.
        assertTrue(texts(ex).contains("还差 1100 积分"));            // against the points left

        // The shop activity is still alive under Robolectric, so its buttons can still be clicked
        // after the later screens opened.
        click(shop, R.id.tvExchangeHistory);
        MinePointHistoryActivity h = next(MinePointHistoryActivity.class);
        waitFor(() -> text(h, R.id.tvMyPoint).equals("900 积分"));
        idle(50);
        String rec = server.store.exchangeRecords.where("userId", "1").get(0).get("recordId").getAsString();
        assertTrue(texts(h).contains("记录编号：" + rec));

        click(shop, R.id.tvTitleButton);
        next(MinePointExplanationActivity.class);
    }

    @Test
    public void notEnoughPointsKeepsExchangeOff() {
        // The extras hand over the points held and the goods' cost directly, skipping the shop.
        Intent i = new Intent(app(), MinePointDetailActivity.class)
                .putExtra("point", 1200).putExtra("goodsPoint", 2000).putExtra("exchangeId", "3");
        MinePointDetailActivity d = start(i);
        assertEquals("还差 800 积分", text(d, R.id.tvLackPoint));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvLackPoint).getVisibility());
        // performClick returns false when no click listener ran, so the button has none while
        // points are short.
        assertFalse(d.findViewById(R.id.btnExchange).performClick());
        idle(200);
        // No exchange record was stored for these goods.
        assertTrue(server.store.exchangeRecords.where("exchangeId", "3").isEmpty());
    }
}
