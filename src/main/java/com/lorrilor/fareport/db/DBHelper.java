/*
 * Manages the app's SQLite database. On first creation it builds the schema from an asset SQL
 * script. On upgrade it runs each versioned asset script from the stored version onward and then
 * the creation script again, while a downgrade only replays the creation script. All scripts go
 * through executeSQLScript. A second path, enabled by isLoadLocalDB, copies a prebuilt database
 * file from assets and opens it read-only into the shared db field, which isTableExists,
 * lookupTable and close also use.
 */
package com.lorrilor.fareport.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Serves both as the helper's database name and as the asset file name copied by copyDataBase.
	 */
	private static String DATABASE_NAME = "fareport.db";
	/**
	 * A value above the version stored on the device triggers onUpgrade, whose switch covers
	 * stored versions 1 to 14.
	 */
	private static final int DATABASE_VERSION = 15;

	public static String TABLE_FIELDMAN = "fieldman";
	public static String TABLE_PETANI = "petani";
	public static String TABLE_ACT_UPLOAD = "act_upload";
	public static String TABLE_ACT_CATEGORY = "fm_activityCategory";
	public static String TABLE_PRODUCT_GROUP = "m_product_group";
	public static String TABLE_TANAMAN = "tanaman";
	public static String TABLE_R1 = "r1";
	
	/**
	 * Chooses the setup path. False runs init.sql in onCreate and makes prepare do nothing; true
	 * skips the script and lets prepare copy the prebuilt file.
	 */
	private static boolean isLoadLocalDB = false;
	
	//The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.lorrilor.fareport/databases/";

    /**
     * Set by openDataBase, isTableExists and lookupTable; lookupTable closes it before returning,
     * so getDatabaseInstance can return a closed or null handle.
     */
    public SQLiteDatabase db;

    private final Context myContext;
    
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }
    
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// An IOException is only logged, leaving the new database with whatever statements ran
		// before it.
		if (!isLoadLocalDB) { //load initial db from assets
			AssetManager am=this.myContext.getAssets();
			BufferedReader reader = null;
	        try {
	            InputStream is=am.open("databases/init.sql");
	            reader = new BufferedReader(new InputStreamReader(is));
	            executeSQLScript(db, reader);
	        } catch (IOException e) {
	        	Log.e("DB IOException :",e.getMessage());
            } finally {
               if (reader != null) {
                  try {
                	  reader.close();
                  } catch (IOException e) {
                	  Log.e("DB IOException 2 :",e.getMessage());
                  }
               }
            }
		}
	}

	/**
	 * Only acts when isLoadLocalDB is true; both failures are rethrown as an unchecked Error, so
	 * callers need not catch them.
	 */
	public void prepare() {
		if (isLoadLocalDB) {
			try {
				createDataBase();
			} catch (IOException e) {
				throw new Error("Unable to create database");
			}

			try {
				openDataBase();
			} catch (Exception sqle) {
				throw new Error(sqle.toString());
			}
		}
		
	}

	/**
	 * Builds a fresh helper and returns its writable handle without touching this helper's db
	 * field, so the caller must close the returned handle.
	 */
	public SQLiteDatabase reopen() {
		SQLiteDatabase db = new DBHelper(myContext).getWritableDatabase();
		return db;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("UPGRADE VERSION", String.valueOf(oldVersion) + " -> "+ String.valueOf(newVersion));
		
		AssetManager am=this.myContext.getAssets();
		ArrayList<String> upgradeScript = new ArrayList<String>();
		
		// Cases fall through, so every script from the stored version onward is queued in order.
		// For example, oldVersion 12 queues upgradedb_12, 13 and 14. Versions 1 to 3 share the
		// first script, and 15 or higher queues nothing.
		switch (oldVersion) {
			case 1:
			case 2:
			case 3:
				upgradeScript.add("databases/upgrade_to_17.sql");
			case 4:
				upgradeScript.add("databases/upgrade_17to20.sql");
			case 5:
				upgradeScript.add("databases/upgradedb_5.sql");
			case 6:
				upgradeScript.add("databases/upgradedb_6.sql");
			case 7:
				upgradeScript.add("databases/upgradedb_7.sql");
			case 8:
				upgradeScript.add("databases/upgradedb_8.sql");
			case 9:
				upgradeScript.add("databases/upgradedb_9.sql");
			case 10:
				upgradeScript.add("databases/upgradedb_10.sql");
			case 11:
				upgradeScript.add("databases/upgradedb_11.sql");
			case 12:
				upgradeScript.add("databases/upgradedb_12.sql");
			case 13:
				upgradeScript.add("databases/upgradedb_13.sql");
			case 14:
				upgradeScript.add("databases/upgradedb_14.sql");	
				break;
		}
		
		if (upgradeScript.size() > 0) {
			BufferedReader reader = null;
			for (String fileSql:upgradeScript) {
				if (fileSql != null) {
					Log.d("Exec SQL script .. ", fileSql);
			        // A script that cannot be opened is logged and skipped, and the loop continues
			        // with the next one.
			        try {
			            InputStream is=am.open(fileSql);
			            reader = new BufferedReader(new InputStreamReader(is));
			            executeSQLScript(db, reader);
				    } catch (IOException e) {
			        	Log.e("DB IOException :",e.getMessage());
			        } finally {
		               if (reader != null) {
		                   try {
		                	   reader.close();
		                   } catch (IOException e) {
		                	   Log.e("DB IOException 2 :",e.getMessage());
		                   }
		               }
			        }
				}
			}
		}
		// Replays init.sql after the upgrades, so its statements meet tables that already exist;
		// any that fail are toasted and skipped by executeSQLScript.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("DOWNGRADE VERSION", String.valueOf(newVersion) + " -> "+ String.valueOf(oldVersion));
		// Nothing is dropped; only the init script is replayed over the existing tables.
		onCreate(db);
	}

	public SQLiteDatabase getDatabaseInstance() {
        return db;
	}

	/**
	 * Joins trimmed, non-comment lines into one statement and executes it once a raw line ends
	 * with a semicolon. For example, "CREATE TABLE t (" and "a TEXT);" run as "CREATE TABLE t ( a
	 * TEXT); ". Text after the last terminated line is never executed.
	 */
	private void executeSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
		String line = null;
		StringBuilder statement = new StringBuilder();
		while ((line = reader.readLine()) != null) {
			if (line.trim().equals("") || line.trim().startsWith("--")) {
				// skip blank lines and SQL comments
			}
			else {
				statement.append(line.trim());
				statement.append(" ");
				if (line.endsWith(";")) {
					try {
						if (statement.toString().trim().length() > 0) {
							db.execSQL(statement.toString());
							statement = new StringBuilder();
						}
					} catch (android.database.SQLException e) {
						Toast.makeText(myContext,
								"SQL warning : " + statement + " \n" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
						statement = new StringBuilder();
					}
				}
			}
		}
	}

   /**
    * Copies the asset only when no openable file exists; a file that exists but fails
    * checkDataBase is overwritten as well.
    */
   private void createDataBase() throws IOException{
	   File f = this.myContext.getDatabasePath(DATABASE_NAME);
	   
	   boolean isDbExist = false;
	   if (f.exists()) {
		   isDbExist = checkDataBase();
	   }
	   if (!isDbExist)
	   {
		   //By calling this method and empty database will be created into the default system path
		   //of your application so we are gonna be able to overwrite that database with our database.
		   this.getReadableDatabase();

		   try {
			   copyDataBase();
		   } catch (IOException e) {
			   throw new Error("Error copying database " + DATABASE_NAME);
		   }
	   }
   }

   /**
    * Check if the database already exist to avoid re-copying the file each time you open the application.
    * @return true if it exists, false if it doesn't
    */
   private boolean checkDataBase(){
	   SQLiteDatabase checkDB = null;
	   try{
		   String myPath = DB_PATH + DATABASE_NAME;
		   checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	   } catch(SQLiteException e) {
		   //database does't exist yet.
		   Log.e("ContentValues", "Database does not exist");
	   }
	   if(checkDB != null){ checkDB.close(); }
	   // The read-only open is the test itself: any SQLiteException means absent, and a successful
	   // handle is closed at once.
	   return checkDB == null ? false : true;
   }

   /**
    * Copies your database from your local assets-folder to the just created empty database in the
    * system folder, from where it can be accessed and handled.
    * This is done by transfering bytestream.
    */
   private void copyDataBase() throws IOException {
	   // Every exception is caught and logged rather than rethrown, so createDataBase returns
	   // normally even when the copy fails.
	   try {
		   //Open your local db as the input stream
		   InputStream myInput = myContext.getAssets().open("databases/" + DATABASE_NAME);
		   // Path to the just created empty db
		   String outFileName = DB_PATH + DATABASE_NAME;
		   //Open the empty db as the output stream
		   OutputStream myOutput = new FileOutputStream(outFileName);
		   //transfer bytes from the inputfile to the outputfile

		   byte[] buffer = new byte[1024];
		   int length;
		   while ((length = myInput.read(buffer)) > 0) {
			   myOutput.write(buffer, 0, length);
		   }
		   myOutput.flush();
		   myOutput.close();
		   myInput.close();
	   } catch (Exception ee) {
		   Log.e("Exception ",ee.getMessage());
	   }
   }

   private void openDataBase() throws SQLException {
	   String myPath = DB_PATH + DATABASE_NAME;
	   db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
   }

	@Override
	public synchronized void close() {
		// The handle from openDataBase is not tracked by the helper, so it is closed here before
		// the helper's own.
		if (db != null)
			db.close();
		super.close();
	}
	
	/**
	 * With openDb true, db is first made an open handle, and a non-read-only one is closed and
	 * requested again as readable. With openDb false, db must already be open. The method returns
	 * true when sqlite_master has a row for that name.
	 */
	public boolean isTableExists(String tableName, boolean openDb) {
	    if(openDb) {
	        if(db == null || !db.isOpen()) {
	            db = getReadableDatabase();
	        }

	        if(!db.isReadOnly()) {
	            db.close();
	            db = getReadableDatabase();
	        }
	    }

	    Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[] { String.valueOf(tableName) });
	    if(cursor!=null) {
	        if(cursor.getCount()>0) {
	            cursor.close();
	            return true;
	        }
	        cursor.close();
	    }
	    return false;
	}	
	
	@SuppressWarnings("deprecation")
	public List<MyObject> lookupTable (String table_name, String constraintKey) {
		String strAND = "";
		String[] selectionArgs = null;
		db = getWritableDatabase();
		
		List<MyObject> listResults = new ArrayList<MyObject>();
		
		switch (table_name) {
			case "petani":
				strAND += "namaP LIKE ?";
				selectionArgs = new String[] { "%" + constraintKey + "%" };
				break;
		}

		String selectQuery = "SELECT * FROM " + table_name;
		selectQuery += " WHERE (" + strAND + ")";
		selectQuery += " ORDER BY namaP ASC";
		selectQuery += " LIMIT 0,15";
		Log.d("SQL ", selectQuery);

		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		// An empty result makes moveToFirst false and yields an empty list.
		if (cursor.moveToFirst()) {
			do {
				Integer petaniID = cursor.getInt(cursor.getColumnIndex("petani_ID"));
				String namaP = cursor.getString(cursor.getColumnIndex("namaP"));
				listResults.add(new MyObject(petaniID,namaP));
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return listResults;
		
	}
}
