/*
 * Presents a form for a new petani row, gives the name field database-backed suggestions, checks
 * the required inputs and inserts the row into local SQLite. onCreate opens the DBHelper before
 * building the AutoCompleteAdapter, because the adapter's constructor reads dbH from this
 * activity. Tapping save runs onClick, which validates the form and then calls savePetani to write
 * the row and close the database. On success the new row ID goes back to the caller and the
 * activity finishes; onDestroy closes the helper.
 */
package com.lorrilor.fareport.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilor.fareport.AutoCompleteAdapter;
import com.lorrilor.fareport.Petani;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.db.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AddPetani extends AppCompatActivity
        implements View.OnClickListener{
    public DBHelper dbH;
    public SQLiteDatabase db;
    public AutoCompleteAdapter ptn_adapter;
    public AutoCompleteTextView namaPetani, AnamaKios, AalamatPetani, AluasLahan;
    private TextInputEditText luasLahan, alamatPetani, kiosP;
    private TextInputLayout TnamaPetani, TnamaKios, TalamatKios, TluasLahan;
    private Button save_petani;
    /**
     * Stays 0 until an insert succeeds, then holds the row ID that insert returned.
     */
    private long new_petani_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_petani);
        save_petani = findViewById(R.id.save_petani);
        save_petani.setOnClickListener(this);

        // dbH must be assigned before the adapter below is created, since the adapter's
        // constructor reads this field.
        dbH = new DBHelper(this);
        dbH.prepare();
        db = dbH.getWritableDatabase();

        luasLahan = findViewById(R.id.luas_lahan);
        namaPetani = findViewById(R.id.nama_p);
        alamatPetani = findViewById(R.id.alamat_p);
        kiosP = findViewById(R.id.kios_pendukung);

        ptn_adapter = new AutoCompleteAdapter(this, R.layout.auto_complete_item);
        ptn_adapter.setMode("PETANI");
        namaPetani.setAdapter(ptn_adapter);

        namaPetani.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit removes every compound drawable and the tag from the name field.
                namaPetani.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                namaPetani.setTag(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        namaPetani.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                // Clears the field after a suggestion is picked, so the chosen name does not stay
                // in the box.
                namaPetani.setText("");
            }
        });

        namaPetani.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false lets the default editor action run.
                return false;
            }
        });
    }
    private boolean savePetani(){
        // UserID defaults to an empty string and must be numeric, since parseInt below throws
        // NumberFormatException otherwise.
        String UserID = MainActivity.sharedpreferences.getString("UserID", "");
        Date currentTime = Calendar.getInstance().getTime();
        // Locale.US keeps the timestamp digits ASCII whatever the device locale.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        ContentValues nilai = new ContentValues();

        // A random UUID gives each row a text key that does not depend on the autoincrement ID.
        String current_id = UUID.randomUUID().toString();

        nilai.put(Petani.COLUMN_Nama, String.valueOf(namaPetani.getText()));
        nilai.put(Petani.COLUMN_Alamat, String.valueOf(alamatPetani.getText()));
        nilai.put(Petani.COLUMN_Kios, String.valueOf(kiosP.getText()));
        nilai.put(Petani.COLUMN_Created, String.valueOf(simpleDate.format(currentTime)));
        nilai.put(Petani.COLUMN_CreatedBy, Integer.parseInt(UserID));
        nilai.put(Petani.COLUMN_fieldman, Integer.parseInt(UserID));
        nilai.put(Petani.COLUMN_Luas, String.valueOf(luasLahan.getText()));
        // isSync starts at 0 for every new row.
        nilai.put(Petani.COLUMN_Sync, 0);
        nilai.put(Petani.COLUMN_LocalID, current_id);

        // The database is closed after each insert, so a later save attempt from this screen needs
        // it reopened.
        if (!db.isOpen()) {
            db = dbH.reopen();
        }
        // insert returns the new row ID, or -1 on error.
        long row = db.insert(DBHelper.TABLE_PETANI, null, nilai);
        db.close();
        if (row != -1) {
            new_petani_ID = row;
            Log.d("INSERT Petani", "New row added, row id: " + row);
            return true;
        } else {
            Log.d("INSERT Petani", "Something wrong");
            return false;
        }
    }
    public void initView(){
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_petani){
            String notif = "";
            // TextUtils.isEmpty covers both null and empty text; kiosP is not checked, so it may
            // be left blank.
            if(TextUtils.isEmpty(namaPetani.getText()) || namaPetani.length()==0 ){
                notif += "- Silakan input nama petani.\n";
            }
            if(TextUtils.isEmpty(alamatPetani.getText()) || alamatPetani.length()==0 ){
                notif +="- Silakan input alamat petani.\n";
            }
            if(TextUtils.isEmpty(luasLahan.getText()) || luasLahan.length()==0 ){
                notif +="- Silakan input luas lahan.";
            }
            // All missing fields are listed together in one dialog, and nothing is saved while any
            // are missing.
            if(notif.length()!=0){
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Incomplete Input");
                alertDialog.setMessage(notif);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }else{
                // If the insert fails, no message is shown and the form stays open.
                if(savePetani()){
                    show_toast_center("Data petani tersimpan!");

                    Intent returnIntent = new Intent();
                    // The caller reads the new row ID, as a long, from the result_id_petani extra.
                    returnIntent.putExtra("result_id_petani", new_petani_ID);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate.
        dbH.close();
    }

    /**
     * Uses the application context and centres the toast on screen.
     */
    private void show_toast_center(String msg){
        Toast toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
