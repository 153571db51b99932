/*
 * Tests MainActivity. It checks that the category cards open the add and history screens, that
 * every menu item opens its screen, that the tanaman rows are written when an older database is
 * opened, and that the R1 outlet list is filled from the stub server and kept in the local r1
 * table. Outlet points are read straight from the database through npoin, and polling with waitFor
 * covers the asynchronous loads.
 */
package com.lorrilor.fareport;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrilor.fareport.activity.AboutActivity;
import com.lorrilor.fareport.activity.DataPetani;
import com.lorrilor.fareport.activity.GeotagR1Activity;
import com.lorrilor.fareport.activity.HistoryActivity;
import com.lorrilor.fareport.activity.LocalDBSyncActivity;
import com.lorrilor.fareport.activity.MainActivity;
import com.lorrilor.fareport.activity.MyFieldActivity;
import com.lorrilor.fareport.activity.SOPWebActivity;
import com.lorrilor.fareport.db.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    private static Intent mainIntent(boolean firstLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The first-login variant adds the string extra "TRUE"; the other is a plain intent.
        return firstLogin ? intent.putExtra("isFirstLogin", "TRUE") : intent;
    }

    private static double npoin(int r1ID) {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT npoin FROM r1 WHERE _id=?", new String[]{String.valueOf(r1ID)});
        // A missing outlet gives -1, so a wait comparing against a real point value keeps polling
        // until the row arrives.
        double value = c.moveToFirst() ? c.getDouble(0) : -1;
        c.close();
        helper.close();
        return value;
    }

    @Test
    public void cardsListTheCampaignsActiveCategoriesAndOpenTheirScreens() throws Exception {
        loggedInAs("100", "Padi", "11");
        MainActivity main = launch(MainActivity.class, mainIntent(false));
        RecyclerView cards = main.findViewById(R.id.rvActivityCategory);

        assertEquals(3, cards.getAdapter().getItemCount());
        android.support.v4.app.Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.frame_cards);
        // Detaching and attaching the fragment rebuilds its view; the count is checked again
        // afterwards to show the cards are rebuilt, not added a second time.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        cards = main.findViewById(R.id.rvActivityCategory);
        assertEquals(3, cards.getAdapter().getItemCount());
        // Row 2, "Demo Area Petani", passes category 18 to both the add screen and the history
        // screen.
        View demoArea = row(cards, 2);
        assertEquals("Demo Area Petani", text(demoArea, R.id.card_title));

        demoArea.findViewById(R.id.btn_add).performClick();
        Intent add = nextStarted(main);
        assertEquals(MyFieldActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(18, add.getIntExtra("ACTIVITY_IDX_ID", 0));

        demoArea.findViewById(R.id.btn_hist).performClick();
        Intent history = nextStarted(main);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(18, history.getIntExtra("ACTIVITY_IDX_ID", 0));
    }

    @Test
    public void anUpgradeRunsTheRestOfInitSqlPastAFailingStatement() throws Exception {
        // A database file at version 14 is created with a two-column fm_activityCategory table
        // before the app opens it; the check is that the app still writes the three crop rows.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("fareport.db"), null);
        old.execSQL("CREATE TABLE fm_activityCategory (Fm_ActivityCategory_ID INTEGER, ActivityName TEXT)");
        old.setVersion(14);
        old.close();
        loggedInAs("100", "Padi", "11");
        launch(MainActivity.class, mainIntent(false));
        assertEquals("[Padi, Jagung, Cabai]", rows("SELECT tanaman FROM tanaman ORDER BY tanaman_ID").toString());
    }

    @Test
    public void menuOpensEveryScreen() throws Exception {
        loggedInAs("100", "Padi", "11");
        MainActivity main = launch(MainActivity.class, mainIntent(false));
        // The two arrays go in pairs: clicking items[i] must start screens[i].
        int[] items = {R.id.menu_petani, R.id.menu_draft, R.id.menu_geotag, R.id.menu_history, R.id.menu_sop, R.id.menu_about};
        Class<?>[] screens = {DataPetani.class, LocalDBSyncActivity.class, GeotagR1Activity.class, HistoryActivity.class,
                SOPWebActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true when the activity handled the item.
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void r1PointsAreInsertedOnFirstLoginAndUpdatedByRefresh() throws Exception {
        loggedInAs("100", "Padi", "11");
        MainActivity main = launch(MainActivity.class, mainIntent(true));
        RecyclerView list = main.findViewById(R.id.recycler_view_r1_list);
        // On first login the outlets are fetched and stored; outlet 502 reaching 340 points and
        // two list rows together mean the load has finished.
        waitFor(() -> npoin(502) == 340 && list.getAdapter().getItemCount() == 2);

        assertEquals("Agronomis Anda : Agus Wibowo", text(main, R.id.R1_agronomisName));
        assertEquals(120.5, npoin(501), 0.001);
        // The label counts down from 30 minutes. For example, 3 seconds after the sync it reads
        // "(29m57s to update)"; the pattern allows from 29m50s to 30m0s.
        assertTrue(text(main, R.id.lbl_r1last_update).matches("Last update: .*, \\((29m5\\ds|30m0s) to update\\)"));
        main.finish();

        JSONObject outlet = server.table("r1").get(0);
        // This changes the server's record for outlet 501 without going through the app.
        outlet.put("npoin", 500).put("npoin_draft", 20);
        MainActivity later = launch(MainActivity.class, mainIntent(false));
        RecyclerView laterList = later.findViewById(R.id.recycler_view_r1_list);
        waitFor(() -> laterList.getAdapter().getItemCount() == 2);
        // Opening the screen again without a first login keeps the stored 120.5; only the refresh
        // button fetches the new value of 500.
        assertEquals(120.5, npoin(501), 0.001);

        later.findViewById(R.id.btnRefreshPoin).performClick();
        waitFor(() -> npoin(501) == 500 && laterList.getAdapter().getItemCount() == 2);
        later.finish();

        MainActivity ranked = launch(MainActivity.class, mainIntent(false));
        RecyclerView rankedList = ranked.findViewById(R.id.recycler_view_r1_list);
        waitFor(() -> rankedList.getAdapter().getItemCount() == 2);
        View first = row(rankedList, 0);
        assertEquals("1", text(first, R.id.Nomer));
        assertEquals("Toko Tani Makmur", text(first, R.id.R1_name));
        // Points are shown with two decimals and draft points in brackets. Here the outlet with
        // 500 points comes first, and in the offline test the one with 340 comes before 120.5.
        assertEquals("500.00", text(first, R.id.R1_poin));
        assertEquals("(20.00)", text(first, R.id.R1_poin_draft));
        assertEquals("Kios Subur Jaya", text(row(rankedList, 1), R.id.R1_name));
    }

    @Test
    public void withTheServerDownTheListComesFromTheLocalTable() throws Exception {
        loggedInAs("100", "Padi", "11");
        MainActivity first = launch(MainActivity.class, mainIntent(true));
        waitFor(() -> npoin(502) == 340);
        first.finish();

        // With the server stopped and LastSyncR1 set to 0, the screen shows the no-connection
        // dialog and fills the list from the r1 rows stored by the first launch.
        server.stop();
        prefs().edit().putLong("LastSyncR1", 0).commit();
        MainActivity offline = launch(MainActivity.class, mainIntent(false));
        RecyclerView list = offline.findViewById(R.id.recycler_view_r1_list);
        waitFor(() -> dialogText().startsWith("Koneksi internet tidak tersedia"));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Kios Subur Jaya", text(row(list, 0), R.id.R1_name));
    }
}
