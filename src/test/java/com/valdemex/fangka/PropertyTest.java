/*
 * Covers the property ticket flows and how lists behave around server failures. It checks repair,
 * complaint and service requests through the stored ticket and the viewer screens, tracking
 * tickets with their photos, rating a finished repair, and the hotline call. It also covers
 * sign-in and binding gates and empty-field toasts. The static helpers home, dialog, waitToast and
 * last are shared with PropertyFormTest. Server state comes from server.store, whose tables are
 * seeded or copied into before a screen starts, and from server.failing, a set of service names
 * that fail while present; a test must remove each name it adds.
 */
package com.valdemex.fangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.valdemex.fangka.activity.AdviceActivity;
import com.valdemex.fangka.activity.ComplaintViewActivity;
import com.valdemex.fangka.activity.EnterpriseCloudActivity;
import com.valdemex.fangka.activity.HouseActivity;
import com.valdemex.fangka.activity.LoginActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.PhotoDetailsActivity;
import com.valdemex.fangka.activity.PhotoViewActivity;
import com.valdemex.fangka.activity.PropertyServiceActivity;
import com.valdemex.fangka.activity.RepairViewActivity;
import com.valdemex.fangka.activity.ServerDetailActivity;
import com.valdemex.fangka.activity.ServerListActivity;
import com.valdemex.fangka.activity.ServerTelActivity;
import com.valdemex.fangka.utils.MyCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Repairs, complaints and service requests, tracking them, rating a repair, the hotline; paging
 * and refresh failures of the house list and the enterprise goods. */
public class PropertyTest extends AppTestBase {

    /**
     * The park id and name must be in MyCache before MainActivity starts; waiting for a tile's
     * label means the home grid has been built before any tile is clicked.
     */
    static MainActivity home() {
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> texts(main).contains("物业报修"));
        return main;
    }

    /**
     * Returns the latest dialog's decor view so clickText can search its options.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the value iterated last, which is the newest record only if the table iterates in
     * insertion order; an empty table gives null.
     */
    static JsonObject last(java.util.Map<String, JsonObject> table) {
        JsonObject r = null;
        for (JsonObject o : table.values()) r = o;
        return r;
    }

    @Test
    public void repairWithPhotoIsStoredAndShownBack() throws Exception {
        signIn("13800000001");
        clickText(home(), "物业报修");
        PropertyServiceActivity a = next(PropertyServiceActivity.class);
        assertTrue(texts(a).contains("绿园小区"));
        // personalList is private, so it is read by reflection; the part dialog can only offer
        // options once that list has been filled by the server's answer.
        Field personal = PropertyServiceActivity.class.getDeclaredField("personalList");
        personal.setAccessible(true);
        waitFor(() -> {                                      // App.repairCodes answered
            try { return !((java.util.List<?>) personal.get(a)).isEmpty(); } catch (IllegalAccessException e) { throw new AssertionError(e); }
        });
        click(a, R.id.flPart);
        clickText(dialog(), "水电");
        click(a, R.id.flStatus);
        clickText(dialog(), "紧急");
        // Two photo slots are filled the same way, so the removal below has a second photo to take
        // away.
        for (int slot : new int[]{R.id.ivUploadOne, R.id.ivUploadTwo}) {
            click(a, slot);
            clickText(a, app().getString(R.string.local_image));
            // Choosing a local image starts the gallery for a result, and the test answers that
            // request itself instead of running a gallery.
            Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            // Each slot's resource id goes into the file name, so the two photos never overwrite
            // each other.
            File photo = new File(app().getCacheDir(), "photo" + slot + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Feeding the result back through the same intent lets the screen match it to its own
            // request.
            shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        click(a, R.id.ivUploadTwo);                               // the second photo → remove it
        Intent detailIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        PhotoDetailsActivity detail = start(detailIntent);
        clickText(detail, "删除");
        click(detail, R.id.btnPositive);
        // The result intent produced by the detail screen is handed back to the form, which is how
        // the form learns the photo was deleted.
        shadowOf(a).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        type(a, R.id.etContent, "卫生间漏水");
        click(a, R.id.btnSubmit);
        waitFor(a::isFinishing);
        waitToast("报修已提交");

        JsonObject t = last(server.store.tickets);
        assertEquals("卫生间漏水", t.get("desc").getAsString());
        assertEquals("水电", t.get("position").getAsString());
        assertEquals("2", t.get("urgent").getAsString());
        // Two photos were picked and one deleted, so exactly one image reaches the ticket.
        assertEquals(1, t.getAsJsonArray("images").size());    // the removed photo is not sent
        String url = t.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString();
        // The image URL's last path segment is the key under which the uploaded file was stored.
        assertTrue(server.store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));

        // the legacy repair viewer shows the stored ticket with its photo
        RepairViewActivity v = start(new Intent(app(), RepairViewActivity.class).putExtra("id", t.get("repairId").getAsString()));
        waitFor(() -> texts(v).contains("卫生间漏水"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivUploadOne).getVisibility());
        // Only the first photo slot is filled, and the empty second slot stays invisible rather
        // than gone.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.ivUploadTwo).getVisibility());
    }

    @Test
    public void complaintAndServiceRequestAreStored() {
        signIn("13800000001");
        MyCache.setParkTel("0571-88880001");                      // as choosing the park sets it
        clickText(home(), "投诉建议");
        AdviceActivity a = next(AdviceActivity.class);
        assertTrue(a.findViewById(R.id.ivTitleButton).isShown());
        click(a, R.id.ivTitleButton);                             // the park's phone
        // The title button dials the number cached in MyCache with ACTION_DIAL, so nothing is
        // called without the user's confirmation.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88880001", dial.getDataString());
        click(a, R.id.rlType);
        clickText(a, "投诉");
        type(a, R.id.etContent, "电梯经常停运");
        click(a, R.id.btnSubmit);
        waitFor(a::isFinishing);
        JsonObject t = last(server.store.tickets);
        // A complaint is stored with serverType "3"; the service request below gets "2".
        assertEquals("3", t.get("serverType").getAsString());

        // the legacy complaint viewer shows it
        ComplaintViewActivity v = start(new Intent(app(), ComplaintViewActivity.class).putExtra("id", t.get("repairId").getAsString()));
        waitFor(() -> texts(v).contains("电梯经常停运"));

        AdviceActivity b = start(AdviceActivity.class);
        click(b, R.id.rlType);
        clickText(b, "服务");
        type(b, R.id.etContent, "请帮忙搬运桌椅");
        click(b, R.id.btnSubmit);
        waitFor(b::isFinishing);
        assertEquals("2", last(server.store.tickets).get("serverType").getAsString());
    }

    @Test
    public void myRequestsListTicketsAndShowDetail() {
        signIn("13800000001");
        MainActivity main = home();
        click(main, R.id.rlMineButton);
        click(main, R.id.rlMyServerList);
        ServerListActivity list = next(ServerListActivity.class);
        waitFor(() -> texts(list).contains("厨房水龙头漏水"));
        clickText(list, "厨房水龙头漏水");
        ServerDetailActivity d = next(ServerDetailActivity.class);
        // The detail text joins its label and the ticket's status in one string, so an exact match
        // is needed.
        waitFor(() -> texts(d).contains("处理状态：处理中"));
        assertTrue(texts(d).contains("报修详情"));
        assertTrue(texts(d).contains("水电"));
        android.support.v7.widget.RecyclerView pics = d.findViewById(R.id.rvBase);
        assertEquals(1, pics.getAdapter().getItemCount());
        // The adapter holds one photo at once, but its child view only exists after layout, so the
        // click waits for it.
        waitFor(() -> pics.getChildCount() == 1);
        assertTrue(pics.getChildAt(0).findViewById(R.id.ivPic).performClick());   // the photo, full size
        PhotoViewActivity photo = next(PhotoViewActivity.class);
        android.widget.ImageView big = photo.findViewById(R.id.ivPhotoDetail);
        waitFor(() -> big.getDrawable() != null);
        assertTrue(big.performClick());
        // Tapping the full-size photo closes its screen.
        assertTrue(photo.isFinishing());

        // The list is still alive behind the detail screen; switching to the complaint tab loads
        // another ticket type.
        clickText(list, "投诉");
        waitFor(() -> texts(list).contains("夜间施工噪音扰民"));
    }

    @Test
    public void myRequestsPageAfterAFailureAndOutliveTheScreen() {
        signIn("13800000001");
        // Ten copies of ticket "1" without their repairId are added so the repairs tab has more
        // than one page.
        for (int i = 1; i <= 10; i++) {
            JsonObject t = server.store.tickets.get("1").deepCopy();
            t.remove("repairId");
            server.store.tickets.add(t);
        }
        ServerListActivity list = start(ServerListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvBase);           // the repairs tab
        // The first page holds 10 tickets, so the later count of 12 can only come from a second
        // page.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        server.failing.add("Repair.repairList");
        // Scrolling to the end asks for page 2 while "Repair.repairList" fails, which must end in
        // the network error toast.
        scrollToEnd(rv);
        waitToast("网络连接失败");
        server.failing.remove("Repair.repairList");
        scrollToEnd(rv);                                             // page 2 again, not page 3
        waitFor(() -> rv.getAdapter().getItemCount() == 12);

        // A second list screen is created and destroyed while the store is locked, so its requests
        // cannot be answered until after destroy.
        ActivityController<ServerListActivity> c = Robolectric.buildActivity(ServerListActivity.class);
        synchronized (server.store) {                                // the answers come after the screen is gone
            c.setup().pause().stop().destroy();
        }
        // There is no assertion here: the test passes as long as the late answers, handled during
        // this idle, throw nothing on the destroyed screen.
        idle(1000);
    }

    /** From the top of the list, scrolls to its end and lets it come to rest. */
    private static void scrollToEnd(RecyclerView rv) {
        // Starting from the top makes each call a real scroll to the end even when the list was
        // already there.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Aims at the last item so the list's end-of-list handling runs; the two seconds let the
        // smooth scroll finish.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void houseListPagesAtItsEndAndRefreshesStopOnFailure() throws Exception {
        MyCache.setParkId("1");
        for (int i = 1; i <= 20; i++) {
            // Twenty copies of the first ctype "2" house, each without its houseId, give the list
            // more than one page.
            JsonObject h = server.store.houses.first("ctype", "2").deepCopy();
            h.remove("houseId");
            server.store.houses.add(h);
        }
        HouseActivity a = start(new Intent(app(), HouseActivity.class).putExtra("title", "房屋租售"));
        ListView houses = a.findViewById(R.id.lvHouse);
        waitFor(() -> houses.getCount() >= 10);
        idle(500);
        // After the extra idle the count is still 10, which shows the next page is not fetched
        // until the end is reached.
        assertEquals(10, houses.getCount());                         // later pages wait for the end of the list
        // Index 9 is the last of the first ten rows, which triggers the second page, bringing the
        // count to 20.
        houses.setSelection(9);
        waitFor(() -> houses.getCount() == 20);
        refreshFails(a, R.id.srlHouse, "Beseness.getHouseMessages");

        EnterpriseCloudActivity e = start(new Intent(app(), EnterpriseCloudActivity.class).putExtra("spcateId", "200"));
        waitFor(() -> texts(e).contains("A4打印纸"));
        refreshFails(e, R.id.srlProducts, "Pinnc.getProductsList");
    }

    /** Pulls the list down while the server fails: the spinner stops. */
    private static void refreshFails(Activity a, int id, String service) throws Exception {
        SwipeRefreshLayout srl = a.findViewById(id);
        // SwipeRefreshLayout keeps its listener in the private field mListener, and setRefreshing
        // never calls it, so the test calls onRefresh itself.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        server.failing.add(service);
        srl.setRefreshing(true);                                     // as the pull does before it calls the listener
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        // The spinner must stop even though the refresh failed; otherwise this wait never ends.
        waitFor(() -> !srl.isRefreshing());
        // Removed after the wait so the next test step sees the service working again.
        server.failing.remove(service);
    }

    @Test
    public void finishedRepairIsRated() {
        RepairViewActivity v = start(new Intent(app(), RepairViewActivity.class).putExtra("id", "1"));
        waitFor(() -> texts(v).contains("李师傅"));
        click(v, R.id.tvTitleButton);
        // Submitting before any rating is chosen only toasts a prompt.
        assertEquals(app().getString(R.string.view_repair_please_select_satisfied), ShadowToast.getTextOfLatestToast());
        ((RadioButton) v.findViewById(R.id.rbTwo)).setChecked(true);
        type(v, R.id.etFeedBack, "修得太慢");
        click(v, R.id.tvTitleButton);
        waitToast("感谢您的反馈");
        // The feedback text and the rating are written to the repair record "1" in propRepairs;
        // the second radio button is stored as "0".
        assertEquals("修得太慢", server.store.propRepairs.get("1").get("FEEDBACK").getAsString());
        assertEquals("0", server.store.propRepairs.get("1").get("SatisfiedDegree").getAsString());
    }

    @Test
    public void hotlineIsCalledWithCachedNumber() {
        signIn("13800000001");
        MyCache.setParkId("1");
        // Launching the app with a cached park fills MyCache with that park's hotline, which the
        // dialog then shows.
        launch();
        MainActivity main = next(MainActivity.class);
        assertEquals("0571-88880000", MyCache.getServerTel());
        click(main, R.id.rlMineButton);
        click(main, R.id.rlServerTel);
        assertTrue(texts(main).contains("确定拨打客服电话 0571-88880000 吗？"));
        click(main, R.id.btnPositive);
        Intent call = shadowOf(app()).getNextStartedActivity();
        // Unlike the park phone in AdviceActivity, the hotline uses ACTION_CALL after the confirm
        // dialog.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-88880000", call.getDataString());

        ServerTelActivity tel = start(ServerTelActivity.class);
        assertTrue(texts(tel).contains("0571-88880000"));
    }

    @Test
    public void gatesAndEmptyFields() {
        MainActivity main = home();
        clickText(main, "物业报修");
        // While signed out, a service tile opens the sign-in screen instead.
        next(LoginActivity.class);                        // signed out → sign in first

        signIn("13800000002");
        main = home();
        // This user has no house bound, so a property tile shows the bind prompt instead of the
        // form.
        clickText(main, "装修申请");                       // unbound → the bind dialog
        assertTrue(texts(main).contains(app().getString(R.string.bind_or_not)));
        click(main, R.id.btnPositive);
        // Accepting the prompt opens the profile detail screen, where the house can be bound.
        assertEquals("MineDetailActivity", next().getClass().getSimpleName());

        PropertyServiceActivity p = start(PropertyServiceActivity.class);
        // The repair codes request answers an unbound user with this toast, but the form stays
        // usable for the empty-field checks.
        waitToast("请先绑定小区");                          // App.repairCodes answers an unbound user
        click(p, R.id.btnSubmit);
        // The content is checked before the repair part, so typing content moves the toast on to
        // the part.
        assertEquals(app().getString(R.string.property_service_need_fit_content), ShadowToast.getTextOfLatestToast());
        type(p, R.id.etContent, "门锁坏了");
        click(p, R.id.btnSubmit);
        assertEquals("请选择报修部分", ShadowToast.getTextOfLatestToast());

        AdviceActivity a = start(AdviceActivity.class);
        click(a, R.id.btnSubmit);
        // The advice form checks its type before its content.
        assertEquals(app().getString(R.string.advice_please_select_type), ShadowToast.getTextOfLatestToast());
        click(a, R.id.rlType);
        clickText(a, "服务");
        click(a, R.id.btnSubmit);
        assertEquals(app().getString(R.string.advice_please_input_content), ShadowToast.getTextOfLatestToast());
    }
}
