/*
 * Loads the user's uploaded activities from the backend and lists them in a RecyclerView. onCreate
 * sets the shared login preferences, attaches an empty MyActivityAdapter and starts
 * getActivityListTask with the category id from the intent. The task posts UserID, the category
 * and the app version code as a multipart form on a background thread, and hands the reply body,
 * or "" on failure, to onPostExecute on the main thread. There the JSON reply is parsed. On status
 * OK the rows go into the adapter; otherwise an alert shows the server's message or a fallback
 * text.
 */
package com.lorrilor.fareport.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.lorrilor.fareport.Constant;
import com.lorrilor.fareport.FieldActivity;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.adapter.MyActivityAdapter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's uploaded activities, of the category in ACTIVITY_IDX_ID, or of all categories
 * without it.
 */
public class HistoryActivity extends AppCompatActivity {
    private MyActivityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // The task's constructor reads UserID from this static field, so it must be assigned
        // before the task is created below.
        MainActivity.sharedpreferences = getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);

        RecyclerView mRecyclerView = findViewById(R.id.recycler_view_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyActivityAdapter(this);
        mRecyclerView.setAdapter(adapter);

        // Without the extra the id is 0, and it is sent as ActivityCategory_ID just like any other
        // value.
        new getActivityListTask(this).execute(getIntent().getIntExtra("ACTIVITY_IDX_ID", 0));
    }

    /**
     * Downloads the list. The result is the reply body, or "" when the server can't be reached.
     */
    private static class getActivityListTask extends AsyncTask<Integer, Void, String> {
        /**
         * A weak reference lets a closed screen be collected while the request is still running;
         * onPostExecute checks it before touching any view.
         */
        private WeakReference<HistoryActivity> activityReference;
        private String UserID;

        getActivityListTask(HistoryActivity activity) {
            activityReference = new WeakReference<>(activity);
            // UserID is read once, on the main thread, when the task is built; it is "" when no
            // login is stored.
            UserID = MainActivity.sharedpreferences.getString("UserID", "");
        }

        @Override
        protected String doInBackground(Integer... categoryID) {
            try {
                // A new client is built for each request; connect and read time out after 15 s and
                // write after 60 s, from Constant.
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("UserID", UserID);
                builder.addFormDataPart("ActivityCategory_ID", String.valueOf(categoryID[0]));
                // The version code sent is the fixed number 62.
                builder.addFormDataPart("AppVersionCode", String.valueOf(62));

                Request request = new Request.Builder()
                        .url(Constant.JSON_SERVER_URL + "/appfaserv/getActivityList/")
                        .post(builder.build())
                        .build();
                // execute blocks this background thread; a non-2xx status raises no IOException,
                // so its body is returned like any other.
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                // A reply with no body and an unreachable server both end as "", which
                // onPostExecute treats the same way.
                return responseBody != null ? responseBody.string() : "";
            } catch (IOException e) {
                Log.d("History", e.getMessage() == null ? "Request Error!" : e.getMessage());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            HistoryActivity activity = activityReference.get();
            // If the screen has been closed, nothing is shown, because a dialog needs a live
            // window.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // This fallback text is shown only when the result is "".
            String message = "Koneksi internet tidak tersedia atau terputus, silakan coba kembali nanti.";
            try {
                if (!result.equals("")) {
                    JSONObject jObj = new JSONObject(result);
                    // Message is read before Status, so a non-OK reply shows the server's own
                    // text; if Message is missing, JSONException switches to the transport error
                    // text.
                    message = jObj.getString("Message");
                    if (jObj.getString("Status").equals("OK")) {
                        // Result is read as a string and then parsed a second time as a JSON
                        // array.
                        JSONArray jArray = new JSONArray(jObj.getString("Result"));
                        List<FieldActivity> items = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jo = jArray.getJSONObject(i);
                            FieldActivity item = new FieldActivity();
                            // Every field is read with getInt or getString, so one missing or
                            // mistyped field in any row aborts the whole list and shows the error
                            // dialog.
                            item.ActivityID = jo.getInt("Fm_activity_ID");
                            item.CategoryID = jo.getString("Fm_activityCategory_ID");
                            item.Category = jo.getString("ActivityName");
                            item.nmKegiatan = jo.getString("nmKegiatan");
                            item.cli_time = jo.getString("cli_time");
                            item.latlong = jo.getString("latlong");
                            item.address = jo.getString("address");
                            item.appver = jo.getString("appver");
                            item.cli_info = jo.getString("cli_info");
                            item.docstatus = jo.getString("docstatus");
                            item.commentCount = jo.getInt("commentCount");
                            items.add(item);
                        }
                        // setItems appends to what the adapter already holds, and the early return
                        // skips the alert.
                        activity.adapter.setItems(items);
                        return;
                    }
                }
            } catch (JSONException e) {
                // This covers a reply that is not JSON as well as a missing or mistyped field.
                message = "Network transport Error";
            }

            // Reached for an empty result, a status other than OK, or a parse failure.
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(message);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
}
