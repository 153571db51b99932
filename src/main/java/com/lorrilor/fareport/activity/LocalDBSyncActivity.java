/*
 * Shows the draft field activities stored in the local act_upload table, lets the user delete one
 * by swiping it right, and uploads drafts and unsynced petani rows to the server. onCreate loads
 * the category table into a map that showLocalActivity, called from every onResume, uses to label
 * each listed draft. A confirmed tap on the sync button starts two chains of tasks:
 * syncTableLocalActivity builds one multipart form per draft and hands the map to
 * syncActivityDraft, which posts each form and deletes the rows the server accepts; syncPetani and
 * syncPetaniD do the same for petani rows with isSync 0, marking accepted rows isSync 1. The
 * activity's db handle is closed after use and reopened on demand, while each task opens its own
 * DBHelper database in onPreExecute. An upload task can end with a result dialog whose OK button
 * recreates the activity so the list is rebuilt.
 */
package com.lorrilor.fareport.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.fareport.Constant;
import com.lorrilor.fareport.FieldActivity;
import com.lorrilor.fareport.KeyValuePair;
import com.lorrilor.fareport.MyActivityCategory;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.adapter.MyLocalActivityAdapter;
import com.lorrilor.fareport.db.DBHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Keeps one database handle, db, for the work done on the main thread: the category load, the
 * draft list, the swipe delete and the row count. The nested tasks never use it; each builds its
 * own DBHelper in onPreExecute and works on that connection in the background.
 */
public class LocalDBSyncActivity extends AppCompatActivity {
    /**
     * Closed at the end of showLocalActivity and after each swipe delete, so code that needs it
     * checks isOpen first and reopens it through dbH.
     */
    public SQLiteDatabase db;
    public DBHelper dbH;

    ConnectivityManager cm;
    /**
     * Built once in onCreate from strNoNetwork and centered, then shown again whenever a network
     * check fails.
     */
    Toast toastNoNetwork;
    String strNoNetwork = "Tidak terhubung dengan internet";
    TextView tvInfolocalAct, tvInfoPtn;
    Button btnLocalSyncIt;
    ProgressDialog horizontalProgressDialog, pdLoading;
    AlertDialog.Builder alertDialogSync;
    private int loadTimes = 0;

    /**
     * Filled in onCreate from the category table, one entry per row in cursor order. Ids and names
     * also go into myActivityCategory and ActivityCategoryMap; on a repeated id the map keeps the
     * last name, while both lists keep every row.
     */
    public List<KeyValuePair> ActivityCategoryList = new ArrayList<>();
    /**
     * Lookup used by showLocalActivity to turn Fm_activityCategory_ID into the label shown for
     * each draft.
     */
    Map<Integer, String> ActivityCategoryMap = new HashMap<>();
    ArrayList<MyActivityCategory> myActivityCategory = new ArrayList<>();

    private MyLocalActivityAdapter adapter;

    private FieldActivity insertData;
    RecyclerView mRecyclerView;
    /**
     * Read from MainActivity.sharedpreferences in onCreate, with an empty string when the key is
     * absent.
     */
    String UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_dbsync);

        //setup dbHelper
        dbH = new DBHelper(this);
        dbH.prepare();
        db = dbH.getWritableDatabase();

        // If reading the preference throws, for example because MainActivity.sharedpreferences has
        // not been set in this process, the user is sent to MainActivity with isFirstLogin "FALSE"
        // and this activity finishes. finish() only requests the close, so the rest of onCreate
        // still runs and UserID stays null.
        try {
            UserID = MainActivity.sharedpreferences.getString("UserID", "");
        } catch (Exception e) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isFirstLogin", "FALSE");
            this.startActivity(intent);
            finish();
        }

        tvInfolocalAct = findViewById(R.id.lbl_syncinfo_localAct);

        //fill activity category list
        String sql;
        Cursor c;

        // Same guard as elsewhere in this class: db may have been closed by an earlier step, so it
        // is reopened before querying.
        if (!db.isOpen()) {
            db = dbH.reopen();
        }
        sql = "SELECT * FROM " + DBHelper.TABLE_ACT_CATEGORY;
        Log.v("SQLINFO: ", sql);

        try {
            c = db.rawQuery(sql, null);
            // Rows are read one by one. A column that is missing or NULL keeps its default, so a
            // row with id 5 and a NULL ActivityName yields the pair (5, ""). An exception in one
            // row is logged and toasted, and the loop moves on to the next row.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        int Fm_ActivityCategory_ID = 0;
                        String ActivityName = "";

                        try {
                            if (c.getColumnIndex("Fm_ActivityCategory_ID") != -1 && !c.isNull(c.getColumnIndex("Fm_ActivityCategory_ID")))
                                Fm_ActivityCategory_ID = c.getInt(c.getColumnIndex("Fm_ActivityCategory_ID"));
                            if (c.getColumnIndex("ActivityName") != -1 && !c.isNull(c.getColumnIndex("ActivityName")))
                                ActivityName = c.getString(c.getColumnIndex("ActivityName"));

                            myActivityCategory.add(new MyActivityCategory(String.valueOf(Fm_ActivityCategory_ID), ActivityName));
                            ActivityCategoryMap.put(Fm_ActivityCategory_ID, ActivityName);
                            ActivityCategoryList.add(new KeyValuePair(Fm_ActivityCategory_ID, ActivityName));
                        } catch (Exception e) {
                            Log.v("Exception", e.getMessage());
                            show_toast_center(e.getMessage());
                        }

                    } while (c.moveToNext());
                }
            }
            c.close();
        } catch (Exception e) {
            // A failure of the query itself, such as a missing table, only shows a toast; the
            // category collections stay empty, and every draft is later labelled "?".
            show_toast_center(e.getMessage());
        }


        // Sets mRecyclerView and its layout manager; the swipe helper below needs that view.
        initView();

        // No drag directions and only a right swipe. A swipe does not delete at once: it opens a
        // confirmation dialog, and the row is removed only on Yes.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                // The message shows the draft's _id, read from the adapter at the swiped position.
                final AlertDialog dialog = new AlertDialog.Builder(viewHolder.itemView.getContext())
                        .setMessage("ID:" + adapter.getActivityItem(viewHolder.getAdapterPosition()).getActivityID() + "\nKegiatan ini akan dihapus !.\nApakah Anda yakin ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read again when Yes is pressed, and the id at
                                // that position is the one deleted from act_upload.
                                int position = viewHolder.getAdapterPosition();
                                int intID = adapter.getActivityItem(position).getActivityID();

                                if (!db.isOpen()) {
                                    db = dbH.reopen();
                                }

                                //do delete
                                db.execSQL("DELETE FROM " + DBHelper.TABLE_ACT_UPLOAD + " WHERE _id=" + intID);
                                // Closed right after the delete; updateTotalLocalData below opens
                                // it again through getTotalLocalData.
                                db.close();

                                adapter.remove(position);
                                Toast.makeText(LocalDBSyncActivity.this, "Local Activity #" + String.valueOf(intID) + " telah di hapus.", Toast.LENGTH_LONG).show();
                                // Recounts the table instead of using the adapter size, so the
                                // label matches what is stored. Example: 4 drafts, one swiped and
                                // confirmed, shows 3.
                                updateTotalLocalData();
                            }
                        }).setNeutralButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rebinding the swiped row brings it back into view, since
                                // ItemTouchHelper leaves a swiped view off screen until the
                                // adapter reports a change.
                                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        }).create();
                dialog.show();

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returns true only when the two rows have different view types. With no drag
                // directions given to SimpleCallback, a user drag never starts.
                return viewHolder.getItemViewType() != target.getItemViewType();
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        toastNoNetwork = Toast.makeText(this, strNoNetwork, Toast.LENGTH_SHORT);
        toastNoNetwork.setGravity(Gravity.CENTER, 0, 0);

        // Shared builder: the negative button only closes the dialog, and the title and positive
        // button are set again on each tap before show() builds a new dialog.
        alertDialogSync = new AlertDialog.Builder(this)
                .setMessage("Synchronize sekarang?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(android.R.string.no, null);

        btnLocalSyncIt = findViewById(R.id.btn_synclocal_localAct);
        btnLocalSyncIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the dialog opens and again when Yes is pressed,
                // since the network can drop while the dialog is on screen.
                if (isNetworkAvailable()) {
                    //do upload data
                    alertDialogSync
                            .setTitle("Activity Draft")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isNetworkAvailable()) {
                                        // Both chains start from one tap. AsyncTask.execute uses
                                        // the serial executor, so the background parts of these
                                        // tasks, and of the upload tasks they start later, run one
                                        // after another. Both onPreExecute methods still run at
                                        // once and show two loading dialogs.
                                        new syncTableLocalActivity(LocalDBSyncActivity.this).execute();
                                        new syncPetani(LocalDBSyncActivity.this).execute();
                                    } else {
                                        toastNoNetwork.show();
                                    }
                                }
                            }).show();

                } else {
                    toastNoNetwork.show();
                }
            }
        });
    }

    /**
     * Uses the application context, so the toast does not hold this activity; the text is shown
     * long and centered.
     */
    private void show_toast_center(String text) {
        //display text to toast and show it center
        Toast toast = Toast.makeText(this.getApplication(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Rebuilds the draft list from act_upload, newest cli_time first, and sets the count label and
     * the sync button state. A call creates a new MyLocalActivityAdapter when at least one row is
     * read, and the method closes db before it returns.
     */
    public void showLocalActivity() {
        List<FieldActivity> my_items = new ArrayList<>();
        Cursor c;

        if (!db.isOpen()) {
            db = dbH.reopen();
        }

        // This string is only written to the log. The query below passes the same columns and
        // order through db.query, so a change to one must be copied to the other.
        String sql = "SELECT _id, Local_ID, Fm_activityCategory_ID, Fieldman_ID, nmKegiatan, cli_time, latlong, address, appver, cli_info FROM act_upload ORDER BY cli_time DESC";
        Log.v("SQLINFO: ", sql);

        try {
            c = db.query(DBHelper.TABLE_ACT_UPLOAD, new String[]{"_id", "Local_ID", "Fm_activityCategory_ID", "Fieldman_ID",
                    "nmKegiatan", "cli_time", "latlong", "address", "appver", "cli_info"}, null, null, null, null, "cli_time DESC");

            int total = c.getCount();

            // The sync button is enabled only while drafts exist, so a tap with nothing stored
            // cannot start an upload.
            if (total == 0)
                btnLocalSyncIt.setEnabled(false);
            else
                btnLocalSyncIt.setEnabled(true);

            tvInfolocalAct.setText("Draft data need to synchronize : " + total);
            if (total > 0) {
                if (c.moveToFirst()) {
                    do {
                        FieldActivity item = new FieldActivity();
                        try {
                            int Fm_ActivityCategory_ID = 0, Fieldman_ID = 0, LocalActID = 0, CreatedBy = 0;
                            String ActivityName = "", strTime = "", LatLong = "", Address = "", AppVerCode = "", DeviceInfo = "", LocalID = "";

                            // Each column is read only when it is present in the cursor and not
                            // NULL; otherwise the default set above is kept.
                            if (c.getColumnIndex("_id") != -1 && !c.isNull(c.getColumnIndex("_id")))
                                LocalActID = c.getInt(c.getColumnIndex("_id"));
                            if (c.getColumnIndex("Local_ID") != -1 && !c.isNull(c.getColumnIndex("Local_ID")))
                                LocalID = c.getString(c.getColumnIndex("Local_ID"));
                            if (c.getColumnIndex("Fm_activityCategory_ID") != -1 && !c.isNull(c.getColumnIndex("Fm_activityCategory_ID")))
                                Fm_ActivityCategory_ID = c.getInt(c.getColumnIndex("Fm_activityCategory_ID"));
                            if (c.getColumnIndex("Fieldman_ID") != -1 && !c.isNull(c.getColumnIndex("Fieldman_ID")))
                                Fieldman_ID = c.getInt(c.getColumnIndex("Fieldman_ID"));
                            if (c.getColumnIndex("nmKegiatan") != -1 && !c.isNull(c.getColumnIndex("nmKegiatan")))
                                ActivityName = c.getString(c.getColumnIndex("nmKegiatan"));
                            if (c.getColumnIndex("cli_time") != -1 && !c.isNull(c.getColumnIndex("cli_time")))
                                strTime = c.getString(c.getColumnIndex("cli_time"));
                            if (c.getColumnIndex("latlong") != -1 && !c.isNull(c.getColumnIndex("latlong")))
                                LatLong = c.getString(c.getColumnIndex("latlong"));
                            if (c.getColumnIndex("address") != -1 && !c.isNull(c.getColumnIndex("address")))
                                Address = c.getString(c.getColumnIndex("address"));
                            if (c.getColumnIndex("appver") != -1 && !c.isNull(c.getColumnIndex("appver")))
                                AppVerCode = c.getString(c.getColumnIndex("appver"));
                            if (c.getColumnIndex("cli_info") != -1 && !c.isNull(c.getColumnIndex("cli_info")))
                                DeviceInfo = c.getString(c.getColumnIndex("cli_info"));
                            // CreatedBy is not in the projection above, so getColumnIndex returns
                            // -1 and CreatedBy stays 0; the value is not copied to the item
                            // either.
                            if (c.getColumnIndex("CreatedBy") != -1 && !c.isNull(c.getColumnIndex("CreatedBy")))
                                CreatedBy = c.getInt(c.getColumnIndex("CreatedBy"));

                            item.ActivityID = LocalActID;
                            item.CategoryID = String.valueOf(Fm_ActivityCategory_ID);
                            // A category id missing from ActivityCategoryMap is shown as "?"; for
                            // example, id 7 becomes "?" when the category table holds only 1 to 5.
                            item.Category = ActivityCategoryMap.get(Fm_ActivityCategory_ID) != null ? ActivityCategoryMap.get(Fm_ActivityCategory_ID) : "?";
                            item.nmKegiatan = ActivityName;
                            item.latlong = LatLong;
                            item.cli_time = strTime;
                            item.address = Address;
                            item.appver = AppVerCode;
                            item.cli_info = DeviceInfo;
                            // Drafts carry no document status here, so a dash is shown.
                            item.docstatus = "-";
                            my_items.add(item);
                        } catch (Exception e) {
                            Log.d("Exception warning", e.getMessage());
                            show_toast_center(e.getMessage());
                        }

                    } while (c.moveToNext());

                    // A fresh adapter is attached on each call that reads rows, so the shown list
                    // is rebuilt from the table instead of updating the previous adapter.
                    adapter = new MyLocalActivityAdapter(this);
                    mRecyclerView.setAdapter(adapter);
                    adapter.setItems(my_items);
                }

            }
            c.close();
        } catch (Exception e) {
            show_toast_center(e.getMessage());
        }

        // Closing here means the next user of db must reopen it; the swipe delete and
        // getTotalLocalData do so.
        db.close();

    }

    @Override
    public void onResume() {
        showLocalActivity();
        super.onResume();
    }

    /**
     * Counts every row in act_upload; an empty selection adds no WHERE clause. It reopens db
     * through getWritableDatabase when it is closed, and leaves it open.
     */
    private int getTotalLocalData() {

        if (!db.isOpen()) {
            db = dbH.getWritableDatabase();
        }

        Cursor c = db.query(DBHelper.TABLE_ACT_UPLOAD, null, "", null, null, null, null);
        int intTotalData = c.getCount();
        c.close();


        return intTotalData;
    }

    /**
     * Used after a swipe delete to refresh the count label from the table.
     */
    private void updateTotalLocalData() {
        tvInfolocalAct.setText("Draft data need to synchronize : " + getTotalLocalData());
    }


    /**
     * Returns true only when the active network reports itself connected; no active network, or
     * any exception during the check, gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try {
            NetworkInfo activeNetworkInfo = null;
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            Log.e("Network check :", e.getMessage());
        }
        return isConnected;
    }


    /**
     * Chooses the list layout by screen width in dp: 1200 or more gives a three-column grid, 800
     * to 1199 gives two columns, and anything narrower gives a single list. Example: 1080 pixels
     * at density 2.625 is 411 dp, a single list; 1920 pixels at density 1.5 is 1280 dp, three
     * columns.
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view_recycler_view);
        mRecyclerView.setNestedScrollingEnabled(false);

        if (getScreenWidthDp() >= 1200) {
            //will use 3 columns
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else if (getScreenWidthDp() >= 800) {
            //will use 2 columns
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

    }

    /**
     * Divides the width in pixels by the density and drops the fraction, so 1000 pixels at density
     * 1.5 gives 666 dp. The width is the current one, so rotating the device changes the result.
     */
    private int getScreenWidthDp() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        float density = dm.density;
        return (int) (widthPixels / density);
    }


    //SINGLE Asynch-Tasks handler to run on worker thread
    private static class syncPetaniD extends AsyncTask<Map<Integer, RequestBody>, String, String> {
        SQLiteDatabase mydb;
        DBHelper dbH;
        /**
         * Status field of the latest response, reset to an empty string before each parse.
         */
        private String jStatus;
        ProgressDialog horizontalProgressDialog;
        /**
         * Tallies shown in the summary; entries left over after the loop stops on a missing body
         * are in neither.
         */
        private Integer countOK = 0, countFail = 0;
        private String uploadPetaniResult;
        /**
         * Held weakly so a running upload does not keep a closed activity alive; onPostExecute
         * returns early when the activity has gone.
         */
        private WeakReference<LocalDBSyncActivity> activityReference;


        syncPetaniD(LocalDBSyncActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LocalDBSyncActivity activity = activityReference.get();
            dbH = new DBHelper(activity);
            mydb = dbH.getWritableDatabase();

            horizontalProgressDialog = new ProgressDialog(activity);
            horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            horizontalProgressDialog.setMessage(activity.getString(R.string.main_dialog_progress_title));
            horizontalProgressDialog.setCancelable(false);
            horizontalProgressDialog.show();
        }

        @Override
        protected String doInBackground(Map<Integer, RequestBody>... params) {
            Map<Integer, RequestBody> requestBodies = params[0];
            String data;

            if (requestBodies != null && requestBodies.size() > 0) {
                horizontalProgressDialog.setMax(requestBodies.size());

                //loop items and post data ...
                int counter = 0;
                for (Map.Entry<Integer, RequestBody> entry : requestBodies.entrySet()) {
                    Integer rowID = entry.getKey();
                    RequestBody requestBody = entry.getValue();

                    counter++;
                    try {

                        // A client is built for each entry. The connect and read timeouts come
                        // from Constant.CONNECTION_TIMEOUT and the write timeout from
                        // Constant.WRITE_TIMEOUT, all in milliseconds, and the client retries on
                        // connection failure.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .retryOnConnectionFailure(true)
                                .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS).
                                        writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS).
                                        readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS).build();

                        String url = Constant.JSON_SERVER_URL + "/appfaserv/postpetani/";

                        // OkHttp sets Content-Type from the body's own media type before sending,
                        // which for a MultipartBody includes its boundary.
                        Request request = new Request.Builder()
                                .url(url)
                                .header("Content-Type", "multipart/form-data")
                                .post(requestBody)
                                .build();

                        // A blocking call, which is why it runs in doInBackground.
                        Response response = client.newCall(request).execute();

                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // The HTTP status code is not read; the decision rests only on the
                            // Status field of the JSON body.
                            data = responseBody.string();
                            Log.i("Thread info", data);

                            // The body must be a JSON object. Anything else throws and lands in
                            // the catch below, so it counts as failed.
                            JSONObject json = new JSONObject(data);
                            jStatus = "";
                            if (!json.isNull("Status"))
                                jStatus = json.getString("Status");

                            // OK and DUPLICATED both count as sent, so a row the server already
                            // holds is marked and not posted again. Example: statuses OK,
                            // DUPLICATED and ERROR give countOK 2 and countFail 1.
                            if (jStatus.equals("OK") || jStatus.equals("DUPLICATED")) {
                                //mark as submitted
                                ContentValues cv = new ContentValues();
                                cv.put("isSync", 1);
                                // rowID is an Integer key from the map, so the WHERE clause is a
                                // plain number match on petani_ID.
                                mydb.update(DBHelper.TABLE_PETANI, cv, "petani_ID=" + rowID, null);
                                countOK++;
                            } else {
                                countFail++;
                            }

                            horizontalProgressDialog.setProgress(counter);
                        } else {
                            // A response without a body stops the loop, and the entries not yet
                            // posted stay unsynced and uncounted.
                            Toast.makeText(activityReference.get(), "No response from server (" + String.valueOf(counter) + ")", Toast.LENGTH_SHORT).show();
                            break;
                        }


                    } catch (Exception e) {
                        // A failed request counts as failed, and the row stays unsynced.
                        Log.e("HTTP POST Exception", e.getMessage());
                        countFail++;
                    }


                }//end of for loop


            }

            // The task's own connection is closed once the loop ends, whatever the outcome of the
            // requests.
            mydb.close();

            // Example: 4 accepted and 1 failed gives "Data Petani Terkirim : 4, Failed : 1"; with
            // no failures the Failed part is left off.
            this.uploadPetaniResult = "Data Petani Terkirim : " + countOK;

            if (countFail >= 1)
                this.uploadPetaniResult += ", Failed : " + countFail;

            return this.uploadPetaniResult;
        }

        @Override
        protected void onPostExecute(String message) {
            // Skips all UI work when the activity is gone, finishing or destroyed. The count label
            // is replaced and hidden because the shown count is stale until the activity is
            // rebuilt. OK on the result dialog recreates the activity, which runs onCreate and
            // onResume again and reloads the list.
            LocalDBSyncActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (this.horizontalProgressDialog != null) {
                if (this.horizontalProgressDialog.isShowing()) {
                    this.horizontalProgressDialog.dismiss();
                    if (message != null) {
                        activity.tvInfolocalAct.setText("Draft data need to synchronize : <unkown - please refresh>");
                        activity.tvInfolocalAct.setVisibility(View.INVISIBLE);

                        try {
                            Log.e("syncActivityDraft", message + " data synchronized.");
                        } catch (NullPointerException e) {
                            Log.d("Error", "error " + e.getMessage());
                        }

                        AlertDialog alertDialogFinish = new AlertDialog.Builder(
                                activity).create();
                        alertDialogFinish.setTitle("Upload result");
                        alertDialogFinish.setMessage(message);

                        alertDialogFinish.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activityReference.get().recreate();
                            }
                        });

                        alertDialogFinish.show();
                    }
                }
            }
        }
    }

    /**
     * First step of the petani upload: reads the rows of TABLE_PETANI whose isSync is 0, turns
     * each into a multipart form keyed by petani_ID, and passes the map to syncPetaniD in
     * onPostExecute.
     */
    private static class syncPetani extends AsyncTask<String, String, Map<Integer, RequestBody>> {
        SQLiteDatabase mydb;
        DBHelper dbH;
        ProgressDialog mLoading;
        Map<Integer, RequestBody> requestBodies;
        Geocoder geocoder;
        private WeakReference<LocalDBSyncActivity> activityReference;

        syncPetani(LocalDBSyncActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LocalDBSyncActivity activity = activityReference.get();
            dbH = new DBHelper(activity);
            mydb = dbH.getWritableDatabase();
            geocoder = new Geocoder(activity, Locale.getDefault());
            requestBodies = new HashMap<>();
            // Loading dialog that stays up until onPostExecute, which starts the upload only if
            // the dialog is still showing.
            mLoading = new ProgressDialog(activity);
            mLoading.setMessage("\tUpload data ...");
            mLoading.setCancelable(false);
            mLoading.show();
        }

        @Override
        protected Map<Integer, RequestBody> doInBackground(String... params) {
            Cursor c;

            int rowID;
            String namaP = "", alamatP = "", kiosP = "", created = "", luasLahan = "", Local_ID = "";
            int isSync = 0, createdBy = 0, fieldman = 0;

            // Counts all rows, synced or not. An empty table returns null and no upload task
            // starts. A table whose rows are all synced returns an empty map, so syncPetaniD still
            // runs and reports "Data Petani Terkirim : 0".
            c = mydb.query(DBHelper.TABLE_PETANI, new String[]{"petani_ID"}, "", null, null, null, null);
            int totalRows = c.getCount();

            c.close();

            //nothing to upload
            if (totalRows == 0) {
                mydb.close();
                return null;
            }

            // Only rows not yet marked synced are read, ordered by petani_ID.
            String selection = "isSync=?";
            String[] sqlSelectionArgs;
            sqlSelectionArgs = new String[]{"0"};
            c = mydb.query(DBHelper.TABLE_PETANI, new String[]{"petani_ID", "namaP", "alamatP", "kiosP", "created", "createdBy", "luasLahan",
                            "isSync", "Local_ID", "fieldman"}
                    , selection, sqlSelectionArgs, null, null, "petani_ID");

            if (c.moveToFirst()) {

                do {
                    // Every field is reset per row so a NULL column does not carry the previous
                    // row's value into this form.
                    rowID = 0;
                    namaP = "";
                    alamatP = "";
                    kiosP = "";
                    created = "";
                    createdBy = 0;
                    luasLahan = "";
                    isSync = 0;
                    Local_ID = "";
                    fieldman = 0;

                    // petani_ID is selected explicitly, so its index is read without the -1 check
                    // used for the other columns.
                    if (!c.isNull(c.getColumnIndex("petani_ID")))
                        rowID = c.getInt(c.getColumnIndex("petani_ID"));
                    if (c.getColumnIndex("namaP") != -1 && !c.isNull(c.getColumnIndex("namaP")))
                        namaP = c.getString(c.getColumnIndex("namaP"));
                    if (c.getColumnIndex("alamatP") != -1 && !c.isNull(c.getColumnIndex("alamatP")))
                        alamatP = c.getString(c.getColumnIndex("alamatP"));
                    if (c.getColumnIndex("kiosP") != -1 && !c.isNull(c.getColumnIndex("kiosP")))
                        kiosP = c.getString(c.getColumnIndex("kiosP"));
                    if (c.getColumnIndex("created") != -1 && !c.isNull(c.getColumnIndex("created")))
                        created = c.getString(c.getColumnIndex("created"));
                    if (c.getColumnIndex("createdBy") != -1 && !c.isNull(c.getColumnIndex("createdBy")))
                        createdBy = c.getInt(c.getColumnIndex("createdBy"));
                    if (c.getColumnIndex("luasLahan") != -1 && !c.isNull(c.getColumnIndex("luasLahan")))
                        luasLahan = c.getString(c.getColumnIndex("luasLahan"));
                    // isSync becomes 1 whenever the column is non-NULL, whatever its value; since
                    // the query keeps only rows where it equals 0, the form field built below
                    // carries "1".
                    if (c.getColumnIndex("isSync") != -1 && !c.isNull(c.getColumnIndex("isSync")))
                        isSync = 1;
                    if (c.getColumnIndex("Local_ID") != -1 && !c.isNull(c.getColumnIndex("Local_ID")))
                        Local_ID = c.getString(c.getColumnIndex("Local_ID"));
                    if (c.getColumnIndex("fieldman") != -1 && !c.isNull(c.getColumnIndex("fieldman")))
                        fieldman = c.getInt(c.getColumnIndex("fieldman"));

                    // Each stored value becomes a text part of a form. Numbers are sent as decimal
                    // strings, so a NULL createdBy goes out as "0".
                    MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                    formBuilder.setType(MultipartBody.FORM);
                    formBuilder.addFormDataPart("namaP", namaP);
                    formBuilder.addFormDataPart("alamatP", alamatP);
                    formBuilder.addFormDataPart("kiosP", kiosP);
                    formBuilder.addFormDataPart("created", created);
                    formBuilder.addFormDataPart("createdBy", String.valueOf(createdBy));
                    formBuilder.addFormDataPart("luasLahan", luasLahan);
                    formBuilder.addFormDataPart("isSync", String.valueOf(isSync));
                    formBuilder.addFormDataPart("Local_ID", Local_ID);
                    formBuilder.addFormDataPart("fieldman", String.valueOf(fieldman));



                    // Keyed by petani_ID, which syncPetaniD uses to mark the row after the server
                    // accepts it.
                    requestBodies.put(rowID, formBuilder.build());
                } while (c.moveToNext());

            }
            c.close();
            mydb.close();
            Log.d(" request bodies", requestBodies.toString());

            return requestBodies;
        }

        @Override
        protected void onPostExecute(Map<Integer, RequestBody> bodies) {

            LocalDBSyncActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }


            if (this.mLoading.isShowing()) {
                this.mLoading.dismiss();
                if (bodies != null) {
                    new syncPetaniD(activity).execute(bodies);
                }

            }
        }
    }


    //SINGLE Asynch-Tasks handler to run on worker thread
    private static class syncActivityDraft extends AsyncTask<Map<Integer, RequestBody>, String, String> {
        SQLiteDatabase mydb;
        DBHelper dbH;
        private String jStatus;
        ProgressDialog horizontalProgressDialog;
        private Integer countOK = 0, countFail = 0;
        private String uploadResult;
        private WeakReference<LocalDBSyncActivity> activityReference;


        syncActivityDraft(LocalDBSyncActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LocalDBSyncActivity activity = activityReference.get();
            dbH = new DBHelper(activity);
            mydb = dbH.getWritableDatabase();

            horizontalProgressDialog = new ProgressDialog(activity);
            horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            horizontalProgressDialog.setMessage(activity.getString(R.string.main_dialog_progress_title));
            horizontalProgressDialog.setCancelable(false);
            horizontalProgressDialog.show();
        }

        @Override
        protected String doInBackground(Map<Integer, RequestBody>... params) {
            // Each key is the act_upload _id the body was built from, and it is the row deleted on
            // success.
            Map<Integer, RequestBody> requestBodies = params[0];
            String data;

            if (requestBodies != null && requestBodies.size() > 0) {
                horizontalProgressDialog.setMax(requestBodies.size());

                //loop items and post data ...
                int counter = 0;
                for (Map.Entry<Integer, RequestBody> entry : requestBodies.entrySet()) {
                    Integer rowID = entry.getKey();
                    RequestBody requestBody = entry.getValue();

                    counter++;
                    try {

                        OkHttpClient client = new OkHttpClient.Builder()
                                .retryOnConnectionFailure(true)
                                .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS).
                                        writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS).
                                        readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS).build();

                        String url = Constant.JSON_SERVER_URL + "/appfaserv/postactivity/";

                        Request request = new Request.Builder()
                                .url(url)
                                .header("Content-Type", "multipart/form-data")
                                .post(requestBody)
                                .build();

                        Response response = client.newCall(request).execute();

                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            data = responseBody.string();
                            Log.i("Thread info", data);

                            // A body that is not a JSON object throws here; the entry counts as
                            // failed, and the draft is kept.
                            JSONObject json = new JSONObject(data);
                            jStatus = "";
                            if (!json.isNull("Status"))
                                jStatus = json.getString("Status");

                            // DUPLICATED is treated like OK, so a draft the server already holds
                            // is removed locally instead of being resent on every sync.
                            if (jStatus.equals("OK") || jStatus.equals("DUPLICATED")) {
                                //remove uploaded draft
                                mydb.delete(DBHelper.TABLE_ACT_UPLOAD, "_id=" + rowID, null);
                                countOK++;
                            } else {
                                countFail++;
                            }

                            // Progress uses the loop counter, so an entry that throws does not
                            // move the bar until the next response with a body.
                            horizontalProgressDialog.setProgress(counter);
                        } else {
                            // A missing body ends the loop; the drafts not yet posted stay in
                            // act_upload for the next sync.
                            Toast.makeText(activityReference.get(), "No response from server (" + String.valueOf(counter) + ")", Toast.LENGTH_SHORT).show();
                            break;
                        }


                    } catch (Exception e) {
                        // An exception for one entry, such as a timeout, counts as failed and the
                        // loop goes on. For example, 5 entries with 3 OK, 1 other status and 1
                        // exception report "Data Activity Terkirim : 3, Failed : 2".
                        Log.e("HTTP POST Exception", e.getMessage());
                        countFail++;
                    }


                }//end of for loop


            }

            mydb.close();

            // Entries skipped after a missing body are not counted.
            this.uploadResult = "Data Activity Terkirim : " + countOK;

            if (countFail >= 1)
                this.uploadResult += ", Failed : " + countFail;

            return this.uploadResult;
        }

        @Override
        protected void onPostExecute(String message) {
            // Returns early without touching the UI when the activity is gone. Otherwise it closes
            // the progress dialog and, with a summary, hides the stale count label and shows the
            // result. Pressing OK dismisses the dialog and recreates the activity so the list is
            // reloaded from act_upload.
            LocalDBSyncActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            if (this.horizontalProgressDialog != null)
                if (this.horizontalProgressDialog.isShowing()) {
                    this.horizontalProgressDialog.dismiss();
                    if (message != null) {
                        activity.tvInfolocalAct.setText("Draft data need to synchronize : <unkown - please refresh>");
                        activity.tvInfolocalAct.setVisibility(View.INVISIBLE);

                        try {
                            Log.e("syncActivityDraft", message + " data synchronized.");
                        } catch (NullPointerException e) {
                            Log.d("Error", "error " + e.getMessage());
                        }

                        AlertDialog alertDialogFinish = new AlertDialog.Builder(
                                activity).create();
                        alertDialogFinish.setTitle("Upload result");
                        alertDialogFinish.setMessage(message);

                        alertDialogFinish.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activityReference.get().recreate();
                            }
                        });

                        alertDialogFinish.show();
                    }
                }
        }
    }

    //SINGLE Asynch-Tasks handler to run on worker thread
    private static class syncTableLocalActivity extends AsyncTask<String, String, Map<Integer, RequestBody>> {
        SQLiteDatabase mydb;
        DBHelper dbH;
        ProgressDialog mLoading;
        Map<Integer, RequestBody> requestBodies;
        Geocoder geocoder;
        /**
         * Result of the latest geocoder lookup, overwritten for each row that needs one.
         */
        List<Address> geoAddresses;
        private WeakReference<LocalDBSyncActivity> activityReference;

        syncTableLocalActivity(LocalDBSyncActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LocalDBSyncActivity activity = activityReference.get();
            dbH = new DBHelper(activity);
            mydb = dbH.getWritableDatabase();
            // Geocoder in the default locale, so looked-up addresses follow the device's language
            // settings.
            geocoder = new Geocoder(activity, Locale.getDefault());
            requestBodies = new HashMap<>();
            mLoading = new ProgressDialog(activity);
            mLoading.setMessage("\tUpload data ...");
            mLoading.setCancelable(false);
            mLoading.show();
        }

        @Override
        protected Map<Integer, RequestBody> doInBackground(String... params) {
            Cursor c;

            int rowID;
            String
                    Local_ID = "", dosis = "", dosis2 = "", dosis3 = "", tujuan = "", kompetitor = "", captionPic1 = "", captionPic2 = "", captionPic3 = "", luas = "", petaniID = "";
            int Fm_activityCategory_ID = 0, Fieldman_ID = 0, m_product_group_id = 0, tanaman_ID = 0, CreatedBy = 0, m_product_group_id_2 = 0, m_product_group_id_3 = 0;
            String nmKegiatan = "", cli_time = "", latlong = "", address = "", appver = "", deviceInfo = "";
            byte[] pic1 = null, pic2 = null, pic3 = null;

            // Counts every draft; with none, null is returned and onPostExecute starts no upload.
            c = mydb.query(DBHelper.TABLE_ACT_UPLOAD, new String[]{"_id"}, "", null, null, null, null);
            int totalRows = c.getCount();

            c.close();

            //nothing to upload
            if (totalRows == 0) {
                return null;
            }

            // Every draft is read, with no sync filter, since sent drafts are deleted rather than
            // marked. The cli_time order is lost once the rows go into the HashMap.
            c = mydb.query(DBHelper.TABLE_ACT_UPLOAD, new String[]{"_id", "Local_ID", "Fm_activityCategory_ID", "Fieldman_ID",
                            "nmKegiatan", "cli_time", "latlong", "address", "appver", "cli_info", "product_group_id", "dosis",
                            "tanaman_id", "tujuan", "kompetitor", "caption_pic1", "caption_pic2", "caption_pic3", "luas", "petani_id",
                            "product_group_id_2", "product_group_id_3", "dosis2", "dosis3"}
                    , null, null, null, null, "cli_time desc");

            if (c.moveToFirst()) {

                do {
                    // Every variable is reset per row so a NULL column or a missing picture does
                    // not carry over from the previous draft.
                    rowID = 0;
                    Local_ID = "";
                    Fm_activityCategory_ID = 0;
                    Fieldman_ID = 0;
                    nmKegiatan = "";
                    cli_time = "";
                    latlong = "";
                    address = "";
                    appver = "";
                    deviceInfo = "";
                    CreatedBy = 0;
                    m_product_group_id = 0;
                    dosis = "";
                    dosis2 = "";
                    dosis3 = "";
                    tanaman_ID = 0;
                    tujuan = "";
                    kompetitor = "";
                    captionPic1 = "";
                    captionPic2 = "";
                    captionPic3 = "";
                    luas = "";
                    petaniID = "";
                    m_product_group_id_2 = 0;
                    m_product_group_id_3 = 0;
                    dosis2 = "";
                    dosis3 = "";
                    pic1 = null;
                    pic2 = null;
                    pic3 = null;

                    // _id is in the projection, so it is read without the -1 check.
                    if (!c.isNull(c.getColumnIndex("_id")))
                        rowID = c.getInt(c.getColumnIndex("_id"));
                    if (c.getColumnIndex("Local_ID") != -1 && !c.isNull(c.getColumnIndex("Local_ID")))
                        Local_ID = c.getString(c.getColumnIndex("Local_ID"));
                    if (c.getColumnIndex("Fm_activityCategory_ID") != -1 && !c.isNull(c.getColumnIndex("Fm_activityCategory_ID")))
                        Fm_activityCategory_ID = c.getInt(c.getColumnIndex("Fm_activityCategory_ID"));
                    if (c.getColumnIndex("Fieldman_ID") != -1 && !c.isNull(c.getColumnIndex("Fieldman_ID")))
                        Fieldman_ID = c.getInt(c.getColumnIndex("Fieldman_ID"));
                    if (c.getColumnIndex("nmKegiatan") != -1 && !c.isNull(c.getColumnIndex("nmKegiatan")))
                        nmKegiatan = c.getString(c.getColumnIndex("nmKegiatan"));
                    if (c.getColumnIndex("cli_time") != -1 && !c.isNull(c.getColumnIndex("cli_time")))
                        cli_time = c.getString(c.getColumnIndex("cli_time"));
                    if (c.getColumnIndex("latlong") != -1 && !c.isNull(c.getColumnIndex("latlong")))
                        latlong = c.getString(c.getColumnIndex("latlong"));
                    if (c.getColumnIndex("address") != -1 && !c.isNull(c.getColumnIndex("address")))
                        address = c.getString(c.getColumnIndex("address"));
                    if (c.getColumnIndex("appver") != -1 && !c.isNull(c.getColumnIndex("appver")))
                        appver = c.getString(c.getColumnIndex("appver"));
                    if (c.getColumnIndex("cli_info") != -1 && !c.isNull(c.getColumnIndex("cli_info")))
                        deviceInfo = c.getString(c.getColumnIndex("cli_info"));
                    // CreatedBy is not in the projection, so its index is -1 and the form sends
                    // "0".
                    if (c.getColumnIndex("CreatedBy") != -1 && !c.isNull(c.getColumnIndex("CreatedBy")))
                        CreatedBy = c.getInt(c.getColumnIndex("CreatedBy"));
                    if (c.getColumnIndex("product_group_id") != -1 && !c.isNull(c.getColumnIndex("product_group_id")))
                        m_product_group_id = c.getInt(c.getColumnIndex("product_group_id"));
                    if (c.getColumnIndex("dosis") != -1 && !c.isNull(c.getColumnIndex("dosis")))
                        dosis = c.getString(c.getColumnIndex("dosis"));
                    if (c.getColumnIndex("dosis2") != -1 && !c.isNull(c.getColumnIndex("dosis2")))
                        dosis2 = c.getString(c.getColumnIndex("dosis2"));
                    if (c.getColumnIndex("dosis3") != -1 && !c.isNull(c.getColumnIndex("dosis3")))
                        dosis3 = c.getString(c.getColumnIndex("dosis3"));
                    if (c.getColumnIndex("tanaman_id") != -1 && !c.isNull(c.getColumnIndex("tanaman_id")))
                        tanaman_ID = c.getInt(c.getColumnIndex("tanaman_id"));
                    if (c.getColumnIndex("tujuan") != -1 && !c.isNull(c.getColumnIndex("tujuan")))
                        tujuan = c.getString(c.getColumnIndex("tujuan"));
                    if (c.getColumnIndex("kompetitor") != -1 && !c.isNull(c.getColumnIndex("kompetitor")))
                        kompetitor = c.getString(c.getColumnIndex("kompetitor"));
                    if (c.getColumnIndex("caption_pic1") != -1 && !c.isNull(c.getColumnIndex("caption_pic1")))
                        captionPic1 = c.getString(c.getColumnIndex("caption_pic1"));
                    if (c.getColumnIndex("caption_pic2") != -1 && !c.isNull(c.getColumnIndex("caption_pic2")))
                        captionPic2 = c.getString(c.getColumnIndex("caption_pic2"));
                    if (c.getColumnIndex("caption_pic3") != -1 && !c.isNull(c.getColumnIndex("caption_pic3")))
                        captionPic3 = c.getString(c.getColumnIndex("caption_pic3"));
                    if (c.getColumnIndex("luas") != -1 && !c.isNull(c.getColumnIndex("luas")))
                        luas = c.getString(c.getColumnIndex("luas"));
                    if (c.getColumnIndex("petani_id") != -1 && !c.isNull(c.getColumnIndex("petani_id")))
                        petaniID = c.getString(c.getColumnIndex("petani_id"));
                    if (c.getColumnIndex("product_group_id_2") != -1 && !c.isNull(c.getColumnIndex("product_group_id_2")))
                        m_product_group_id_2 = c.getInt(c.getColumnIndex("product_group_id_2"));
                    if (c.getColumnIndex("product_group_id_3") != -1 && !c.isNull(c.getColumnIndex("product_group_id_3")))
                        m_product_group_id_3 = c.getInt(c.getColumnIndex("product_group_id_3"));


                    //get pic1
                    Cursor cPic1 = mydb.query(DBHelper.TABLE_ACT_UPLOAD, new String[]{"pic1"}, "_id = ?",
                            new String[]{String.valueOf(rowID)}, null, null, null);
                    if (cPic1.moveToFirst() && cPic1.getColumnIndex("pic1") != -1
                            && !cPic1.isNull(cPic1.getColumnIndex("pic1")))
                        pic1 = cPic1.getBlob(cPic1.getColumnIndex("pic1"));

                    cPic1.close();

                    //get pic2
                    Cursor cPic2 = mydb.query(DBHelper.TABLE_ACT_UPLOAD, new String[]{"pic2"}, "_id = ?",
                            new String[]{String.valueOf(rowID)}, null, null, null);
                    if (cPic2.moveToFirst() && cPic2.getColumnIndex("pic2") != -1
                            && !cPic2.isNull(cPic2.getColumnIndex("pic2")))
                        pic2 = cPic2.getBlob(cPic2.getColumnIndex("pic2"));

                    cPic2.close();

                    //get pic3
                    Cursor cPic3 = mydb.query(DBHelper.TABLE_ACT_UPLOAD, new String[]{"pic3"}, "_id = ?",
                            new String[]{String.valueOf(rowID)}, null, null, null);
                    if (cPic3.moveToFirst() && cPic3.getColumnIndex("pic3") != -1
                            && !cPic3.isNull(cPic3.getColumnIndex("pic3")))
                        pic3 = cPic3.getBlob(cPic3.getColumnIndex("pic3"));

                    cPic3.close();

                    //reverse geocoding of location(latlong)
                    if (address.equals("") || address.equals("-")) {
                        try {
                            String[] separated = latlong.split(", ");
                            double lat = Double.valueOf(separated[0].trim());
                            double lon = Double.valueOf(separated[1].trim());

                            geoAddresses = geocoder.getFromLocation(lat, lon, 1);
                            address = geoAddresses.get(0).getAddressLine(0);
                        } catch (Exception e) {
                            Log.e("Geocoder Exception", e.toString());
                        }
                    }


                    // Text parts use the server's field names, which differ from some column
                    // names: Fm_activityCategory_ID goes out as ActivityCategory_ID, appver as
                    // AppVersionCode and cli_info as deviceInfo.
                    MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                    formBuilder.setType(MultipartBody.FORM);
                    formBuilder.addFormDataPart("Local_ID", Local_ID);
                    formBuilder.addFormDataPart("ActivityCategory_ID", String.valueOf(Fm_activityCategory_ID));
                    formBuilder.addFormDataPart("Fieldman_ID", String.valueOf(Fieldman_ID));
                    formBuilder.addFormDataPart("nmKegiatan", nmKegiatan);
                    formBuilder.addFormDataPart("cli_time", cli_time);
                    formBuilder.addFormDataPart("LatLong", latlong);
                    formBuilder.addFormDataPart("address", address);
                    // Each picture is added as an image/jpeg file part only when its blob exists.
                    // The file name joins a fixed prefix with a random UUID, so each upload of the
                    // same draft gets a new name.
                    if (pic1 != null)
                        formBuilder.addFormDataPart("pic1", "picAct1" + UUID.randomUUID().toString() + ".jpg",
                                RequestBody.create(MediaType.parse("image/jpeg"), pic1));
                    if (pic2 != null)
                        formBuilder.addFormDataPart("pic2", "picAct2" + UUID.randomUUID().toString() + ".jpg",
                                RequestBody.create(MediaType.parse("image/jpeg"), pic2));
                    if (pic3 != null)
                        formBuilder.addFormDataPart("pic3", "picAct3" + UUID.randomUUID().toString() + ".jpg",
                                RequestBody.create(MediaType.parse("image/jpeg"), pic3));
                    formBuilder.addFormDataPart("AppVersionCode", appver);
                    formBuilder.addFormDataPart("deviceInfo", deviceInfo);
                    formBuilder.addFormDataPart("CreatedBy", String.valueOf(CreatedBy));
                    formBuilder.addFormDataPart("m_product_group_id", String.valueOf(m_product_group_id));
                    formBuilder.addFormDataPart("dosis", dosis);
                    formBuilder.addFormDataPart("dosis2", dosis2);
                    formBuilder.addFormDataPart("dosis3", dosis3);
                    formBuilder.addFormDataPart("tanaman_ID", String.valueOf(tanaman_ID));
                    formBuilder.addFormDataPart("tujuan", tujuan);
                    formBuilder.addFormDataPart("kompetitor", kompetitor);
                    formBuilder.addFormDataPart("caption_pic1", captionPic1);
                    formBuilder.addFormDataPart("caption_pic2", captionPic2);
                    formBuilder.addFormDataPart("caption_pic3", captionPic3);
                    formBuilder.addFormDataPart("luas", luas);
                    formBuilder.addFormDataPart("petani_ID", petaniID);
                    formBuilder.addFormDataPart("m_product_group_id_2", String.valueOf(m_product_group_id_2));
                    formBuilder.addFormDataPart("m_product_group_id_3", String.valueOf(m_product_group_id_3));

                    // Keyed by _id so syncActivityDraft can delete exactly this row once the
                    // server accepts it.
                    requestBodies.put(rowID, formBuilder.build());
                } while (c.moveToNext());
            }

            c.close();
            mydb.close();
            Log.d(" request bodies", requestBodies.toString());

            return requestBodies;
        }

        @Override
        protected void onPostExecute(Map<Integer, RequestBody> bodies) {

            LocalDBSyncActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }


            if (this.mLoading.isShowing()) {
                this.mLoading.dismiss();
                if (bodies != null) {
                    new syncActivityDraft(activity).execute(bodies);
                }

            }
        }
    }

}
