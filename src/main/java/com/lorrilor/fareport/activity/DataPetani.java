/*
 * Shows the locally stored farmer list and refreshes it from the server on request. On each
 * resume, showLocalPetani reads the petani table into a RecyclerView adapter, which the search box
 * then filters. The sync button is allowed only when the draft activity upload table is empty and
 * a network is up. After the user confirms, syncPetaniLokal posts the user ID to the server and
 * hands the response body to syncTablePetani. That task rebuilds the petani table from the JSON
 * array and shows the new rows. Both tasks and the list share the db, dbH, adapter and data
 * fields.
 */
package com.lorrilor.fareport.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.fareport.Constant;
import com.lorrilor.fareport.Petani;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.adapter.PetaniAdapter;
import com.lorrilor.fareport.db.DBHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPetani extends AppCompatActivity {
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 60000;
    /**
     * Builders are kept as fields, so each show() call builds a new dialog from them;
     * alertDialogSync gets its title and positive action only when the sync button is clicked.
     */
    AlertDialog.Builder alertSyncPetani, alertDialogSync;
    Petani insertData;
    /**
     * Filled by syncTablePetani with one Petani per downloaded row, and shown once the download
     * finishes.
     */
    List<Petani> data;
    TextView tvInfoPtn;
    private RecyclerView mRecyclerView;
    private PetaniAdapter adapter;
    Toast toastNoNetwork;
    ConnectivityManager cm;
    /**
     * pdLoading covers the network request; horizontalProgressDialog covers the row inserts, with
     * its progress set per inserted row.
     */
    ProgressDialog pdLoading, horizontalProgressDialog;

    int loadTimes;
    SharedPreferences sharedpreferences;

    /**
     * showLocalPetani and syncTablePetani close this database when they finish, so every reader
     * checks isOpen() and reopens through dbH first.
     */
    public SQLiteDatabase db;
    public DBHelper dbH;
    String UserID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.petani_recycler_view);

        // Holds the UserID sent with each sync request and the LastSyncPetani time written after a
        // successful download.
        sharedpreferences = getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);

        dbH = new DBHelper(DataPetani.this);
        dbH.prepare();
        db = dbH.getWritableDatabase();

        cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        toastNoNetwork = Toast.makeText(getApplication(), "Tidak ada koneksi internet", Toast.LENGTH_SHORT);

        // AlertDialog sync local data
        alertDialogSync = new AlertDialog.Builder(DataPetani.this)
                .setMessage("Synchronize sekarang?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, null)
                ;

        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage("\tMengunduh data ...");
        pdLoading.setCancelable(false);

        horizontalProgressDialog = new ProgressDialog(DataPetani.this);
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setMessage(getString(R.string.main_dialog_progress_title));
        horizontalProgressDialog.setCancelable(false);

        alertSyncPetani = new AlertDialog.Builder(DataPetani.this)
                .setMessage("Draft Activity belum di-synchronize, harap synchronize terlebih dahulu.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, null)
                ;

        Toolbar toolbar = findViewById(R.id.toolbar_recycler_view);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Falls back to an empty string when no UserID is stored; the value is sent unchanged in
        // the sync form.
        UserID  = sharedpreferences.getString("UserID", "");
        // initView must run before onResume, because showLocalPetani attaches its adapter to
        // mRecyclerView.
        initView();
        initData();
        SearchView mSearchView = findViewById(R.id.searchVw);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // The adapter exists only after rows have been loaded, so queries typed before
                // that are not handled here.
                if (adapter == null) return false;
                adapter.filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter == null) return false;
                adapter.filter(s);
                return true;
            }
        });

        tvInfoPtn = findViewById(R.id.lbl_syncinfo_ptn);
        Button btn_sync_lokal = findViewById(R.id.btn_synclocal_ptn);
        btn_sync_lokal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The database may have been closed by showLocalPetani or syncTablePetani.
                if(!db.isOpen()) {
                    db = dbH.reopen();
                }

                // Counts draft activities waiting to be uploaded; farmers may be re-synced only
                // when none are left.
                Cursor cs = db.query(
                        DBHelper.TABLE_ACT_UPLOAD,
                        new String[]{
                                "_id",
                                "Local_ID",
                                "Fm_activityCategory_ID",
                                "Fieldman_ID",
                                "nmKegiatan",
                                "cli_time",
                                "latlong",
                                "address",
                                "appver",
                                "cli_info"
                        },
                        null,
                        null,
                        null,
                        null,
                        "cli_time DESC"
                );

                // jika draft activity kosong
                if(cs.getCount() == 0) {
                    // This first check decides whether to offer the confirm dialog at all.
                    if(isNetworkAvailable()) {
                        // The listener is set again on each click, replacing the previous one on
                        // the shared builder.
                        alertDialogSync.setTitle("Petani").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                boolean isConnected = false;

                                // Connectivity is checked again on confirmation because it may
                                // have changed while the dialog was open; here a connecting
                                // network also counts.
                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
                                    isConnected = true;

                                if (isConnected) {
                                    // synchronize petani - kios table
                                    syncPetaniLokal spl = new syncPetaniLokal();
                                    // Starts the chain: syncPetaniLokal downloads, then its
                                    // onPostExecute starts syncTablePetani with the response text.
                                    spl.execute();

                                } else {
                                    toastNoNetwork.show();
                                }
                            }
                        }).show()
                        ;
                    } else  {
                        toastNoNetwork.show();
                    }

                } else {
                    // Any pending draft row blocks the sync and only shows the warning.
                    alertSyncPetani.show();
                }
                // Closed on every branch, after the dialogs have only been shown and not yet
                // answered.
                cs.close();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume keeps the list in step with the table after returning from
        // other screens.
        showLocalPetani();
    }
    /**
     * Shows the farmers stored in the local petani table.
     */
    public void showLocalPetani() {
        List<Petani> localPetaniList = new ArrayList<>();
        Petani singlePetani;
        if(!db.isOpen()) {
            db = dbH.reopen();
        }
        // Only logged; the actual read below uses db.query with the same columns and order.
        String sqlLocal = "SELECT namaP, alamatP, kiosP, luasLahan, isSync FROM petani ORDER BY namaP ASC";
        Log.v("SQLINFO: ", sqlLocal);
        try {
            // The last projection entry holds two comma-joined column names, so the generated
            // SELECT still returns both luasLahan and isSync.
            Cursor cs = db.query(
                    DBHelper.TABLE_PETANI,
                    new String[]{
                            "namaP",
                            "alamatP",
                            "kiosP",
                            "luasLahan, isSync"
                    },
                    null,
                    null,
                    null,
                    null,
                    "namaP ASC"
            );
            // With an empty table no adapter is created, so whatever the list showed before stays.
            if(cs.getCount() > 0) {
                if (cs.moveToFirst()) {
                    do {
                        singlePetani = new Petani();
                        try {
                            int isSync = 0;
                            String  namaP = "",
                                    alamatP = "",
                                    kiosP = "",
                                    luasLahan = "";

                            // Each field keeps its empty or zero default when the column is
                            // missing (index -1) or NULL in that row.
                            if (cs.getColumnIndex("namaP") != -1 && !cs.isNull(cs.getColumnIndex("namaP"))) {
                                namaP = cs.getString(cs.getColumnIndex("namaP"));
                            }
                            if (cs.getColumnIndex("alamatP") != -1 && !cs.isNull(cs.getColumnIndex("alamatP"))) {
                                alamatP = cs.getString(cs.getColumnIndex("alamatP"));
                            }
                            if (cs.getColumnIndex("kiosP") != -1 && !cs.isNull(cs.getColumnIndex("kiosP"))) {
                                kiosP = cs.getString(cs.getColumnIndex("kiosP"));
                            }
                            if (cs.getColumnIndex("luasLahan") != -1 && !cs.isNull(cs.getColumnIndex("luasLahan"))) {
                                luasLahan = cs.getString(cs.getColumnIndex("luasLahan"));
                            }
                            if (cs.getColumnIndex("isSync") != -1 && !cs.isNull(cs.getColumnIndex("isSync"))) {
                                isSync = cs.getInt(cs.getColumnIndex("isSync"));
                            }

                            singlePetani.NamaP = namaP;
                            singlePetani.AlamatP = alamatP;
                            singlePetani.KiosP = kiosP;
                            singlePetani.LuasL = luasLahan;
                            singlePetani.Sync = isSync;
                            localPetaniList.add(singlePetani);
                        } catch (Exception ex) {
                            // A failure on one row skips only that row; the loop goes on with the
                            // next one.
                            Log.d("Exception warning", ex.getMessage());
                            show_toast_center(ex.getMessage());
                        }
                    } while (cs.moveToNext());

                    // A new adapter replaces the old one, so an earlier search filter is not
                    // carried over.
                    adapter = new PetaniAdapter(DataPetani.this);
                    mRecyclerView.setAdapter(adapter);
                    adapter.setItems(localPetaniList);

                }
            }
            cs.close();
        } catch (Exception e) {
            show_toast_center(e.getMessage());
        }

        // Closed even after an error; later callers reopen it through dbH.
        db.close();
    }

    private void show_toast_center(String msg) {
        Toast toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Runs on the JSON text returned by syncPetaniLokal. It replaces the petani table rows and the
     * on-screen list with the downloaded array.
     */
    private class syncTablePetani extends AsyncTask<String, String, String> {
        /**
         * Number of array elements parsed, not of successful inserts; it stays 0 when parsing
         * fails, which onPostExecute uses to skip the list refresh.
         */
        Integer jArrayLength = 0;
        private WeakReference<DataPetani> activityReference;

        syncTablePetani(DataPetani context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DataPetani activity = activityReference.get();
            data = new ArrayList<>();
            // A fresh helper and writable handle are opened because showLocalPetani closes the
            // shared database.
            dbH = new DBHelper(activity);
            dbH.prepare();
            db = dbH.getWritableDatabase();
            horizontalProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            int i = 0;
            JSONArray jArray;

            try {
                jArray = new JSONArray(params[0]);
                Log.d("JSON ARRAY", jArray.toString());
                jArrayLength = jArray.length();
                if(jArrayLength >= 1) {
                    // Progress is set to the array index, so the maximum is the last index; for 5
                    // rows the max is 4 and progress runs from 0 to 4.
                    horizontalProgressDialog.setMax(jArrayLength - 1);

                    Petani tbPetani = new Petani();

                    // Runs Petani.sqlDeleteAll() only after the array parsed with at least one
                    // element, so an empty or unparsable reply never reaches this step.
                    db.execSQL(tbPetani.sqlDeleteAll());

                    while(i < jArray.length()){

                        JSONObject jsonobject = jArray.getJSONObject(i);

                        // Missing keys make getString/getInt throw JSONException, which ends the
                        // loop; rows inserted before that stay, and LastSyncPetani is not written.
                        String  namaP = jsonobject.getString("namaP"),
                                alamatP= jsonobject.getString("alamatP"),
                                kiosP = "",
                                luasLahan = jsonobject.getString("luasLahan");

                        // kiosP is optional: a JSON null or an absent key leaves it as an empty
                        // string.
                        if(!jsonobject.isNull("kiosP")) {
                            kiosP = jsonobject.getString("kiosP");
                        }

                        ContentValues values = new ContentValues();
                        values.put("petani_ID", jsonobject.getString("id_petani"));
                        values.put("namaP", namaP);
                        values.put("alamatP", alamatP);
                        values.put("kiosP", kiosP);
                        values.put("created", jsonobject.getString("created"));
                        values.put("createdBy", jsonobject.getInt("createdBy"));
                        values.put("luasLahan", luasLahan);
                        values.put("isSync", jsonobject.getInt("isSync"));
                        values.put("Local_ID", jsonobject.getString("Local_ID"));
                        values.put("fieldman", jsonobject.getInt("fieldman"));

                        long newRowId = db.insert(tbPetani.getTableName(), null, values);
                        // insert returns -1 on failure; that row is logged and the progress bar is
                        // not advanced for it.
                        if (newRowId != -1) {
                            horizontalProgressDialog.setProgress(i);
                            Log.d("INSERT Petani", "New row added, row id: " + newRowId);
                        } else {
                            Log.d("INSERT Petani", "Something wrong");
                        }
                        // List items carry name, address, kiosk, land area and the downloaded Sync.
                        tbPetani = new Petani();

                        tbPetani.NamaP = namaP;
                        tbPetani.AlamatP = alamatP;
                        tbPetani.KiosP = kiosP;
                        tbPetani.LuasL = luasLahan;
                        // Read back from values so the list shows the same isSync that was stored.
                        tbPetani.Sync = values.getAsInteger("isSync");

                        data.add(tbPetani);
                        i++;
                    }

                    // Reached only after every element was inserted without a JSON error; commit
                    // writes synchronously, which is acceptable on this worker thread.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putLong("LastSyncPetani", System.currentTimeMillis());
                    editor.commit();
                } else {
                    Log.d("JArray", String.valueOf(jArray.length()));
                }
            } catch (JSONException e) {
                // An empty reply from a failed request also ends up here, because "" does not
                // parse as a JSON array.
                Log.d("JSON Excpt", "Problem pada konversi respon petani ke JSONarray \n" + e.getMessage());
            }

            db.close();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Reports the element count, so it reads 0 after a failed download.
                tvInfoPtn.setText(jArrayLength.toString() + " data synchronized.");
                tvInfoPtn.setVisibility(View.VISIBLE);
            } catch (NullPointerException e) {
                Log.d("Error", "errror" + e.getMessage());
            }

            // An empty or failed download leaves the table, and so the list, as it was.
            if (jArrayLength >= 1) {
                adapter = new PetaniAdapter(activityReference.get());
                mRecyclerView.setAdapter(adapter);
                adapter.setItems(data);
            }

            // Dismissed on every outcome, including an empty or failed download.
            horizontalProgressDialog.dismiss();
        }
    }

    private void initData() {
        data = new ArrayList<>();
        insertData = new Petani();
        loadTimes = 0;
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view_recycler_view);

        // Column count follows the width in dp: 1200 or more gives 3 columns, 800 to 1199 gives 2,
        // anything smaller gives a single list.
        if (getScreenWidthDp() >= 1200) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (getScreenWidthDp() >= 800) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }
    }

    /**
     * KALKULASI SCREEN WIDTH
     */

    private int getScreenWidthDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp, truncated; for example 1080 px at density 2.625
        // gives 411 dp, so the single list is used.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        try {
            NetworkInfo networkInfo;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
                // Requires a fully connected network; a missing manager, no active network or an
                // exception all give false.
                connected = networkInfo != null && networkInfo.isConnected();
            }
            return connected;
        } catch (Exception e) {
            Log.e("Network check :", e.getMessage());
            return false;
        }
    }

    // synchronize petani lokal
    private class syncPetaniLokal extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String urlSync = Constant.JSON_SERVER_URL+ "/appfaserv/sync/petani";
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT,TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();
                MultipartBody.Builder requestBuilder = new MultipartBody.Builder();
                requestBuilder.setType(MultipartBody.FORM);
                requestBuilder.addFormDataPart("AppVersionCode",String.valueOf(62));
                requestBuilder.addFormDataPart("UserID",UserID);

                RequestBody requestBody = requestBuilder.build();
                Request request = new Request.Builder().url(urlSync).post(requestBody).build();

                Response response = client.newCall(request).execute();
                // The body is returned whatever the HTTP status; a non-array reply is then
                // rejected by the JSON parse in syncTablePetani.
                String tempPetani = response.body().string();
                Log.d("Thread info",tempPetani);

                return tempPetani;

            } catch (IOException e) {
                Log.d("PETANI RESP ERR", e.getMessage());
                // The empty result still goes on to syncTablePetani, which then logs the parse
                // failure and leaves the table alone.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            // Started from onPostExecute, on the main thread, once the request has finished.
            syncTablePetani stlp = new syncTablePetani(DataPetani.this);
            stlp.execute(result);

        }
    }
}
