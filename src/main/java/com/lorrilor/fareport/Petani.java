/*
 * Describes the petani table as constants: its name, its column names and its CREATE statement. It
 * also serves as a plain holder for one petani's name, address, kios and land size.
 */
package com.lorrilor.fareport;

public class Petani {
    public static final String TABLE_NAME = "petani";
    public static final String COLUMN_Nama = "namaP";
    public static final String COLUMN_Alamat = "alamatP";

    public static final String COLUMN_Kios = "kiosP";
    public static final String COLUMN_ID = "petani_ID";
    public static final String COLUMN_CreatedBy = "createdBy";
    public static final String COLUMN_fieldman = "fieldman";
    public static final String COLUMN_Sync = "isSync";
    public static final String COLUMN_Created = "created";
    public static final String COLUMN_Luas = "luasLahan";
    public static final String COLUMN_LocalID = "Local_ID";

    /**
     * petani_ID is filled by SQLite autoincrement, so inserts leave it out. Local_ID holds a
     * per-row text key that AddPetani fills with a random UUID, and AddPetani writes isSync as 0.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,"
            + COLUMN_Nama + " VARCHAR,"
            + COLUMN_Alamat + " VARCHAR,"
            + COLUMN_Kios + " VARCHAR,"
            + COLUMN_Created + " DATETIME,"
            + COLUMN_CreatedBy + " INTEGER,"
            + COLUMN_Luas + " INTEGER,"
            + COLUMN_Sync + " INTEGER,"
            + COLUMN_LocalID + " STRING (100),"
            + COLUMN_fieldman + " INTEGER "
            + ")";

    public int Sync;
    public String NamaP, AlamatP, KiosP, LuasL;

    public Petani(){

    }
    /**
     * Sets the four text fields only; Sync keeps its default of 0.
     */
    public Petani(String nama, String alamat, String kios, String luas){
        NamaP = nama;
        AlamatP = alamat;
        KiosP = kios;
        LuasL = luas;
    }
    public String getTableName(){
        return TABLE_NAME;
    }
    /**
     * Returns SQL that removes every row but keeps the table itself.
     */
    public String sqlDeleteAll(){
        return "DELETE FROM "+TABLE_NAME;
    }
}
