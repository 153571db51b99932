/*
 * Registration screen. On creation it opens the local database and starts a background download of
 * the agronomis list, which is written into the fieldman table and loaded into the spinner before
 * the register button is enabled. Submitting the form, by button or by the password field's editor
 * action, runs attemptRegister, which checks every field on the device and starts UserRegisterTask
 * only if all checks pass. While that task posts the form to the register endpoint, the form is
 * swapped for a progress view. On success the user is sent to LoginActivity with the username
 * prefilled; otherwise the server or network error is shown on a form field.
 */
package com.lorrilor.fareport.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.fareport.Constant;
import com.lorrilor.fareport.MyAgronomisList;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.db.DBHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    // UI references.
    private View mProgressView;
    private View mRegisterFormView;
    private AutoCompleteTextView mNamaLkpView;
    private AutoCompleteTextView mUserNameView;
    private EditText mPasswordView;
    private EditText mPasswordView2;
    private TextInputLayout input_namaLkp;
    private TextInputLayout input_user_name;
    private TextInputLayout input_password;
    private TextInputLayout input_password2;
    private Button doreg_button;
    private Spinner spn_agronomis;

    /**
     * Opened in onCreate before the download task starts, because that task's onPreExecute reads
     * both fields to get its own writable database.
     */
    public DBHelper dbH;
    public SQLiteDatabase db;

    /**
     * Non-null while a registration request is in flight; attemptRegister returns early in that
     * case, and both onPostExecute and onCancelled reset it to null so the form can be submitted
     * again.
     */
    private UserRegisterTask mRegisterTask = null;

    ArrayList<MyAgronomisList> myAgronomisLst = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The preferences object is stored in MainActivity's static field, so code that reads it
        // later sees the same store this screen opened.
        MainActivity.sharedpreferences = getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);

        dbH = new DBHelper(this);
        // Must run before initView, since initView starts the download task that uses dbH and db.
        dbH.prepare();
        db = dbH.getWritableDatabase();

        // Set up the register form.
        initView();
    }

    public void initView() {
        mRegisterFormView = findViewById(R.id.form_regsiter);
        mProgressView = findViewById(R.id.progress_register);

        mNamaLkpView = findViewById(R.id.tv_namaLkp);
        mUserNameView = findViewById(R.id.tv_user_name);
        mPasswordView = findViewById(R.id.tv_password);
        mPasswordView2 = findViewById(R.id.tv_password2);

        input_namaLkp = findViewById(R.id.input_namaLkp);
        input_user_name = findViewById(R.id.input_user_name);
        input_password = findViewById(R.id.input_password);
        input_password2 = findViewById(R.id.input_password2);

        // Only the first password field gets this listener: the editor action id R.id.login or
        // IME_NULL submits the form just as the button does, and returning true marks the action
        // consumed.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });

        doreg_button = findViewById(R.id.btn_doreg);
        doreg_button.setOnClickListener(this);

        spn_agronomis = findViewById(R.id.spn_agronomis);

		/*
		 * Download agronomis data
		 * */
        final ProgressDialog pd = new ProgressDialog(this);
        downloadAgronomisTask mAgronomisTask = new downloadAgronomisTask(this, pd);
        mAgronomisTask.execute();


    }

    /**
     * Upper-cases the first character of each piece between single whitespace characters. Empty
     * pieces from repeated spaces are skipped but still add a space, so "a  b" becomes "A  B"; the
     * trailing space is trimmed, and "" returns "". A null line throws.
     */
    public static String capitalize(final String line) {
        String[] words = line.split("\\s");

        StringBuilder sb = new StringBuilder();

        for (String f : words) {
            if (!f.equals("")) {
                sb.append(Character.toUpperCase(f.charAt(0)))
                        .append(f.substring(1));
            }

            sb.append(" ");
        }

        return sb.toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_doreg:
                attemptRegister();
                break;
        }
    }

    /**
     * Attempts to register the account specified by the register form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual register attempt is made.
     */
    private void attemptRegister() {
        // Guards against a double submit while the previous request is still running.
        if (mRegisterTask != null) {
            return;
        }

        // Reset errors.
        input_namaLkp.setError(null);
        input_user_name.setError(null);
        input_password.setError(null);
        input_password2.setError(null);

        // Index 0 of the adapter is the placeholder entry with id "0", so selAgID stays "0" until
        // a real person is picked, and also when no adapter is loaded yet.
        MyAgronomisList item = (MyAgronomisList) spn_agronomis.getSelectedItem();
        // Store values at the time of the register attempt.
        String namaLkp = mNamaLkpView.getText().toString();
        String username = mUserNameView.getText().toString();
        String password = mPasswordView.getText().toString();
        String ulangPass = mPasswordView2.getText().toString();
        String selAgID = "0";
        String selCampaign = "";
        if (item != null) {
            selAgID = item.getId();
        }

        // Every check below runs even after one fails, so all field errors show at once. focusView
        // is overwritten by each failing check, so the last failing field in this order gets
        // focus: a bad username plus a short password focuses the password field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid full name.
        if (TextUtils.isEmpty(namaLkp) || namaLkp.length() < 5) {
            input_namaLkp.setError("Isikan Nama Lengkap");
            focusView = mNamaLkpView;
            cancel = true;
        }

        // Check for a valid username, if the user entered one.
        if (TextUtils.isEmpty(username)) {
            input_user_name.setError(getString(R.string.error_no_name));
            focusView = mUserNameView;
            cancel = true;
        }
        if (username.contains(" ")) {
            input_user_name.setError("Tidak diperkenankan menggunakan spasi");
            focusView = mUserNameView;
            cancel = true;
        }

        // A username must be either a phone number (digits only, 7 to 13 of them) or contain "@";
        // for example "08123456789" passes as a phone and "abc" fails both tests.
        if (!isPhoneValid(username) && !isEmailValid(username)) {
            input_user_name.setError(getString(R.string.error_invalid_name));
            focusView = mUserNameView;
            cancel = true;
        }

        if ((password.isEmpty())) {
            input_password.setError(getString(R.string.error_password_notset));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            input_password.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }
        // Require a password when the username is a valid phone number or email
        if ((isPhoneValid(username) || isEmailValid(username)) && TextUtils.isEmpty(password)) {
            input_password.setError(getString(R.string.error_no_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (!password.equals(ulangPass)) {
            input_password2.setError("Password tidak sama");
            focusView = mPasswordView2;
            cancel = true;
        }

        // A spinner has no error field of its own, so the error is drawn on the selected item's
        // TextView; if no item view exists a centred toast is shown instead.
        if (selAgID.equals("0")) {
            TextView errorText = (TextView) spn_agronomis.getSelectedView();
            if (errorText != null) {
                errorText.setError("");
                errorText.setTextColor(Color.RED);
                errorText.setText(getString(R.string.error_agronomis_notset));
            } else {
                show_toast_center(getString(R.string.error_agronomis_notset));
            }
            focusView = spn_agronomis;
            cancel = true;
        } else {
            // The spinner label is built as "Campaign / Nama" by the download task, so the
            // campaign is the text before the first "/", trimmed: "A / B" gives "A".
            String[] arr = item.getName().split("/");
            selCampaign = arr[0].trim();
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The keyboard is hidden before the form fades out, so it does not stay over the
            // progress view.
            hideInput(doreg_button);
            // Show a progress spinner, and kick off a background task to
            // perform the user register attempt.
            showProgress(true);
            mRegisterTask = new UserRegisterTask(namaLkp, username, password, selAgID, selCampaign);
            mRegisterTask.execute((Void) null);
        }
    }

    private boolean isPhoneValid(String phone) {
        // "[0-9]*" matches an empty string too, so the length bounds are what reject empty or
        // too-short input.
        Pattern pMobile = Pattern.compile("[0-9]*");
        return pMobile.matcher(phone).matches() && phone.length() >= 7 && phone.length() <= 13;
    }

    /**
     * Only the presence of "@" is checked; "a@" counts as valid.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 4 && password.length() <= 20;
    }

    public void hideInput(View targetView) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
    }

    /**
     * Shows the progress UI and hides the register form.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mRegisterFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void show_toast_center(String msg) {
        Toast toast = Toast.makeText(this.getApplication(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Static with weak references, so a running download does not keep a closed activity in
     * memory. The result array is always two strings: index 0 is "OK" or "ERROR", index 1 is the
     * message shown on failure.
     */
    private static class downloadAgronomisTask extends AsyncTask<String, String[], String[]> {
        /**
         * Status, Result and Message fields of the server's JSON envelope; Result holds the
         * agronomis array as a JSON string.
         */
        private String jResult, jStatus, jMessage;
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<RegisterActivity> activityReference;
        private ProgressDialog dialog;
        Integer jArrayLength = 0; //total arrays
        /**
         * Built on the background thread and handed to the spinner adapter in onPostExecute only
         * when the status is OK.
         */
        ArrayList<MyAgronomisList> myAgronomisLst = new ArrayList<>();

        /**
         * The task's own handle, taken in onPreExecute and closed after all rows are written.
         */
        public SQLiteDatabase db;

        // Reference to manipulate properties of the outer class
        downloadAgronomisTask(RegisterActivity activity, ProgressDialog dialog) {
            activityReference = new WeakReference<>(activity);
            progressDialogRef = new WeakReference<>(dialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a weak reference is held here, so the activity is read back from it before the
            // dialog is shown and its database is reused.
            RegisterActivity activity = activityReference.get();
            dialog = progressDialogRef.get();

            dialog.setMessage("Loading Team Info\nPlease wait...");
            dialog.setCancelable(false);
            dialog.show();

            // The activity's handle may have been closed, for example by an earlier run of this
            // task, so the helper reopens it before a writable database is taken.
            if (!activity.db.isOpen()) {
                activity.dbH.reopen();
            }
            db = activity.dbH.getWritableDatabase();

            // The register button stays disabled until the list loads successfully; on any error
            // it remains disabled.
            activity.doreg_button.setEnabled(false);
        }

        @Override
        protected String[] doInBackground(String... voids) {
            String[] list = null;
            try {
                String urlString = Constant.JSON_SERVER_URL + "/appfaserv/getAgronomisList/";
                // The timeouts come from Constant in milliseconds; the read timeout reuses the
                // connection timeout value.
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

                //mengirim data statis/fix
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // The only form field sent is a fixed AppVersionCode.
                builder.addFormDataPart("AppVersionCode", String.valueOf(62));

                MultipartBody formBody = builder.build();
                Request request = new Request.Builder().url(urlString).post(formBody).build();

                String responsServer = "";
                // This is a synchronous call, allowed here because doInBackground runs off the
                // main thread; network failures throw into the outer catch.
                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    JSONObject jObj = null;
                    // string() consumes the body, so it is read exactly once and the text is kept.
                    responsServer = responseBody.string(); //respon string
                    try {
                        jObj = new JSONObject(responsServer);
                        //respon from JSON
                        jStatus = jObj.getString("Status");
                        jResult = jObj.getString("Result");
                        jMessage = jObj.getString("Message");

                        if (jStatus.equals("OK")) {
                            JSONArray jArrayResult = new JSONArray(jResult);
                            jArrayLength = jArrayResult.length();
                            // An OK status with an empty array is still treated as a failure, so
                            // the spinner is never filled with only the placeholder.
                            if (jArrayLength < 1) {
                                Log.d("JArray", String.valueOf(jArrayResult.length()));
                                list = new String[]{"ERROR", "Empty Agronomis data, please retry."};
                                return list;
                            } else {
                                // The placeholder at index 0 is what lets attemptRegister detect
                                // that nothing was chosen (id "0").
                                myAgronomisLst.add(new MyAgronomisList("0", ""));
                                for (int i = 0; i < jArrayLength; i++) {
                                    try {
                                        JSONObject agronomis = jArrayResult.getJSONObject(i);
                                        // The label format "Campaign / Nama" is split back apart
                                        // in attemptRegister to get the campaign.
                                        myAgronomisLst.add(new MyAgronomisList(agronomis.getString("_id"), agronomis.getString("Campaign") + " / " + agronomis.getString("Nama")));

                                        ContentValues values = new ContentValues();
                                        values.put("_id", agronomis.getString("_id"));
                                        values.put("Super_ID", agronomis.getInt("Super_ID"));
                                        values.put("Nama", agronomis.getString("Nama"));
                                        values.put("Jabatan", agronomis.getString("Jabatan"));
                                        // A JSON null in GroupArea or Area is stored as an empty
                                        // string rather than as null.
                                        if (!agronomis.isNull("GroupArea")) {
                                            values.put("GroupArea", agronomis.getString("GroupArea"));
                                        } else {
                                            values.put("GroupArea", "");
                                        }
                                        if (!agronomis.isNull("Area")) {
                                            values.put("Area", agronomis.getString("Area"));
                                        } else {
                                            values.put("Area", "");
                                        }
                                        values.put("Campaign", agronomis.getString("Campaign"));
                                        // replace deletes any row with a conflicting key and
                                        // inserts this one, so re-downloading refreshes rows
                                        // instead of duplicating them; a -1 result is only logged
                                        // and the loop goes on.
                                        long resp = db.replace(DBHelper.TABLE_FIELDMAN, null, values);
                                        if (resp != -1) {
                                            Log.d("REPLACE fieldman", "Row replaced, row id: " + agronomis.getString("_id"));
                                        } else {
                                            Log.d("REPLACE fieldman", "Something wrong");
                                        }
                                    } catch (Exception ex) {
                                        // Any exception on one record ends the whole download as
                                        // ERROR; rows already written stay in the table.
                                        list = new String[]{"ERROR", ex.getMessage()};
                                        return list;
                                    }
                                }
                                db.close();
                            }

                            list = new String[]{"OK", ""};
                        } else {
                            list = new String[]{"ERROR", jMessage};
                            return list;
                        }
                    } catch (JSONException ex) {
                        Log.d("JSON Excpt", "Problem pada konversi respon R1 ke JSONarray \n" + ex.getMessage());
                        list = new String[]{"ERROR", ex.getMessage()};
                        return list;
                    }
                } else {
                    // A missing body reports the HTTP reason phrase as the error message.
                    list = new String[]{"ERROR", response.message()};
                }

            } catch (Exception ex) {
                // Exceptions with no message, which are common for some network errors, get a
                // generic text so the alert never shows null.
                String msg_err = null == ex.getMessage() ? "Request Error!" : ex.getMessage();
                Log.d("syncR1", msg_err);
                list = new String[]{"ERROR", msg_err};
                return list;
            }
            return list;
        }

        @Override
        protected void onPostExecute(final String[] strings) {
            RegisterActivity activity = activityReference.get();
            // The activity may be gone by the time the download finishes; touching its views then
            // would fail, so the result is dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Skip if the activity was already destroyed
            if (activity.isDestroyed()) {
                return;
            }

            // Dismiss if showing
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Dismiss if showing
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (final Exception e) {
                    // Do nothing.
                } finally {
                    dialog = null;
                }
            }


            // The alert is built for every outcome but shown only on failure, with the error text
            // from index 1.
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(strings[1]);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            if (strings[0].equals("OK")) {
                ArrayAdapter<MyAgronomisList> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, myAgronomisLst);
                activity.spn_agronomis.setAdapter(adapter);
                activity.doreg_button.setEnabled(true);
            } else {
                alertDialog.show();
            }
        }
    }

    /**
     * Non-static, so its callbacks can reach the activity's views and mRegisterTask directly;
     * doInBackground returns the raw response body, or "" when the request throws an IOException
     * or the body is null.
     */
    private class UserRegisterTask extends AsyncTask<Void, Void, String> {

        private final String mNamaLkp;
        private final String mUsername;
        private final String mPassword;
        private final String mSuperID;
        private final String mCampaign;
        /**
         * Set only on the background thread when an IOException is caught and read later in
         * onPostExecute; it tells a network failure apart from an empty reply.
         */
        private boolean isNetError = false;

        UserRegisterTask(String namalkp, String username, String password, String superID, String campaign) {
            mNamaLkp = namalkp;
            mUsername = username;
            mPassword = password;
            mSuperID = superID;
            mCampaign = campaign;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // Every value from the form is sent as a multipart field, with the same fixed
                // AppVersionCode as the download task.
                String urlString = Constant.JSON_SERVER_URL + "/appfaserv/register/";
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

                //mengirim data
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("namaLkp", mNamaLkp);
                builder.addFormDataPart("username", mUsername);
                builder.addFormDataPart("user_pass", mPassword);
                builder.addFormDataPart("super_ID", mSuperID);
                builder.addFormDataPart("campaign", mCampaign);
                builder.addFormDataPart("AppVersionCode", String.valueOf(62));

                MultipartBody formBody = builder.build();
                Request request = new Request.Builder().url(urlString).post(formBody).build();

                Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string();
                }

            } catch (IOException e) {
                e.printStackTrace();
                isNetError = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Cleared first so a new attempt is allowed whatever the outcome below.
            mRegisterTask = null;
            showProgress(false);

            if (isNetError) {
                input_namaLkp.setError("Network Error, silahkan coba kembali.");
                mNamaLkpView.requestFocus();
            } else if (result.equals("")) {
                input_password.setError("Silahkan periksa isian form registrasi.");
                input_namaLkp.requestFocus();
            } else {
                Log.e("RESP", result);
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(result);
                    // Only an explicit non-OK Status counts as failure; a reply without Status
                    // falls through to the success path and still needs a Message key, or it ends
                    // in the JSON catch.
                    if (jObj.has("Status") && !jObj.getString("Status").equals("OK")) {
                        input_user_name.setError(jObj.getString("Message"));
                        input_user_name.requestFocus();
                    } else {
                        String message = jObj.getString("Message");
                        show_toast_center(message);

                        // The username is passed under "set_username" so the login screen can
                        // prefill it; finish removes this screen from the back stack.
                        Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                        i.putExtra("set_username", mUsername);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException ex) {
                    // A reply that is not valid JSON is reported as a transport error in a dialog
                    // rather than on a field.
                    android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(RegisterActivity.this).create();
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage("Network transport Error");
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    input_namaLkp.requestFocus();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so it must also clear the
            // guard and bring the form back.
            mRegisterTask = null;
            showProgress(false);
        }
    }
}
