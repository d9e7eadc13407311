/*
 * Drives the account screens end to end against the stub server: sign-in, registration with an SMS
 * code, password reset and change, sign-out, profile edits and binding a house. Each test starts
 * activities, types into fields and clicks, then waits on toasts, MyCache values and the server's
 * store to check the outcome. Signed-in tests first call signIn from the base class and then open
 * screens from the Mine tab. The helpers at the end drive two flows: avatar answers the photo pick
 * or camera shot and the crop that follows it, and input fills the MaterialDialog that some fields
 * open.
 */
package com.valdemex.fangka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.valdemex.fangka.activity.ChangePasswordActivity;
import com.valdemex.fangka.activity.ForgetPasswordActivity;
import com.valdemex.fangka.activity.GroupCodeActivity;
import com.valdemex.fangka.activity.GroupSelectActivity;
import com.valdemex.fangka.activity.LoginActivity;
import com.valdemex.fangka.activity.MainActivity;
import com.valdemex.fangka.activity.MineDetailActivity;
import com.valdemex.fangka.activity.MineMoreActivity;
import com.valdemex.fangka.activity.RegisterActivity;
import com.valdemex.fangka.activity.WebActivity;
import com.valdemex.fangka.utils.MyCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** Sign in, register, reset and change password, sign out, profile, bind a house. */
public class AccountTest extends AppTestBase {

    @Before
    public void fresh() {
        // Tests change user records in the store (passwords, nicknames, a blanked wy_info), so the
        // store is reset before each test to give every test the seeded users again.
        server.reset();
        // The park id and name go into MyCache before any screen is started, because the screens
        // may read them when they are created.
        MyCache.setParkId("1");
        MyCache.setParkName("东湖科技园");
    }

    private static void toast(String text) {
        // Server answers and their toasts arrive from other threads, so this waits instead of
        // checking once; waitFor gives up with an AssertionError after 15 seconds.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String str(int id) {
        // Checks compare against the app's own string resources, so they follow whatever text
        // those resources hold.
        return app().getString(id);
    }

    private static JsonObject user(String mobile) {
        // Returns the live record in the stub store, so a change made to it is what the server
        // sees next; it is null when no user has that mobile.
        return server.store.users.first("mobile", mobile);
    }

    /** The main screen with the Mine tab open (signed in). */
    private static MainActivity mineTab() {
        // A fresh MainActivity is built on each call; earlier instances are not reused.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rlMineButton);
        return main;
    }

    private static int page(MainActivity main) {
        // Signed in, the Mine tab leaves the pager on page 3; after sign-out it is back on page 0.
        return ((android.support.v4.view.ViewPager) main.findViewById(R.id.vpFragmentContainer)).getCurrentItem();
    }

    @Test
    public void signInFromMineTab() {
        // Signed out, the Mine tab opens LoginActivity instead of its page.
        click(start(MainActivity.class), R.id.rlMineButton);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etAccount, "13800000001");
        type(login, R.id.etPassword, "123456");
        click(login, R.id.btnLogin);
        // Login closes itself only on success, so finishing is the signal that the answer was
        // handled.
        waitFor(login::isFinishing);
        toast("登录成功");
        assertTrue(MyCache.getLoginState());
        assertEquals(user("13800000001").get("secret").getAsString(), MyCache.getSecret());
        assertEquals("张三", MyCache.getNickname());
        assertTrue(MyCache.getBindState());
        // The group id is filled by the member-info call that follows the login, so it is waited
        // for rather than asserted at once.
        waitFor(() -> "1".equals(MyCache.getGroupSid()));     // App.getMemberInfo
        assertEquals("绿园小区", MyCache.getGroupName());
        MainActivity main = mineTab();
        assertEquals(3, page(main));
        assertTrue(texts(main).contains("张三"));
    }

    @Test
    public void signInChecks() {
        // Each click meets the next local check in order: blank account, blank password, a
        // password of 5 characters, then a wrong 6-character password that only the server
        // rejects.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnLogin);
        toast(str(R.string.account_should_not_blank));
        type(login, R.id.etAccount, "13800000001");
        click(login, R.id.btnLogin);
        toast(str(R.string.password_should_not_blank));
        type(login, R.id.etPassword, "12345");
        click(login, R.id.btnLogin);
        toast(str(R.string.password_too_short));
        type(login, R.id.etPassword, "654321");
        click(login, R.id.btnLogin);
        toast("密码错误");
        assertFalse(MyCache.getLoginState());
        assertFalse(login.isFinishing());
        // Blanking wy_info on the live record makes the server answer 500, so a correct password
        // now ends in the generic login-failure toast with the state still signed out.
        user("13800000001").addProperty("wy_info", "");     // the server fails on this record (500)
        type(login, R.id.etPassword, "123456");
        click(login, R.id.btnLogin);
        toast(str(R.string.login_fail));
        assertFalse(MyCache.getLoginState());
    }

    @Test
    public void registerWithSmsCode() {
        // Launch goes through the manifest's launcher intent; the registration agreement link
        // comes from the init config, so the test waits for it before the Register screen needs
        // it.
        launch();
        MainActivity main = next(MainActivity.class);
        waitFor(() -> !MyCache.getRegisterAgreement().isEmpty());   // App.getInitConfig
        click(main, R.id.rlMineButton);
        click(next(LoginActivity.class), R.id.btnRegister);
        RegisterActivity reg = next(RegisterActivity.class);
        click(reg, R.id.tvAgreement);
        // The agreement link opens a WebActivity whose linkUrl is the one the init config gave.
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.example/page/agreement.html", web.getStringExtra("linkUrl"));

        // Asking for a code needs an account first, and registering needs a code, so these two
        // clicks only raise hints.
        click(reg, R.id.btnGetCaptcha);
        toast(str(R.string.account_register_hint));
        type(reg, R.id.etAccount, "13900000009");
        click(reg, R.id.btnRegister);
        toast(str(R.string.captcha_hint));
        click(reg, R.id.btnGetCaptcha);
        // The stub server records the code under the mobile; the test reads it back from the store
        // instead of receiving an SMS.
        waitFor(() -> server.store.smsCodes.containsKey("13900000009"));
        toast("验证码已发送");
        // Advancing the main looper's clock by one second lets the countdown tick, so the button
        // text switches to the get-again wording.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));     // the countdown runs
        assertTrue(((TextView) reg.findViewById(R.id.btnGetCaptcha)).getText().toString().startsWith(str(R.string.get_again)));
        type(reg, R.id.etCaptcha, server.store.smsCodes.get("13900000009"));
        type(reg, R.id.etPassword, "abc123");
        // The agreement starts ticked; this click clears it, registration is refused, and after
        // 300 ms no user exists for the mobile.
        click(reg, R.id.ivAgree);                               // untick the agreement
        click(reg, R.id.btnRegister);
        toast(str(R.string.please_agree_agreement));
        idle(300);
        assertEquals(null, user("13900000009"));
        click(reg, R.id.ivAgree);
        click(reg, R.id.btnRegister);
        next(MainActivity.class);
        toast("注册成功");
        assertTrue(MyCache.getLoginState());
        JsonObject u = user("13900000009");
        // The server stores the MD5 of the password, and the app's cache must hold the new user's
        // id and secret.
        assertEquals(StubServer.md5("abc123"), u.get("password").getAsString());
        assertEquals(u.get("userId").getAsString(), MyCache.getUserId());
        assertEquals(u.get("secret").getAsString(), MyCache.getSecret());
    }

    @Test
    public void resetForgottenPassword() {
        click(start(LoginActivity.class), R.id.tvPassword);
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
        click(forget, R.id.btnFindPassword);
        toast(str(R.string.please_input_phone));
        String old = user("13800000002").get("password").getAsString();
        type(forget, R.id.etPhoneNumber, "13800000002");
        click(forget, R.id.btnFindPassword);
        // The server replaces the stored hash and the app shows the new password in a toast;
        // stripping every non-digit from that toast leaves the password, whose MD5 must equal the
        // stored hash.
        waitFor(() -> !old.equals(user("13800000002").get("password").getAsString()));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("新密码"));
        String pw = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
        assertEquals(StubServer.md5(pw), user("13800000002").get("password").getAsString());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changePasswordFromMore() {
        // Checks run in order: blank old, blank new, blank repeat, mismatched repeat, then a wrong
        // old password that only the server refuses.
        signIn("13800000002");
        click(mineTab(), R.id.rlMore);
        click(next(MineMoreActivity.class), R.id.rlChangePassword);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        click(change, R.id.tvTitleButton);
        toast(str(R.string.please_input_old_password));
        type(change, R.id.etOldPassword, "111111");
        click(change, R.id.tvTitleButton);
        toast(str(R.string.please_input_new_password));
        type(change, R.id.etNewPassword, "654321");
        click(change, R.id.tvTitleButton);
        toast(str(R.string.please_input_new_password_again));
        type(change, R.id.etAgain, "654320");
        click(change, R.id.tvTitleButton);
        toast(str(R.string.password_not_same));
        type(change, R.id.etAgain, "654321");
        click(change, R.id.tvTitleButton);
        toast("原密码错误");
        assertFalse(change.isFinishing());
        type(change, R.id.etOldPassword, "123456");
        // A service named in server.failing fails; it must be removed again before the retry, or
        // the next click would fail too.
        server.failing.add("User.setPwd");
        click(change, R.id.tvTitleButton);
        toast(str(R.string.submit_fail));                       // the server failed: said so, screen kept
        assertFalse(change.isFinishing());
        server.failing.remove("User.setPwd");
        click(change, R.id.tvTitleButton);
        waitFor(change::isFinishing);
        toast("密码修改成功");
        assertEquals(StubServer.md5("654321"), user("13800000002").get("password").getAsString());
    }

    @Test
    public void signOutEndsTheSession() {
        signIn("13800000002");
        // The session is kept so it can be put back after sign-out to see the server refuse it.
        String id = MyCache.getUserId(), secret = MyCache.getSecret();
        MainActivity main = mineTab();
        click(main, R.id.btnLoginOut);
        waitFor(() -> !MyCache.getLoginState());
        toast("已退出登录");
        assertEquals(null, MyCache.getUserId());
        assertEquals(0, page(main));                          // resetUI: back on the home tab

        // the old session is refused: ret 401 signs out again and opens the main screen
        MyCache.setLoginState(true);
        // With the refused id and secret restored, the next call gets ret 401; the app signs out,
        // tells the user and opens MainActivity, and the password stays unchanged.
        MyCache.setUserId(id);
        MyCache.setSecret(secret);
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        type(change, R.id.etOldPassword, "123456");
        type(change, R.id.etNewPassword, "654321");
        type(change, R.id.etAgain, "654321");
        click(change, R.id.tvTitleButton);
        waitFor(() -> !MyCache.getLoginState());
        toast(str(R.string.login_off_message));
        next(MainActivity.class);
        assertEquals(StubServer.md5("123456"), user("13800000002").get("password").getAsString());
    }

    @Test
    public void editProfile() throws Exception {
        signIn("13800000001");
        // The controller is kept so the main screen can be paused and resumed at the end to reread
        // the profile.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        click(mc.get(), R.id.rlMineButton);
        click(mc.get(), R.id.ivAccount);
        MineDetailActivity detail = next(MineDetailActivity.class);

        // avatar from the gallery, then cropped, then uploaded
        File img = new File(app().getExternalFilesDir(null), "pick.jpg");
        // A real 400 by 300 red JPEG stands as the gallery pick, and its bytes are kept to check
        // the crop does not overwrite it.
        jpeg(img, Color.RED);
        byte[] picked = Files.readAllBytes(img.toPath());
        avatar(detail, str(R.string.local_image), Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(img)), img);
        assertArrayEquals(picked, Files.readAllBytes(img.toPath()));     // the picked photo itself is left as it was
        // avatar from the camera, which writes the file the app names (a file:// output passes the media scanner)
        deviceStorage();
        // With no file given, avatar reads the output path the app put into the camera intent and
        // writes the shot there.
        avatar(detail, str(R.string.take_a_picture), MediaStore.ACTION_IMAGE_CAPTURE, null, null);

        // nickname
        click(detail, R.id.tvNickname);
        type(detail, R.id.etNickname, "小张");
        click(detail, R.id.btnNickname);
        toast("昵称已修改");
        assertEquals("小张", user("13800000001").get("nickname").getAsString());
        assertEquals("小张", ((TextView) detail.findViewById(R.id.tvNickname)).getText().toString());

        // sex
        click(detail, R.id.rlSex);
        // The sex choice is a list dialog; the server stores the value and MyCache copies it.
        clickText(detail, str(R.string.sex_female));
        toast("性别已修改");
        assertEquals("女", user("13800000001").get("sex").getAsString());
        assertEquals("女", MyCache.getSexType());

        // Pausing and resuming makes the main screen show the new nickname.
        mc.pause().resume();
        assertTrue(texts(mc.get()).contains("小张"));
    }

    @Test
    public void bindAndUnbindHouse() {
        // This seeded user has no member record, so the detail screen opens with an unbound toast
        // and binding first asks for a park.
        signIn("13800000002");
        click(mineTab(), R.id.ivAccount);
        MineDetailActivity detail = next(MineDetailActivity.class);
        ShadowActivity sd = shadowOf(detail);
        toast("未绑定物业");
        click(detail, R.id.btnBind);
        toast("请选择园区");
        while (sd.getNextStartedActivityForResult() != null) ;   // this screen's own start
        // The loop above drained the screen's earlier starts, so a null here proves the code
        // picker stays closed until a group is chosen.
        click(detail, R.id.flCode);
        assertEquals(null, sd.getNextStartedActivityForResult());

        click(detail, R.id.flGroup);
        // The group picker is built from the recorded intent and its result handed back by hand,
        // as the system would.
        Intent gi = sd.getNextStartedActivityForResult().intent;
        GroupSelectActivity groups = start(gi);
        waitFor(() -> texts(groups).contains("阳光花园"));
        clickText(groups, "阳光花园");
        sd.receiveResult(gi, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        click(detail, R.id.btnBind);
        toast("请输入房产编号");

        click(detail, R.id.flCode);
        Intent ci = sd.getNextStartedActivityForResult().intent;
        GroupCodeActivity codes = start(ci);
        waitFor(() -> texts(codes).contains("楼栋-单元-房号"));
        clickText(codes, "楼栋-单元-房号");
        // After a code format is chosen, llCode holds one box per part; this format has three.
        android.view.ViewGroup boxes = codes.findViewById(R.id.llCode);       // one box per part
        assertEquals(3, boxes.getChildCount());
        String[] parts = {"5", "1", "302"};
        // Only the first two boxes are filled, so confirming gives the incomplete-code toast.
        for (int i = 0; i < 2; i++) ((EditText) boxes.getChildAt(i).findViewById(R.id.etCode)).setText(parts[i]);
        click(codes, R.id.tvTitleButton);
        toast("请输入完整房产编号");
        ((EditText) boxes.getChildAt(2).findViewById(R.id.etCode)).setText(parts[2]);
        click(codes, R.id.tvTitleButton);
        sd.receiveResult(ci, Activity.RESULT_OK, shadowOf(codes).getResultIntent());
        // The returned parts are shown joined with dashes.
        assertEquals("5-1-302", ((TextView) detail.findViewById(R.id.tvCode)).getText().toString());

        input(detail, R.id.flReal, "李四");
        input(detail, R.id.flPhone, "13800000002");
        click(detail, R.id.btnBind);
        // On success the button switches to its unbind label, the group id becomes the chosen
        // group's and the server's member record holds the address and real name.
        waitFor(() -> "解除绑定".contentEquals(((TextView) detail.findViewById(R.id.btnBind)).getText()));
        toast("绑定成功");
        assertEquals("2", MyCache.getGroupSid());
        JsonObject m = server.store.members.first("openId", MyCache.getUserId());
        assertEquals("5-1-302", m.get("full_address").getAsString());
        assertEquals("李四", m.get("username").getAsString());

        // App.getMemberInfo shows the binding when the screen opens again; unbind from there
        MineDetailActivity again = start(MineDetailActivity.class);
        // A new detail screen loads the binding from the server and shows group and code.
        waitFor(() -> texts(again).contains("阳光花园") && texts(again).contains("5-1-302"));
        click(again, R.id.btnBind);
        waitFor(() -> "绑定物业".contentEquals(((TextView) again.findViewById(R.id.btnBind)).getText()));
        toast("解绑成功");
        // Unbinding empties the cached group id and removes the member record.
        assertEquals("", MyCache.getGroupSid());
        assertTrue(server.store.members.where("openId", MyCache.getUserId()).isEmpty());
    }

    /** The phone's side of a camera shot: mounted storage and the media scanner. */
    private static void deviceStorage() {
        // Storage is marked mounted before the media scanner is registered, matching what a phone
        // offers a camera.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        mediaScanner();
    }

    private static void jpeg(File f, int color) throws Exception {
        // A 400 by 300 bitmap filled with one colour is written as a JPEG at quality 90, replacing
        // any file there.
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks an avatar source in the dialog, answers it and the crop, and checks the cropped photo is uploaded and served back. */
    private static void avatar(Activity detail, String source, String action, Intent answer, File img) throws Exception {
        ShadowActivity sd = shadowOf(detail);
        while (sd.getNextStartedActivityForResult() != null) ;
        String before = MyCache.getUserPhoto();
        click(detail, R.id.ivHeadIcon);
        clickText(detail, source);
        Intent get = sd.getNextStartedActivityForResult().intent;
        assertEquals(action, get.getAction());
        if (img == null) {
            // For the camera, the shot is written where the app asked, in EXTRA_OUTPUT.
            img = new File(((Uri) get.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            jpeg(img, Color.BLUE);
        }
        sd.receiveResult(get, Activity.RESULT_OK, answer);
        // Answering the pick or shot makes the app start a crop, whose output path is read from
        // the crop intent.
        Intent crop = sd.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(cropped, Color.GREEN);                             // the crop writes where it is told
        sd.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // A changed photo URL in MyCache means the upload has been answered.
        waitFor(() -> !before.equals(MyCache.getUserPhoto()));
        String url = MyCache.getUserPhoto();
        assertEquals(url, user("13800000001").get("photo").getAsString());
        // The server's record holds the same URL, and it serves back exactly the cropped file's
        // bytes.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
    }

    /** Fills the MaterialDialog input that the field opens and confirms it. */
    private static void input(Activity a, int field, String text) {
        // The click opens the dialog; the latest dialog is taken as that one, filled and
        // confirmed, then the looper runs for 50 ms.
        click(a, field);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.getInputEditText().setText(text);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle(50);
    }
}
