/*
 * Runs the field report flow against the test server held in server. A report is opened from its
 * category card on the main screen, then filled with a fed GPS fix, captured photos and typed
 * text, and then uploaded, kept as a draft, or edited in place. Rows are seeded straight into the
 * local SQLite tables by their DBHelper names, and results are checked both there and in what the
 * server recorded. Farmer rows with isSync 0 travel with each upload, so several tests also check
 * that flag after sending.
 */
package com.lorrilor.fareport;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lorrilor.fareport.activity.GeotagR1Activity;
import com.lorrilor.fareport.activity.LocalDBSyncActivity;
import com.lorrilor.fareport.activity.MainActivity;
import com.lorrilor.fareport.activity.MyFieldActivity;
import com.lorrilor.fareport.adapter.MyActivityCategoryAdapter;
import com.lorrilor.fareport.db.DBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTestBase {

    /** Opens MyFieldActivity from the card of the category, as a user does. */
    private MyFieldActivity newReport(int category) throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView cards = main.findViewById(R.id.rvActivityCategory);
        MyActivityCategoryAdapter categories = (MyActivityCategoryAdapter) cards.getAdapter();
        // Clicks the add button of each card whose category id matches; nextStarted then picks up
        // the intent MainActivity started for it.
        for (int i = 0; i < categories.getItemCount(); i++) {
            if (categories.getCategoryItem(i).getId() == category) {
                row(cards, i).findViewById(R.id.btn_add).performClick();
            }
        }
        return launch(MyFieldActivity.class, nextStarted(main));
    }

    /**
     * A farmer row waiting to upload has isSync 0, and the tests below see it turn to "1" once
     * sent; Local_ID comes from the name, so "Bu Sri" gives "ptn-Bu Sri".
     */
    private static ContentValues petani(String name, int isSync) {
        ContentValues farmer = new ContentValues();
        farmer.put("namaP", name);
        farmer.put("alamatP", "Desa Sukamaju");
        farmer.put("kiosP", "Kios Subur Jaya");
        farmer.put("created", "2026-12-01 08:00:00");
        farmer.put("createdBy", 100);
        farmer.put("fieldman", 100);
        farmer.put("luasLahan", 2);
        farmer.put("isSync", isSync);
        farmer.put("Local_ID", "ptn-" + name);
        return farmer;
    }

    /**
     * Only the last digit of the category sets the seconds of cli_time, so category 1 ends in :01,
     * 6 in :06 and 18 in :08. The row carries a single photo, in pic1.
     */
    private static ContentValues draft(String localID, String name, int category) throws Exception {
        ContentValues row = new ContentValues();
        row.put("Local_ID", localID);
        row.put("Fm_activityCategory_ID", category);
        row.put("Fieldman_ID", 100);
        row.put("CreatedBy", 100);
        row.put("nmKegiatan", name);
        row.put("cli_time", "2026-12-16 09:00:0" + category % 10);
        row.put("latlong", "-7.81, 112.01");
        row.put("address", "Kediri, Jawa Timur");
        row.put("appver", "62");
        row.put("cli_info", "SDK/35");
        row.put("product_group_id", 2);
        row.put("tanaman_id", 1);
        row.put("pic1", jpeg());
        return row;
    }

    /**
     * The server starts these tests with two activity rows (the offline case in the next test
     * leaves it at 2), so the new upload is the third, at index 2.
     */
    @Test
    public void newReportIsUploadedWithItsPhotoAfterTheUnsyncedFarmers() throws Exception {
        loggedInAs("100", "Padi", "11");
        insert(DBHelper.TABLE_PETANI, petani("Pak Karno", 0));
        // Category 18 shows the farmer holder and the third product-group spinner; category 1 in
        // the next test hides the holder.
        MyFieldActivity report = newReport(18);
        Spinner category = report.findViewById(R.id.spinner_myactivity);
        waitFor(() -> true);
        assertEquals(18, ((KeyValuePair) category.getSelectedItem()).getId().intValue());
        assertEquals(View.VISIBLE, report.findViewById(R.id.holderPetani).getVisibility());
        assertEquals(View.VISIBLE, report.findViewById(R.id.spinner_product_group3).getVisibility());

        // A save with nothing filled in lists every missing item in one dialog: the GPS lock, the
        // photo and the activity name.
        report.findViewById(R.id.btnSimpanActivity).performClick();
        assertTrue(dialogText().contains("- Mohon tunggu GPS/Location Lock"));
        assertTrue(dialogText().contains("- Silakan input foto kegiatan."));
        assertTrue(dialogText().contains("- Silakan input nama kegiatan"));
        ShadowDialog.getLatestDialog().dismiss();

        feedLocation(-7.8166, 112.0119);
        // The fed fix must reach tv_geo before a save can pass the GPS check.
        waitFor(() -> text(report, R.id.tv_geo).equals("Latitude: -7.8166 | Longitude: 112.0119"));
        takePhoto(report, R.id.btnCapturePic1);
        takePhoto(report, R.id.btnCapturePic3);
        assertNotNull(((ImageView) report.findViewById(R.id.picAct1)).getDrawable());
        assertEquals(View.VISIBLE, report.findViewById(R.id.btnClearPic1).getVisibility());
        ((EditText) report.findViewById(R.id.nmkegiatan)).setText("Demo area padi Pare");
        ((EditText) report.findViewById(R.id.ed_luas)).setText("250");

        // With all required input present the save asks whether to upload now; the positive button
        // sends at once.
        report.findViewById(R.id.btnSimpanActivity).performClick();
        assertTrue(dialogText().startsWith("Upload data kegiatan sekarang ?"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits until the activity row has arrived and the local farmer row has been marked as
        // sent.
        waitFor(() -> server.table("activities").size() == 3 && rows("SELECT isSync FROM petani").contains("1"));

        JSONObject uploaded = server.table("activities").get(2);
        assertEquals("Demo area padi Pare", uploaded.getString("nmKegiatan"));
        assertEquals("18", uploaded.getString("Fm_activityCategory_ID"));
        assertEquals("-7.8166, 112.0119", uploaded.getString("latlong"));
        assertEquals("250", uploaded.getString("luas"));
        assertEquals("DR", uploaded.getString("docstatus"));
        // Photos travel apart from the row; each pic field holds a key that server.photo turns
        // back into the received bytes.
        assertTrue(server.photo(uploaded.getString("pic1")).length > 0);
        assertTrue(server.photo(uploaded.getString("pic3")).length > 0);
        assertEquals("Pak Karno", server.table("petani").get(0).getString("namaP"));
        waitFor(() -> dialogText().equals("Data kegiatan berhasil dikirim."));
        // After a successful send the form is cleared and no draft is left in act_upload.
        assertEquals("", text(report, R.id.nmkegiatan));
        assertEquals(0, rows("SELECT _id FROM act_upload").size());
    }

    /**
     * Covers both ways a report ends up as a draft: the neutral button of the upload question, and
     * a save with no active network, which skips the question.
     */
    @Test
    public void reportIsKeptAsDraftOnRequestAndAtOnceWhenOffline() throws Exception {
        loggedInAs("100", "Padi", "11");
        MyFieldActivity report = newReport(1);
        waitFor(() -> true);
        assertEquals(View.GONE, report.findViewById(R.id.holderPetani).getVisibility());
        feedLocation(-7.8166, 112.0119);
        takePhoto(report, R.id.btnCapturePic2);
        ((EditText) report.findViewById(R.id.nmkegiatan)).setText("Demo plot pagi");
        report.findViewById(R.id.btnSimpanActivity).performClick();
        // The neutral button keeps the report on the device instead of sending it.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("KEGIATAN BELUM TERKIRIM! TERSIMPAN DI PERANGKAT INI SEBAGAI DRAFT.", dialogText());
        // The draft keeps the photo in the slot it was taken for, pic2, together with the fix and
        // the category.
        assertEquals(1, rows("SELECT _id FROM act_upload WHERE nmKegiatan='Demo plot pagi' AND pic2 IS NOT NULL "
                + "AND latlong='-7.8166, 112.0119' AND Fm_activityCategory_ID=1").size());

        // With no active network the save stores the second draft straight away, and the server
        // still holds only its starting two rows.
        shadowOf(report.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        takePhoto(report, R.id.btnCapturePic1);
        ((EditText) report.findViewById(R.id.nmkegiatan)).setText("Demo plot sore");
        report.findViewById(R.id.btnSimpanActivity).performClick();
        assertTrue(dialogText().startsWith("Kegiatan Belum Terkirim! Tersimpan di Draft."));
        assertEquals(2, rows("SELECT _id FROM act_upload").size());
        assertEquals(2, server.table("activities").size());
    }

    /**
     * Two drafts and one unsynced farmer are seeded, one draft with photos in pic1 and pic3, the
     * other of category 6.
     */
    @Test
    public void draftsAreListedDeletedBySwipeAndSynced() throws Exception {
        loggedInAs("100", "Padi", "11");
        ContentValues twoPhotos = draft("LOCAL-A", "Demo plot A", 1);
        twoPhotos.put("pic3", jpeg());
        insert(DBHelper.TABLE_ACT_UPLOAD, twoPhotos);
        insert(DBHelper.TABLE_ACT_UPLOAD, draft("LOCAL-B", "Kunjungan B", 6));
        insert(DBHelper.TABLE_PETANI, petani("Bu Sri", 0));
        LocalDBSyncActivity drafts = (LocalDBSyncActivity) fromMenu(R.id.menu_draft);
        RecyclerView list = drafts.findViewById(R.id.recycler_view_recycler_view);

        // The count is the number of rows in act_upload.
        assertEquals("Draft data need to synchronize : 2", text(drafts, R.id.lbl_syncinfo_localAct));
        // LOCAL-B, inserted second and with the later cli_time, is listed first; its category 6
        // shows as "Kunjungan Kios".
        assertEquals("Kunjungan Kios", text(row(list, 0), R.id.tv_recycler_item_2));
        assertEquals("Demo plot A", text(row(list, 1), R.id.tv_recycler_item_3));

        android.support.v7.widget.helper.ItemTouchHelper swipe =
                (android.support.v7.widget.helper.ItemTouchHelper) list.getItemDecorationAt(0);
        // The ItemTouchHelper is the list's first item decoration; its private mCallback is read
        // by reflection so onSwiped can be called directly instead of dragging a row.
        java.lang.reflect.Field callback = swipe.getClass().getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((android.support.v7.widget.helper.ItemTouchHelper.Callback) callback.get(swipe))
                .onSwiped(list.findViewHolderForAdapterPosition(0), android.support.v7.widget.helper.ItemTouchHelper.RIGHT);
        // The swipe only asks; the row of LOCAL-B is deleted once the positive button confirms.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Draft data need to synchronize : 1", text(drafts, R.id.lbl_syncinfo_localAct));
        assertEquals("[LOCAL-A]", rows("SELECT Local_ID FROM act_upload").toString());

        // Syncing sends the remaining draft and the farmer, and reports each kind in its own
        // dialog.
        drafts.findViewById(R.id.btn_synclocal_localAct).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogTexts().containsAll(java.util.Arrays.asList("Data Activity Terkirim : 1", "Data Petani Terkirim : 1"))
                && rows("SELECT isSync FROM petani").equals(java.util.Collections.singletonList("1")));
        // A sent draft leaves act_upload, and the server got both of its photos.
        assertEquals(0, rows("SELECT _id FROM act_upload").size());
        JSONObject uploaded = server.table("activities").get(2);
        assertEquals("LOCAL-A", uploaded.getString("Local_ID"));
        assertTrue(server.photo(uploaded.getString("pic1")).length > 0);
        assertTrue(server.photo(uploaded.getString("pic3")).length > 0);
        assertEquals("Bu Sri", server.table("petani").get(0).getString("namaP"));
    }

    /**
     * The server is stopped only after the drafts screen has opened, so the sync itself is what
     * fails.
     */
    @Test
    public void uploadsThatCannotReachTheServerAreReportedAsFailed() throws Exception {
        loggedInAs("100", "Padi", "11");
        insert(DBHelper.TABLE_ACT_UPLOAD, draft("LOCAL-F", "Demo plot F", 1));
        insert(DBHelper.TABLE_PETANI, petani("Bu Sri", 0));
        LocalDBSyncActivity drafts = (LocalDBSyncActivity) fromMenu(R.id.menu_draft);
        server.stop();
        drafts.findViewById(R.id.btn_synclocal_localAct).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Failures are counted per kind, for activities and for farmers.
        waitFor(() -> dialogTexts().containsAll(java.util.Arrays.asList("Data Activity Terkirim : 0, Failed : 1",
                "Data Petani Terkirim : 0, Failed : 1")));
        // A draft that failed to send stays in act_upload for a later try.
        assertEquals(1, rows("SELECT _id FROM act_upload").size());

        // A direct upload of a new report fails the same way: the farmer failure is reported and
        // its isSync stays 0.
        MyFieldActivity report = newReport(18);
        feedLocation(-7.8166, 112.0119);
        takePhoto(report, R.id.btnCapturePic1);
        ((EditText) report.findViewById(R.id.nmkegiatan)).setText("Demo area sore");
        report.findViewById(R.id.btnSimpanActivity).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogTexts().contains("Gagal Upload Petani : 1"));
        assertEquals("[0]", rows("SELECT isSync FROM petani").toString());
    }

    @Test
    public void typedInputSurvivesRecreation() throws Exception {
        loggedInAs("100", "Padi", "11");
        // Started with ACTIVITY_IDX_ID 1 directly instead of through a category card.
        org.robolectric.android.controller.ActivityController<MyFieldActivity> report = org.robolectric.Robolectric.buildActivity(
                MyFieldActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFieldActivity.class).putExtra("ACTIVITY_IDX_ID", 1)).setup();
        ((EditText) report.get().findViewById(R.id.nmkegiatan)).setText("Demo plot siang");
        // recreate rebuilds the activity as on a configuration change; report.get() then returns
        // the new instance, whose field must show the typed text again.
        report.recreate();
        assertEquals("Demo plot siang", text(report.get(), R.id.nmkegiatan));

        // The same check on GeotagR1Activity, for a photo caption.
        org.robolectric.android.controller.ActivityController<GeotagR1Activity> geotag = org.robolectric.Robolectric.buildActivity(
                GeotagR1Activity.class, new Intent(RuntimeEnvironment.getApplication(), GeotagR1Activity.class)).setup();
        ((EditText) geotag.get().findViewById(R.id.captionPic1)).setText("Papan nama kios");
        geotag.recreate();
        assertEquals("Papan nama kios", text(geotag.get(), R.id.captionPic1));
    }

    @Test
    public void aDraftIsEditedInPlace() throws Exception {
        loggedInAs("100", "Padi", "11");
        insert(DBHelper.TABLE_ACT_UPLOAD, draft("LOCAL-E", "Demo plot lama", 1));
        LocalDBSyncActivity drafts = (LocalDBSyncActivity) fromMenu(R.id.menu_draft);
        RecyclerView list = drafts.findViewById(R.id.recycler_view_recycler_view);
        // Tapping a draft opens it for editing, passing its row id, which is 1 for the only row
        // inserted.
        row(list, 0).performClick();
        Intent edit = nextStarted(drafts);
        assertEquals(1, edit.getIntExtra("LocalActivity_ID", 0));

        MyFieldActivity report = launch(MyFieldActivity.class, edit);
        waitFor(() -> true);
        assertEquals("Demo plot lama", text(report, R.id.nmkegiatan));
        assertNotNull(((ImageView) report.findViewById(R.id.picAct1)).getDrawable());
        ((EditText) report.findViewById(R.id.nmkegiatan)).setText("Demo plot baru");
        report.findViewById(R.id.btnSimpanActivity).performClick();
        // Saving an edited draft does not upload it but goes back to the drafts screen.
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);

        assertEquals(LocalDBSyncActivity.class.getName(), nextStarted(report).getComponent().getClassName());
        // The same row is updated: Local_ID, cli_time and latlong from the draft stay as they
        // were, and only the name changes, since no fix is fed here.
        assertEquals("[LOCAL-E|Demo plot baru|2026-12-16 09:00:01|-7.81, 112.01]",
                rows("SELECT Local_ID || '|' || nmKegiatan || '|' || cli_time || '|' || latlong FROM act_upload").toString());
        // The photo of the draft survives the edit.
        assertEquals(1, rows("SELECT _id FROM act_upload WHERE pic1 IS NOT NULL").size());
    }
}
