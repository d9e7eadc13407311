package com.valdemex.fangka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valdemex.fangka.utils.MyCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The host's part for tests: the stub server, activity starts as a phone makes them, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        server.reset();
    }

    /** MyCache keeps the context of the first application of the JVM; each test gets its own, with empty preferences. */
    @Before
    public void freshCache() throws Exception {
        Field context = MyCache.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, app());
    }

    /** Runs the main looper until done holds; server answers arrive from other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle(20);
        }
    }

    /** Signs in through LoginActivity as a seeded user (password 123456) and waits for the login and binding answers. */
    public static void signIn(String phone) {
        Activity login = start(com.valdemex.fangka.activity.LoginActivity.class);
        type(login, R.id.etAccount, phone);
        type(login, R.id.etPassword, "123456");
        click(login, R.id.btnLogin);
        waitFor(login::isFinishing);
        // App.getMemberInfo follows the login; a bound user gets a group id from it.
        String user = MyCache.getUserId();
        boolean member = !server.store.members.where("openId", user).isEmpty();
        if (member) waitFor(() -> !android.text.TextUtils.isEmpty(MyCache.getGroupSid()));
        else idle(300);
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Runs the main looper for ms of real time. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        } while (System.currentTimeMillis() < end);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates and shows an activity the way the system does for the intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(app(), cls));
    }

    /** The launcher activity of the manifest, as a phone starts the app. */
    public static Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Waits for the next activity that the app starts, and brings it up. */
    public static <T extends Activity> T next() {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return start(found[0]);
    }

    /** Waits for the next started activity and checks its class. */
    public static <T extends Activity> T next(Class<T> cls) {
        T a = next();
        assertTrue("expected " + cls.getSimpleName() + " but got " + a.getClass().getSimpleName(), cls.isInstance(a));
        return a;
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("no view " + id, v);
        assertTrue(v.performClick());
        idle(50);
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /** Clicks what shows the text: a list row as a tap on it would, else the view or its clickable parent. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("nothing shows " + text, v);
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                idle(50);
                return;
            }
        }
        View c = v;
        while (!c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
        assertTrue(c.performClick());
        idle(50);
    }

    public static void clickText(Activity a, String text) {
        clickText(a.getWindow().getDecorView(), text);
    }

    public static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** All texts shown under root, one per line. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The phone's media scanner, which a camera's file:// output passes on this SDK. */
    public static void mediaScanner() {
        ContentProvider scanner = new ContentProvider() {
            @Override public Bundle call(String method, String arg, Bundle extras) {
                Bundle b = new Bundle();
                b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return b;
            }
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(app(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }
}
