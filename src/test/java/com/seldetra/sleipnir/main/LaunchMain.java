/*
 * Launches MainActivity under Robolectric and leaves it on the main screen so a person can inspect
 * it. launch() builds the intent, and agree() steps through the two EULA screens, handing each
 * screen's result back by hand in the order the activities expect. After a second of looper
 * rounds, it prints the open tabs and the dump() view tree, then renders the decor view into a
 * PNG.
 */
package com.seldetra.sleipnir.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app for a person: mvn -q test -Dtest=LaunchMain [-Durl=https://...]
 * Launches MainActivity as the launcher does (or with a VIEW intent for -Durl), agrees to the EULA
 * by pressing its buttons, prints the main screen's view tree (class, id, text) and writes
 * target/screenshot-main.png. Not run by a plain "mvn test" (the name does not match *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchMain {

    @Test
    public void launch() throws Exception {
        // A missing or empty property gives a launcher start; any other value becomes the data of
        // a VIEW intent.
        String url = System.getProperty("url");
        Intent intent = url == null || url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Robolectric has no geolocation store; with the permission granted the app leaves it alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // setup() runs create, start and resume. On an install without an accepted EULA, the
        // activity asks for the EULA start screen for a result, and agree() picks that request up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        agree(main);
        // idle() runs only what is already queued. Twenty rounds with a 50 ms sleep give
        // background work about one second to post its results to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // The tabs come back untyped and are cast one by one. The active tab is marked "tab*".
        for (Object tab : TabManager.instance.activeGroup.tabs) {
            System.out.println((tab == TabManager.instance.getActiveTab() ? "tab* " : "tab  ") + ((Tab) tab).model.url);
        }
        View root = main.getWindow().getDecorView();
        dump(root, 0);
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        // The qualifiers give a 411dp-wide xhdpi screen, which is 822 pixels at density 2.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshot-main.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    /** Presses the EULA's start and agree buttons and hands each screen's result back. */
    static void agree(MainActivity main) {
        ShadowActivity shadowMain = shadowOf(main);
        // This call consumes the recorded request. A null means the main screen asked for no EULA,
        // because it was accepted earlier.
        ShadowActivity.IntentForResult toStart = shadowMain.getNextStartedActivityForResult();
        if (toStart == null) {
            return; // accepted before
        }
        // The start screen is built from the requested intent, so it sees the same extras the main
        // screen sent.
        Activity start = Robolectric.buildActivity(EulaStartActivity.class, toStart.intent).setup().get();
        start.findViewById(R.id.eula_start_button).performClick();
        ShadowActivity.IntentForResult toEula = shadowOf(start).getNextStartedActivityForResult();
        Activity eula = Robolectric.buildActivity(EulaActivity.class, toEula.intent).setup().get();
        System.out.println("EULA: " + ((TextView) eula.findViewById(R.id.eula_agree)).getText());
        eula.findViewById(R.id.eula_agree).performClick();
        // Results go back innermost first: the EULA's result to the start screen, then the start
        // screen's result to the main screen, whose handling carries on with start-up.
        shadowOf(start).receiveResult(toEula.intent, shadowOf(eula).getResultCode(), shadowOf(eula).getResultIntent());
        shadowMain.receiveResult(toStart.intent, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // a fresh install then asks to read the terms: OK
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is used only if it is an AlertDialog still on screen, so an old or
        // closed dialog is left alone.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Prints one line per view, pre-order and depth first, indented two spaces per level. A child
     * at depth 2 starts with four spaces.
     */
    static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        // Views without an id (NO_ID is -1) are skipped. An id with no resource entry makes
        // getResourceEntryName throw, so the name is then left off.
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        // Only hidden views get a tag, and GONE and INVISIBLE are told apart.
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(v.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
