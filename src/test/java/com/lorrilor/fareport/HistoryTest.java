/*
 * Tests the history list and opening one uploaded record in MyFieldActivity, using activity
 * records held by the stub server. The server starts with two records, which is why a newly posted
 * record is read back at index 2. Tests check list rows and filtering by category, the locked
 * display of a validated record with its comments, and updating a recent record with a second
 * photo.
 */
package com.lorrilor.fareport;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lorrilor.fareport.activity.HistoryActivity;
import com.lorrilor.fareport.activity.MyFieldActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HistoryTest extends AppTestBase {

    /**
     * Activity_ID makes MyFieldActivity open an existing record from the server.
     */
    private static Intent editIntent(int activityID) {
        return new Intent(RuntimeEnvironment.getApplication(), MyFieldActivity.class).putExtra("Activity_ID", activityID);
    }

    @Test
    public void historyListsTheUsersUploadsAndOpensOne() throws Exception {
        loggedInAs("100", "Padi", "11");
        HistoryActivity all = (HistoryActivity) fromMenu(R.id.menu_history);
        RecyclerView list = all.findViewById(R.id.recycler_view_recycler_view);
        // The list shows the server's two records; row 1 is the rejected one, whose id 9002 is
        // checked below.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View rejected = row(list, 1);
        assertEquals("Kunjungan Kios", text(rejected, R.id.tv_recycler_item_2));
        assertEquals("Kunjungan kios Pare", text(rejected, R.id.tv_recycler_item_3));
        assertEquals("2026-01-06 10:30:00", text(rejected, R.id.tv_recycler_item_5));
        assertEquals("Pare, Kediri", text(rejected, R.id.tv_item_address));
        assertEquals("rejected", text(rejected, R.id.tv_item_docstatus));

        rejected.performClick();
        // Tapping a row starts a screen that receives the record's id as Activity_ID.
        assertEquals(9002, nextStarted(all).getIntExtra("Activity_ID", 0));

        HistoryActivity ofCategory = launch(HistoryActivity.class,
                new Intent(all, HistoryActivity.class).putExtra("ACTIVITY_IDX_ID", 1));
        RecyclerView filtered = ofCategory.findViewById(R.id.recycler_view_recycler_view);
        waitFor(() -> filtered.getAdapter().getItemCount() == 1);
        assertEquals("Demo plot padi Kediri", text(row(filtered, 0), R.id.tv_recycler_item_3));
    }

    @Test
    public void aValidatedRecordIsShownLockedWithItsComments() throws Exception {
        loggedInAs("100", "Padi", "11");
        MyFieldActivity record = launch(MyFieldActivity.class, editIntent(9001));
        waitFor(() -> text(record, R.id.nmkegiatan).equals("Demo plot padi Kediri"));
        // The location line is formatted as "Latitude: x | Longitude: y".
        waitFor(() -> text(record, R.id.tv_geo).equals("Latitude: -7.8166 | Longitude: 112.0119"));

        assertEquals("VALID", text(record, R.id.tv_DocStatus));
        // A VALID record is locked: the name field is disabled, the save button is invisible and
        // the comments list is shown.
        assertFalse(record.findViewById(R.id.nmkegiatan).isEnabled());
        assertEquals(View.INVISIBLE, record.findViewById(R.id.btnSimpanActivity).getVisibility());
        RecyclerView comments = record.findViewById(R.id.rv_comments);
        assertEquals(View.VISIBLE, comments.getVisibility());
        View comment = row(comments, 0);
        assertEquals("Laporan lengkap, disetujui.", text(comment, R.id.tv_comment_message));
        // The comment's time is shown as day, short month, year and 24-hour time.
        assertEquals("06 Jan 2026 09:00", text(comment, R.id.tv_comment_waktu));
    }

    @Test
    public void aRecentRecordLoadsItsPhotoAndIsUpdated() throws Exception {
        loggedInAs("100", "Padi", "11");
        // The record is stamped with the current time, unlike the fixed dates of the server's own
        // records.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("Fm_activity_ID", "0").addFormDataPart("ActivityCategory_ID", "1")
                .addFormDataPart("Fieldman_ID", "100").addFormDataPart("nmKegiatan", "Demo plot baru")
                .addFormDataPart("cli_time", now).addFormDataPart("LatLong", "-7.5, 112.5")
                .addFormDataPart("pic1", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg()));
        // The record is posted straight to the stub server with "0" as its id; the id actually
        // stored is read back from the server's table.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/appfaserv/postactivity/")
                .post(form.build()).build()).execute().close();
        JSONObject uploaded = server.table("activities").get(2);

        MyFieldActivity record = launch(MyFieldActivity.class, editIntent(uploaded.getInt("Fm_activity_ID")));
        // The first photo has loaded once its clear button is visible; the second capture button
        // is shown and the save button reads "Update".
        waitFor(() -> record.findViewById(R.id.btnClearPic1).getVisibility() == View.VISIBLE);
        assertEquals("Demo plot baru", text(record, R.id.nmkegiatan));
        assertEquals(View.VISIBLE, record.findViewById(R.id.btnCapturePic2).getVisibility());
        assertEquals("Update", text(record, R.id.btnSimpanActivity));

        takePhoto(record, R.id.btnCapturePic2);
        ((EditText) record.findViewById(R.id.nmkegiatan)).setText("Demo plot diperbarui");
        record.findViewById(R.id.btnSimpanActivity).performClick();
        waitFor(() -> dialogText().equals("Data kegiatan berhasil diperbarui."));

        JSONObject updated = server.table("activities").get(2);
        assertEquals("Demo plot diperbarui", updated.getString("nmKegiatan"));
        // After the update pic1 is unchanged, pic2 holds a stored photo, and there are still three
        // records, so the update changed record 2 in place.
        assertEquals(uploaded.getString("pic1"), updated.getString("pic1"));
        assertTrue(server.photo(updated.getString("pic2")).length > 0);
        assertEquals(3, server.table("activities").size());
        // Confirming the success dialog starts HistoryActivity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(HistoryActivity.class.getName(), nextStarted(record).getComponent().getClassName());
    }
}
