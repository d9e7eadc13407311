package com.valdemex.fangka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: launches the manifest's launcher activity against the stub server, as a phone would, prints each
 * screen (view tree with ids and texts), clicks the ids given in -Dapp.clicks one after another (text=T clicks
 * what shows T, id=T types T into the view), and writes a PNG of the last screen to target/screen.png. A screen
 * that finishes gives way to the one below it. Run it with: mvn -q test -Dtest=RunApp -Dapp.clicks=id1,id2
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTestBase {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Activity current;

    @Test
    public void run() throws Exception {
        open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        settle();
        String clicks = System.getProperty("app.clicks", "");
        for (String id : clicks.split(",")) {
            if (id.trim().isEmpty()) continue;
            System.out.println("=== click " + id.trim());
            View root = current.getWindow().getDecorView();
            if (id.trim().startsWith("text=")) {
                clickText(root, id.trim().substring(5));
                settle();
                continue;
            }
            String[] typed = id.trim().split("=", 2);
            View v = findByName(root, typed[0]);
            if (v == null) {
                System.out.println("no view with id " + id.trim());
                break;
            }
            if (typed.length == 2) ((TextView) v).setText(typed[1]);
            else v.performClick();
            settle();
        }
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String out = System.getProperty("app.out", "target") + "/screen.png";
        try (FileOutputStream f = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("screen written to " + out);
    }

    /** Lets the app work for a while, following the screens it starts, then prints the screen. */
    private void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            idle(500);
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                open(next);
                i = 0;
            } else if (current.isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                current = screens.peek().restart().resume().get();
                i = 0;
            }
        }
        System.out.println("=== screen: " + current.getClass().getSimpleName());
        print(current.getWindow().getDecorView(), "");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("--- dialog on top");
            print(d.getWindow().getDecorView(), "");
        }
    }

    /** Brings up the activity for the intent on top of the current one, which stops as on a phone. */
    private void open(Intent intent) throws ClassNotFoundException {
        if (current != null) screens.peek().pause().stop();
        screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        current = screens.peek().get();
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // no name for this id
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.isSelected()) sb.append(" selected");
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    private static View findByName(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() > 0) {
            try {
                if (name.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (Exception ignored) {
                // no name for this id
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByName(g.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
