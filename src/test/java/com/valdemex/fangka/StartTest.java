/*
 * Robolectric tests of the app's start flow. They cover the first launch through the park list,
 * the main screen's tabs filling with server text, switching park through the location button's
 * activity result, a recreated main screen, and sign-out when the stored session is rejected.
 * State is seeded through MyCache before launch(). Each step then takes the activity the previous
 * one started with next().
 */
package com.valdemex.fangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.MoreActivity;
import com.valdemex.fangka.activity.ParkSelectActivity;
import com.valdemex.fangka.activity.SplashActivity;
import com.valdemex.fangka.utils.MyCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Launcher → park list → main screen with four tabs loaded from the server; the 401 sign-out path. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartChoosesParkThenTabsLoad() {
        // With no park cached, the first activity is the splash, which goes on to the park list.
        assertTrue(launch() instanceof SplashActivity);
        ParkSelectActivity parks = next(ParkSelectActivity.class);
        clickText(parks, "东湖科技园");
        // Picking a park stores its id in MyCache; the park with this name has id "1" in the test
        // data.
        assertEquals("1", MyCache.getParkId());
        MainActivity main = next(MainActivity.class);
        waitFor(() -> texts(main).contains("物业报修"));        // home grid of App.getIndexList
        assertTrue(texts(main).contains("东湖科技园"));
        clickText(main, "更多");                                 // the more grid: 3 tiles and a blank one
        MoreActivity more = next(MoreActivity.class);
        GridView grid = (GridView) more.findViewById(R.id.gvMore);
        Adapter tiles = grid.getAdapter();
        // Passing position 0's tile as convertView for position 1 checks that a reused tile takes
        // the new label instead of keeping the old one.
        View reused = tiles.getView(1, tiles.getView(0, null, grid), grid);   // a scrolled grid hands a tile on
        assertEquals("班车时刻", ((TextView) reused.findViewById(R.id.tvMainPageItem)).getText().toString());
        // Position 3 is the blank tile. A separate view type keeps the grid from handing a blank
        // view to a real tile or the other way round.
        assertNotEquals(tiles.getItemViewType(0), tiles.getItemViewType(3));  // blank tiles are recycled apart
        // These tabs load after the home grid, so the test waits for their text instead of
        // asserting at once.
        waitFor(() -> texts(main).contains("绿源农场"));        // discover tab's vendor grid
        waitFor(() -> texts(main).contains("园区春季运动会"));  // community tab's activities
        click(main, R.id.rlMineButton);                          // mine tab asks for sign-in first
        assertEquals("LoginActivity", next().getClass().getSimpleName());

        // a second start goes straight to the main screen
        launch();
        // The park id is now cached, so the splash skips the park list and opens the main screen.
        next(MainActivity.class);
    }

    @Test
    public void locationSwitchesPark() {
        // Seeding a park id and name makes launch() go straight to the main screen.
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
        launch();                                       // the splash caches the park list
        MainActivity main = next(MainActivity.class);
        click(main, R.id.ivLocation);
        // Robolectric does not run the activity started for a result. The test takes its intent,
        // starts the park list by hand and passes the chosen result back to main.
        Intent pick = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        ParkSelectActivity parks = start(pick);
        clickText(parks, "金鸡湖产业园");
        org.robolectric.Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(parks).getResultIntent());
        waitFor(() -> texts(main).contains("金鸡湖产业园"));
        // The test data gives "金鸡湖产业园" the id "3".
        assertEquals("3", MyCache.getParkId());
    }

    @Test
    public void recreatedMainScreenKeepsWorking() throws Exception {
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
        launch();                                       // the splash caches the park list
        // The main screen below is built directly, not through the splash, so the test waits until
        // the splash has cached the park list.
        waitFor(() -> !MyCache.getParkSelectList().isEmpty());
        // An ActivityController is needed so that recreate() can replace the instance the way a
        // configuration change does.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = c.get();
        c.recreate();                                   // e.g. a rotation
        MainActivity main = c.get();
        // Reflection reads the chat manager's private listener list.
        List<?> listeners = (List<?>) field(EMChatManager.class, "listeners").get(EMClient.getInstance().chatManager());
        // After recreation the old instance's listener must be gone, or messages would still reach
        // the destroyed activity.
        assertFalse(listeners.contains(field(MainActivity.class, "msgListener").get(old)));
        // a batch that starts with an image message is notified too
        EMClient.getInstance().chatManager().deliverMessages(Arrays.asList(
                new EMMessage(new EMMessageBody() { }), new EMMessage(new EMTextMessageBody("物业：明天停水"))));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted with id 0 carries the new_chat_message string as its content
        // text.
        assertEquals(app().getString(R.string.new_chat_message), shadowOf(shadowOf(nm).getNotification(0)).getContentText());

        // switching park on the restored home page reloads its pages
        click(main, R.id.ivLocation);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ParkSelectActivity parks = start(pick);
        clickText(parks, "金鸡湖产业园");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(parks).getResultIntent());
        waitFor(() -> texts(main).contains("金鸡湖产业园"));
        assertEquals("3", MyCache.getParkId());
    }

    /**
     * getDeclaredField finds only fields declared on cls itself, not inherited ones, and throws
     * NoSuchFieldException otherwise.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void unknownSessionSignsOut() {
        MyCache.setLoginState(true);
        MyCache.setUserId("1");
        // The server does not accept this secret for user 1, so the splash's profile refresh is
        // answered with an error.
        MyCache.setSecret("not-the-secret");
        MyCache.setParkId("1");
        launch();                                       // the splash refreshes the profile with User.getBaseInfo
        waitFor(() -> !MyCache.getLoginState());        // ret 401 → Login.logOff()
        assertFalse(MyCache.getLoginState());
    }
}
