/*
 * Logs the user in against the backend. onCreate wires the two fields and two buttons and
 * pre-fills the user name when an intent extra carries one. attemptLogin checks that neither field
 * is empty and only then starts UserLoginTask. The task shows a progress dialog that cannot be
 * cancelled, posts username, password and version code off the main thread, and returns the reply
 * body or "". onPostExecute parses the reply. On OK it writes five user fields to the preferences
 * before it opens MainActivity and closes this screen; in every other case it shows an alert.
 */
package com.lorrilor.fareport.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.lorrilor.fareport.Constant;
import com.lorrilor.fareport.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. The server checks the credentials; on OK the user's data is stored in
 * MyAuthPrefs and MainActivity opens as a first login.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mUserNameView, mPasswordView;
    private TextInputLayout input_login_name, input_login_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The task writes the user's data through this static field, so it must be set before any
        // login attempt.
        MainActivity.sharedpreferences = getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);

        mUserNameView = findViewById(R.id.ed_login_name);
        mPasswordView = findViewById(R.id.ed_login_password);
        input_login_name = findViewById(R.id.input_login_name);
        input_login_password = findViewById(R.id.input_login_password);

        // RegisterActivity hands over the user name it has just registered.
        String registeredName = getIntent().getStringExtra("set_username");
        // The extra is only present when this screen is opened from RegisterActivity; otherwise
        // the field keeps its layout text.
        if (registeredName != null) {
            mUserNameView.setText(registeredName);
        }

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_goto_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.btn_goto_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    private void attemptLogin() {
        // Old errors are cleared first, so a field that is now filled in loses its earlier
        // message.
        input_login_name.setError(null);
        input_login_password.setError(null);

        String username = mUserNameView.getText().toString();
        String password = mPasswordView.getText().toString();
        // Both checks run before the decision, so an empty name and an empty password show their
        // two errors together, and no request is sent.
        boolean cancel = false;

        // TextUtils.isEmpty only rejects "" (or null), so a name made only of spaces passes and is
        // sent.
        if (TextUtils.isEmpty(username)) {
            input_login_name.setError(getString(R.string.error_no_name));
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            input_login_password.setError(getString(R.string.error_password_notset));
            cancel = true;
        }
        if (!cancel) {
            // The order matters: doInBackground reads the user name at index 0 and the password at
            // index 1.
            new UserLoginTask(this).execute(username, password);
        }
    }

    /**
     * Posts the credentials. The result is the reply body, or "" when the server can't be
     * reached.
     */
    private static class UserLoginTask extends AsyncTask<String, Void, String> {
        private WeakReference<LoginActivity> activityReference;
        /**
         * The dialog is built in the constructor on the main thread, shown in onPreExecute and
         * dismissed in onPostExecute.
         */
        private ProgressDialog dialog;

        UserLoginTask(LoginActivity activity) {
            activityReference = new WeakReference<>(activity);
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Login, mohon tunggu...");
            // Because it cannot be cancelled, the dialog blocks the screen, so no second login can
            // start while one is running.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... credentials) {
            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("username", credentials[0]);
                builder.addFormDataPart("user_pass", credentials[1]);
                // The same fixed version code, 62, is sent with every login.
                builder.addFormDataPart("AppVersionCode", String.valueOf(62));

                Request request = new Request.Builder()
                        .url(Constant.JSON_SERVER_URL + "/appfaserv/login/")
                        .post(builder.build())
                        .build();
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                // A body-less reply and a failed request both return "", which onPostExecute
                // reports with the connection message.
                return responseBody != null ? responseBody.string() : "";
            } catch (IOException e) {
                Log.d("Login", e.getMessage() == null ? "Request Error!" : e.getMessage());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            LoginActivity activity = activityReference.get();
            // If the screen is gone, the task returns before the dialog, the preferences or
            // navigation are touched.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            String message = "Koneksi internet tidak tersedia atau terputus, silakan coba kembali nanti.";
            try {
                if (!result.equals("")) {
                    JSONObject jObj = new JSONObject(result);
                    // Message is read before Status, so a refusal such as a wrong password shows
                    // the server's text.
                    message = jObj.getString("Message");
                    if (jObj.getString("Status").equals("OK")) {
                        // Result is a string that holds the user object, so it is parsed a second
                        // time.
                        JSONObject user = new JSONObject(jObj.getString("Result"));
                        SharedPreferences.Editor editor = MainActivity.sharedpreferences.edit();
                        // Every key is read with getString before commit, so one missing key
                        // throws, nothing of the user is saved, and the transport error is shown.
                        editor.putString("UserID", user.getString("UserID"));
                        editor.putString("UserName", user.getString("UserName"));
                        editor.putString("Campaign", user.getString("Campaign"));
                        editor.putString("AgrmID", user.getString("AgrmID"));
                        editor.putString("Agronomis", user.getString("Agronomis"));
                        // commit writes at once and blocks, so MainActivity already sees the new
                        // values when it starts.
                        editor.commit();

                        Intent intent = new Intent(activity, MainActivity.class);
                        // isFirstLogin is passed as the text "TRUE", not as a boolean extra.
                        intent.putExtra("isFirstLogin", "TRUE");
                        activity.startActivity(intent);
                        // Finishing removes login from the back stack, so Back in MainActivity
                        // does not return here.
                        activity.finish();
                        return;
                    }
                }
            } catch (JSONException e) {
                // This covers a body that is not JSON as well as any missing field in the reply or
                // in Result.
                message = "Network transport Error";
            }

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
