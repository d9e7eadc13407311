/*
 * Drives the app's home tab and the park-information screens under Robolectric against the shared
 * fake server that the base class exposes as server. Each test clicks views, then checks which
 * activity intent the app queued, what a web view loaded, which toast showed, or what the server's
 * store recorded. Every test starts with park 1 cached in MyCache and ends with the server's list
 * of failing calls emptied, so forced network errors cannot leak into the next test. Started
 * intents are read from the application shadow's queue in launch order, so each check consumes the
 * intent that the click before it produced. pagesOnScroll, refresh and news are static;
 * merchantsPageOnScroll reuses pagesOnScroll on a second list.
 */
package com.valdemex.fangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valdemex.fangka.activity.AdviceActivity;
import com.valdemex.fangka.activity.EnterpriseCloudActivity;
import com.valdemex.fangka.activity.ExpressActivity;
import com.valdemex.fangka.activity.GoodsDetailActivity;
import com.valdemex.fangka.activity.GoodsVActivity;
import com.valdemex.fangka.activity.HouseActivity;
import com.valdemex.fangka.activity.HouseDetailActivity;
import com.valdemex.fangka.activity.LoginActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.MerchantsActivity;
import com.valdemex.fangka.activity.MerchantsDetailActivity;
import com.valdemex.fangka.activity.MerchantsEnterActivity;
import com.valdemex.fangka.activity.MineDetailActivity;
import com.valdemex.fangka.activity.MineMoreActivity;
import com.valdemex.fangka.activity.MoreActivity;
import com.valdemex.fangka.activity.NewsListActivity;
import com.valdemex.fangka.activity.ProductInfoActivity;
import com.valdemex.fangka.activity.PropertyServiceActivity;
import com.valdemex.fangka.activity.VendorActivity;
import com.valdemex.fangka.activity.WebActivity;
import com.valdemex.fangka.utils.MyCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Home tab and park information. */
public class HomeTest extends AppTestBase {

    /**
     * Runs before each test. Park 1 is the park whose news, tiles and merchant notices the
     * assertions expect; a test may still switch park, as merchantsPageOnScroll does with park 3.
     */
    @Before
    public void park() {
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
    }

    /**
     * Runs after each test, including failed ones, so a method name that a test left in
     * server.failing cannot make a later test's calls fail.
     */
    @After
    public void serverWorks() {
        server.failing.clear();
    }

    /**
     * Starts the main screen directly, without the splash, and returns only once a tile label
     * shows, meaning the tiles have come back from the server and been laid out; before that, tile
     * clicks would find no view.
     */
    private static MainActivity home() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> texts(main).contains("物业报修"));
        return main;
    }

    /** The intent the app asked to start next, without bringing it up. */
    private static Intent started() {
        // getNextStartedActivity removes the intent it returns from the queue. Two calls in a row
        // therefore check two different launches, and a click that launched nothing fails here
        // with the message below.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    /**
     * Also checks the target by its fully qualified class name, which is how the intent's
     * component stores it. Returns the intent so callers can read its extras.
     */
    private static Intent started(Class<?> cls) {
        Intent i = started();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps a list row whose own click listener does the work (as a finger on the row would). */
    private static void tapRow(Activity a, String text) {
        // Starts from the view that shows the text and climbs parents until it reaches a direct
        // child of a ListView, which is the row itself. performClick returns true only when a
        // click listener ran, so the assertion fails if the row lacks its own listener, even when
        // the ListView has an item-click listener.
        View v = findText(a.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        assertTrue(v.performClick());
    }

    private static String loadedUrl(Activity a) {
        // Reads, through the Robolectric shadow, the last URL handed to the activity's wvMain web
        // view; it is null if nothing was loaded yet.
        return shadowOf((WebView) a.findViewById(R.id.wvMain)).getLastLoadedUrl();
    }

    private static String config(String key) {
        // Value of a config entry in the fake server's store, so tests compare pages against
        // whatever URL the server configures. A missing key makes get return null, and then this
        // call throws.
        return server.store.config.get(key).getAsString();
    }

    /**
     * One pass over every home-screen route. Each click is followed by exactly one started(...)
     * call that consumes the queued intent, so clicks and checks must stay paired in this order.
     */
    @Test
    public void homeRouterOpensTilesAdsAndMore() {
        MainActivity main = home();
        // reduce((a, b) -> b) keeps the last park-1, ctype-1 record in store order; the headline
        // must show that record as 【category】title.
        JsonObject latest = server.store.news.where("parkId", "1", "ctype", "1").stream().reduce((a, b) -> b).get();
        waitFor(() -> texts(main).contains("【" + latest.get("cateName").getAsString() + "】" + latest.get("newName").getAsString()));
        clickText(main, "园区新闻");
        started(NewsListActivity.class);
        clickText(main, "招商信息");
        started(MerchantsActivity.class);
        clickText(main, "房屋租售");
        assertEquals("房屋租售", started(HouseActivity.class).getStringExtra("title"));
        clickText(main, "快递查询");
        // getIntExtra returns -1 when no int extra named id exists, so a missing extra, or one
        // stored with another type, fails here.
        assertEquals(12, started(ExpressActivity.class).getIntExtra("id", -1));
        clickText(main, "园区超市");
        assertEquals("100", started(GoodsVActivity.class).getStringExtra("spcateId"));
        clickText(main, "企业云服务");
        assertEquals("200", started(EnterpriseCloudActivity.class).getStringExtra("spcateId"));
        clickText(main, "今日特惠");
        assertTrue(started(ProductInfoActivity.class).getStringExtra("linkUrl").contains("productId=3"));
        clickText(main, "园区WiFi");
        assertEquals("http://api.example/page/wifi.html", started(WebActivity.class).getStringExtra("linkUrl"));

        // the two ad images: keyword jump (3) and goods jump (4)
        click(main, R.id.ivMainPageImageOne);
        started(NewsListActivity.class);
        click(main, R.id.ivMainPageImageTwo);
        Intent goods = started(GoodsDetailActivity.class);
        assertEquals("4", goods.getStringExtra("productId"));
        assertEquals("阳光玫瑰", goods.getStringExtra("productName"));

        // banner pages: a link (1) and a vendor (2)
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.cbBase)).getChildAt(0);
        // The banner's first child is its ViewPager. The wait makes sure both pages exist before
        // children 0 and 1 are clicked.
        waitFor(() -> pager.getChildCount() >= 2);
        pager.getChildAt(0).performClick();
        assertEquals("http://api.example/page/welcome1.html", started(WebActivity.class).getStringExtra("linkUrl"));
        pager.getChildAt(1).performClick();
        assertEquals("1", started(VendorActivity.class).getStringExtra("vendorId"));

        // cate_more opens the more grid; its pick is routed again
        clickText(main, "更多");
        // The more grid is started for a result, so its intent sits in the for-result queue, not
        // in the queue that started() reads.
        Intent more = shadowOf(main).getNextStartedActivityForResult().intent;
        MoreActivity grid = start(more);
        clickText(grid, "园区地图");
        // Picking an item finishes the grid. Its result intent is handed back to main by hand
        // through receiveResult, and main must then route the pick as if the tile had been tapped
        // on home.
        assertTrue(grid.isFinishing());
        shadowOf(main).receiveResult(more, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        // start brings the queued WebActivity up so that its web view actually loads the map URL.
        WebActivity map = start(started(WebActivity.class));
        assertEquals("http://api.example/page/map.html", loadedUrl(map));
    }

    /**
     * When signed out, both gated tiles lead to the login screen instead of their service.
     */
    @Test
    public void gatedTileAsksForSignInWhenSignedOut() {
        MainActivity main = home();
        clickText(main, "物业报修");
        started(LoginActivity.class);
        clickText(main, "装修申请");
        started(LoginActivity.class);
    }

    @Test
    public void gatedTileAsksUnboundUserToBindThenOpensForBound() {
        signIn("13800000002");
        MainActivity main = home();
        clickText(main, "绿植租摆");
        assertTrue(texts(main).contains("您还未绑定物业，是否现在绑定？"));
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        clickText(main, "立即绑定");
        started(MineDetailActivity.class);
        signIn("13800000001");
        MainActivity bound = home();
        clickText(bound, "物业报修");
        started(PropertyServiceActivity.class);
    }

    @Test
    public void newsListPagesRefreshesAndOpensItem() throws Exception {
        // Eleven more park-1 news items give the list more than one page of 10 rows.
        for (int i = 1; i <= 11; i++)
            server.store.news.add(news("1", "1", "园区快讯" + i));
        NewsListActivity a = start(NewsListActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lvNewsList);
        SwipeRefreshLayout srl = (SwipeRefreshLayout) a.findViewById(R.id.srlNews);
        pagesOnScroll(list, srl);

        server.store.news.add(news("1", "1", "园区最新通知"));
        refresh(srl);
        // After the refresh the newly added item shows, while another park's news in the store
        // stays out.
        waitFor(() -> texts(a).contains("园区最新通知"));
        assertFalse(texts(a).contains("西溪创意园停车场改造"));    // another park's news
        tapRow(a, "园区最新通知");
        // The tapped row opens its detailUrl, which news() sets to the same page for every item.
        WebActivity page = start(started(WebActivity.class));
        assertEquals("http://api.example/page/n.html", loadedUrl(page));
        // Reaching the end after the refresh must page again; once that page arrives the list
        // holds all 14 matching items.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() == 14);
    }

    /**
     * Fires the SwipeRefreshLayout's listener directly through its private mListener field,
     * skipping the pull gesture. This depends on that field name in the support library and throws
     * NoSuchFieldException without it. The spinner is not set here, so callers that need it call
     * setRefreshing themselves.
     */
    static void refresh(SwipeRefreshLayout srl) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    /** A news list of more than a page: page 2 waits for the end of the list; a page that the server fails is
     *  told and asked for again on the next scroll; during a pull to refresh that fails the list can be dragged,
     *  and the spinner stops. */
    static void pagesOnScroll(ListView list, SwipeRefreshLayout srl) throws Exception {
        // Page 1 has 10 rows. They must still be 10 after 300 ms idle, which proves page 2 is not
        // fetched before the user reaches the end.
        waitFor(() -> list.getAdapter().getCount() == 10);
        idle(300);
        assertEquals(10, list.getAdapter().getCount());
        // While App.getNewsList is failing, selecting the last row (position 9) triggers the
        // page-2 load. That load must fail with the toast and leave paging ready to retry.
        server.failing.add("App.getNewsList");
        list.setSelection(9);
        waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        server.failing.remove("App.getNewsList");
        // Selecting the same position again must retry page 2, now that the call succeeds.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() > 10);

        server.failing.add("App.getNewsList");
        // The spinner is turned on, then the listener fires a refresh that fails. The drag below
        // is sent while the reply is pending, to show that the list still takes touches, and the
        // spinner must stop even though the refresh failed.
        srl.setRefreshing(true);
        refresh(srl);
        idle(50);
        long t = SystemClock.uptimeMillis();                      // a finger drags the list while the answer is awaited
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(() -> !srl.isRefreshing());
        // Leaves the server working for the caller; the @After method clears the list as well.
        server.failing.remove("App.getNewsList");
    }

    /**
     * A news record that matches the list filters through parkId and ctype. Category, cover and
     * detail page are the same for every record, so only the name tells them apart.
     */
    static JsonObject news(String park, String ctype, String name) {
        JsonObject n = new JsonObject();
        n.addProperty("parkId", park);
        n.addProperty("ctype", ctype);
        n.addProperty("cateName", "通知");
        n.addProperty("newName", name);
        n.addProperty("brief", "");
        n.addProperty("coverPhoto", "http://api.example/img/n.png");
        n.addProperty("detailUrl", "http://api.example/page/n.html");
        return n;
    }

    /**
     * The merchants list must show only park 1's notices. The application typed on the enter form
     * must be stored as feedback tied to the notice's newsId, the typed name and the signed-in
     * user's id, followed by the success toast.
     */
    @Test
    public void merchantsNoticeApplicationIsRecorded() {
        signIn("13800000001");
        MainActivity main = home();
        clickText(main, "招商信息");
        MerchantsActivity a = next(MerchantsActivity.class);
        waitFor(() -> texts(a).contains("孵化器工位开放申请"));
        assertFalse(texts(a).contains("园区食堂二楼开业"));
        clickText(a, "孵化器工位开放申请");
        MerchantsDetailActivity detail = next(MerchantsDetailActivity.class);
        assertEquals("http://api.example/page/merchant2.html", loadedUrl(detail));
        click(detail, R.id.btnApply);
        MerchantsEnterActivity enter = next(MerchantsEnterActivity.class);
        type(enter, R.id.etName, "王经理");
        type(enter, R.id.etPhone, "13912345678");
        type(enter, R.id.etContent, "需要200平米办公室");
        click(enter, R.id.btnSubmit);
        // The submit is asynchronous, so the store is polled until feedback appears; the first
        // record is taken as the one just sent.
        waitFor(() -> !server.store.feedback.isEmpty());
        JsonObject r = server.store.feedback.values().iterator().next();
        assertEquals(server.store.news.first("newName", "孵化器工位开放申请").get("newsId").getAsString(), r.get("newsId").getAsString());
        assertEquals("王经理", r.get("nickName").getAsString());
        assertEquals(MyCache.getUserId(), r.get("userId").getAsString());
        waitFor(() -> "提交成功，我们会尽快与您联系".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void merchantsPageOnScroll() throws Exception {
        // Park 3 with ctype-3 records: the merchants list filters by the same park and type fields
        // as news, and the shared paging checks run on its own list and refresh layout.
        MyCache.setParkId("3");
        for (int i = 1; i <= 11; i++)
            server.store.news.add(news("3", "3", "招商公告" + i));
        MerchantsActivity a = start(MerchantsActivity.class);
        pagesOnScroll((ListView) a.findViewById(R.id.lvMerchants), (SwipeRefreshLayout) a.findViewById(R.id.srlInfo));
    }

    /**
     * Fields are checked in form order (name, phone, then requirement), each with its own toast.
     * The idle gives any request time to land before the store is checked to be empty.
     */
    @Test
    public void merchantsEnterChecksEmptyFields() {
        MerchantsEnterActivity enter = start(new Intent(app(), MerchantsEnterActivity.class).putExtra("id", "5"));
        click(enter, R.id.btnSubmit);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(enter, R.id.etName, "王经理");
        click(enter, R.id.btnSubmit);
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        type(enter, R.id.etPhone, "13912345678");
        click(enter, R.id.btnSubmit);
        assertEquals("请输入入驻需求", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertTrue(server.store.feedback.isEmpty());
    }

    /**
     * The house list opens on sale listings; llRent switches to rentals, and each set hides the
     * other. The detail fills its labels after it opens, so the test waits on tvRoom before
     * reading the others.
     */
    @Test
    public void housesForSaleAndRentOpenDetail() {
        HouseActivity a = start(new Intent(app(), HouseActivity.class).putExtra("title", "房屋租售"));
        waitFor(() -> texts(a).contains("园区公寓一居室"));
        assertFalse(texts(a).contains("合租主卧 独卫"));
        click(a, R.id.llRent);
        waitFor(() -> texts(a).contains("合租主卧 独卫"));
        assertFalse(texts(a).contains("园区公寓一居室"));
        clickText(a, "合租主卧 独卫");
        HouseDetailActivity d = next(HouseDetailActivity.class);
        TextView room = (TextView) d.findViewById(R.id.tvRoom);
        waitFor(() -> room.getText().length() > 0);
        assertEquals("3室1厅2卫（合租）", room.getText().toString());
        assertEquals("1800元/月", ((TextView) d.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("租金：", ((TextView) d.findViewById(R.id.tvPriceTitle)).getText().toString());
        assertEquals("3/6", ((TextView) d.findViewById(R.id.tvFloor)).getText().toString());
        click(d, R.id.rlDetail);
        WebActivity page = next(WebActivity.class);
        assertEquals("http://api.example/page/house4.html", loadedUrl(page));
    }

    /**
     * A courier without a page shows the not-supported toast and starts nothing; a supported one
     * opens its page in WebActivity.
     */
    @Test
    public void expressOpensServiceOrSaysNotSupported() {
        MainActivity main = home();
        clickText(main, "快递查询");
        ExpressActivity a = next(ExpressActivity.class);
        waitFor(() -> texts(a).contains("顺丰速运"));
        clickText(a, "邮政EMS");
        assertEquals("暂不支持该快递", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        clickText(a, "顺丰速运");
        assertEquals("http://api.example/page/sf.html", loadedUrl(next(WebActivity.class)));
    }

    /**
     * Goes through launch and then main. The help and about pages must load exactly the server's
     * config URLs, and the register-agreement URL must be cached in MyCache.
     */
    @Test
    public void helpAboutAndAgreementPagesComeFromConfig() {
        signIn("13800000001");
        launch();
        MainActivity main = next(MainActivity.class);
        click(main, R.id.rlMineButton);
        click(main, R.id.rlMineHelp);
        WebActivity help = next(WebActivity.class);
        assertEquals(config("help_url"), loadedUrl(help));
        assertTrue(texts(help).contains("帮助中心"));
        click(main, R.id.rlMore);
        MineMoreActivity more = next(MineMoreActivity.class);
        click(more, R.id.rlAboutUs);
        assertEquals(config("aboutme_url"), loadedUrl(next(WebActivity.class)));
        assertEquals(config("reg_url"), MyCache.getRegisterAgreement());
    }

    @Test
    public void clearCacheShowsSizeAndVersion() throws Exception {
        // Writes a 2048-byte file into the cache dir before the screen opens, so the size label
        // has something to show; the check only needs the label to start with 2.
        try (FileOutputStream o = new FileOutputStream(new File(app().getCacheDir(), "c.bin"))) {
            o.write(new byte[2048]);
        }
        MineMoreActivity a = start(MineMoreActivity.class);
        assertEquals("v1.3", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
        TextView size = (TextView) a.findViewById(R.id.tvCache);
        assertTrue(size.getText().toString(), size.getText().toString().startsWith("2"));
        // Clearing asks for confirmation first. After the confirm button, the cache dir must be
        // empty and the label must read 0B.
        click(a, R.id.rlClearCache);
        assertTrue(texts(a).contains("确定清除缓存吗？"));
        clickText(a, "确定");
        assertEquals(0, app().getCacheDir().list().length);
        assertEquals("0B", size.getText().toString());
    }

    @Test
    public void opinionEntryOpensAdvice() {
        signIn("13800000001");
        MineMoreActivity a = start(MineMoreActivity.class);
        click(a, R.id.rlMineOpinion);
        next(AdviceActivity.class);
    }
}
