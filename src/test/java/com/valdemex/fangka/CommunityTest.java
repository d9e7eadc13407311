/*
 * Drives the community tab and the screens it opens against the stub server: activity sign-up, the
 * moment list with photos and comments, posting a moment through the photo pickers and crop,
 * policy news paging and chat notifications. Tests open MainActivity's community tab, switch its
 * TabLayout tabs and bring up started activities from their recorded intents; when a screen was
 * started for result, returnTo hands its answer back to the caller. Photos are real small JPEGs,
 * written either into the media store or at the output paths the app names in camera and crop
 * intents. server.failing names services that must fail, and the @After clears it so a failed test
 * leaves none behind.
 */
package com.valdemex.fangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.valdemex.fangka.activity.ActivitiesDetailActivity;
import com.valdemex.fangka.activity.ActivitiesDetailListActivity;
import com.valdemex.fangka.activity.ImageActivity;
import com.valdemex.fangka.activity.ImgFileListActivity;
import com.valdemex.fangka.activity.LoginActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.MomentsCommentActivity;
import com.valdemex.fangka.activity.PartyListActivity;
import com.valdemex.fangka.activity.PhotoDetailsActivity;
import com.valdemex.fangka.activity.PhotoGalleryActivity;
import com.valdemex.fangka.activity.ShareActivity;
import com.valdemex.fangka.utils.FileTraversal;
import com.valdemex.fangka.utils.MyCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Park activities, moments and comments, posting with photos, policy news, chat notifications. */
public class CommunityTest extends AppTestBase {

    @Before
    public void park() {
        // Lists are filtered by park, so park 1 decides which activities and moments appear; the
        // moment test checks another park's post stays hidden.
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
    }

    @After
    public void serverWorks() {
        server.failing.clear();
    }

    private static MainActivity community() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rlActivityButton);
        // Waiting for a known activity title means the first list answer has arrived before the
        // test goes on.
        waitFor(() -> texts(main).contains("园区春季运动会"));
        return main;
    }

    private static void tab(MainActivity main, int i) {
        ((TabLayout) main.findViewById(R.id.tbBase)).getTabAt(i).select();
        idle(50);
    }

    /** A real small JPEG that the camera saved into the phone's media store; gives its file path. */
    private static String photo(String name) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        // Inserting a row under DCIM/Camera makes the media store assign a file path, read back
        // from the DATA column; an 8 by 8 JPEG is then written there, creating its folders, so the
        // folder picker lists a Camera folder.
        Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        File f;
        try (Cursor c = app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            f = new File(c.getString(0));
        }
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    private static void clickCell(GridView grid, int position) {
        // The grid child at the same index is taken as the cell, so this relies on the cells being
        // laid out from the first; the id passed is the position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(50);
    }

    /** Hands the result of a started screen back to the one that started it for result. */
    private static void returnTo(Activity caller, Intent started, Activity done) {
        // The finished screen's recorded result code and intent are delivered, as if the system
        // returned them.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle(50);
    }

    @Test
    public void signUpForActivityAndSeeAllApplicants() {
        // Four more users are enrolled in activity 1 before signing in; the more list is later
        // checked to show the signed-in user's nickname but not the first of these.
        String[] names = {"王五", "赵六", "钱七", "孙八"};
        for (String n : names) {
            JsonObject u = server.store.users.add(new JsonObject());
            u.addProperty("nickname", n);
            JsonObject e = new JsonObject();
            e.addProperty("activityId", "1");
            e.addProperty("userId", u.get("userId").getAsString());
            e.addProperty("createTime", "2024-03-06 10:00:00");
            server.store.enrolments.add(e);
        }
        signIn("13800000001");
        MainActivity main = community();
        clickText(main, "园区春季运动会");
        ActivitiesDetailActivity detail = next(ActivitiesDetailActivity.class);
        waitFor(() -> texts(detail).contains("羽毛球、乒乓球、拔河"));
        // The more link stays hidden until the user has signed up.
        assertFalse(detail.findViewById(R.id.tvMore).isShown());

        click(detail, R.id.rlJoin);
        waitFor(() -> detail.findViewById(R.id.tvMore).isShown());
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // Exactly one enrolment exists for this user and activity.
        assertEquals(1, server.store.enrolments.where("activityId", "1", "userId", MyCache.getUserId()).size());

        click(detail, R.id.tvMore);
        ActivitiesDetailListActivity more = next(ActivitiesDetailListActivity.class);
        assertTrue(texts(more).contains("张三"));
        assertFalse(texts(more).contains("王五"));

        click(detail, R.id.rlJoin);            // a second sign-up is refused by the server
        // A second sign-up reaches the server, which refuses it with its own message.
        waitFor(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpAsksForLogin() {
        // Signed out, joining opens LoginActivity and adds no enrolment.
        Intent i = new Intent(app(), ActivitiesDetailActivity.class).putExtra("activityId", "1");
        ActivitiesDetailActivity detail = start(i);
        int before = server.store.enrolments.size();
        click(detail, R.id.rlJoin);
        next(LoginActivity.class);
        assertEquals(before, server.store.enrolments.size());
    }

    @Test
    public void commentOnMoment() {
        signIn("13800000001");
        MainActivity main = community();
        tab(main, 1);
        waitFor(() -> texts(main).contains("园区的樱花开了，中午去看看吧"));
        assertTrue(texts(main).contains("有人一起拼车去西湖吗？"));
        assertFalse(texts(main).contains("西溪创意园新开了一家咖啡馆"));   // another park's moment
        View row = findText(main.getWindow().getDecorView(), "园区的樱花开了，中午去看看吧");
        while (row.findViewById(R.id.llPhotos) == null) row = (View) row.getParent();
        // The walk climbs from the moment's text to the row holding llPhotos; its first child
        // holds the images, and tapping the second opens the gallery on page 1 of 2.
        LinearLayout photos = (LinearLayout) ((LinearLayout) row.findViewById(R.id.llPhotos)).getChildAt(0);
        assertTrue(photos.getChildAt(1).performClick());                  // the second photo, in the gallery
        PhotoGalleryActivity gallery = next(PhotoGalleryActivity.class);
        ViewPager pages = gallery.findViewById(R.id.vpGallery);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        clickText(main, "园区的樱花开了，中午去看看吧");
        MomentsCommentActivity comments = next(MomentsCommentActivity.class);
        waitFor(() -> texts(comments).contains("下午就去"));
        // The like line shows the user's nickname followed by a comma.
        assertTrue(texts(comments).contains("张三, "));
        type(comments, R.id.etComments, "一起去");
        click(comments, R.id.btnComments);
        waitFor(() -> texts(comments.findViewById(R.id.lvComment)).contains("一起去"));
        // The new comment shows in the list and the server records the signed-in user as its
        // author.
        assertEquals(MyCache.getUserId(), server.store.momentComments.first("content", "一起去").get("userId").getAsString());

        ListView list = (ListView) main.findViewById(R.id.lvActivities);
        // Selecting the last row makes the list ask for more; the server has none, so a toast says
        // so.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> ShadowToast.showedToast("没有更多动态了"));            // the end of the list asks for more
        ShadowToast.reset();
        // After the toasts are reset, two more layouts with idle time in between show no toast
        // again, so the list stops asking once told there is no more.
        list.requestLayout();
        idle(300);
        list.requestLayout();
        idle(300);
        assertFalse(ShadowToast.showedToast("没有更多动态了"));              // and no more once the server said so
    }

    @Test
    public void failedRefreshIsTold() throws Exception {
        MainActivity main = community();
        SwipeRefreshLayout srl = (SwipeRefreshLayout) main.findViewById(R.id.srlList);
        // The activities refresh fails first; the idle after switching tabs lets the automatic ask
        // for more be answered before the moments service is made to fail.
        failRefresh(srl, "beseness.getActivities");
        tab(main, 1);
        waitFor(() -> texts(main).contains("有人一起拼车去西湖吗？"));
        idle(300);                                                         // the ask for more is answered
        failRefresh(srl, "Circle.getMessages");
    }

    private static void failRefresh(SwipeRefreshLayout srl, String service) throws Exception {
        // The service fails only for this refresh: toasts are reset, the spinner is set and
        // HomeTest.refresh fires it, then the network-failure toast must follow once the spinner
        // stops.
        server.failing.add(service);
        ShadowToast.reset();
        srl.setRefreshing(true);
        HomeTest.refresh(srl);
        waitFor(() -> !srl.isRefreshing());
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        server.failing.remove(service);
    }

    @Test
    public void emptyCommentIsRefused() {
        // The comments screen is started directly with a moment id and an empty like list; a blank
        // comment is refused locally and nothing reaches the store.
        Intent i = new Intent(app(), MomentsCommentActivity.class).putExtra("msgId", "1")
                .putStringArrayListExtra("likeList", new ArrayList<>());
        MomentsCommentActivity comments = start(i);
        int before = server.store.momentComments.size();
        click(comments, R.id.btnComments);
        assertEquals(app().getString(R.string.activities_comment_should_not_blank), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.momentComments.size());
    }

    @Test
    public void postMomentWithPhotos() throws Exception {
        // Two photos are put in the media store before the pickers open, so the Camera folder has
        // two images.
        photo("a.jpg");
        photo("b.jpg");
        signIn("13800000001");
        MainActivity main = community();
        tab(main, 1);
        waitFor(() -> texts(main).contains("有人一起拼车去西湖吗？"));
        click(main, R.id.ivShare);
        Intent shareIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ShareActivity share = start(shareIntent);

        GridView grid = (GridView) share.findViewById(R.id.gvPhoto);
        // With no photos yet, cell 0 is the add cell.
        clickCell(grid, 0);                                   // the add cell
        clickText(share, app().getString(R.string.local_image));
        Intent listIntent = shadowOf(share).getNextStartedActivityForResult().intent;
        ImgFileListActivity folders = start(listIntent);
        waitFor(() -> texts(folders).contains("Camera"));
        clickText(folders, "Camera");
        Intent imgIntent = shadowOf(folders).getNextStartedActivityForResult().intent;
        ImageActivity images = start(imgIntent);
        GridView pics = (GridView) images.findViewById(R.id.gvPhoto);
        clickCell(pics, 0);
        clickCell(pics, 1);
        assertTrue(texts(images).contains("已选择2张"));
        click(images, R.id.tvTitleButton);
        // Results go back innermost first: images to folders, then folders to share.
        returnTo(folders, imgIntent, images);
        returnTo(share, listIntent, folders);
        // Two chosen photos plus the add cell give three cells; the first photo cell now opens its
        // detail, where deleting leaves one photo and the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        clickCell(grid, 0);                                   // the first photo → remove it
        Intent detailIntent = shadowOf(share).getNextStartedActivityForResult().intent;
        PhotoDetailsActivity detail = start(detailIntent);
        clickText(detail, "删除");
        click(detail, R.id.btnPositive);
        returnTo(share, detailIntent, detail);
        assertEquals(2, grid.getAdapter().getCount());

        type(share, R.id.etContent, "周末去爬山");
        click(share, R.id.btnShare);
        // The share screen closes on the click while the post goes on, so the store is waited on.
        assertTrue(share.isFinishing());
        waitFor(() -> server.store.moments.first("content", "周末去爬山") != null);
        JsonObject m = server.store.moments.first("content", "周末去爬山");
        assertEquals(MyCache.getUserId(), m.get("userId").getAsString());
        assertEquals(1, m.getAsJsonArray("pics").size());
        String url = m.getAsJsonArray("pics").get(0).getAsString();
        // The picture URL's last path segment is the key under which the server stored the upload.
        assertTrue(server.store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
        // Handing the share result back to the main screen makes its list show the new post.
        returnTo(main, shareIntent, share);
        waitFor(() -> texts(main).contains("周末去爬山"));
    }

    @Test
    public void cameraPhotoIsPostedCroppedAndFailedPostIsTold() throws Exception {
        MyCache.setParkId("3");
        signIn("13800000001");
        mediaScanner();
        ShareActivity share = start(ShareActivity.class);
        clickCell((GridView) share.findViewById(R.id.gvPhoto), 0);
        clickText(share, app().getString(R.string.take_a_picture));
        Intent camera = shadowOf(share).getNextStartedActivityForResult().intent;
        // The camera shot is 40 pixels square and the crop 20, so an uploaded width of 20 shows
        // the cropped file was the one sent.
        jpeg(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class), 40);   // the camera saves its shot where asked
        shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(share).getNextStartedActivityForResult().intent;
        jpeg(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class), 20);     // and so does the crop
        shadowOf(share).receiveResult(crop, Activity.RESULT_OK, new Intent());
        type(share, R.id.etContent, "刚拍的");
        click(share, R.id.btnShare);
        waitFor(() -> server.store.moments.first("content", "刚拍的") != null);
        String url = server.store.moments.first("content", "刚拍的").getAsJsonArray("pics").get(0).getAsString();
        byte[] sent = server.store.files.get(url.substring(url.lastIndexOf('/') + 1));
        assertEquals(20, ImageIO.read(new ByteArrayInputStream(sent)).getWidth());

        ShareActivity again = start(ShareActivity.class);
        type(again, R.id.etContent, "发不出去");
        // With the publish service failing, a text-only post ends in the submit-failure toast.
        server.failing.add("Circle.publishMessage");
        click(again, R.id.btnShare);
        waitFor(() -> app().getString(R.string.submit_fail).equals(ShadowToast.getTextOfLatestToast()));
        server.failing.remove("Circle.publishMessage");
    }

    private static void jpeg(Uri where, int side) throws Exception {
        // A square black JPEG of the given side is written at the URI's file path.
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "jpg", new File(where.getPath()));
    }

    @Test
    public void emptyPostIsRefused() {
        ShareActivity share = start(ShareActivity.class);
        click(share, R.id.btnShare);
        assertEquals(app().getString(R.string.activities_please_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void photoLimitInPicker() throws Exception {
        FileTraversal folder = new FileTraversal();
        folder.filename = "Camera";
        // The folder is built by hand with two photos; with numPhoto set to 5, the second tap is
        // refused with a limit toast and only one thumbnail lands in llSelectedImage.
        folder.fileContent.addAll(Arrays.asList(photo("c.jpg"), photo("d.jpg")));
        Intent i = new Intent(app(), ImageActivity.class).putExtra("data", folder).putExtra("numPhoto", "5");
        ImageActivity images = start(i);
        GridView pics = (GridView) images.findViewById(R.id.gvPhoto);
        clickCell(pics, 0);
        clickCell(pics, 1);
        assertEquals("最多只能选择1张", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) images.findViewById(R.id.llSelectedImage)).getChildCount());
    }

    @Test
    public void policyNews() {
        MainActivity main = community();
        tab(main, 2);
        PartyListActivity party = next(PartyListActivity.class);
        waitFor(() -> texts(party).contains("人才公寓补贴办法"));
        assertTrue(texts(party).contains("高新技术企业认定申报指南"));
        // The policy list shows ctype 2 news and leaves out ctype 1 news.
        assertFalse(texts(party).contains("园区食堂二楼开业"));   // ctype 1 news
    }

    @Test
    public void policyNewsPageOnScroll() throws Exception {
        MyCache.setParkId("3");
        // Eleven policy items in park 3 are more than one page, so HomeTest.pagesOnScroll can
        // check that scrolling loads the next page.
        for (int i = 1; i <= 11; i++)
            server.store.news.add(HomeTest.news("3", "2", "政策解读" + i));
        PartyListActivity party = start(PartyListActivity.class);
        HomeTest.pagesOnScroll((ListView) party.findViewById(R.id.lvNewsList), (SwipeRefreshLayout) party.findViewById(R.id.srlNews));
    }

    @Test
    public void chatMessageIsNotified() {
        MainActivity main = start(MainActivity.class);
        // A text message delivered through the chat client makes the app post notification 0,
        // titled with the app name and showing the message text.
        EMClient.getInstance().chatManager().deliverMessages(Collections.singletonList(new EMMessage(new EMTextMessageBody("物业：明天停水"))));
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("物业：明天停水", shadowOf(n).getContentText());
        assertEquals(app().getString(R.string.app_name), shadowOf(n).getContentTitle());
    }
}
