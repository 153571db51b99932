/*
 * Sets up a Robolectric test base for the app's screens. Before each test it starts a fresh
 * BackendServer, points Constant.JSON_SERVER_URL at it, empties FileProvider's static root cache
 * and grants location and camera permissions. After each test it stops the server. The helpers let
 * subclasses store a login in shared preferences, launch activities and run the main looper, read
 * dialog and view text, lay out RecyclerView rows, read and seed the app's SQLite database through
 * DBHelper, and fake camera and GPS input. Most helpers idle the main looper after they act, so
 * work the app posts to the main thread has run before the test checks state.
 */
package com.lorrilor.fareport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.lorrilor.fareport.activity.MainActivity;
import com.lorrilor.fareport.db.DBHelper;
import com.lorrilor.fareport.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import javax.imageio.ImageIO;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub backend on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new server is made for every test; subclasses read what the app uploaded through table()
     * and photo().
     */
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // The URL handed to the app comes from server.url() after start, not from this argument,
        // so the app gets whatever address the started server actually uses.
        server = new BackendServer(0);
        server.start(5000, false);
        // JSON_SERVER_URL is a static field, so it must be set again for each test or the app
        // would keep calling the previous test's stopped server.
        Constant.JSON_SERVER_URL = server.url();
        // FileProvider keeps its roots in a static cache, and every test has its own files folder.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is read by reflection and is static, which is why get(null) is used; without
        // clearing it a later test could resolve files against an earlier test's folder.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // These grants let screens that ask for permissions at launch carry on; a test can take
        // them back with denyPermissions, as FarmerGeotagTest does.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA");
    }

    @After
    public void stopServer() {
        // JUnit runs this even when the test failed, so every test's server is stopped.
        server.stop();
    }

    protected static SharedPreferences prefs() {
        // Every call opens the same private preferences file, which holds the login values written
        // by loggedInAs.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);
    }

    /** Stores a login as LoginActivity does. */
    protected static void loggedInAs(String userID, String campaign, String agrmID) {
        // commit() writes synchronously, so the values are already stored when a test launches an
        // activity on the next line.
        prefs().edit().putString("UserID", userID).putString("UserName", "Budi Santoso").putString("Campaign", campaign)
                .putString("AgrmID", agrmID).putString("Agronomis", "Agus Wibowo").commit();
    }

    /** Runs the main looper, letting AsyncTasks finish, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds of wall-clock time, which allows roughly 750 polls at the 20
        // ms sleep below.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Results that background threads post to the main thread only run when the looper is
            // idled, so each poll idles before it checks the condition; waitFor(() -> true)
            // therefore idles exactly once and returns.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives background threads time to finish their work before the next idle.
            Thread.sleep(20);
        }
        // fail throws an AssertionError, so a condition that never holds ends the test here.
        fail("condition not met in time");
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs anything those callbacks posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected static Intent nextStarted(Activity activity) {
        // Robolectric returns the intent and removes it from the shadow's queue, so a second call
        // returns the next one, or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String dialogText() {
        return dialogText(ShadowDialog.getLatestDialog());
    }

    private static String dialogText(android.app.Dialog dialog) {
        // A missing or dismissed dialog gives "" instead of throwing, so callers can poll with
        // equals or startsWith until a message appears.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // android.R.id.message is the message view that AlertDialog uses; a dialog without it also
        // yields "".
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The messages of every dialog still showing. */
    protected static java.util.List<String> dialogTexts() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Each dialog Robolectric recorded as shown adds one entry, and a dialog no longer showing
        // adds "".
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            texts.add(dialogText(dialog));
        }
        return texts;
    }

    /** Lays the list out and returns the row at the position. */
    protected static View row(RecyclerView list, int position) {
        // Exact 1080 by 8000 pixel specs give the layout manager room to bind rows; a position
        // that does not fit in that height has no view, and findViewByPosition then returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View parent, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens MainActivity for the stored login and picks the menu item; returns the screen it opens. */
    protected static Activity fromMenu(int menuItem) throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Any startup dialog on MainActivity must be gone before the menu is clicked; if one stays
        // showing for 15 seconds the test fails here.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(main).clickMenuItem(menuItem);
        Intent next = nextStarted(main);
        // The screen is launched with the very intent MainActivity started, so its extras reach
        // the new activity.
        return launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The rows of a query on the app's database, each as its first column's text. */
    protected static java.util.List<String> rows(String sql, String... args) {
        // Each call opens and closes its own DBHelper, so the test sees whatever the app has
        // committed. Only column 0 is read with getString, which is why callers join several
        // fields into one column with ||.
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
        java.util.List<String> values = new java.util.ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        helper.close();
        return values;
    }

    protected static void insert(String table, ContentValues values) {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        // SQLiteDatabase.insert returns -1 instead of throwing when a row cannot be written, and
        // that result is not checked here.
        helper.getWritableDatabase().insert(table, null, values);
        helper.close();
    }

    protected static byte[] jpeg() throws Exception {
        // A new TYPE_INT_RGB image has all pixels at zero, so the result is a plain black 400 by
        // 300 JPEG; RGB without alpha suits the JPEG writer.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Taps the capture button and answers as the camera does: a JPEG where EXTRA_OUTPUT points. */
    protected static void takePhoto(Activity activity, int captureButton) throws Exception {
        activity.findViewById(captureButton).performClick();
        // The capture button must have started an activity for result; otherwise camera is null
        // and the next line throws.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes go through the content resolver to the URI the screen itself chose, as a
        // camera app would write them.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(jpeg());
        }
        // The result carries RESULT_OK with no data intent, so the screen has to find the photo at
        // its own EXTRA_OUTPUT URI.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    protected static void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void feedLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is stamped with the current time and uses the GPS provider.
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager; the idle runs any callbacks they post.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
