/*
 * Describes the r1 table through its column names, a CREATE TABLE statement and a delete-all
 * statement, and carries one row's values as a plain object. The SQL is only returned as strings
 * for a caller to execute; nothing here opens a database.
 */
package com.lorrilor.fareport.db;

import android.util.Log;

public class R1 {

    // R1 table name
    public static final String R1_TABLE_NAME = "r1";

    // R1 table column names
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_Barcode = "Barcode";
    public static final String COLUMN_Name = "Name";
    public static final String COLUMN_Pemilik = "Pemilik";

    /**
     * Read and written through getId and setId, and matches the _id column, which the table fills
     * by AUTOINCREMENT.
     */
    private int R1_ID;
    private String Barcode;
    private String Name;
    private String Pemilik;

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + R1_TABLE_NAME + "("
    		+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_Barcode + " TEXT,"            
            + COLUMN_Name + " TEXT,"            
            + COLUMN_Pemilik + " TEXT )";

    public R1(){

    }

    public R1(int R1_ID, String Barcode, String Name, String Pemilik){
        this.R1_ID = R1_ID;
        this.Barcode = Barcode;
        this.Name = Name;
        this.Pemilik = Pemilik;
    }

    public int getId() {
        return R1_ID;
    }

    public void setId(int id) {
        this.R1_ID = id;
    }

    public String getName() {
        return Name;
    }

    public String getBarcode() {
        return Barcode;
    }

    /**
     * Only builds and logs the statement. Running it removes every row but keeps the table and its
     * AUTOINCREMENT counter, so new ids continue after the old ones.
     */
    public String sqlDeleteAll() {
        Log.i("SQLite", "DELETE ALL FROM " + R1_TABLE_NAME);
        return "DELETE FROM " + R1_TABLE_NAME;
    }

    public String getTableName() {
        return R1_TABLE_NAME;
    }

}
