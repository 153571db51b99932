/*
 * Tests the farmer (petani) screens and the R1 outlet geotag screen against the stub server and
 * the local database. Each test stores a login, seeds rows built by farmer and outlet, opens a
 * screen directly or through the main menu, and drives it with text, clicks, a fake photo and a
 * fake GPS fix. It then checks dialog messages, list rows, local table contents and the records
 * the server received.
 */
package com.lorrilor.fareport;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorrilor.fareport.activity.AddPetani;
import com.lorrilor.fareport.activity.DataPetani;
import com.lorrilor.fareport.activity.GeotagR1Activity;
import com.lorrilor.fareport.activity.MainActivity;
import com.lorrilor.fareport.activity.MyFieldActivity;
import com.lorrilor.fareport.db.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FarmerGeotagTest extends AppTestBase {

    /**
     * Local_ID is "ptn-" plus the name, so a seeded farmer can be excluded by it in queries;
     * fieldman and createdBy are 100 to match the user "100" that each test logs in as. isSync
     * decides the list's last column: 1 shows "Yes" and 0 shows "No".
     */
    private static ContentValues farmer(String name, String address, int isSync) {
        ContentValues row = new ContentValues();
        row.put("namaP", name);
        row.put("alamatP", address);
        row.put("kiosP", "Kios Tani");
        row.put("luasLahan", 3);
        row.put("isSync", isSync);
        row.put("Local_ID", "ptn-" + name);
        row.put("fieldman", 100);
        row.put("createdBy", 100);
        return row;
    }

    /**
     * Only the id, names and isGeotagged vary; both point columns are fixed at 10 and 0.
     */
    private static ContentValues outlet(int id, String name, String owner, int isGeotagged) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("Name", name);
        row.put("Pemilik", owner);
        row.put("isActive", "Y");
        row.put("npoin", 10);
        row.put("npoin_draft", 0);
        row.put("isGeotagged", isGeotagged);
        return row;
    }

    @Test
    public void aFarmerAddedFromTheReportIsSelectedThere() throws Exception {
        loggedInAs("100", "Padi", "11");
        // This synced farmer is what the name autocomplete should find when "karn" is typed.
        insert(DBHelper.TABLE_PETANI, farmer("Pak Karno", "Desa Pare", 1));
        MyFieldActivity report = launch(MyFieldActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MyFieldActivity.class).putExtra("ACTIVITY_IDX_ID", 18));
        report.findViewById(R.id.btnAddPetani).performClick();
        ShadowActivity.IntentForResult request = shadowOf(report).getNextStartedActivityForResult();
        // AddPetani is launched with the exact intent the report started for a result, so any
        // extras it carries are kept.
        AddPetani add = launch(AddPetani.class, request.intent);

        AutoCompleteTextView name = add.findViewById(R.id.nama_p);
        name.requestFocus();
        name.setText("karn");
        // Suggestions arrive asynchronously. "karn" must match "Pak Karno" even though the case
        // differs and it is not at the start of the name.
        waitFor(() -> add.ptn_adapter.getCount() == 1);
        assertEquals("Pak Karno", add.ptn_adapter.getItem(0));

        name.setText("");
        add.findViewById(R.id.save_petani).performClick();
        // With name, address and area all empty, the three messages are joined by newlines into
        // one dialog and no row is written, so the table still holds only the seeded farmer.
        assertEquals("- Silakan input nama petani.\n- Silakan input alamat petani.\n- Silakan input luas lahan.", dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, rows("SELECT petani_ID FROM petani").size());

        name.setText("Bu Sri");
        ((EditText) add.findViewById(R.id.alamat_p)).setText("Desa Gurah");
        ((EditText) add.findViewById(R.id.luas_lahan)).setText("4");
        add.findViewById(R.id.save_petani).performClick();
        assertTrue(add.isFinishing());
        // The farmer saved from the form is stored unsynced (0) and with the logged-in user's id,
        // 100, as fieldman.
        assertEquals("[Bu Sri|0|100]", rows("SELECT namaP || '|' || isSync || '|' || fieldman FROM petani WHERE Local_ID != 'ptn-Pak Karno'").toString());
        // Only the length of the generated Local_ID is checked, not its content.
        assertEquals(36, rows("SELECT Local_ID FROM petani WHERE namaP='Bu Sri'").get(0).length());

        // AddPetani's result intent is handed back to the report, as the framework does after
        // AddPetani finishes.
        shadowOf(report).receiveResult(request.intent, android.app.Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // A single idle lets the report handle the result before the spinner is read.
        waitFor(() -> true);
        assertEquals("Bu Sri", ((Spinner) report.findViewById(R.id.spinner_petani)).getSelectedItem().toString());
    }

    @Test
    public void farmerListFiltersAndSyncsOnlyWithoutWaitingDrafts() throws Exception {
        loggedInAs("100", "Padi", "11");
        insert(DBHelper.TABLE_PETANI, farmer("Pak Karno", "Desa Pare", 1));
        insert(DBHelper.TABLE_PETANI, farmer("Bu Sri", "Desa Gurah", 0));
        ContentValues draft = new ContentValues();
        draft.put("Local_ID", "LOCAL-W");
        draft.put("cli_time", "2026-12-16 09:00:00");
        // A row in the activity upload table counts as a waiting draft, and that must block the
        // farmer sync.
        insert(DBHelper.TABLE_ACT_UPLOAD, draft);
        DataPetani petani = (DataPetani) fromMenu(R.id.menu_petani);
        RecyclerView list = petani.findViewById(R.id.recycler_view_recycler_view);
        petani.findViewById(R.id.btn_synclocal_ptn).performClick();
        assertEquals("Draft Activity belum di-synchronize, harap synchronize terlebih dahulu.", dialogText());
        // The refused sync left both local farmers in place.
        assertEquals(2, rows("SELECT namaP FROM petani").size());

        ShadowDialog.getLatestDialog().dismiss();
        // Once the drafts are removed, the same button asks for confirmation instead of refusing.
        rowsDeleted();
        petani.findViewById(R.id.btn_synclocal_ptn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After this first sync the list still shows the two seeded farmers.
        assertEquals(2, list.getAdapter().getItemCount());

        // The farmer is posted straight to the stub server, without going through the app.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/appfaserv/postpetani/")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("namaP", "Pak Joko")
                        .addFormDataPart("alamatP", "Desa Wates").addFormDataPart("kiosP", "").addFormDataPart("created", "2026-12-01 08:00:00")
                        .addFormDataPart("createdBy", "100").addFormDataPart("luasLahan", "5").addFormDataPart("isSync", "1")
                        .addFormDataPart("Local_ID", "ptn-joko").addFormDataPart("fieldman", "100").build()).build()).execute().close();

        // The list does not change until the app syncs again.
        assertEquals(2, list.getAdapter().getItemCount());
        // Bu Sri (isSync 0) is in row 0 with "No" and Pak Karno (isSync 1) is in row 1 with "Yes".
        assertEquals("Bu Sri", text(row(list, 0), R.id.tv_recycler_item_1));
        assertEquals("No", text(row(list, 0), R.id.tv_recycler_item_5));
        assertEquals("Yes", text(row(list, 1), R.id.tv_recycler_item_5));

        ((SearchView) petani.findViewById(R.id.searchVw)).setQuery("pare", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Pak Karno", text(row(list, 0), R.id.tv_recycler_item_1));
        ((SearchView) petani.findViewById(R.id.searchVw)).setQuery("", false);

        petani.findViewById(R.id.btn_synclocal_ptn).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After this sync the local table holds only the server's farmer, Pak Joko. The list is
        // checked in a second wait because it can refresh after the table changes.
        waitFor(() -> rows("SELECT namaP FROM petani").equals(java.util.Collections.singletonList("Pak Joko")));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Pak Joko", text(row(list, 0), R.id.tv_recycler_item_1));
        assertEquals("Yes", text(row(list, 0), R.id.tv_recycler_item_5));
    }

    /**
     * Empties the activity upload table so the draft check passes.
     */
    private static void rowsDeleted() {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().delete(DBHelper.TABLE_ACT_UPLOAD, null, null);
        helper.close();
    }

    @Test
    public void withoutLocationPermissionTheMapOpensAndADenialIsNotAskedAgainEndlessly() throws Exception {
        loggedInAs("100", "Padi", "11");
        // This takes back, for this test only, the location grants made in startServer.
        shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).denyPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        GeotagR1Activity geotag = launch(GeotagR1Activity.class, new Intent(RuntimeEnvironment.getApplication(), GeotagR1Activity.class));
        MyFieldActivity report = launch(MyFieldActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyFieldActivity.class));
        String[] location = {"android.permission.ACCESS_FINE_LOCATION"};
        for (android.app.Activity screen : new android.app.Activity[]{geotag, report}) {
            // Each screen still launches without the permission, and its request named two
            // permissions.
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
            // The denial answers request code 1 and lists only the fine-location permission;
            // afterwards the last recorded request is still the two-permission one.
            screen.onRequestPermissionsResult(1, location, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        }
    }

    @Test
    public void anR1OutletIsGeotagged() throws Exception {
        loggedInAs("100", "Padi", "11");
        insert(DBHelper.TABLE_R1, outlet(501, "Toko Tani Makmur", "Haji Slamet", 0));
        insert(DBHelper.TABLE_R1, outlet(502, "Kios Subur Jaya", "Ibu Wati", 1));
        GeotagR1Activity geotag = (GeotagR1Activity) fromMenu(R.id.menu_geotag);
        Spinner outlets = geotag.findViewById(R.id.spinner_myr1);
        // The spinner holds three entries for two outlets, and the first outlet is at position 1,
        // so position 0 is not an outlet; each outlet is labelled "Name (Owner)".
        assertEquals(3, outlets.getAdapter().getCount());
        assertEquals("Toko Tani Makmur (Haji Slamet)", outlets.getAdapter().getItem(1).toString());

        geotag.findViewById(R.id.btnSimpan).performClick();
        // Saving with no location fix, no outlet and no photo lists all three problems in one
        // dialog, each line ending in a newline.
        assertEquals("- Mohon tunggu GPS/Location Lock... \nPastikan GPS/Location atau jaringan internet aktif.\n"
                + "- Silakan pilih R1.\n- Silakan input foto.\n", dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // Outlet 501, which is not yet geotagged, is chosen, then a fix and a photo are supplied,
        // so the save now asks for confirmation.
        outlets.setSelection(1);
        feedLocation(-7.8166, 112.0119);
        takePhoto(geotag, R.id.btnCapturePic1);
        geotag.findViewById(R.id.btnSimpan).performClick();
        assertTrue(dialogText().startsWith("Set lokasi R1 ?"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().equals("Lokasi R1 Toko Tani Makmur tersimpan."));

        // The server flags its r1 record and stores the location as "latitude, longitude" with a
        // comma and a space, plus a non-empty photo under the pic1 name; the local r1 row is
        // flagged as well.
        assertEquals(1, server.table("r1").get(0).getInt("isGeotagged"));
        assertEquals("-7.8166, 112.0119", server.table("geotags").get(0).getString("LatLong"));
        assertTrue(server.photo(server.table("geotags").get(0).getString("pic1")).length > 0);
        assertEquals("[1]", rows("SELECT isGeotagged FROM r1 WHERE _id=501").toString());

        ShadowDialog.getLatestDialog().dismiss();
        // Choosing the outlet again now shows the note that it was already geotagged.
        outlets.setSelection(1);
        waitFor(() -> dialogText().equals("Catatan: sudah pernah di set Geotagging."));
    }
}
