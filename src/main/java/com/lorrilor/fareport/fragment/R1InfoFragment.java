/*
 * Shows the signed-in agronomist's R1 entries and their point totals, taken either from a server
 * POST response or from the local SQLite table r1. refreshPoin chooses between the network task
 * syncPoinR1 and the database task syncPoinR1Local, based on the caller tag and the time since the
 * last stored sync (LastSyncR1 in shared preferences plus Constant.MYSYNC_RANGETIME). A non-empty
 * server response goes to syncTableR1, which parses the JSON array, fills the shared data list,
 * writes the rows to the database and passes the list to the adapter. syncPoinR1Local reads active
 * rows into the same list. All tasks share data, adapter, db and dbH, and they need the views from
 * onCreateView and the dialogs from onActivityCreated to exist before they run.
 */
package com.lorrilor.fareport.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilor.fareport.Constant;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.activity.LoginActivity;
import com.lorrilor.fareport.activity.MainActivity;
import com.lorrilor.fareport.adapter.RecyclerR1PoinAdapter;
import com.lorrilor.fareport.db.DBHelper;
import com.lorrilor.fareport.db.R1;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a touch listener: onTouch raises the touched view's translationZ while it is
 * pressed and lowers it again on release.
 */
public class R1InfoFragment extends Fragment implements View.OnTouchListener {
    private ImageView img_main_card_1;
    private RelativeLayout card_main_1_1;
    private TextView agronomisName;
    private ProgressBar syncR1ProgressBar;
    private RecyclerView mRecyclerView;
    private AlphaAnimation alphaAnimationShowIcon;
    private RecyclerR1PoinAdapter adapter;
    /**
     * Row list shared by syncTableR1 and syncPoinR1Local; each task clears it in onPreExecute,
     * refills it in doInBackground and hands it to the adapter.
     */
    private List<R1List> data = new ArrayList<>();
    Intent senderIntent;
    Button btnRefreshPoin;
    ProgressDialog horizontalProgressDialog;
    ProgressDialog pdLoading;
    /**
     * Read from the AgrmID preference; sent to the server as the UserID form field and stored as
     * Fieldman_ID on inserted rows.
     */
    String AgronomisID;
    public DBHelper dbH;
    private AlphaAnimation alphaAnimation;
    private SQLiteDatabase db;

    /**
     * Epoch milliseconds of the last successful server fetch, with 0 meaning none is stored;
     * refreshPoin reloads it from preferences on every call.
     */
    Long lastSyncR1;
    String refreshR1JSONString;

    /**
     * Turns lastSyncR1 into the label's date text; SimpleDateFormat accepts a Long here because it
     * formats any Number as epoch milliseconds.
     */
    Format myDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    TextView lbl_r1last_update;
    AsyncTask syncTask;
    /**
     * Stays false until the default branch of refreshPoin has started one server fetch, so that
     * branch fetches once even before the interval has passed.
     */
    Boolean isCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets a thread policy that permits every operation, so StrictMode does not flag disk or
        // network calls made on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Gives an empty string when the preference is missing; the refresh button then does
        // nothing and onResume sends the user to the login screen.
        AgronomisID = MainActivity.sharedpreferences.getString("AgrmID", "");
        MainActivity.sharedpreferences.getString("UserID", "");
        dbH = new DBHelper(getContext());
        dbH.prepare();
        // Opens a first handle; each task reopens db itself, because the tasks close it when they
        // finish.
        db = dbH.getWritableDatabase();

        // Card Info Agronomis 1

        final NestedScrollView fragView = (NestedScrollView) inflater.inflate(R.layout.fragment_r1info, container, false);

        img_main_card_1 = fragView.findViewById(R.id.img_main_card_1);
        card_main_1_1 = fragView.findViewById(R.id.card_main_1_1);

        agronomisName = card_main_1_1.findViewById(R.id.R1_agronomisName);
        syncR1ProgressBar = card_main_1_1.findViewById(R.id.r1list_progress_bar);

        mRecyclerView = fragView.findViewById(R.id.recycler_view_r1_list);
        mRecyclerView.setNestedScrollingEnabled(false);

        // Chooses the columns from the width in dp: 1200 or more gives 3, 800 to 1199 gives 2,
        // anything smaller gives a single list. A 1080 px screen at density 2.625 is 411 dp, so it
        // gets the linear layout.
        if (getScreenWidthDp()>= 1200) {
            GridLayoutManager sglm = new GridLayoutManager(getContext(), 3);
            mRecyclerView.setLayoutManager(sglm);
        } else if (getScreenWidthDp()>= 800) {
            GridLayoutManager sglm = new GridLayoutManager(getContext(), 2);
            mRecyclerView.setLayoutManager(sglm);
        } else {
            LinearLayoutManager sglm = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(sglm);
        }

        // The adapter is attached later, by the tasks or by the Resume branch of refreshPoin.
        adapter = new RecyclerR1PoinAdapter(getContext());
        btnRefreshPoin = fragView.findViewById(R.id.btnRefreshPoin);

        btnRefreshPoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ButtonClick tag always starts a server fetch, whatever time remains in the
                // sync interval.
                if (!TextUtils.isEmpty(AgronomisID)) {
                    refreshPoin(AgronomisID, "ButtonClick");
                    Log.i("Event", "Refresh poin clicked");
                }
            }
        });

        return fragView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // syncPoinR1 declares its own pdLoading field, so that task shows its own dialog and not
        // this one.
        pdLoading = new ProgressDialog(getActivity());
        pdLoading.setMessage("\tMengunduh data ...");
        pdLoading.setCancelable(false);

        // Shown by syncTableR1 while rows are written; its maximum and progress are set from JSON
        // array indices.
        horizontalProgressDialog = new ProgressDialog(getActivity());
        horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        horizontalProgressDialog.setMessage(getString(R.string.main_dialog_progress_title));
        horizontalProgressDialog.setCancelable(false);

        // Fades the card image in from fully transparent to opaque over 700 ms.
        alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(700);
        img_main_card_1.startAnimation(alphaAnimation);

        alphaAnimationShowIcon = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimationShowIcon.setDuration(500);

        try {
            // Kept because syncTableR1 checks its isFirstLogin extra to choose between replacing
            // all rows and updating existing ones.
            senderIntent = getActivity().getIntent();
            if (senderIntent != null && senderIntent.getStringExtra("isFirstLogin") != null) {
                senderIntent.getStringExtra("isFirstLogin");
            }

        } catch (Exception e) {
            Log.e("getIntent: ", e.getMessage());
        }
        // Shows "?" when no agronomist name is stored.
        String myAgronomis = "Agronomis Anda : " + MainActivity.sharedpreferences.getString("Agronomis", "?");
        agronomisName.setText(myAgronomis);
    }
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so each time the fragment becomes visible both the "Start"
        // and the "Resume" branches run. "Start" contacts the server only when the interval has
        // passed.
        refreshPoin(AgronomisID, "Start");
    }

    private void set_label_sync_remaining() {
        set_label_sync_remaining(lastSyncR1);
    }

    /**
     * Stores the given time, then computes the time left until the next sync is due. For example,
     * 125000 ms remaining gives 2 minutes and a remainder of 5000 ms, shown as "2m5s". Java's
     * remainder keeps the sign of the dividend, so an overdue sync gives a negative remainder and
     * the "silahkan refresh" text.
     */
    private void set_label_sync_remaining(Long prmLastSyncR1) {
        this.lastSyncR1 = prmLastSyncR1;
        String last_updated = "?";
        // A stored time of 0 leaves the date as "?". The no-argument overload relies on lastSyncR1
        // already being set, which refreshPoin does before onResume calls it.
        if (this.lastSyncR1 > 0) {
            Long Remaining = (this.lastSyncR1 + Constant.MYSYNC_RANGETIME) - System.currentTimeMillis();
            Long Remaining_min = Remaining / 60000;
            Long Remaining_ms = Remaining % 60000;
            Long Remaining_sec = Remaining_ms / 1000;

            if (Remaining_ms < 0) {
                last_updated =  myDateFormat.format(this.lastSyncR1) + ", (silahkan refresh)";
            } else{
                last_updated =  myDateFormat.format(this.lastSyncR1) + ", (" + Remaining_min + "m" + Remaining_sec +"s to update)";
            }
        }

        String lbl_text = "Last update: " + last_updated;
        // The label is looked up inside the card view on every call, not once when the view is
        // created.
        lbl_r1last_update = card_main_1_1.findViewById(R.id.lbl_r1last_update);
        lbl_r1last_update.setText(lbl_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the ID from preferences again instead of using the field, so a logout that
        // happened while paused is noticed here.
        String mAgronomisID = MainActivity.sharedpreferences.getString("AgrmID", "");
        if (!TextUtils.isEmpty(mAgronomisID)) {
            Log.d("LastSyncR1", String.valueOf(MainActivity.sharedpreferences.getLong("LastSyncR1", 0)));

            refreshPoin(mAgronomisID, "Resume");
            set_label_sync_remaining();

        } else {
            // With no stored ID, the login screen opens and the hosting activity finishes.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        }
    }

    /**
     * True only when the fragment is added, attached to an activity, has a view, and is neither
     * being removed nor detached.
     */
    protected boolean isSafe() {
        if (this.isRemoving() || getActivity() == null || this.isDetached() || !this.isAdded() || getView() == null) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Applies the same test as isSafe to any fragment passed in.
     */
    public static boolean isSafeFragment(Fragment frag) {
        if (frag.isRemoving() || frag.getActivity() == null || frag.isDetached() || !frag.isAdded() || frag.getView() == null) {
            return false;
        } else {
            return true;
        }
    }

    public void refreshPoin(String prmAgronomisID) {
        // An empty tag matches none of the named branches, so this overload takes the default
        // branch.
        this.refreshPoin(prmAgronomisID, "");
    }

    public void refreshPoin(String prmAgronomisID, String callerTag) {
        this.lastSyncR1 = MainActivity.sharedpreferences.getLong("LastSyncR1", 0);
        // A stored 0 makes Remaining negative whenever the interval is below the current epoch
        // milliseconds, so a sync that has never run counts as due. A value of 0 or less means the
        // interval has passed.
        Long Remaining = (this.lastSyncR1 + Constant.MYSYNC_RANGETIME) - System.currentTimeMillis();
        Log.i("Remaining", String.valueOf(Remaining));
        if (callerTag.equals("Start")) {
            Log.i("Event", "Process poin Event:Start");
            if (Remaining <= 0) {
                // If starting the network task throws, the list is loaded from the local table
                // instead.
                try {
                    syncTask = new syncPoinR1().execute();
                } catch (Exception e) {
                    new syncPoinR1Local().execute();
                }
            }
        } else if (callerTag.equals("Force")) {
            Log.i("Event", "Process poin Event:Force");
            if (Remaining <= 0) {
                try {
                    syncTask = new syncPoinR1().execute();
                } catch (Exception e) {
                    new syncPoinR1Local().execute();
                }
            }
        } else if (callerTag.equals("Resume")) {
            Log.i("Event", "Process poin Event:resume");
            // Always loads from the local table, then detaches and reattaches the adapter. This
            // replaces the layout chosen in onCreateView with a single-column linear layout.
            new syncPoinR1Local().execute();
            Log.i("DATA Recycleview", String.valueOf(data));

            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);

            mRecyclerView.setAdapter(adapter);
            LinearLayoutManager sglm = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(sglm);

            adapter.notifyDataSetChanged();
            if (Remaining <= 0) {
                Log.i("Event", "Process poin redraw...");
            }
        } else if (callerTag.equals("ButtonClick")) {
            Log.i("Event", "Process poin Event:clicked");
                // Starts the server fetch without checking the remaining interval.
                try {
                    syncTask = new syncPoinR1().execute();
                } catch (Exception e) {
                    new syncPoinR1Local().execute();
                }
        } else {
            // Fetches when the interval has passed, or the first time this branch runs; isCreated
            // is set before execute, so later calls wait for the interval.
            if (Remaining <= 0 || !isCreated) {
                Log.d("Trigger R1 Sync SERVER", myDateFormat.format(this.lastSyncR1));
                try {
                    isCreated = true;
                    syncTask = new syncPoinR1().execute();
                } catch (Exception e) {
                    try {
                        // LOAD FROM LOCAL DB
                        new syncPoinR1Local().execute();
                    } catch (Exception e1) {
                        Log.d("syncR1 Execution", e1.getMessage());
                    }
                }
                // Updates the countdown label whichever task was started.
                this.set_label_sync_remaining();
            }
        }

    }

    ///////////////
    // R1 --->/////
    ///////////////
    private class syncPoinR1 extends AsyncTask<String, String, String> {
        /**
         * Created when the task object is constructed, which refreshPoin does on the calling
         * thread before execute.
         */
        ProgressDialog pdLoading = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("Async", "Starting sync task..");

            //this displays a progress dialog while remote script gets executed
            pdLoading.setMessage("\tMemperbarui data poin...");
            pdLoading.setCancelable(false);
            pdLoading.show();
            syncR1ProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The empty string signals failure; onPostExecute shows the connection alert for it.
            // Any exception or missing body leaves it empty, while any body the server returns is
            // passed on unchanged.
            String thisResponse="";
            try {
                String URL_LINK = Constant.JSON_SERVER_URL + "/appserv/agronomisr1poin/";
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("AppVersionCode", String.valueOf(62));
                builder.addFormDataPart("UserID", AgronomisID);

                MultipartBody formBody = builder.build();
                Request request = new Request.Builder()
                        .url(URL_LINK)
                        .post(formBody)
                        .build();

                Log.i("URL", URL_LINK);
                // A blocking call, run here on the task's background thread.
                Response response = client.newCall(request).execute();

                if (response.body() != null) {
                    thisResponse = response.body().string();
                    Log.i("Thread info", thisResponse);
                    return thisResponse;
                }
            } catch (Exception e) {
                Log.d("syncR1", e.getMessage() == null ? "Request Error!" : e.getMessage());
            }
            return thisResponse;
        }

        @Override
        protected void onPostExecute(String resp) {
            // Stops before touching dialogs or views when the fragment has no activity or that
            // activity is destroyed.
            if (getActivity() == null) {
                return;
            }

            if ((getActivity() != null) && getActivity().isDestroyed()) {
                return;
            }

            if (pdLoading != null && pdLoading.isShowing()) {
                try {
                    pdLoading.dismiss();
                } catch (Exception e) {

                } finally {
                    // Nulled after dismissal so later checks skip the dialog.
                    pdLoading = null;
                }
            }

            // An empty response shows an alert and keeps the old sync time, so the next call still
            // treats the sync as due.
            if (resp.equals("")) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("Koneksi internet tidak tersedia atau terputus, silakan coba kembali nanti.\n");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            } else {
                //store last sync date
                lastSyncR1 = System.currentTimeMillis();
                // The time is stored before the body is parsed, so a body that syncTableR1 cannot
                // parse still restarts the interval. commit writes to preferences synchronously.
                SharedPreferences.Editor storage_editor = MainActivity.sharedpreferences.edit();
                storage_editor.putLong("LastSyncR1", lastSyncR1);
                storage_editor.commit();
                set_label_sync_remaining(lastSyncR1);

                syncTableR1 task_sync_r1 = new syncTableR1();
                task_sync_r1.execute(resp);
            }
            // Hidden whether the fetch succeeded or not.
            syncR1ProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the server's JSON array into data and the r1 table off the main thread, then shows
     * the rows.
     */
    private class syncTableR1 extends AsyncTask<String, String, String> {

        /**
         * Holds the number of array elements once parsing succeeds; it stays 0 when the body is
         * not a JSON array.
         */
        Integer jArrayLength = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            horizontalProgressDialog.show();

            //ada perubahan harus di clear dulu list
            data.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            ContentValues initialValues;
            // Reopened because syncPoinR1Local and earlier runs of this task close the database
            // when they finish.
            db = dbH.getWritableDatabase();

            try {

                JSONArray jArray = new JSONArray(params[0]);
                jArrayLength = jArray.length();

                if (jArrayLength >= 1) {
                    // Progress is set to the zero-based index, so the maximum is length − 1: five
                    // rows give a maximum of 4, and the last row sets progress to 4.
                    horizontalProgressDialog.setMax(jArrayLength - 1);

                    R1 r1 = new R1();
                    // With isFirstLogin equal to "TRUE", every row is deleted and then reinserted.
                    // Otherwise only npoin, npoin_draft and isGeotagged of rows with a matching
                    // _id change. Comparing from the literal also handles a missing extra.
                    if("TRUE".equals(senderIntent.getStringExtra("isFirstLogin"))){
                        db.execSQL(r1.sqlDeleteAll());
                    }
                    for (int jIndex = 0; jIndex < jArrayLength; jIndex++) {
                        // Extract data from json and store into ArrayList as class objects
                        Log.i("JSON Loop", String.valueOf(jIndex));
                        JSONObject json_data = jArray.getJSONObject(jIndex);

                        // Nomer is the one-based position in the server's order; the first element
                        // gets 1.
                        R1List list_r1 = new R1List(
                                (jIndex+1),
                                json_data.getString("R1_ID"),
                                json_data.getString("Nama"),
                                json_data.getString("Pemilik"),
                                json_data.getDouble("npoin"),
                                json_data.getDouble("npoin_draft"),
                                json_data.getInt("isGeotagged")
                        );
                        data.add(list_r1);

                        initialValues = new ContentValues();
                        if ("TRUE".equals(senderIntent.getStringExtra("isFirstLogin"))) {
                            // The local _id comes from R1_ID read as an int, so later updates can
                            // match rows by that ID.
                            initialValues.put("_id", json_data.getInt("R1_ID"));
                            initialValues.put("Barcode", "");
                            initialValues.put("Name", json_data.getString("Nama"));
                            initialValues.put("Pemilik", json_data.getString("Pemilik"));
                            initialValues.put("Fieldman_ID", AgronomisID);
                            initialValues.put("isActive", "Y");
                            initialValues.put("npoin", json_data.getDouble("npoin"));
                            initialValues.put("npoin_draft", json_data.getDouble("npoin_draft"));
                            initialValues.put("isGeotagged", json_data.getInt("isGeotagged"));

                            long rowId = db.insert(r1.getTableName(), null, initialValues);
                            if (rowId != -1) {
                                horizontalProgressDialog.setProgress(jIndex);
                                Log.d("INSERT R1", "New row added, row id: " + rowId);
                            } else {
                                Log.d("INSERT R1", "Something wrong");
                            }
                        }else{
                            initialValues.put("npoin", json_data.getDouble("npoin"));
                            initialValues.put("npoin_draft", json_data.getDouble("npoin_draft"));
                            initialValues.put("isGeotagged", json_data.getInt("isGeotagged"));
                            String rowID = json_data.getString("R1_ID");
                            try {
                                // update returns the number of rows changed; an R1_ID with no
                                // local row gives 0 and leaves the table unchanged.
                                long effectedRow = db.update(DBHelper.TABLE_R1, initialValues, "_id = ?", new String[]{rowID});
                                if (effectedRow != -1) {
                                    horizontalProgressDialog.setProgress(jIndex);
                                } else {
                                    Log.d("Update R1", "Something wrong");
                                }
                            } catch (Exception e) {
                                Log.d("R1 Update error", e.getMessage());
                            }
                        }
                    }

                } else {
                    Log.d("JArray", String.valueOf(jArray.length()));
                }

            } catch (JSONException e) {
                Log.d("JSON Excpt", "Tidak dapat melakukan konversi respon R1 ke JSONarray \n" + e.getMessage());
                // Any JSON error returns "X"; onPostExecute treats every non-empty result as a
                // failure and shows an alert.
                return "X";
            }

            // Closed only on the success path, before returning the empty string that
            // onPostExecute reads as success.
            db.close();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Returns quietly when the fragment has lost its activity or that activity is
            // destroyed.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            try {
                if (activity.isDestroyed()) {
                    return;
                }
            } catch (NullPointerException ignore) {
                Log.e("LOG",ignore.getMessage());
            }

            // Dismissed only while showing, so a second dismissal is not attempted.
            if (horizontalProgressDialog != null && horizontalProgressDialog.isShowing()) {
                horizontalProgressDialog.dismiss();
            }

            if (!result.equals("")) {
                //alert for close dialog
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setMessage("Koneksi internet terputus, silakan coba kembali.\n");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();

            } else {
                // An empty array leaves the adapter as onPreExecute cleared it, so the list
                // appears empty.
                if (data.size() > 0) {
                    // set recycle view setAdapter
                    mRecyclerView.setAdapter(adapter);
                    // The local load that onResume starts can show part of data before this task
                    // ends, so the rows it added are replaced rather than appended to.
                    adapter.clear();
                    adapter.setItems(data);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Fills data from the local r1 table, for use without the network or after a failed fetch
     * start.
     */
    private class syncPoinR1Local extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            data.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                db = dbH.getWritableDatabase();
                // Reads only rows with isActive 'Y', highest npoin first, so Nomer 1 is the row
                // with the most points.
                Cursor cursor = db.rawQuery("SELECT * FROM r1 WHERE isActive=? ORDER BY npoin DESC",
                        new String[] { "Y"});
                Log.i("Curcsor count", String.valueOf(cursor.getCount()));
                Log.i("Param 1",String.valueOf(AgronomisID));

                // Row numbers count from 1 in query order.
                Integer N=0;
                if (cursor.moveToFirst()) {
                    Log.i("Loop Local",String.valueOf(N));
                    do {
                        N++;
                        String R1_ID = cursor.getString(cursor.getColumnIndex("_id"));
                        String Nama = cursor.getString(cursor.getColumnIndex("Name"));
                        String Pemilik = cursor.getString(cursor.getColumnIndex("Pemilik"));
                        Double npoin = cursor.getDouble(cursor.getColumnIndex("npoin"));
                        Double npoin_draft = cursor.getDouble(cursor.getColumnIndex("npoin_draft"));
                        int isGeotagged = cursor.getInt(cursor.getColumnIndex("isGeotagged"));

                        R1List list_r1 = new R1List(
                                N,
                                R1_ID,
                                Nama,
                                Pemilik,
                                npoin,
                                npoin_draft,
                                isGeotagged);

                        Log.i("DATA Local R1", String.valueOf(list_r1));
                        data.add(list_r1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close();
                Log.i("DATA Local", String.valueOf(data));
            }catch(Exception e) {
                // Any query error is only logged; the task still returns "", so onPostExecute
                // shows whatever rows were read before the error.
                Log.i("Query Error",e.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Shown and hidden within the same main-thread call, around attaching the adapter and
            // setting the items.
            syncR1ProgressBar.setVisibility(View.VISIBLE);

            mRecyclerView.setAdapter(adapter);
            adapter.setItems(data);

            syncR1ProgressBar.setVisibility(View.GONE);
        }
    }
    ///////////////
    // <--- R1 ///
    ///////////////

    public class R1List {
        /**
         * Two decimals with thousands grouping, and negatives in parentheses: 1234.5 gives
         * "1,234.50" and -3 gives "(3.00)".
         */
        DecimalFormat df = new DecimalFormat("#,##0.00;(#,##0.00)");
        private int Nomer;
        private String R1_ID;
        private String R1Name;
        private String R1Pemilik;
        private Double R1Poin;
        private Double R1PoinDraft;
        private int isGeotagged;

        /**
         * Private, so only this fragment's tasks build rows.
         */
        private R1List(
                int nomer,
                String r1_id,
                String name,
                String pemilik,
                Double poin,
                Double poinDraft,
                int isGeotagged) {

            this.Nomer = nomer;
            this.R1_ID = r1_id;
            this.R1Name = name;
            this.R1Pemilik = pemilik;
            this.R1Poin = poin;
            this.R1PoinDraft = poinDraft;
            this.isGeotagged = isGeotagged;
        }

        public int getNomer() {
            return Nomer;
        }

        public String getR1_ID() {
            return R1_ID;
        }

        public String getR1Name() {
            return R1Name;
        }

        public String getR1Pemilik() {
            return R1Pemilik;
        }

        /**
         * Formats the points with df for display, so the adapter receives text rather than a
         * number.
         */
        public String getR1Poin() {
            return df.format(this.R1Poin);
        }
        public String getR1PoinDraft() {
            // Only positive drafts are formatted; 0 or a negative value gives a plain "0" without
            // decimals.
            if (this.R1PoinDraft > 0) {
                return df.format(this.R1PoinDraft);
            } else {
                return "0";
            }
        }
        public Boolean isGeotagged() {
            // Only 1 counts as geotagged; 0 or any other stored value gives false.
            if (this.isGeotagged==1) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch event also fires performClick. Returning false in each case lets other
        // handlers still receive the event.
        view.performClick();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On press the view rises to a translationZ of 16 over 150 ms, easing out; release
                // or cancel returns it to 0.
                ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationZ", 16);
                animation.setDuration(150);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();

                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ObjectAnimator animation1 = ObjectAnimator.ofFloat(view, "translationZ", 0);
                animation1.setDuration(150);
                animation1.setInterpolator(new AccelerateInterpolator());
                animation1.start();

                return false;
            default:
                return false;
        }
    }

    private int getScreenWidthDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density, truncated: 1440 px at density 3.5 gives 411.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

}
