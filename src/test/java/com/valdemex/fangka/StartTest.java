package com.valdemex.fangka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.ParkSelectActivity;
import com.valdemex.fangka.activity.SplashActivity;
import com.valdemex.fangka.utils.MyCache;

import org.junit.Test;

/** J01: launcher → park list → main screen with four tabs loaded from the server; the 401 sign-out path. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartChoosesParkThenTabsLoad() {
        assertTrue(launch() instanceof SplashActivity);
        ParkSelectActivity parks = next(ParkSelectActivity.class);
        clickText(parks, "东湖科技园");
        assertEquals("1", MyCache.getParkId());
        MainActivity main = next(MainActivity.class);
        waitFor(() -> texts(main).contains("物业报修"));        // home grid of App.getIndexList
        assertTrue(texts(main).contains("东湖科技园"));
        waitFor(() -> texts(main).contains("绿源农场"));        // discover tab's vendor grid
        waitFor(() -> texts(main).contains("园区春季运动会"));  // community tab's activities
        click(main, R.id.rlMineButton);                          // mine tab asks for sign-in first
        assertEquals("LoginActivity", next().getClass().getSimpleName());

        // a second start goes straight to the main screen
        launch();
        next(MainActivity.class);
    }

    @Test
    public void locationSwitchesPark() {
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
        launch();                                       // the splash caches the park list
        MainActivity main = next(MainActivity.class);
        click(main, R.id.ivLocation);
        Intent pick = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        ParkSelectActivity parks = start(pick);
        clickText(parks, "金鸡湖产业园");
        org.robolectric.Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(parks).getResultIntent());
        waitFor(() -> texts(main).contains("金鸡湖产业园"));
        assertEquals("3", MyCache.getParkId());
    }

    @Test
    public void unknownSessionSignsOut() {
        MyCache.setLoginState(true);
        MyCache.setUserId("1");
        MyCache.setSecret("not-the-secret");
        MyCache.setParkId("1");
        launch();                                       // the splash refreshes the profile with User.getBaseInfo
        waitFor(() -> !MyCache.getLoginState());        // ret 401 → Login.logOff()
        assertFalse(MyCache.getLoginState());
    }
}
