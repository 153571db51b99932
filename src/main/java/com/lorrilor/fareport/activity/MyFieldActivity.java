/*
 * Runs one form for recording a field activity: category, up to three product groups with doses,
 * crop, petani, area, purpose, competitor, three photos with captions, and a map position. A new
 * entry follows live location fixes onto myMarker. An edit fills the Edit_* fields from a SQLite
 * draft row, or from the server through getActivityItemTask, and populateEditForm then copies them
 * into the views. Saving either posts a multipart form built by processUploadActivity inside
 * UploadActivityTask, alongside syncPetani and syncPetaniD for unsynced petani rows, or writes the
 * row through saveDraftActivity. Activity_ID_Edit and isLocalActivityEdit, set in onCreate, pick
 * among these paths.
 */
package com.lorrilor.fareport.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lorrilor.fareport.Constant;
import com.lorrilor.fareport.KeyValuePair;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.RandomString;
import com.lorrilor.fareport.adapter.CommentsAdapter;
import com.lorrilor.fareport.db.DBHelper;
import com.lorrilor.fareport.utils.ActivityComments;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Every registered button and photo preview reports to onClick, which switches on the view id.
 * onMapReady here serves only the new-entry map; an edit gets its map from a separate callback
 * inside populateEditForm. The LocationListener methods act on locationManager, which is separate
 * from the fused location client that feeds new entries.
 */
public class MyFieldActivity extends AppCompatActivity implements View.OnClickListener, LocationListener, OnMapReadyCallback {

    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int MY_LOCATION_REQUEST_CODE = 200;
    /**
     * Request code for the AddPetani screen. onActivityResult answers it only on RESULT_OK, by
     * reloading myPetani and selecting the id returned in result_id_petani.
     */
    private static final int INTENT_ADD_PETANI = 3000;

    /**
     * Carried across recreation under the "BitmapImage" key by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private Bitmap bitmap;

    /**
     * One request code per photo slot. onClick picks the code from the capture button pressed, and
     * onActivityResult switches on it to put the photo into slot 1, 2 or 3.
     */
    private static final int MY_CAMERA_REQUEST_CODE1 = 1011;
    private static final int MY_CAMERA_REQUEST_CODE2 = 1022;
    private static final int MY_CAMERA_REQUEST_CODE3 = 1033;

    /**
     * Marker whose position is what gets saved or uploaded as the location. onMapReady creates it
     * for a new entry and the map callback in populateEditForm creates it for an edit, so it stays
     * null until a map is ready; the save handler's try block turns that null into the Invalid Map
     * dialog.
     */
    Marker myMarker;
    private GoogleMap map;
    /**
     * Turns true on the first fix from getLastLocation or from the location callback. For a new
     * entry the save handler refuses to continue while it is false.
     */
    boolean isLocationSet = false;

    // UI
    private TextView mLocationTextView;
    private TextView tv_geoaddress;
    /**
     * Photo previews. Whether a preview holds a drawable decides if the slot counts as filled in
     * validation, upload and draft saving; a tap on one opens showImage.
     */
    ImageView picAct1,picAct2,picAct3;
    private ImageButton btnCapturePic1, btnCapturePic2, btnCapturePic3;
    /**
     * Shown once a slot has a photo; pressing one empties that slot and may bring back its capture
     * button.
     */
    Button btnClearPic1, btnClearPic2, btnClearPic3;
    private TextInputEditText picCaption1,picCaption2,picCaption3;

    Bitmap pic1Bitmap, pic2Bitmap, pic3Bitmap;

    private TextInputEditText nmKegiatan, dosisTanaman, dosisTanaman2, dosisTanaman3,tujuanKeg, kompetitor, luas;
    private Spinner spinnerMyActivity, spinnerMyLuasDem;

    /**
     * Searchable spinners whose adapters are built by the initSpinner methods. The product, crop
     * and petani lists each start with a blank KeyValuePair(0, "") row when their query returns
     * any rows, so position 0 or id 0 means nothing chosen.
     */
    SearchableSpinner spinnerProductGroup,
            spinnerProductGroup2,
            spinnerProductGroup3,
            spinnerTanaman,
            spinnerPetani;
    Button btnSimpanActivity;
    /**
     * Sync info label; syncPetaniD replaces its text and hides it when it has failures to report.
     */
    TextView tvInfolocalAct;
    Button btnAddPetani;

    /**
     * Used only for a server edit. initCommentsView picks the layout manager in onCreate, and
     * getActivityItemTask creates and attaches the adapter when the response carries at least one
     * comment.
     */
    CommentsAdapter commentsAdapter;
    private RecyclerView commentsRView;

    /**
     * Campaign from MyAuthPrefs. initSpinnerActivity lists only the categories of this campaign,
     * so it must be set before the spinners are filled.
     */
    String myCampaign;

    // map
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Built by createLocationRequest; every requestLocationUpdates call in this class reads it, so
     * it must exist before updates start.
     */
    private LocationRequest locationRequest;
    /**
     * Created only on the new-entry path of onCreate. This is why stopLocationUpdates, onResume
     * and onRequestPermissionsResult check Activity_ID_Edit == 0 before using it.
     */
    private LocationCallback locationCallback;
    /**
     * Bundle key under which requestingLocationUpdates is saved and restored.
     */
    private String REQUESTING_LOCATION_UPDATES_KEY = "X1234";
    /**
     * Written to the saved bundle in onSaveInstanceState and read back by updateValuesFromBundle;
     * onResume restarts updates only while it is false.
     */
    boolean requestingLocationUpdates;

    // sqlite
    public DBHelper dbH;
    /**
     * Shared handle opened in onCreate and used by the spinner loaders, the local edit loader and
     * saveDraftActivity. The local edit loader and saveDraftActivity close it, so later users
     * check isOpen and call dbH.reopen, and onActivityResult fetches a fresh writable handle.
     */
    public SQLiteDatabase db;

    // GPS DATA
    public LocationManager locationManager;
    /**
     * Coordinates of the last fix passed to set_UI_LocationInfo. Saving reads the position from
     * myMarker instead of these fields.
     */
    public double latitude;
    public double longitude;

    /**
     * Each adapter wraps the list with the same suffix below, so changing a list and notifying its
     * adapter updates the spinner.
     */
    ArrayAdapter<KeyValuePair> myActivityCategoryAdapter;
    ArrayAdapter<KeyValuePair> myProductGroupAdapter;
    ArrayAdapter<KeyValuePair> myProductGroupAdapter2;
    ArrayAdapter<KeyValuePair> myProductGroupAdapter3;
    ArrayAdapter<KeyValuePair> myTanamanAdapter;
    ArrayAdapter<KeyValuePair> myPetaniAdapter;
    ArrayAdapter<KeyValuePair> myLuasDemAdapter;

    /**
     * Filled once in onCreate by the initSpinner methods. Only myPetani is refilled later, in
     * place, by onActivityResult.
     */
    ArrayList<KeyValuePair> myActivityCategory = new ArrayList<KeyValuePair>();
    ArrayList<KeyValuePair> myProductGroup = new ArrayList<KeyValuePair>();
    ArrayList<KeyValuePair> myProductGroup2 = new ArrayList<KeyValuePair>();
    ArrayList<KeyValuePair> myProductGroup3 = new ArrayList<KeyValuePair>();

    ArrayList<KeyValuePair> myTanaman = new ArrayList<KeyValuePair>();
    ArrayList<KeyValuePair> myPetani = new ArrayList<KeyValuePair>();

    ArrayList<KeyValuePair> myLuasDem = new ArrayList<KeyValuePair>();

    /**
     * FileProvider URI of the temporary file the camera writes to. One field serves all three
     * slots: it is set just before the camera starts and read back in onActivityResult.
     */
    private Uri mImageUri;

    /**
     * Full-size photos, resized toward 700000 pixels, which upload and draft saving JPEG-encode.
     * Photos loaded from the server or from a draft row are not stored here, so they are sent or
     * written again only after a new capture.
     */
    Bitmap bitmapPic1,bitmapPic2,bitmapPic3;

    /**
     * Map host. New entries call getMapAsync(this); edits call it from populateEditForm.
     */
    SupportMapFragment mapFragment;
    /**
     * Made visible only when populateEditForm finds a valid or rejected document status.
     */
    private TextView tv_DocStatus;

    /**
     * 0 means a new entry. Otherwise it holds the server Activity_ID or the local _id from the
     * intent, and isLocalActivityEdit tells which one.
     */
    private int Activity_ID_Edit = 0;
    private Boolean isLocalActivityEdit = false;
    /**
     * Staging fields filled by the local loader in onCreate or by getActivityItemTask, then pushed
     * into the views by populateEditForm; they have to be set before that call.
     */
    String Edit_docstatus, Edit_cli_time, Edit_nmKegiatan, Edit_Tujuan, Edit_Kompetitor, Edit_caption_pic1, Edit_caption_pic2, Edit_caption_pic3, Edit_latlong, Edit_luas, Edit_Dosis, Edit_Dosis2, Edit_Dosis3, Edit_IDPetani;
    /**
     * Edit_LIDPetani holds a petani_ID rather than a Local_ID, because the petani spinner items
     * carry petani_ID.
     */
    int Edit_IDCategory, Edit_IDProduct, Edit_IDProduct2, Edit_IDProduct3, Edit_IDTanaman, Edit_LIDPetani;
    /**
     * Raw JPEG blobs from a draft row; populateEditForm decodes them only for a local edit.
     */
    byte[] Edit_pic1,Edit_pic2,Edit_pic3;
    /**
     * The upload confirmation built in the save handler; the onPreExecute of each task dismisses
     * it when it exists.
     */
    AlertDialog confirmDialog;

    // EXIF orientation of the last captured photo
    private int mImageOrientation;

    // Android device info
    String deviceInfo = "";

    // Filter
    private int itemTanamanSelectedPos = -1;
    /**
     * Positions last chosen, used only to bold that row in the drop-down. The crop and petani
     * positions start at -1, so no row is bold at first, while itemCatSelectedPos and the product
     * positions start at 0 and so bold row 0.
     */
    private int itemPetaniSelectedPos = -1;

    /**
     * Set only by populateEditForm, when the current time is before cli_time plus 10 days. On an
     * edit it decides whether clearing a photo brings the capture button back.
     */
    Boolean permitUpdatePhoto = false;
    private int itemCatSelectedPos, itemProductSelectedPos,itemProductSelectedPos2,itemProductSelectedPos3;

    /**
     * Set to 62 in onCreate; sent as AppVersionCode and stored in drafts as appver.
     */
    int BuildVersionCode = 0;

    String TAG = "MyFieldActivity";

    /**
     * One request code shared by every permission request in this class;
     * onRequestPermissionsResult handles only this code.
     */
    int PERMISSIONS_CODE = 1; // for hasPermissions

    /**
     * Stops at the first permission not granted and returns false. A null context, a null array or
     * an empty list all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans every item and keeps the last one whose id, as a string, equals myString; without a
     * match it returns 0, the first item. With ids [3, 18, 7] and "18" the result is 1. The items
     * must be KeyValuePair, or the cast fails.
     */
    private int spinnerGetIndex(Spinner spinner, String myString){
        int selected_index = 0;
        for (int i = 0, n = spinner.getCount(); i < n; i++)
        {
            KeyValuePair data = (KeyValuePair) spinner.getItemAtPosition(i);
            if (String.valueOf(data.id).equals(myString)) {
                Log.d("match", data.name);
                selected_index = i;
            }
        }
        return selected_index;
    }

    String[] luasm2 = {"200","300"};

    /**
     * The order matters. Preferences and campaign come first, then the database, then the
     * spinners, which need db and myCampaign. The edit or new-entry setup is chosen only after the
     * spinners are filled, because populateEditForm selects items through the spinner adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        // Get device info
        deviceInfo = deviceInfo + "OS/" + System.getProperty("os.version") + "\n";
        // Device info is a fixed five-line block of OS, SDK, device, model and product, sent with
        // uploads and stored in drafts.
        deviceInfo = deviceInfo + "SDK/" + Build.VERSION.SDK_INT + "\n";
        deviceInfo = deviceInfo + "DEVICE/" + Build.DEVICE + "\n";
        deviceInfo = deviceInfo + "MODEL/" + Build.MODEL + "\n";
        deviceInfo = deviceInfo + "PRODUCT/" + Build.PRODUCT;

        BuildVersionCode = 62;
        // Starts empty so that populateEditForm's status checks can call toLowerCase for local
        // drafts, which never receive a status.
        Edit_docstatus = "";

        // Get Preferences
        MainActivity.sharedpreferences = getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);
        // Writes the static preferences field on MainActivity; processUploadActivity and
        // saveDraftActivity read UserID from it later.
        if (MainActivity.sharedpreferences != null) {
            myCampaign = MainActivity.sharedpreferences.getString("Campaign", "General");
        }

        // A missing or empty campaign falls back to "General" with a toast.
        if((myCampaign == null) || myCampaign.equals("") ) {
            show_toast_center("No Campaign !, Setting default value to General. Please re-login to fix this.");
            myCampaign = "General";
        }
        Log.d("campaign", myCampaign);


        // Checking the permissions
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        if (!hasPermissions(this, perms)) {
            // The request is asynchronous: setup continues now, and onRequestPermissionsResult
            // starts location updates for a new entry once fine location is granted.
            ActivityCompat.requestPermissions(this, perms, PERMISSIONS_CODE);
        }

        // prepare runs before the first getWritableDatabase call; the spinners below query this
        // handle.
        dbH = new DBHelper(this);
        dbH.prepare();
        db = dbH.getWritableDatabase();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); //  LOCATION MANAGER

        // Looked up once; the map itself is requested later by whichever path applies.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        tv_DocStatus = findViewById(R.id.tv_DocStatus);

        picAct1 = findViewById(R.id.picAct1);
        picAct2 = findViewById(R.id.picAct2);
        picAct3 = findViewById(R.id.picAct3);

        btnCapturePic1 = findViewById(R.id.btnCapturePic1);
        btnCapturePic2 = findViewById(R.id.btnCapturePic2);
        btnCapturePic3 = findViewById(R.id.btnCapturePic3);

        btnClearPic1 = findViewById(R.id.btnClearPic1);
        btnClearPic2 = findViewById(R.id.btnClearPic2);
        btnClearPic3 = findViewById(R.id.btnClearPic3);

        picCaption1 = findViewById(R.id.captionPic1);
        picCaption2 = findViewById(R.id.captionPic2);
        picCaption3 = findViewById(R.id.captionPic3);

        mLocationTextView = findViewById(R.id.tv_geo);
        tv_geoaddress = findViewById(R.id.tv_geo_addr);
        tvInfolocalAct = findViewById(R.id.lbl_syncinfo_localAct);
        nmKegiatan = findViewById(R.id.nmkegiatan);
        dosisTanaman = findViewById(R.id.ed_dosis);
        dosisTanaman2 = findViewById(R.id.ed_dosis2);
        dosisTanaman3 = findViewById(R.id.ed_dosis3);
        tujuanKeg = findViewById(R.id.ed_tujuan);
        kompetitor = findViewById(R.id.ed_kompetitor);
        luas =  findViewById(R.id.ed_luas);

        spinnerMyActivity = findViewById(R.id.spinner_myactivity);
        spinnerProductGroup = findViewById(R.id.spinner_product_group);
        spinnerProductGroup2 = findViewById(R.id.spinner_product_group2);
        spinnerProductGroup3 = findViewById(R.id.spinner_product_group3);

        spinnerTanaman = findViewById(R.id.spinner_tanaman);
        spinnerPetani = findViewById(R.id.spinner_petani);
        // End Spinners

        btnSimpanActivity = findViewById(R.id.btnSimpanActivity);
        // Every button and preview registered here reports to onClick.
        btnSimpanActivity.setOnClickListener(this);
        btnAddPetani = findViewById(R.id.btnAddPetani);
        btnAddPetani.setOnClickListener(this);

        btnCapturePic1.setOnClickListener(this);
        btnCapturePic2.setOnClickListener(this);
        btnCapturePic3.setOnClickListener(this);

        btnClearPic1.setOnClickListener(this);
        btnClearPic2.setOnClickListener(this);
        btnClearPic3.setOnClickListener(this);

        picAct1.setOnClickListener(this);
        picAct2.setOnClickListener(this);
        picAct3.setOnClickListener(this);

        // The spinner lists are filled now, before any edit data arrives, because
        // spinnerSetSelectionByID can only select items already in the adapters.
        initSpinnerActivity();
        initSpinnerProductGroup();
        initSpinnerProductGroup2();
        initSpinnerProductGroup3();
        initSpinnerTanaman();
        initSpinnerPetani();

        // A server edit arrives as Activity_ID. LocalActivity_ID is read only when that is absent
        // or 0, and with both absent this is a new entry. For example, LocalActivity_ID 12 alone
        // gives Activity_ID_Edit 12 with isLocalActivityEdit true.
        Activity_ID_Edit = getIntent().getIntExtra("Activity_ID", 0);

        if(Activity_ID_Edit!=0) {
            isLocalActivityEdit = false;
            setTitle(getTitle() + " #"+Activity_ID_Edit);
            // Init Adapter
            initCommentsView();
        } else{
            Activity_ID_Edit = getIntent().getIntExtra("LocalActivity_ID",0);
            if(Activity_ID_Edit!=0){
                isLocalActivityEdit = true;
                show_toast_center("Editing Activity ID " + String.valueOf(Activity_ID_Edit) + " ...");
            }
        }

        Log.d("Edit ID", String.valueOf(Activity_ID_Edit));

        if(Activity_ID_Edit!=0){
            if(isLocalActivityEdit) { // EDIT LOCAL DATA (LOCAL_ID)
                // Reopens the handle because saveDraftActivity and the end of this branch close
                // it.
                if(!db.isOpen()){ db = dbH.reopen(); }
                // Lets Query ..
                Cursor myCursor = db.query(DBHelper.TABLE_ACT_UPLOAD, new String[] {"_id","Local_ID","Fm_activityCategory_ID","Fieldman_ID","nmKegiatan","cli_time","latlong","address","appver","cli_info","product_group_id","product_group_id_2","product_group_id_3","dosis","tanaman_id","petani_id","luas","tujuan","kompetitor","caption_pic1","caption_pic2","caption_pic3","dosis2","dosis3"}, "_id = ?", new String[] { String.valueOf(Activity_ID_Edit) }, null, null, null);
                // When no row has this _id, the form stays empty and populateEditForm is not
                // called.
                if (myCursor.moveToFirst()) {
                    Log.d(" CURSOR ", String.valueOf(myCursor.getColumnIndex("cli_time")));
                    Log.d(" CURSOR V ", String.valueOf(myCursor.getString(myCursor.getColumnIndex("cli_time"))));
                    Edit_cli_time = String.valueOf(myCursor.getString(myCursor.getColumnIndex("cli_time")));
                    Edit_latlong = myCursor.getString(myCursor.getColumnIndex("latlong"));
                    Edit_IDCategory = myCursor.getInt(myCursor.getColumnIndex("Fm_activityCategory_ID"));
                    Edit_nmKegiatan = myCursor.getString(myCursor.getColumnIndex("nmKegiatan"));

                    // These categories hide the farmer, area and extra product fields
                    switch (Edit_IDCategory){
                        case 1 : case 2 : case 3 : case 4 : case 5 : case 19 :
                            findViewById(R.id.holderPetani).setVisibility(View.GONE);
                            findViewById(R.id.holderTPetani).setVisibility(View.GONE);
                            findViewById(R.id.holderTLuas).setVisibility(View.GONE);
                            findViewById(R.id.ed_luas).setVisibility(View.GONE);
                            findViewById(R.id.TPF2).setVisibility(View.GONE);
                            findViewById(R.id.spinner_product_group2).setVisibility(View.GONE);
                            findViewById(R.id.DP2).setVisibility(View.GONE);
                            findViewById(R.id.ed_dosis2).setVisibility(View.GONE);
                            findViewById(R.id.TPF3).setVisibility(View.GONE);
                            findViewById(R.id.spinner_product_group3).setVisibility(View.GONE);
                            findViewById(R.id.DP3).setVisibility(View.GONE);
                            findViewById(R.id.ed_dosis3).setVisibility(View.GONE);
                            break;
                    }
                    // Each optional column is read only when the cursor has it and it is not NULL.
                    // Otherwise the Edit_ field keeps its default: 0 for ids, null for strings.
                    if(myCursor.getColumnIndex("product_group_id")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("product_group_id"))){
                            Edit_IDProduct = myCursor.getInt(myCursor.getColumnIndex("product_group_id"));
                        }
                    }
                    // Product 2 is read only while its spinner is visible, which is why the
                    // category switch runs first; for the categories listed there, Edit_IDProduct2
                    // stays 0.
                    if(findViewById(R.id.spinner_product_group2).getVisibility()==View.VISIBLE){
                        if(myCursor.getColumnIndex("product_group_id_2")!=-1){
                            if(!myCursor.isNull(myCursor.getColumnIndex("product_group_id_2"))){
                                Edit_IDProduct2 = myCursor.getInt(myCursor.getColumnIndex("product_group_id_2"));
                            }
                        }
                    }
                    if(findViewById(R.id.spinner_product_group3).getVisibility()==View.VISIBLE){
                        if(myCursor.getColumnIndex("product_group_id_3")!=-1){
                            if(!myCursor.isNull(myCursor.getColumnIndex("product_group_id_3"))){
                                Edit_IDProduct3 = myCursor.getInt(myCursor.getColumnIndex("product_group_id_3"));
                            }
                        }
                    }
                    if(myCursor.getColumnIndex("dosis")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("dosis"))){
                            Edit_Dosis = myCursor.getString(myCursor.getColumnIndex("dosis"));
                        }
                    }
                    if(myCursor.getColumnIndex("tanaman_id")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("tanaman_id"))){
                            Edit_IDTanaman = myCursor.getInt(myCursor.getColumnIndex("tanaman_id"));
                        }
                    }
                    if(myCursor.getColumnIndex("tujuan")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("tujuan"))){
                            Edit_Tujuan = myCursor.getString(myCursor.getColumnIndex("tujuan"));
                        }
                    }
                    if(myCursor.getColumnIndex("kompetitor")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("kompetitor"))){
                            Edit_Kompetitor = myCursor.getString(myCursor.getColumnIndex("kompetitor"));
                        }
                    }
                    if(myCursor.getColumnIndex("caption_pic1")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("caption_pic1"))){
                            Edit_caption_pic1 = myCursor.getString(myCursor.getColumnIndex("caption_pic1"));
                        }
                    }
                    if(myCursor.getColumnIndex("caption_pic2")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("caption_pic2"))){
                            Edit_caption_pic2 = myCursor.getString(myCursor.getColumnIndex("caption_pic2"));
                        }
                    }
                    if(myCursor.getColumnIndex("caption_pic3")!=-1){
                        if(!myCursor.isNull(myCursor.getColumnIndex("caption_pic3"))){
                            Edit_caption_pic3 = myCursor.getString(myCursor.getColumnIndex("caption_pic3"));
                        }
                    }

                    // The petani column is read only when the category switch left holderPetani
                    // visible.
                    if(findViewById(R.id.holderPetani).getVisibility()==View.VISIBLE){
                        if(myCursor.getColumnIndex("petani_id")!=-1){
                            if(!myCursor.isNull(myCursor.getColumnIndex("petani_id"))){
                                Edit_IDPetani = myCursor.getString(myCursor.getColumnIndex("petani_id"));
                                // petani_id holds the farmer's Local_ID; map it back to petani_ID
                                Cursor myPetaniCursor = db.query(DBHelper.TABLE_PETANI, new String[] {"petani_ID"}, "Local_ID=?", new String[]{String.valueOf(Edit_IDPetani)}, null, null, null, null);
                                // When no petani row matches, Edit_LIDPetani stays 0, which
                                // selects the blank first row of the petani spinner.
                                int tempPetaniID = 0;
                                if (myPetaniCursor.moveToFirst()) {
                                    tempPetaniID = myPetaniCursor.getInt(myPetaniCursor.getColumnIndex("petani_ID"));
                                }
                                myPetaniCursor.close();
                                Edit_LIDPetani = tempPetaniID;
                            }
                        }
                    }

                    // Area and the second and third doses follow the same visibility rule as the
                    // product ids above.
                    if(findViewById(R.id.ed_luas).getVisibility()==View.VISIBLE){
                        if(myCursor.getColumnIndex("luas")!=-1) {
                            if (!myCursor.isNull(myCursor.getColumnIndex("luas"))) {
                                Edit_luas = myCursor.getString(myCursor.getColumnIndex("luas"));
                            }
                        }
                    }

                    if(findViewById(R.id.ed_dosis2).getVisibility()==View.VISIBLE) {
                        if (myCursor.getColumnIndex("dosis2") != -1) {
                            if(!myCursor.isNull(myCursor.getColumnIndex("dosis2"))) {
                                Edit_Dosis2 = myCursor.getString(myCursor.getColumnIndex("dosis2"));
                            }
                        }
                    }
                    if(findViewById(R.id.ed_dosis3).getVisibility()==View.VISIBLE) {
                        if (myCursor.getColumnIndex("dosis3") != -1) {
                            if(!myCursor.isNull(myCursor.getColumnIndex("dosis3"))) {
                                Edit_Dosis3 = myCursor.getString(myCursor.getColumnIndex("dosis3"));
                            }
                        }
                    }

                    // Each photo blob gets its own single-column query and cursor, which is closed
                    // before the next one is opened.
                    Cursor myPicCursor = db.query(DBHelper.TABLE_ACT_UPLOAD, new String[] {"pic1"}, "_id = ?", new String[] { String.valueOf(Activity_ID_Edit) }, null, null, null);
                    if (myPicCursor.moveToFirst()) {
                        if(myPicCursor.getColumnIndex("pic1")!=-1) {
                            if(!myPicCursor.isNull(myPicCursor.getColumnIndex("pic1"))) {
                                Edit_pic1 = myPicCursor.getBlob(myPicCursor.getColumnIndex("pic1"));
                            }
                        }
                    }
                    myPicCursor.close();

                    myPicCursor = db.query(DBHelper.TABLE_ACT_UPLOAD, new String[] {"pic2"}, "_id = ?", new String[] { String.valueOf(Activity_ID_Edit) }, null, null, null);
                    if (myPicCursor.moveToFirst()) {
                        if(myPicCursor.getColumnIndex("pic2")!=-1) {
                            if(!myPicCursor.isNull(myPicCursor.getColumnIndex("pic2"))) {
                                Edit_pic2 = myPicCursor.getBlob(myPicCursor.getColumnIndex("pic2"));
                            }
                        }
                    }
                    myPicCursor.close();

                    myPicCursor = db.query(DBHelper.TABLE_ACT_UPLOAD, new String[] {"pic3"}, "_id = ?", new String[] { String.valueOf(Activity_ID_Edit) }, null, null, null);
                    if (myPicCursor.moveToFirst()) {
                        if(myPicCursor.getColumnIndex("pic3")!=-1) {
                            if(!myPicCursor.isNull(myPicCursor.getColumnIndex("pic3"))) {
                                Edit_pic3 = myPicCursor.getBlob(myPicCursor.getColumnIndex("pic3"));
                            }
                        }
                    }
                    myPicCursor.close();


                    // Category id 18 shows the petani, area and second and third product and dose
                    // fields; any other id hides them. This replaces the listener set by
                    // initSpinnerActivity, and populateEditForm sets the same logic again.
                    spinnerMyActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            KeyValuePair item = (KeyValuePair) spinnerMyActivity.getSelectedItem();
                            if(item.getId()==18){
                                findViewById(R.id.holderPetani).setVisibility(View.VISIBLE);
                                findViewById(R.id.holderTPetani).setVisibility(View.VISIBLE);
                                findViewById(R.id.holderTLuas).setVisibility(View.VISIBLE);
                                findViewById(R.id.ed_luas).setVisibility(View.VISIBLE);
                                findViewById(R.id.TPF2).setVisibility(View.VISIBLE);
                                findViewById(R.id.spinner_product_group2).setVisibility(View.VISIBLE);
                                findViewById(R.id.DP2).setVisibility(View.VISIBLE);
                                findViewById(R.id.ed_dosis2).setVisibility(View.VISIBLE);
                                findViewById(R.id.TPF3).setVisibility(View.VISIBLE);
                                findViewById(R.id.spinner_product_group3).setVisibility(View.VISIBLE);

                                findViewById(R.id.DP3).setVisibility(View.VISIBLE);
                                findViewById(R.id.ed_dosis3).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.holderPetani).setVisibility(View.GONE);
                                findViewById(R.id.holderTPetani).setVisibility(View.GONE);
                                findViewById(R.id.holderTLuas).setVisibility(View.GONE);
                                findViewById(R.id.ed_luas).setVisibility(View.GONE);
                                findViewById(R.id.TPF2).setVisibility(View.GONE);
                                findViewById(R.id.spinner_product_group2).setVisibility(View.GONE);
                                findViewById(R.id.DP2).setVisibility(View.GONE);
                                findViewById(R.id.ed_dosis2).setVisibility(View.GONE);
                                findViewById(R.id.TPF3).setVisibility(View.GONE);
                                findViewById(R.id.spinner_product_group3).setVisibility(View.GONE);

                                findViewById(R.id.DP3).setVisibility(View.GONE);
                                findViewById(R.id.ed_dosis3).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Runs only after every Edit_ field and blob above has been read.
                    populateEditForm();
                }
                myCursor.close();
                // Closes the shared handle; saveDraftActivity reopens it before writing.
                db.close();
            }
            else{
                // EDIT SERVER DATA
                ProgressDialog progress = new ProgressDialog(this);
                // Loading is asynchronous, so the form is filled in the task's onPostExecute
                // rather than here.
                new getActivityItemTask(this,progress).execute(Activity_ID_Edit);
            }
        } else { // NEW ACTIVITY DATA
            // Lets Prepare
            mapFragment.getMapAsync(this);

            // location updates
            createLocationRequest();

            // The last known location fills the form quickly and may be null, in which case
            // nothing changes. Before the map is ready, set_UI_LocationInfo only stores the
            // coordinates.
            fusedLocationClient.getLastLocation().addOnSuccessListener(MyFieldActivity.this, new OnSuccessListener<Location>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        isLocationSet = true;
                        set_UI_LocationInfo(location);

                    }
                }
            });

            // Each location in a batch is applied in turn, so the last one decides the marker
            // position.
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }
                    for (Location location : locationResult.getLocations()) {
                        // Update UI with location data
                        isLocationSet = true;
                        set_UI_LocationInfo(location);
                    }
                }
            };

            // Restores requestingLocationUpdates, which onResume checks.
            updateValuesFromBundle(savedInstanceState);

            // A null Looper delivers the callbacks on the calling thread, which here is the main
            // thread.
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    null /* Looper */);


            // Same visibility rule keyed on category id 18; it replaces the listener from
            // initSpinnerActivity.
            spinnerMyActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    KeyValuePair item = (KeyValuePair) spinnerMyActivity.getSelectedItem();
                    if(item.getId()==18){
                        findViewById(R.id.holderPetani).setVisibility(View.VISIBLE);
                        findViewById(R.id.holderTPetani).setVisibility(View.VISIBLE);
                        findViewById(R.id.holderTLuas).setVisibility(View.VISIBLE);
                        findViewById(R.id.ed_luas).setVisibility(View.VISIBLE);
                        findViewById(R.id.TPF2).setVisibility(View.VISIBLE);
                        findViewById(R.id.spinner_product_group2).setVisibility(View.VISIBLE);
                        findViewById(R.id.DP2).setVisibility(View.VISIBLE);
                        findViewById(R.id.ed_dosis2).setVisibility(View.VISIBLE);
                        findViewById(R.id.TPF3).setVisibility(View.VISIBLE);
                        findViewById(R.id.spinner_product_group3).setVisibility(View.VISIBLE);
                        findViewById(R.id.DP3).setVisibility(View.VISIBLE);
                        findViewById(R.id.ed_dosis3).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.holderPetani).setVisibility(View.GONE);
                        findViewById(R.id.holderTPetani).setVisibility(View.GONE);
                        findViewById(R.id.holderTLuas).setVisibility(View.GONE);
                        findViewById(R.id.ed_luas).setVisibility(View.GONE);
                        findViewById(R.id.TPF2).setVisibility(View.GONE);
                        findViewById(R.id.spinner_product_group2).setVisibility(View.GONE);
                        findViewById(R.id.DP2).setVisibility(View.GONE);
                        findViewById(R.id.ed_dosis2).setVisibility(View.GONE);
                        findViewById(R.id.TPF3).setVisibility(View.GONE);
                        findViewById(R.id.spinner_product_group3).setVisibility(View.GONE);
                        findViewById(R.id.DP3).setVisibility(View.GONE);
                        findViewById(R.id.ed_dosis3).setVisibility(View.GONE);

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Starts on the first category, since the category spinner has no blank row.
            spinnerMyActivity.setSelection(0);


            // Locate from Intent
            if (  savedInstanceState == null && Activity_ID_Edit == 0 ) {
                // Runs only on a fresh start of a new entry. An ACTIVITY_IDX_ID extra preselects a
                // category.
                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    try {
                        // getInt returns 0 when the key is absent. No category has id 0, so
                        // spinnerGetIndex then returns index 0.
                        String myActivityCategorySelect = String.valueOf(extras.getInt("ACTIVITY_IDX_ID"));
                        spinnerMyActivity.setSelection(spinnerGetIndex(spinnerMyActivity, myActivityCategorySelect));
                        // Installs the same visibility listener again after the preselection.
                        spinnerMyActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                KeyValuePair item = (KeyValuePair) spinnerMyActivity.getSelectedItem();
                                if (item.getId() == 18) {
                                    findViewById(R.id.holderPetani).setVisibility(View.VISIBLE);
                                    findViewById(R.id.holderTPetani).setVisibility(View.VISIBLE);
                                    findViewById(R.id.holderTLuas).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ed_luas).setVisibility(View.VISIBLE);
                                    findViewById(R.id.TPF2).setVisibility(View.VISIBLE);
                                    findViewById(R.id.spinner_product_group2).setVisibility(View.VISIBLE);
                                    findViewById(R.id.DP2).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ed_dosis2).setVisibility(View.VISIBLE);
                                    findViewById(R.id.TPF3).setVisibility(View.VISIBLE);
                                    findViewById(R.id.spinner_product_group3).setVisibility(View.VISIBLE);
                                    findViewById(R.id.DP3).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ed_dosis3).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.holderPetani).setVisibility(View.GONE);
                                    findViewById(R.id.holderTPetani).setVisibility(View.GONE);
                                    findViewById(R.id.holderTLuas).setVisibility(View.GONE);
                                    findViewById(R.id.ed_luas).setVisibility(View.GONE);
                                    findViewById(R.id.TPF2).setVisibility(View.GONE);
                                    findViewById(R.id.spinner_product_group2).setVisibility(View.GONE);
                                    findViewById(R.id.DP2).setVisibility(View.GONE);
                                    findViewById(R.id.ed_dosis2).setVisibility(View.GONE);
                                    findViewById(R.id.TPF3).setVisibility(View.GONE);
                                    findViewById(R.id.spinner_product_group3).setVisibility(View.GONE);
                                    findViewById(R.id.DP3).setVisibility(View.GONE);
                                    findViewById(R.id.ed_dosis3).setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    } catch(Exception e) {
                        Log.e("Activity ID", e.getMessage());
                    }
                }

            } else {
                // On recreation the preselection is skipped and only a log line is written.
                try {
                    Log.d("Instance ", "ACTIVITY_IDX_ID");
                } catch (Exception e) {
                    Log.e("Sender Activity ID", e.getMessage());
                }
            }
        }
    }

    /**
     * On API 23 and later this returns early when neither fine nor coarse location is granted;
     * either one is enough to continue. Otherwise a new entry restarts the updates that onPause
     * stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        if (requestingLocationUpdates == false && Activity_ID_Edit == 0) {
            startLocationUpdates();
        }
    }


    /**
     * Same permission guard as onResume. Callers check Activity_ID_Edit themselves, because
     * locationCallback exists only for a new entry.
     */
    private void startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                null /* Looper */);

    }

    /**
     * A null bundle, as on a first start, leaves requestingLocationUpdates false.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // Update the value of requestingLocationUpdates from the Bundle
        if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
            requestingLocationUpdates = savedInstanceState.getBoolean(
                    REQUESTING_LOCATION_UPDATES_KEY);
        }
    }

    /**
     * True only when there is an active network that reports itself connected. A null manager or
     * no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                return false;
            }
            return activeNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Rotate a bitmap by the given angle.
     *
     * @param bitmap The image bitmap
     * @param angle  Rotation in degrees
     * @return The rotated bitmap
     */
    public static Bitmap rotateImage(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap. At 90 or 270 degrees the width and height swap, so 640x480 becomes
        // 480x640; the filter flag smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes imageUri to roughly maxSize pixels. It reads only the bounds, finds a scale step,
     * decodes with a sample size one step smaller, scales exactly to the target area at the same
     * aspect ratio, and applies the EXIF rotation from mImageOrientation. An image already at or
     * below maxSize is decoded unchanged and is not rotated. An IOException gives null.
     */
    private Bitmap resizeBitmap(Uri imageUri, int maxSize) {
        InputStream ims = null;
        try {
            // The first stream is used only for the bounds. decodeStream consumes it, so it is
            // closed and the URI is opened again for the real decode.
            ims = getContentResolver().openInputStream(imageUri);

            int scale = 1;

            // decode only the bounds first
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            int newWidth = 0;
            int newHeight = 0;
            // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeStream(ims, null, o);
            try {
                if (ims != null)
                    ims.close();
            } catch (NullPointerException e) {
                Log.d("Bitmap resize ", e.getMessage());
            }

            // Raises scale until area divided by scale squared fits within maxSize; Math.pow makes
            // this a floating-point division. For 4000x3000 (12,000,000 pixels) and maxSize
            // 700000, scale 4 gives 750,000, which is still too big, so scale ends at 5 (480,000).
            while (o.outWidth * o.outHeight * (1 / Math.pow(scale, 2)) > maxSize) {
                scale++;
            }

            Log.d("RESIZE", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            //Decode again with inSampleSize
            ims = getContentResolver().openInputStream(imageUri);

            Bitmap resizedBitmap;

            // A scale of 1 means the image already fits. Otherwise the scale steps back by one, so
            // the sampled image stays larger than the target and the exact resize below only
            // shrinks it. In the 4000x3000 case, scale 5 becomes inSampleSize 4.
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image larger than target
                o = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two. A value of 4 turns
                // 4000x3000 into 1000x750, while 3 would act as 2.
                o.inSampleSize = scale;
                resizedBitmap = BitmapFactory.decodeStream(ims, null, o);

                // resize to desired dimensions
                int orgWidth = 0;
                int orgHeight = 0;

                try {
                    if (resizedBitmap != null) {
                        orgHeight = resizedBitmap.getHeight();
                        orgWidth = resizedBitmap.getWidth();
                    }
                    Log.d("RESIZE", "1th scale operation dimenions - width: " + orgWidth + ", height: " + orgHeight);

                    // Solves width x height = maxSize with the width-to-height ratio fixed: y =
                    // sqrt(maxSize / ratio) and x = y * ratio. For 1000x750 and 700000, the ratio
                    // is 1.333, y = 724.6 and x = 966.1, giving 966x724, about 699,400 pixels.
                    double y = Math.sqrt(maxSize / (((double) orgWidth) / orgHeight));
                    double x = (y / orgHeight) * orgWidth;

                    if (resizedBitmap != null) {
                        newWidth = (int) x;
                        newHeight = (int) y;
                        resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, newWidth, newHeight, true);
                        // mImageOrientation has to be set before this call; onActivityResult reads
                        // it from the EXIF data first.
                        switch(mImageOrientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                resizedBitmap = rotateImage(resizedBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                resizedBitmap = rotateImage(resizedBitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                resizedBitmap = rotateImage(resizedBitmap, 270);
                                break;
                        }
                    }
                } catch (NullPointerException e) {
                    Log.d("Bitmap resize ", e.getMessage());
                }
                System.gc();
            } else {
                // Small images take this plain decode, which skips the rotation.
                resizedBitmap = BitmapFactory.decodeStream(ims);
            }

            try {
                if (ims != null)
                    ims.close();
            } catch (NullPointerException e) {
                Log.d("Bitmap resize close ", e.getMessage());
            }

            return resizedBitmap;
        } catch (IOException e){
            Log.e("RESIZE", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Click dispatcher for every registered view, switching on its id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Opens AddPetani; its result is handled under INTENT_ADD_PETANI in onActivityResult.
            case R.id.btnAddPetani : {
                Intent addPetaniIntent = new Intent(this,AddPetani.class);
                startActivityForResult(addPetaniIntent,INTENT_ADD_PETANI);
                break;
            }

            case R.id.btnCapturePic1: case R.id.btnCapturePic2: case R.id.btnCapturePic3: {

                // The request code carries the slot number through the camera round trip.
                int request_code = 0;
                if (view.getId() == R.id.btnCapturePic1) {
                    request_code = MY_CAMERA_REQUEST_CODE1;
                }
                else if (view.getId() == R.id.btnCapturePic2) {
                    request_code = MY_CAMERA_REQUEST_CODE2;
                }
                else if (view.getId() == R.id.btnCapturePic3) {
                    request_code = MY_CAMERA_REQUEST_CODE3;
                }

                // Without CAMERA permission it only asks for the permission; the user must press
                // capture again after granting it.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CODE);
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File photoFile = null;
                    try {
                        // The empty temp file is deleted at once, and only its unique path is kept
                        // for the camera to write to. If the file cannot be created, a toast
                        // appears and the camera is not started.
                        photoFile = createTemporaryFile("faactivity_picture", ".jpg");
                        Log.d("Photo delete: ", String.valueOf(photoFile.delete()));
                    } catch(Exception e) {
                        Log.v("Camera", "Can't create file to take picture!");
                        show_toast_center("Please check SD card! Image shot is impossible!");
                    }
                    if(photoFile != null) {
                        // getUriForFile throws IllegalArgumentException when no provider with this
                        // authority covers the file's directory.
                        mImageUri = FileProvider.getUriForFile(this,
                                "com.lorrilor.fareport.provider",
                                photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(cameraIntent, request_code);
                        Log.d("Intent", "onClick: Camera requested " + String.valueOf(request_code));
                    }
                }

                break;
            }
            // Nulling bitmapPic1 and the drawable makes the slot count as empty for validation,
            // upload and saving. On an edit, the capture button returns only when
            // permitUpdatePhoto allows it; on a new entry it returns unconditionally.
            case R.id.btnClearPic1:
                bitmapPic1 = null;
                picAct1.setImageResource(0);
                // Only a hidden capture button is changed; a visible one stays visible.
                if(btnCapturePic1.getVisibility()==View.INVISIBLE){
                    if (Activity_ID_Edit == 0) {
                        btnCapturePic1.setVisibility(View.VISIBLE);
                    } else {
                        if(permitUpdatePhoto){
                            btnCapturePic1.setVisibility(View.VISIBLE);
                        } else {
                            btnCapturePic1.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                btnClearPic1.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnClearPic2:
                bitmapPic2 = null;
                picAct2.setImageResource(0);
                if(btnCapturePic2.getVisibility()==View.INVISIBLE){
                    if (Activity_ID_Edit == 0) {
                        btnCapturePic2.setVisibility(View.VISIBLE);
                    } else {
                        if(permitUpdatePhoto){
                            btnCapturePic2.setVisibility(View.VISIBLE);
                        } else {
                            btnCapturePic2.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                btnClearPic2.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnClearPic3:
                bitmapPic3 = null;
                picAct3.setImageResource(0);
                if(btnCapturePic3.getVisibility()==View.INVISIBLE){
                    if (Activity_ID_Edit == 0) {
                        btnCapturePic3.setVisibility(View.VISIBLE);
                    } else {
                        if(permitUpdatePhoto){
                            btnCapturePic3.setVisibility(View.VISIBLE);
                        } else {
                            btnCapturePic3.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                btnClearPic3.setVisibility(View.INVISIBLE);
                break;
            // Opens the full-size view only when the preview already shows something.
            case R.id.picAct1: case R.id.picAct2: case R.id.picAct3:
                Drawable myDrawable = null;
                if (view.getId() == R.id.picAct1) {
                    myDrawable = picAct1.getDrawable();
                }
                else if (view.getId() == R.id.picAct2) {
                    myDrawable = picAct2.getDrawable();
                }
                else if (view.getId() == R.id.picAct3) {
                    myDrawable = picAct3.getDrawable();
                }
                if(myDrawable != null) {
                    showImage(myDrawable);
                }
                break;
            // Save handler. Each failed check appends a message to ErrMessage, and only an empty
            // ErrMessage lets the save continue.
            case R.id.btnSimpanActivity:
                // Get current map's marker position
                LatLng currentPosition;
                String ErrMessage = "";
                try {
                    currentPosition = myMarker.getPosition();
                    // For a new entry, saving is blocked by any of these: no fix yet, a zero
                    // latitude or longitude, or a marker still at the start position from
                    // onMapReady. Edits skip this check.
                    if((Activity_ID_Edit == 0) && ((isLocationSet == false) || (currentPosition.longitude == 0.0) || (currentPosition.latitude == 0.0) || (currentPosition.longitude == 117.767624 && currentPosition.latitude == -2.181128)) ) {
                        ErrMessage = "- Mohon tunggu GPS/Location Lock... \nPastikan GPS/Location atau jaringan internet aktif.\n";
                    }
                } catch(Exception e) {
                    // A null myMarker lands here. The dialog is shown, but the checks below still
                    // run.
                    AlertDialog errDialog;
                    errDialog = new AlertDialog.Builder(this).create();
                    errDialog.setTitle("Invalid Map");
                    errDialog.setMessage("Tidak dapat membaca peta !\nSilakan coba melakukan update Google Play Service.");
                    errDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    errDialog.show();
                }

                // A campaign with no active categories leaves the spinner empty and triggers this
                // check.
                if((spinnerMyActivity != null) && (spinnerMyActivity.getSelectedItem() == null)) {
                    ErrMessage = ErrMessage + "- Silakan pilih kategori kegiatan";
                }

                // At least one of the three previews must hold an image.
                if((picAct1.getDrawable() == null) && (picAct2.getDrawable() == null) && (picAct3.getDrawable() == null)) {
                    ErrMessage = ErrMessage + "- Silakan input foto kegiatan.\n";
                }
                if(TextUtils.isEmpty(nmKegiatan.getText()) || nmKegiatan.length() == 0) {
                    ErrMessage = ErrMessage + "- Silakan input nama kegiatan";
                }
                if(ErrMessage.length() == 0) {

                    // Upload needs a connected network and must not be a local edit; everything
                    // else goes to the draft table. A server edit uploads straight away, while a
                    // new entry first asks Draft, Yes or No.
                    if(isNetworkAvailable() && !isLocalActivityEdit) {
                        // Lets Upload
                        if(Activity_ID_Edit!=0) { // EDIT
                            // Upload any new farmers first
                            new syncPetani(this).execute();
                            // then upload the activity
                            new UploadActivityTask(this).execute(myMarker.getPosition());
                        } else {
                            // The dialog is not cancelable, so one of its three buttons has to
                            // close it.
                            AlertDialog.Builder uploadDialogBox = new AlertDialog.Builder(this);
                            uploadDialogBox.setCancelable(false);

                            uploadDialogBox.setMessage("Upload data kegiatan sekarang ?\n\nPastikan koneksi internet anda baik dan stabil. Jika anda tidak yakin, silahkan pilih DRAFT untuk menyimpan data aktivitas di perangkat ini. Anda dapat melakukan synchronize upload pada menu Draft Activity pada saat koneksi kembali stabil.");
                            uploadDialogBox.setIcon(android.R.drawable.ic_dialog_alert);
                            uploadDialogBox.setNeutralButton("Draft", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Draft saving reads the current marker position. The result
                                    // dialog clears the form only when the row was written.
                                    final boolean isSaved = saveDraftActivity(myMarker.getPosition());

                                    String dboxMessage;
                                    if (isSaved) {
                                        dboxMessage = "KEGIATAN BELUM TERKIRIM! TERSIMPAN DI PERANGKAT INI SEBAGAI DRAFT.";

                                    } else {
                                        dboxMessage = "Tidak dapat menyimpan, silakan pilih kategori kegiatan.";
                                    }

                                    AlertDialog.Builder successSaveDialogBox = new AlertDialog.Builder(MyFieldActivity.this);
                                    successSaveDialogBox.setCancelable(false);
                                    successSaveDialogBox.setMessage(dboxMessage);
                                    successSaveDialogBox.setIcon(android.R.drawable.ic_dialog_info);

                                    successSaveDialogBox.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (isSaved) {
                                                clearMyActivityForm();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    successSaveDialogBox.create().show();
                                }
                            });

                            // Yes starts the petani sync and the activity upload as two separate
                            // tasks; UploadActivityTask dismisses this dialog in its onPreExecute.
                            uploadDialogBox.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new syncPetani(MyFieldActivity.this).execute();
                                    new UploadActivityTask(MyFieldActivity.this).execute(myMarker.getPosition());
                                }
                            });

                            uploadDialogBox.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Kept in confirmDialog so the upload tasks can dismiss it.
                            confirmDialog = uploadDialogBox.create();
                            confirmDialog.show();
                        }
                    } else { // SAVE TO DRAFT OR LOCAL EDIT
                        // Offline new entry: it is saved as a draft at once, and the form is
                        // cleared when the user acknowledges the dialog.
                        if(Activity_ID_Edit == 0) { // BARU
                            show_toast_center("No network available, saving to Draft.. ");
                            boolean isSaved = saveDraftActivity(myMarker.getPosition());
                            if(isSaved) {
                                AlertDialog.Builder successSaveDialogBox = new AlertDialog.Builder(this);
                                successSaveDialogBox.setCancelable(false);
                                successSaveDialogBox.setMessage("Kegiatan Belum Terkirim! Tersimpan di Draft. \n\nKarena jaringan internet tidak tersedia, aktivitas telah otomatis disimpan sebagai draft. Anda bisa upload kegiatan ini melalui menu Draft Activity pada saat jaringan internet kembali stabil.");
                                successSaveDialogBox.setIcon(android.R.drawable.ic_dialog_info);
                                successSaveDialogBox.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        clearMyActivityForm();
                                        dialog.dismiss();
                                    }
                                });
                                successSaveDialogBox.create().show();
                            }
                        } else { // EDIT
                            // Here an edit is written through saveDraftActivity's update branch
                            // into the row whose _id is Activity_ID_Edit.
                            show_toast_center("Updating local data... ");
                            boolean isSaved = saveDraftActivity(myMarker.getPosition());
                            if(isSaved) {
                                // After success, a background thread waits 2000 ms, then opens
                                // LocalDBSyncActivity and finishes this screen.
                                show_toast_center("Local activity data updated.");
                                // Back to Sync Local Data
                                new Thread() {
                                    public void run() {
                                        try{
                                            sleep(2000);
                                            Intent intent = new Intent(MyFieldActivity.this,LocalDBSyncActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                show_toast_center("Failed to update local data.!");
                            }
                        }
                    }
                } else {
                    // Lists every failed check at once.
                    AlertDialog errDialog = new AlertDialog.Builder(this).create();
                    errDialog.setTitle("Incomplete Input");
                    errDialog.setMessage(ErrMessage);
                    errDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    errDialog.show();
                }
                break;
        }
    }

    /**
     * Creates a uniquely named file in a .temp folder under the app's external Pictures directory.
     * When that directory is unavailable, getExternalFilesDir returns null and createTempFile
     * falls back to the system temp directory.
     */
    private File createTemporaryFile(String part, String ext) throws Exception
    {
        File tempDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (tempDir != null) {
            String fullPath = tempDir.getAbsolutePath();
            // mkdirs runs only when the folder is missing, and its result is just logged.
            tempDir = new File(fullPath + "/.temp/");
            if (!tempDir.exists()) {
                Log.d("Create Dir : ", String.valueOf(tempDir.mkdirs()));
            }
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * New-entry map setup. myMarker starts at a fixed position that the save check treats as no
     * fix, until set_UI_LocationInfo moves it on the first fix.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Caps zoom at 16, so the zoom to 17 requested in set_UI_LocationInfo stops at 16.
        map.setMaxZoomPreference(16);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // Set Marker
        LatLng loc = new LatLng(-2.181128, 117.767624);
        MarkerOptions marker = new MarkerOptions().position(loc)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_24));
        // myMarker becomes non-null here, which lets set_UI_LocationInfo start moving it and
        // filling the location text.
        myMarker = map.addMarker(marker);

        map.moveCamera(CameraUpdateFactory.newLatLng(loc));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves this bitmap field and the location-updates flag.
        outState.putParcelable("BitmapImage", bitmap);
        outState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, requestingLocationUpdates);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the bitmap saved under "BitmapImage". The framework calls this only with a non-null
     * bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        bitmap = savedInstanceState.getParcelable("BitmapImage");
    }

    /**
     * Walks the parallel permissions and grantResults arrays. A fine-location grant starts updates
     * only for a new entry, since locationCallback exists only then.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        if (Activity_ID_Edit == 0) {
                            fusedLocationClient.requestLocationUpdates(locationRequest,
                                    locationCallback,
                                    null /* Looper */);
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // A denial asks for fine location again while the system still shows the
                        // request, so "don't ask again" ends it.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_CODE);
                    }
                }
            }
        }
    }

    /**
     * The guard matches the only path that creates locationCallback.
     */
    private void stopLocationUpdates() {
        if (Activity_ID_Edit == 0) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops fused updates whenever the screen leaves the foreground; onResume restarts them.
        stopLocationUpdates();
    }

    /**
     * LocationListener callback: it stops both location sources before showing this single fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        locationManager.removeUpdates(this); // stop request location change
        set_UI_LocationInfo(location);
    }

    /**
     * Stores the coordinates. Once the marker exists, it moves the marker and camera, shows the
     * numbers and reverse-geocodes one address on the calling thread. Before the map is ready,
     * only latitude and longitude change.
     */
    public void set_UI_LocationInfo(Location location)
    {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LatLng pos = new LatLng(latitude, longitude);

        if(myMarker != null) {
            myMarker.setPosition(pos);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17));
            // The jump to zoom 17 is followed by a 2000 ms animated zoom to the same level.
            map.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
            mLocationTextView.setText(String.format("Latitude: %s | Longitude: %s", location.getLatitude() + "", (location.getLongitude() + "")));
            tv_geoaddress.setText("...");

            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> yourAddress = geocoder.getFromLocation(latitude,longitude,1);
                // An empty result list makes get(0) throw, and the catch leaves the address text
                // at "...".
                String address = yourAddress.get(0).getAddressLine(0);
                tv_geoaddress.setText(address);

            } catch(Exception e) {
                Log.e("Geocoder",e.getMessage());
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Only logs; it does not register for any updates.
     */
    @Override
    public void onProviderEnabled(String provider) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Location Provider", "Granted");
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Sets up the location request: 10 second interval, 5 second fastest interval,
     * high accuracy priority.
     */
    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000); //10 detik
        locationRequest.setFastestInterval(5000); // 5 detik
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * For camera results, the EXIF orientation is read first because resizeBitmap rotates by
     * mImageOrientation. The same file is then decoded twice, to about 700000 pixels for saving
     * and 90000 for the preview, and deleted. An AddPetani result refills the petani list and
     * selects the returned id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == MY_CAMERA_REQUEST_CODE1 || requestCode == MY_CAMERA_REQUEST_CODE2 || requestCode == MY_CAMERA_REQUEST_CODE3) {
            if(resultCode == RESULT_OK) {
                // A null intent is expected when EXTRA_OUTPUT was given; the photo is read from
                // mImageUri either way.
                if(intent == null) {
                    Log.d("camera intent", "onActivityResult: empty Intent! " + String.valueOf(requestCode));
                }
                try {
                    Uri myImageUri = mImageUri;
                    getContentResolver().notifyChange(myImageUri, null);

                    // This full-size decode only feeds the null log; bmpTest is replaced by the
                    // resized copy below.
                    Bitmap bmpTest = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);

                    if(bmpTest == null) {
                        Log.e("Camera", "NULL!");
                    }

                    InputStream imagestream = getContentResolver().openInputStream(myImageUri);

                    if (imagestream != null) {
                        // Orientation comes from the EXIF tag, defaulting to ORIENTATION_UNDEFINED
                        // when the tag is missing, which resizeBitmap leaves unrotated.
                        ExifInterface ei = new ExifInterface(imagestream);
                        mImageOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                        imagestream.close();
                    }

                    // Resize image;
                    bmpTest = resizeBitmap(mImageUri,700000);
                    // The preview uses the smaller copy. For a 4000x3000 photo, scale 12 steps
                    // back to inSampleSize 11, which decodes as 8 (500x375) and is then resized to
                    // 346x259.
                    Bitmap smallerBmp = resizeBitmap(mImageUri,90000);
                    // Delete Original Photo
                    try {
                        Log.d("PHOTO.", String.valueOf(mImageUri.getPath()));
                        // The delete has to follow both resize calls, because they reopen the URI;
                        // a failure is only logged.
                        int isDeleted =  getContentResolver().delete(mImageUri,null,null);
                        Log.d("PHOTO.DEL = ", String.valueOf(isDeleted));
                    } catch (Exception e) {
                        Log.e("PHOTO.ERR", e.getMessage());
                    }

                    // Each slot stores the large copy for saving, shows the small one, and swaps
                    // the capture button for the clear button.
                    switch (requestCode) {
                        case MY_CAMERA_REQUEST_CODE1:
                            bitmapPic1 = bmpTest;
                            picAct1.setImageBitmap(smallerBmp);
                            pic1Bitmap = smallerBmp;
                            btnCapturePic1.setVisibility(View.INVISIBLE);
                            btnClearPic1.setVisibility(View.VISIBLE);
                            break;
                        case  MY_CAMERA_REQUEST_CODE2:
                            bitmapPic2 = bmpTest;
                            picAct2.setImageBitmap(smallerBmp);
                            btnCapturePic2.setVisibility(View.INVISIBLE);
                            btnClearPic2.setVisibility(View.VISIBLE);

                            break;
                        case  MY_CAMERA_REQUEST_CODE3 : {
                            bitmapPic3 = bmpTest;
                            picAct3.setImageBitmap(smallerBmp);
                            btnCapturePic3.setVisibility(View.INVISIBLE);
                            btnClearPic3.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                } catch (Exception e) {
                    Log.e("Camera", e.toString());
                }
            }
        } else if(requestCode == INTENT_ADD_PETANI){
            if (resultCode == RESULT_OK) {
                try {
                    // Refilled in place because myPetaniAdapter holds this list object; a new list
                    // would not reach the spinner.
                    myPetani.clear();
                    // Fetches a fresh handle, since db may have been closed by an earlier save or
                    // by the edit loader.
                    db = dbH.getWritableDatabase();
                    Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_PETANI + " ", null);
                    if (cursor.moveToFirst()){
                        // Blank row first, as in initSpinnerPetani, but only when the table has
                        // rows.
                        myPetani.add(new KeyValuePair(0,"") );
                        do {
                            int petaniID = cursor.getInt(cursor.getColumnIndex("petani_ID"));
                            String petaniNama = cursor.getString(cursor.getColumnIndex("namaP"));

                            if ((petaniID!=0) && (petaniNama!=null)) {
                                myPetani.add(new KeyValuePair(petaniID, petaniNama));
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();

                }  catch (Exception e) {
                    show_toast_center(e.getMessage());
                }
                myPetaniAdapter.notifyDataSetChanged();

                // Select the newly added farmer
                long idPetaniResult = intent.getLongExtra("result_id_petani",0);
                // A missing result id gives 0, which selects the blank first row.
                spinnerSetSelectionByID(spinnerPetani,myPetaniAdapter,(int)idPetaniResult);
                Log.d(TAG, "onActivityResult: " + String.valueOf(idPetaniResult));
            }
        }
    }

    /**
     * Builds the multipart form from the current views and posts it synchronously. It is called
     * from UploadActivityTask.doInBackground, so it runs off the main thread. It returns null
     * without a UserID, with no category selected, or on IOException, and leaves the body for the
     * caller to read.
     */
    private Response processUploadActivity(LatLng currentPosition) {
        Response response = null;

        // UserID comes from MyAuthPrefs; an empty value stops the upload before any request is
        // made.
        MainActivity.sharedpreferences = getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);
        String myUserID = MainActivity.sharedpreferences.getString("UserID", "");

        if((myUserID != null) && !myUserID.equals("") ) {
            KeyValuePair itemSelected = (KeyValuePair) spinnerMyActivity.getSelectedItem();

            // Current time
            Date currDate = Calendar.getInstance().getTime();
            // Client time in the default time zone, formatted yyyy-MM-dd HH:mm:ss with Locale.US
            // so the digits stay ASCII.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // Edit Only
            if(!isLocalActivityEdit) { builder.addFormDataPart("Fm_activity_ID", String.valueOf(Activity_ID_Edit)); }

            // Fm_activity_ID, added just above for anything other than a local edit, is "0" for a
            // new entry and the server id for a server edit.
            if (itemSelected != null) {
                builder.addFormDataPart("ActivityCategory_ID", String.valueOf(itemSelected.getId()));
                builder.addFormDataPart("Fieldman_ID", myUserID);
                builder.addFormDataPart("nmKegiatan", String.valueOf(nmKegiatan.getText()));
                builder.addFormDataPart("cli_time", String.valueOf(sdf.format(currDate)));
                // Sent as "latitude, longitude" with a comma and a space, for example "1.5, 2.25";
                // populateEditForm splits this same format.
                builder.addFormDataPart("LatLong", String.valueOf(currentPosition.latitude) + ", " + String.valueOf(currentPosition.longitude));
                builder.addFormDataPart("address", String.valueOf(tv_geoaddress.getText()));
                // Photo
                if ((picAct1.getDrawable() != null) && (bitmapPic1 != null) ){
                    // A photo is sent only when its preview has a drawable and its full-size
                    // bitmap exists. It is re-encoded as JPEG at quality 100, under a file name
                    // made unique by a random UUID.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapPic1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    builder.addFormDataPart(
                            "pic1",
                            "picAct1"+ UUID.randomUUID().toString() + ".jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray())
                    );
                }
                if ((picAct2.getDrawable() != null) && (bitmapPic2 != null) ){
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapPic2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    builder.addFormDataPart(
                            "pic2",
                            "picAct2"+ UUID.randomUUID().toString() + ".jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray())
                    );
                }
                if ((picAct3.getDrawable() != null) && (bitmapPic3 != null) ){
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapPic3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    builder.addFormDataPart(
                            "pic3",
                            "picAct3"+ UUID.randomUUID().toString() + ".jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray())
                    );
                }
                builder.addFormDataPart("AppVersionCode", String.valueOf(BuildVersionCode));
                builder.addFormDataPart("deviceInfo", String.valueOf(deviceInfo));
                builder.addFormDataPart("CreatedBy", myUserID);

                // An empty spinner gives id 0 rather than failing on a null cast.
                int product_group_id = (spinnerProductGroup.getSelectedItem()!=null)
                        ? ((KeyValuePair) spinnerProductGroup.getSelectedItem()).getId()
                        : 0;

                int product_group_id_2 = (spinnerProductGroup2.getSelectedItem()!=null)
                        ? ((KeyValuePair) spinnerProductGroup2.getSelectedItem()).getId()
                        : 0;

                int product_group_id_3 = (spinnerProductGroup3.getSelectedItem()!=null)
                        ? ((KeyValuePair) spinnerProductGroup3.getSelectedItem()).getId()
                        : 0;

                // The second and third products are sent only while their spinners are visible,
                // which is for category 18.
                if(findViewById(R.id.spinner_product_group2).getVisibility()==View.VISIBLE){
                    builder.addFormDataPart("m_product_group_id_2", String.valueOf(product_group_id_2));
                }
                if(findViewById(R.id.spinner_product_group3).getVisibility()==View.VISIBLE){
                    builder.addFormDataPart("m_product_group_id_3", String.valueOf(product_group_id_3));
                }

                if(findViewById(R.id.ed_dosis2).getVisibility()==View.VISIBLE){
                    builder.addFormDataPart("dosis2", String.valueOf(dosisTanaman2.getText()));
                }
                if(findViewById(R.id.ed_dosis2).getVisibility()==View.VISIBLE){
                    builder.addFormDataPart("dosis3", String.valueOf(dosisTanaman3.getText()));
                }

                // The spinner holds petani_ID, but the server receives the row's Local_ID, looked
                // up in TABLE_PETANI; when no row matches, an empty string is sent.
                if(findViewById(R.id.holderPetani).getVisibility()==View.VISIBLE){
                    if(!db.isOpen()){ db = dbH.reopen(); }
                    if(!myPetani.isEmpty()){
                        String idPetani = "";
                        int id = ((KeyValuePair) spinnerPetani.getSelectedItem()).getId();
                        Cursor myCursor = db.query(DBHelper.TABLE_PETANI, new String[] {"Local_ID"}, "petani_ID=?", new String[]{String.valueOf(id)}, null, null, null, null);
                        if (myCursor.moveToFirst()) {
                            idPetani = myCursor.getString(myCursor.getColumnIndex("Local_ID"));
                        }
                        myCursor.close();
                        builder.addFormDataPart("petani_ID", idPetani);
                    }
                }

                // These fields are sent for every category, as blank or 0 when not filled.
                builder.addFormDataPart("m_product_group_id", String.valueOf(product_group_id));
                builder.addFormDataPart("dosis", String.valueOf(dosisTanaman.getText()));
                builder.addFormDataPart("tanaman_ID", String.valueOf(((KeyValuePair) spinnerTanaman.getSelectedItem()).getId()));
                builder.addFormDataPart("tujuan", String.valueOf(tujuanKeg.getText()));
                builder.addFormDataPart("kompetitor", String.valueOf(kompetitor.getText()));
                builder.addFormDataPart("caption_pic1", String.valueOf(picCaption1.getText()));
                builder.addFormDataPart("caption_pic2", String.valueOf(picCaption2.getText()));
                builder.addFormDataPart("caption_pic3", String.valueOf(picCaption3.getText()));
                // Area is sent only while its field is visible.
                if(findViewById(R.id.ed_luas).getVisibility()==View.VISIBLE) {
                    builder.addFormDataPart("luas",String.valueOf(luas.getText()));
                }

                try {
                    String url = Constant.JSON_SERVER_URL + "/appfaserv/postactivity/";
                    // A new client is built for each call, with timeouts in milliseconds from
                    // Constant; retryOnConnectionFailure lets OkHttp retry a failed connection.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                            .build();

                    // Build request body
                    RequestBody requestBody = builder.build();
                    // Build request
                    Request request = new Request.Builder()
                            .url(url)
                            .header("Content-Type", "multipart/form-data")
                            .post(requestBody)
                            .build();
                    // Blocking call; the response body is left unread for the task to consume.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    Log.d("IO POST ACTIVITY ERR", e.getMessage());
                }
            }
        }else {
            Log.d("UploadActivity", "No user ID !");
            response = null;
        }

        return response;
    }

    /**
     * Strips every tag except p, br and ul, then turns entities back into characters so a server
     * error page reads as text in a toast. For "<b>Bad &amp; late</b>" the result is "Bad & late".
     */
    public String cleanHTML(String html) {
        Whitelist allowedTags = Whitelist.none();
        allowedTags.addTags("p", "br", "ul");
        return unescapeXML(Jsoup.clean(html, allowedTags));
    }

    // Replaces numeric (&#NN;) and built-in XML entities with their characters
    public static String unescapeXML(String text) {
        // Group 1 is "#" or empty, and group 2 is everything up to the next semicolon.
        Pattern entityPattern = Pattern.compile("&(#?)([^;]+);");
        // A StringBuffer is used because Matcher.appendReplacement takes one.
        StringBuffer output = new StringBuffer(text.length());
        Matcher matcher = entityPattern.matcher(text);
        Map<String, String> builtinEntities = null;
        while (matcher.find()) {
            String entityName = matcher.group(2);
            String hashMark = matcher.group(1);
            String replacement;
            if (hashMark != null && hashMark.length() > 0) {
                // Decimal numbers only, cast to a single char. For example, "&#233;" becomes "é".
                replacement = Character.toString((char) Integer.parseInt(entityName));
            } else {
                // The name table is built only when the first named entity is met.
                if (builtinEntities == null) {
                    builtinEntities = buildBuiltinXMLEntityMap();
                }
                String value = builtinEntities.get(entityName);
                // Unknown names such as "&nbsp;" are put back unchanged.
                replacement = (value == null) ? "&" + entityName + ";" : value;
            }
            matcher.appendReplacement(output, replacement);
        }
        // Copies the text after the last entity.
        matcher.appendTail(output);
        return output.toString();
    }

    /**
     * Only these five XML names are known; unescapeXML keeps any other name as written.
     */
    private static Map<String, String> buildBuiltinXMLEntityMap() {
        Map<String, String> entities = new HashMap<>(10);
        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("amp", "&");
        entities.put("apos", "'");
        entities.put("quot", "\"");
        return entities;
    }

    /**
     * Posts the form built by processUploadActivity under a non-cancelable progress dialog. The
     * body is read in the background. On the main thread, a 200 reply is parsed for Status, Result
     * and Message, an OK status clears the form, and a dialog offers the history screen; any other
     * code shows the cleaned body.
     */
    public static class UploadActivityTask extends AsyncTask<LatLng, Response, Response> {

        /**
         * Weak references keep a running upload from holding a finished activity in memory.
         */
        private WeakReference<MyFieldActivity> activityReference;
        /**
         * The progress dialog is created in the constructor, on the thread that creates the task.
         */
        private WeakReference<ProgressDialog> progressDialogRef;
        private ProgressDialog dialog;
        private Response uploadResponse;
        private String jResult, jStatus, jMessage;
        /**
         * Body text read in doInBackground; onPostExecute parses it or shows it.
         */
        private String uploadResult;

        UploadActivityTask(MyFieldActivity context) {
            activityReference = new WeakReference<>(context);
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyFieldActivity activity = activityReference.get();

            // Closes the Draft/Yes/No dialog if one was shown.
            if(activity.confirmDialog != null) {
                activity.confirmDialog.dismiss();
            }
            dialog = progressDialogRef.get();
            dialog.setMessage("Uploading data, please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Response doInBackground(LatLng... userPosition) {
            LatLng currentPosition = userPosition[0];
            // The activity is dereferenced here without a null check, so it has to be alive when
            // the task runs.
            uploadResponse = activityReference.get().processUploadActivity(currentPosition);
            try {
                // The body can be read only once, and only off the main thread, so it is kept in
                // uploadResult.
                if (uploadResponse != null && uploadResponse.body() != null) {
                    uploadResult = uploadResponse.body().string();
                }
            } catch (IOException e) {
                Log.e("ERROR : ", e.toString());
            }
            // The Response is passed on, but onPostExecute works from the fields instead.
            return uploadResponse;
        }

        @Override
        protected void onPostExecute(Response response){
            super.onPostExecute(response);
            final MyFieldActivity activity = activityReference.get();
            // Nothing is shown once the activity is finishing or destroyed.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // The progress dialog closes before any result dialog or toast appears.
            if(dialog != null && dialog.isShowing() )
                dialog.dismiss();
            try {
                // A null uploadResponse (no UserID, or an IOException) throws here and ends in the
                // outer catch's toast. doInBackground has read the body into uploadResult.
                if (uploadResponse.body() != null) {
                        // Only HTTP 200 is parsed as JSON. Status, Result and Message must all be
                        // present, or the inner catch shows the exception as a toast.
                        if(uploadResponse.code() == 200 ) {
                            try {
                                JSONObject jRoot = new JSONObject(uploadResult);
                                jStatus = jRoot.getString("Status");
                                jResult = jRoot.getString("Result");
                                jMessage = jRoot.getString("Message");

                                // Clear Form
                                if (jStatus.equals("OK")) {
                                    // Only an OK status clears the form; the server message is
                                    // shown for any status.
                                    activity.clearMyActivityForm();
                                }

                                AlertDialog aDialog = new AlertDialog.Builder(activity).create();
                                aDialog.setMessage(jMessage);
                                // Finishes this screen and opens HistoryActivity.
                                aDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "History Aktivitas", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(activity, HistoryActivity.class);
                                        activity.finish();
                                        activity.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });

                                // OK leaves for the history screen only when Result is UPDATED;
                                // otherwise it just closes the dialog.
                                aDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(jResult.equals("UPDATED")) {
                                            Log.d("Upload", "OK-Updated");
                                            Intent intent = new Intent(activity, HistoryActivity.class);
                                            activity.finish();
                                            activity.startActivity(intent);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                aDialog.show();
                            } catch (Exception e) {
                                activity.show_toast_center(e.toString()); // Debug
                                Log.e("RESPONSE ERROR : ", e.toString());
                            }

                        } else {
                            // Non-200 bodies are shown as cleaned text.
                            activity.show_toast_center(activity.cleanHTML(uploadResult));
                        }
                } else {
                    activity.show_toast_center("NULL RESPONSE !");
                }
            } catch (Exception e) {
                activity.show_toast_center(e.toString()); // Debug
                Log.e("ERROR : ", e.toString());
            }
        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Reverse-geocodes one position in the background and writes the first address line into
     * tv_geoaddress; any failure yields an empty string.
     */
    public static class geoCoderTask extends AsyncTask<LatLng, Void, String> {

        private WeakReference<MyFieldActivity> activityReference;
        private WeakReference<ProgressDialog> progressDialogRef;
        private Geocoder geocoder;
        private List<Address> addresses;
        private String geoAddress;

        geoCoderTask(MyFieldActivity activity) {
            activityReference = new WeakReference<>(activity);
            progressDialogRef = new WeakReference<>(new ProgressDialog(activity));
        }

        @Override
        protected void onPreExecute() {
            // Lets Geocode
            MyFieldActivity activity = activityReference.get();
            // The Geocoder is built on the main thread in onPreExecute and used in doInBackground.
            geocoder = new Geocoder(activity, Locale.getDefault());

            if(activity.confirmDialog != null) {
                activity.confirmDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(LatLng... userPosition) {
            LatLng currentPosition = userPosition[0];

            try {
                // Asks for at most one result; an empty list makes get(0) throw, which lands in
                // the catch.
                addresses = geocoder.getFromLocation(currentPosition.latitude, currentPosition.longitude, 1);
                geoAddress = addresses.get(0).getAddressLine(0);

            } catch (Exception e) {
                Log.e("Geocoder",e.getMessage());
                geoAddress = "";
            }
            return geoAddress;
        }

        @Override
        protected void onPostExecute(String myaddress) {
            MyFieldActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The text is set only while the activity is alive.
            if (!activity.isDestroyed()) {
                activity.tv_geoaddress.setText(myaddress);
            }
        }
    }

    /**
     * Writes the form to TABLE_ACT_UPLOAD. A new activity is inserted from values; an edit updates
     * row _id = Activity_ID_Edit from updateValues. Returns false when no category is selected or
     * SQLite reports -1.
     */
    private boolean saveDraftActivity(LatLng currentPosition) {
        // Integer.parseInt below needs a numeric UserID; an empty one throws
        // NumberFormatException.
        String myUserID = MainActivity.sharedpreferences.getString("UserID", "");
        KeyValuePair itemSelected = (KeyValuePair) spinnerMyActivity.getSelectedItem();

        // Current time
        Date currDate = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Both sets are built in one pass: values feeds the insert for a new entry, and
        // updateValues feeds the update for an edit.
        ContentValues values = new ContentValues();
        ContentValues updateValues = new ContentValues();

        // putLocalID
        String localID = new RandomString().nextString();
        // A new Local_ID is made on each call, but only the insert uses it, so an updated row
        // keeps its stored Local_ID.
        values.put("Local_ID", localID);

        // Without a selected category nothing is written and the method returns false.
        if (itemSelected != null) {
            values.put("Fm_activityCategory_ID", itemSelected.getId());
            values.put("Fieldman_ID", Integer.parseInt(myUserID));
            values.put("nmKegiatan", String.valueOf(nmKegiatan.getText()));
            values.put("cli_time", String.valueOf(sdf.format(currDate)));
            // The same "latitude, longitude" text as the upload, which populateEditForm later
            // splits on the comma.
            values.put("latlong", String.valueOf(currentPosition.latitude) + ", " + String.valueOf(currentPosition.longitude));
            values.put("address", String.valueOf(tv_geoaddress.getText()));

            // Photo
            if(Activity_ID_Edit == 0 || isLocalActivityEdit) {
                // Photo columns are touched only for a new entry or a local edit.
                if ((picAct1.getDrawable() != null) && (bitmapPic1 != null)) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapPic1.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    values.put("pic1", stream.toByteArray());
                    if (isLocalActivityEdit) {
                        updateValues.put("pic1", stream.toByteArray());
                    }
                } else if ((picAct1.getDrawable() == null) && (Activity_ID_Edit != 0)){
                    // A preview emptied during an edit stores NULL. A preview still showing the
                    // blob loaded from the row has no bitmapPic, so neither branch runs and the
                    // stored blob stays.
                    updateValues.putNull("pic1");
                }

                if ((picAct2.getDrawable() != null) && (bitmapPic2 != null)) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapPic2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    values.put("pic2", stream.toByteArray());
                    if (isLocalActivityEdit) {
                        updateValues.put("pic2", stream.toByteArray());
                    }
                } else if ((picAct2.getDrawable() == null) && (Activity_ID_Edit != 0)){
                    updateValues.putNull("pic2");
                }

                if ((picAct3.getDrawable() != null) && (bitmapPic3 != null)) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapPic3.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    values.put("pic3", stream.toByteArray());
                    if (isLocalActivityEdit) {
                        updateValues.put("pic3", stream.toByteArray());
                    }
                } else if ((picAct3.getDrawable() == null) && (Activity_ID_Edit != 0)){
                    updateValues.putNull("pic3");
                }
            }

            // From here on everything goes into values; the edit branch below repeats the editable
            // fields into updateValues.
            values.put("appver",String.valueOf(BuildVersionCode));
            values.put("cli_info",String.valueOf(deviceInfo));
            values.put("CreatedBy",Integer.parseInt(myUserID));

            // Product and crop ids are stored as text.
            int product_group_id = ((KeyValuePair) spinnerProductGroup.getSelectedItem()).getId();
            values.put("product_group_id", String.valueOf(product_group_id));
            values.put("dosis", String.valueOf(dosisTanaman.getText()));

            int tanaman_ID = ((KeyValuePair) spinnerTanaman.getSelectedItem()).getId();
            values.put("tanaman_ID", String.valueOf(tanaman_ID));

            values.put("tujuan", String.valueOf(tujuanKeg.getText()));
            values.put("kompetitor", String.valueOf(kompetitor.getText()));
            values.put("caption_pic1", String.valueOf(picCaption1.getText()));
            values.put("caption_pic2", String.valueOf(picCaption2.getText()));
            values.put("caption_pic3", String.valueOf(picCaption3.getText()));
            // Hidden fields are left out, so an insert leaves those columns at their defaults.
            if(findViewById(R.id.ed_dosis2).getVisibility()==View.VISIBLE){
                values.put("dosis2", String.valueOf(dosisTanaman2.getText()));
            }
            if(findViewById(R.id.ed_dosis3).getVisibility()==View.VISIBLE){
                values.put("dosis3", String.valueOf(dosisTanaman3.getText()));
            }
            if(findViewById(R.id.ed_luas).getVisibility()==View.VISIBLE) {
                values.put("luas",String.valueOf(luas.getText()));
            }

            // As in the upload, the petani_ID column receives the petani's Local_ID, which the
            // local edit loader maps back to petani_ID.
            if(findViewById(R.id.holderPetani).getVisibility()==View.VISIBLE){
                if(!db.isOpen()){ db = dbH.reopen(); }
                if(!myPetani.isEmpty()){
                    String idPetani = "";
                    int id = ((KeyValuePair) spinnerPetani.getSelectedItem()).getId();
                    Cursor myCursor = db.query(DBHelper.TABLE_PETANI, new String[] {"Local_ID"}, "petani_ID=?", new String[]{String.valueOf(id)}, null, null, null, null);
                    if (myCursor.moveToFirst()) {
                        idPetani = myCursor.getString(myCursor.getColumnIndex("Local_ID"));
                    }
                    myCursor.close();
                    values.put("petani_ID",String.valueOf(idPetani));
                }
            }

            if(findViewById(R.id.spinner_product_group2).getVisibility()==View.VISIBLE){
                int product_group_id2 = ((KeyValuePair) spinnerProductGroup2.getSelectedItem()).getId();
                values.put("product_group_id_2",String.valueOf(product_group_id2));
            }
            if(findViewById(R.id.spinner_product_group3).getVisibility()==View.VISIBLE){
                int product_group_id3 = ((KeyValuePair) spinnerProductGroup3.getSelectedItem()).getId();
                values.put("product_group_id_3",String.valueOf(product_group_id3));
            }

            // The petani lookup above may already have reopened the handle; this covers the case
            // where it was skipped.
            if(!db.isOpen()){ db = dbH.reopen(); }
            if(Activity_ID_Edit != 0) { // update
                // The address is replaced only when it has at least 10 characters, so the "..."
                // placeholder (3 characters) never overwrites a stored address. latlong, cli_time
                // and Local_ID are not updated.
                if(tv_geoaddress.getText().length()>=10){
                    updateValues.put("address", String.valueOf(tv_geoaddress.getText()));
                }
                updateValues.put("Fm_activityCategory_ID",itemSelected.getId());
                updateValues.put("nmKegiatan", String.valueOf(nmKegiatan.getText()));
                updateValues.put("appver",String.valueOf(BuildVersionCode));
                updateValues.put("cli_info",String.valueOf(deviceInfo));
                updateValues.put("product_group_id", String.valueOf(product_group_id));

                updateValues.put("dosis", String.valueOf(dosisTanaman.getText()));
                updateValues.put("tanaman_ID", String.valueOf(tanaman_ID));
                updateValues.put("tujuan", String.valueOf(tujuanKeg.getText()));
                updateValues.put("kompetitor", String.valueOf(kompetitor.getText()));
                updateValues.put("caption_pic1", String.valueOf(picCaption1.getText()));
                updateValues.put("caption_pic2", String.valueOf(picCaption2.getText()));
                updateValues.put("caption_pic3", String.valueOf(picCaption3.getText()));

                if(findViewById(R.id.ed_dosis2).getVisibility()==View.VISIBLE){
                    updateValues.put("dosis2", String.valueOf(dosisTanaman2.getText()));
                }
                if(findViewById(R.id.ed_dosis3).getVisibility()==View.VISIBLE){
                    updateValues.put("dosis3", String.valueOf(dosisTanaman3.getText()));
                }
                if(findViewById(R.id.ed_luas).getVisibility()==View.VISIBLE) {
                    updateValues.put("luas",String.valueOf(luas.getText()));
                }
                if(findViewById(R.id.holderPetani).getVisibility()==View.VISIBLE){
                    if(!db.isOpen()){ db = dbH.reopen(); }
                    if(!myPetani.isEmpty()){
                        String idPetani = "";
                        int id = ((KeyValuePair) spinnerPetani.getSelectedItem()).getId();
                        Cursor myCursor = db.query(DBHelper.TABLE_PETANI, new String[] {"Local_ID"}, "petani_ID=?", new String[]{String.valueOf(id)}, null, null, null, null);
                        if (myCursor.moveToFirst()) {
                            idPetani = myCursor.getString(myCursor.getColumnIndex("Local_ID"));
                        }
                        myCursor.close();
                        updateValues.put("petani_ID",String.valueOf(idPetani));
                    }
                }
                if(findViewById(R.id.spinner_product_group2).getVisibility()==View.VISIBLE){
                    updateValues.put("product_group_id_2",String.valueOf(((KeyValuePair) spinnerProductGroup2.getSelectedItem()).getId()));
                }
                if(findViewById(R.id.spinner_product_group3).getVisibility()==View.VISIBLE){
                    updateValues.put("product_group_id_3",String.valueOf(((KeyValuePair) spinnerProductGroup3.getSelectedItem()).getId()));
                }

                // The handle is closed right after the write, so the next user has to reopen it.
                long updatedRows = db.update(DBHelper.TABLE_ACT_UPLOAD, updateValues, "_id=" + Activity_ID_Edit, null);
                db.close();

                if(updatedRows != -1) {
                    Log.d("Update Activity", "row id: " + updatedRows);
                    return true;
                } else {
                    Log.d("Update Activity", "Something wrong");
                }
            } else { // Insert
                // insert returns -1 on failure, which makes the method return false.
                long newRowId = db.insert(DBHelper.TABLE_ACT_UPLOAD, null, values);

                db.close();
                if(newRowId != -1) {
                    Log.d("INSERT Activity", "New row added, row id: " + newRowId);
                    return true;
                } else {
                    Log.d("INSERT Activity", "Something wrong");
                }
            }
        }
        return false;
    }

    private void show_toast_center(String message) {
        // Uses the application context and shows a short toast centred on screen.
        Toast toast = Toast.makeText(this.getApplication(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Loads the active categories of myCampaign, skipping id 0 and null names. Unlike the other
     * lists, this one has no blank first row, so the first category starts selected.
     */
    private void initSpinnerActivity() {
        Cursor myCursor;

        myCursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_ACT_CATEGORY + " WHERE Campaign=? AND isActive='Y'", new String[]{myCampaign});
        if (myCursor.moveToFirst()){
            do {
                int actID = myCursor.getInt(myCursor.getColumnIndex("Fm_ActivityCategory_ID"));
                String actName = myCursor.getString(myCursor.getColumnIndex("ActivityName"));

                if ((actID!=0) && (actName!=null)) {
                    myActivityCategory.add(new KeyValuePair(actID,actName));
                }
            } while (myCursor.moveToNext());
        }

        myCursor.close();

        // Overrides the drop-down row so the last picked position is shown in bold.
        myActivityCategoryAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.spinner_item, myActivityCategory)  {


            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Passing null instead of convertView makes a fresh row each time, so a bold
                // typeface never carries over to a reused row.
                View view = super.getDropDownView(position, null, parent);
                if (position == itemCatSelectedPos) {
                    TextView tv = view.findViewById(R.id.item);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return view;
            }
        };

        myActivityCategoryAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerMyActivity.setAdapter(myActivityCategoryAdapter);

        // Records the picked position for the bold row. onCreate later installs a different
        // listener on this spinner.
        spinnerMyActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemCatSelectedPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Active product groups behind a blank id-0 row. A query error only shows a toast; the adapter
     * is created either way.
     */
    private void initSpinnerProductGroup() {
        try {
            Cursor myCursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_PRODUCT_GROUP + " WHERE isActive='Y'", null);

            if (myCursor.moveToFirst()) {
                myProductGroup.add(new KeyValuePair(0, ""));
                do {
                    int pgID = myCursor.getInt(myCursor.getColumnIndex("m_product_group_id"));
                    String pgName = myCursor.getString(myCursor.getColumnIndex("group_name"));

                    if ((pgID != 0) && (pgName != null)) {
                        myProductGroup.add(new KeyValuePair(pgID, pgName));
                    }
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        } catch (Exception e) {
            show_toast_center(e.getMessage());
        }

        myProductGroupAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.spinner_item, myProductGroup) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, null, parent);
                if (position == itemProductSelectedPos) {
                    TextView tv = view.findViewById(R.id.item);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return view;
            }
        };

        myProductGroupAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerProductGroup.setAdapter(myProductGroupAdapter);

        spinnerProductGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemProductSelectedPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The same query as initSpinnerProductGroup, kept in its own list so this spinner has its own
     * adapter and selection.
     */
    private void initSpinnerProductGroup2() {
        try {
            Cursor myCursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_PRODUCT_GROUP + " WHERE isActive='Y'", null);

            if (myCursor.moveToFirst()) {
                myProductGroup2.add(new KeyValuePair(0, ""));
                do {
                    int pgID = myCursor.getInt(myCursor.getColumnIndex("m_product_group_id"));
                    String pgName = myCursor.getString(myCursor.getColumnIndex("group_name"));

                    if ((pgID != 0) && (pgName != null)) {
                        myProductGroup2.add(new KeyValuePair(pgID, pgName));
                    }
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        } catch (Exception e) {
            show_toast_center(e.getMessage());
        }

        myProductGroupAdapter2 = new ArrayAdapter<KeyValuePair>(this, R.layout.spinner_item, myProductGroup2) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, null, parent);
                if (position == itemProductSelectedPos2) {
                    TextView tv = view.findViewById(R.id.item);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return view;
            }
        };

        myProductGroupAdapter2.setDropDownViewResource(R.layout.spinner_item);
        spinnerProductGroup2.setAdapter(myProductGroupAdapter2);

        spinnerProductGroup2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemProductSelectedPos2 = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The same pattern for the third product spinner, with its own list and adapter.
     */
    private void initSpinnerProductGroup3() {
        try {
            Cursor myCursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_PRODUCT_GROUP + " WHERE isActive='Y'", null);

            if (myCursor.moveToFirst()) {
                myProductGroup3.add(new KeyValuePair(0, ""));
                do {
                    int pgID = myCursor.getInt(myCursor.getColumnIndex("m_product_group_id"));
                    String pgName = myCursor.getString(myCursor.getColumnIndex("group_name"));

                    if ((pgID != 0) && (pgName != null)) {
                        myProductGroup3.add(new KeyValuePair(pgID, pgName));
                    }
                } while (myCursor.moveToNext());
            }
            myCursor.close();
        } catch (Exception e) {
            show_toast_center(e.getMessage());
        }

        myProductGroupAdapter3 = new ArrayAdapter<KeyValuePair>(this, R.layout.spinner_item, myProductGroup3) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, null, parent);
                if (position == itemProductSelectedPos3) {
                    TextView tv = view.findViewById(R.id.item);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return view;
            }
        };

        myProductGroupAdapter3.setDropDownViewResource(R.layout.spinner_item);
        spinnerProductGroup3.setAdapter(myProductGroupAdapter3);

        spinnerProductGroup3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemProductSelectedPos3 = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Active crops behind a blank id-0 row.
     */
    private void initSpinnerTanaman() {
        try {
            Cursor myCursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_TANAMAN + " WHERE isActive='Y'", null);
            if (myCursor.moveToFirst()) {
                myTanaman.add(new KeyValuePair(0, ""));
                do {
                    int tanamanID = myCursor.getInt(myCursor.getColumnIndex("tanaman_ID"));
                    String tanamanName = myCursor.getString(myCursor.getColumnIndex("tanaman"));

                    if ((tanamanID != 0) && (tanamanName != null)) {
                        myTanaman.add(new KeyValuePair(tanamanID, tanamanName));
                    }

                } while (myCursor.moveToNext());
            }

            myCursor.close();
        } catch (Exception e) {
            show_toast_center(e.getMessage());
        }

        myTanamanAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.spinner_item, myTanaman) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, null, parent);
                // itemTanamanSelectedPos starts at -1, so no row is bold until the user picks one.
                if (position == itemTanamanSelectedPos) {
                    TextView tv = view.findViewById(R.id.item);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return view;
            }
        };

        myTanamanAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerTanaman.setAdapter(myTanamanAdapter);

        spinnerTanaman.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemTanamanSelectedPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Every petani row, with no active filter, behind a blank id-0 row; onActivityResult repeats
     * this query to refresh the list.
     */
    private void initSpinnerPetani() {
        try {
            Cursor myCursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_PETANI + " ", null);
            if (myCursor.moveToFirst()) {
                myPetani.add(new KeyValuePair(0,"") );
                do {
                    int petaniID = myCursor.getInt(myCursor.getColumnIndex("petani_ID"));
                    String petaniNama = myCursor.getString(myCursor.getColumnIndex("namaP"));

                    if ((petaniID!=0) && (petaniNama!=null)) {
                        myPetani.add(new KeyValuePair(petaniID, petaniNama));
                    }

                } while (myCursor.moveToNext());
            }
            myCursor.close();

        } catch (Exception e) {
            show_toast_center(e.getMessage());
        }

        myPetaniAdapter = new ArrayAdapter<KeyValuePair>(this, R.layout.spinner_item, myPetani) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, null, parent);
                if (position == itemPetaniSelectedPos) {
                    TextView tv = view.findViewById(R.id.item);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return view;
            }
        };

        myPetaniAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerPetani.setAdapter(myPetaniAdapter);

        spinnerPetani.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemPetaniSelectedPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Clears the entry fields and photo slots but keeps the category, the map position and the
     * bitmapPic fields. Upload and saving ignore those bitmaps because they also require a
     * drawable in the preview.
     */
    private void clearMyActivityForm() {
        nmKegiatan.setText("");
        picAct1.setImageResource(0);
        picAct2.setImageResource(0);
        picAct3.setImageResource(0);

        // All capture buttons come back regardless of permitUpdatePhoto.
        btnCapturePic1.setVisibility(View.VISIBLE);
        btnCapturePic2.setVisibility(View.VISIBLE);
        btnCapturePic3.setVisibility(View.VISIBLE);
        if(btnClearPic1.getVisibility()==View.VISIBLE) {
            btnClearPic1.setVisibility(View.INVISIBLE);
        }
        if(btnClearPic2.getVisibility()==View.VISIBLE) {
            btnClearPic2.setVisibility(View.INVISIBLE);
        }
        if(btnClearPic3.getVisibility()==View.VISIBLE) {
            btnClearPic3.setVisibility(View.INVISIBLE);
        }

        picCaption1.setText("");
        picCaption2.setText("");
        picCaption3.setText("");
        // Position 0 is the blank row in these lists.
        spinnerProductGroup.setSelection(0);
        spinnerProductGroup2.setSelection(0);
        spinnerProductGroup3.setSelection(0);
        dosisTanaman.setText("");
        dosisTanaman2.setText("");
        dosisTanaman3.setText("");
        spinnerTanaman.setSelection(0);
        spinnerPetani.setSelection(0);
        tujuanKeg.setText("");
        kompetitor.setText("");
        nmKegiatan.requestFocus();
        luas.setText("");

    }

    /**
     * Selects the first item whose id equals num and stops there. With no match the selection
     * stays as it was, and null items are skipped. With ids [0, 5, 9] and num 9, position 2 is
     * selected.
     */
    private void spinnerSetSelectionByID(Spinner spinner, ArrayAdapter<KeyValuePair> adapter, int num)
    {
        for(int i=0; i < adapter.getCount(); i++) {
            KeyValuePair data = adapter.getItem(i);
            if (data == null) continue;
            if (num == data.getId()) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Grid columns by width in dp: 1200 and up gives 3, 800 and up gives 2, and anything narrower
     * gets a single list. A 1080-pixel phone at density 2.625 is 411 dp, so it gets the list.
     */
    private void initCommentsView() {
        commentsRView = findViewById(R.id.rv_comments);
        // Wider screens show comments in a grid
        if (getScreenWidthDp() >= 1200) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            commentsRView.setLayoutManager(gridLayoutManager);
        } else if (getScreenWidthDp() >= 800) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            commentsRView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            commentsRView.setLayoutManager(linearLayoutManager);
        }
    }

    private int getScreenWidthDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels divided by density, truncated to an int; 2560 px at density 2.0 gives 1280 dp.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * Fetches one server activity by id. On the main thread it then fills the Edit_ fields from
     * the first element of the Result array, starts Glide loads for the photos, calls
     * populateEditForm and shows any comments. A Status other than OK shows the server message.
     */
    public static class getActivityItemTask extends AsyncTask<Integer, String, String> {

        // definitions
        private WeakReference<MyFieldActivity> activityReference;
        private WeakReference<ProgressDialog> progressDialogRef;
        private String jResult, jStatus, jMessage,jComments;
        private ProgressDialog dialog;
        /**
         * Its own DBHelper, opened in onPreExecute and closed in onPostExecute.
         */
        public DBHelper dbH;
        public SQLiteDatabase db;

        private List<ActivityComments> commentData;

        /**
         * The progress dialog comes from onCreate, already tied to the activity.
         */
        getActivityItemTask(MyFieldActivity context, ProgressDialog progressDialog) {
            activityReference = new WeakReference<>(context);
            progressDialogRef = new WeakReference<>(progressDialog);
            commentData = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyFieldActivity activity = activityReference.get();
            dbH = new DBHelper(activity);
            dbH.prepare();
            db = dbH.getWritableDatabase();

            if(activity.confirmDialog != null) {
                activity.confirmDialog.dismiss();
            }

            dialog = progressDialogRef.get();
            dialog.setMessage("Uploading data, please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        /**
         * Any IOException leaves the result as "", which onPostExecute fails to parse and reports
         * in a JSON error toast.
         */
        @Override
        protected String doInBackground(Integer... Activity_ID) {
            Integer activityID = Activity_ID[0];
            String serverResponse = "";

            try {
                String url = Constant.JSON_SERVER_URL + "/appfaserv/getActivityByID/";
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();
                // Post Parameters
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                // Sends the id together with the app version code as a multipart form.
                builder.addFormDataPart("Activity_ID", String.valueOf(activityID));
                builder.addFormDataPart("AppVersionCode", String.valueOf(activityReference.get().BuildVersionCode));

                // Build the request body
                RequestBody requestBody = builder.build();
                // Build request
                Request request = new Request.Builder()
                        .url(url)
                        .header("Content-Type", "multipart/form-data")
                        .post(requestBody)
                        .build();

                // Blocks this worker thread until a response arrives or a timeout ends the call.
                Response response = client.newCall(request).execute();

                if (response.body() != null) {
                    // The body is read once, here on the worker thread.
                    serverResponse = response.body().string();
                    Log.i("Thread info", serverResponse);
                } else {
                    serverResponse = "";
                }
            } catch (IOException e) {
                Log.d("GET Activity Error :", e.getMessage());
            }
            return serverResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Closes the helper first, before the activity checks.
            dbH.close();

            final MyFieldActivity activity = activityReference.get();
            // Stops when the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (!activity.isDestroyed()) {

                if(dialog != null && dialog.isShowing() )
                    dialog.dismiss();
                try {
                    // An empty response throws JSONException here and ends in the toast below.
                    // Status, Result, Message and Comments must all be present.
                    JSONObject jRoot = new JSONObject(response);
                    jStatus = jRoot.getString("Status");
                    jResult = jRoot.getString("Result");
                    jMessage = jRoot.getString("Message");
                    jComments = jRoot.getString("Comments");

                    if (jStatus.equals("OK")) {
                        Log.d("Result", String.valueOf(jResult));

                        JSONArray jArray = new JSONArray(jResult);
                        // Only the first element of the Result array is used.
                        JSONObject jo = jArray.getJSONObject(0);

                        // Edit_docstatus is what populateEditForm and the Glide callbacks use to
                        // decide whether the form is locked.
                        activity.Edit_docstatus = jo.getString("docstatus");
                        activity.Edit_cli_time = jo.getString("cli_time"); // To be used later
                        activity.Edit_latlong = jo.getString("latlong");
                        activity.Edit_IDCategory = Integer.parseInt(jo.getString("Fm_activityCategory_ID"));
                        activity.Edit_nmKegiatan = jo.getString("nmKegiatan");

                        String pic1 = jo.getString("pic1");
                        String pic2 = jo.getString("pic2");
                        String pic3 = jo.getString("pic3");

                        // An empty path means there is no photo. Otherwise the path is appended to
                        // the server URL, and Glide shows a placeholder until the image loads;
                        // onResourceReady then runs on the main thread.
                        if(!pic1.isEmpty()) {
                            Glide.with(activity).load(Constant.JSON_SERVER_URL + "/" + pic1).asBitmap().placeholder(R.drawable.ic_more_horiz_black_24dp).into(new BitmapImageViewTarget(activity.picAct1) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    super.onResourceReady(bitmap, anim);
                                    activity.pic1Bitmap = bitmap;
                                    activity.btnCapturePic1.setVisibility(View.INVISIBLE);
                                    // The clear button stays hidden for the statuses that
                                    // populateEditForm locks (rj, va, valid and rejected),
                                    // compared in lower case.
                                    switch(activity.Edit_docstatus.toLowerCase()) {
                                        case "rj": case "va": case "valid": case "rejected":
                                            activity.btnClearPic1.setVisibility(View.INVISIBLE);
                                            break;
                                        default:
                                            activity.btnClearPic1.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    Log.d("Photo update","D");
                                }
                            });
                        }

                        if(!pic2.isEmpty()) {
                            Glide.with(activity).load(Constant.JSON_SERVER_URL + "/" + pic2).asBitmap().placeholder(R.drawable.ic_more_horiz_black_24dp).into(new BitmapImageViewTarget(activity.picAct2) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    super.onResourceReady(bitmap, anim);
                                    activity.btnCapturePic2.setVisibility(View.INVISIBLE);
                                    switch(activity.Edit_docstatus.toLowerCase()) {
                                        case "rj": case "va": case "valid": case "rejected":
                                            activity.btnClearPic2.setVisibility(View.INVISIBLE);
                                            break;
                                        default:
                                            activity.btnClearPic2.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    Log.d("Photo update","D");
                                }
                            });
                        }

                        if(!pic3.isEmpty()) {
                            Glide.with(activity).load(Constant.JSON_SERVER_URL + "/" + pic3).asBitmap().placeholder(R.drawable.ic_more_horiz_black_24dp).into(new BitmapImageViewTarget(activity.picAct3) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    super.onResourceReady(bitmap, anim);
                                    activity.btnCapturePic3.setVisibility(View.INVISIBLE);
                                    switch(activity.Edit_docstatus.toLowerCase()) {
                                        case "rj": case "va": case "valid": case "rejected":
                                            activity.btnClearPic3.setVisibility(View.INVISIBLE);
                                            break;
                                        default:
                                            activity.btnClearPic3.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    Log.d("Photo update","D");
                                }
                            });
                        }

                        // Empty id strings become "0" before parsing, so a missing product selects
                        // the blank row.
                        String myProductGroupID = jo.getString("m_product_group_id").isEmpty() ? "0" : jo.getString("m_product_group_id");
                        activity.Edit_IDProduct = Integer.parseInt(myProductGroupID);
                        activity.Edit_Dosis = jo.getString("dosis");
                        activity.Edit_Dosis2 = jo.getString("dosis2");
                        activity.Edit_Dosis3 = jo.getString("dosis3");

                        String myTanamanID = jo.getString("tanaman_ID").isEmpty() ? "0" : jo.getString("tanaman_ID");
                        activity.Edit_IDTanaman = Integer.parseInt(myTanamanID);
                        activity.Edit_Tujuan = jo.getString("tujuan");
                        activity.Edit_Kompetitor = jo.getString("kompetitor");
                        activity.Edit_caption_pic1 = jo.getString("caption_pic1");
                        activity.Edit_caption_pic2 = jo.getString("caption_pic2");
                        activity.Edit_caption_pic3 = jo.getString("caption_pic3");
                        if(!jo.getString("petani_ID").isEmpty()){
                            // The server's petani_ID is a Local ID and is not mapped here
                            jo.getString("petani_ID");
                        }
                        activity.Edit_luas = jo.getString("luas");
                        // The same empty-to-0 rule applies to the second and third products.
                        activity.Edit_IDProduct2 = Integer.parseInt(jo.getString("m_product_group_id_2").isEmpty() ? "0" : jo.getString("m_product_group_id_2"));
                        activity.Edit_IDProduct3 = Integer.parseInt(jo.getString("m_product_group_id_3").isEmpty() ? "0" : jo.getString("m_product_group_id_3"));

                        // Runs right away, while the Glide loads above may still be in progress.
                        activity.populateEditForm();
                        // Comments arrive as a JSON array inside a string field; an empty string
                        // skips them.
                        if(jComments!=null && !jComments.equals("") ) {
                            try {
                                JSONArray jCommentArray = new JSONArray(jComments);
                                Log.d("Comment", jComments);
                                // The adapter is created and the list shown only when at least one
                                // comment exists.
                                if(jCommentArray.length()>0) {
                                    for (int i = 0; i < jCommentArray.length(); i++) {
                                        JSONObject jsonObject = jCommentArray.getJSONObject(i);
                                        ActivityComments myComment = new ActivityComments();

                                        myComment.commentID = jsonObject.getInt("Fm_activity_log_ID");
                                        myComment.nama = jsonObject.getString("Nama");
                                        myComment.jabatan = jsonObject.getString("Jabatan");
                                        myComment.comment = jsonObject.getString("message");
                                        myComment.waktu = myComment.parseDate(jsonObject.getString("date_log"));
                                        commentData.add(myComment);
                                    }
                                    activity.commentsAdapter = new CommentsAdapter(activity);
                                    activity.commentsRView.setAdapter(activity.commentsAdapter);
                                    activity.commentsAdapter.setItems(commentData);
                                    activity.commentsRView.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                Log.e("INFO", e.toString());
                                activity.show_toast_center("Can't parse comments...\n\n" + e.toString());
                            }
                        }

                    } else {
                        // A non-OK status shows the server message with a single OK button.
                        AlertDialog aDialog = new AlertDialog.Builder(activity).create();
                        aDialog.setMessage(jMessage);
                        aDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        aDialog.show();
                    }
                } catch (JSONException e) {
                    activity.show_toast_center(e.toString());
                    Log.e("JSON ERROR : ", e.toString());
                }
            }
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Copies the Edit_ fields into the views. It decides permitUpdatePhoto from cli_time, draws
     * the saved position through a new map callback, selects spinner items by id, sets the capture
     * and clear buttons for each photo slot, and locks the form for valid or rejected documents.
     */
    private void populateEditForm() {
        // The single-letter H, m and s patterns accept both "09:05:03" and "9:5:3" style times.
        SimpleDateFormat dtfmt = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.US);
        Date currDate = new Date();

        // Photos may be updated up to 10 days after the activity time
        try { Date cliTime = dtfmt.parse(Edit_cli_time);
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT"));
            c.setTime(cliTime);
            // cli_time plus 10 days is the cut-off compared against the current time.
            c.add(Calendar.DATE,10);
            Log.d("Cli date: ","\n"+currDate.toString()+"\n"+Edit_cli_time+"\n"+c.getTime().toString());
            if((currDate.before(c.getTime())))  {
                permitUpdatePhoto = true;
                Log.d("Photo update"," permitted!");
            } else {
                Log.d("Photo update"," NOT permitted!");
            }
        } catch (ParseException e) {
            // An unparseable cli_time leaves permitUpdatePhoto false.
            Log.d("Date parse ", e.getMessage());
        }

        // parse lat long to pos

        final Location Edit_location = new Location("");
        // Expects "latitude, longitude". parseDouble trims spaces, so "1.5, 2.25" gives 1.5 and
        // 2.25; a value without a comma throws ArrayIndexOutOfBoundsException.
        final String[] Edit_latlong_arr = Edit_latlong.split(",");
        Edit_location.setLatitude(Double.parseDouble(Edit_latlong_arr[0]));
        Edit_location.setLongitude(Double.parseDouble(Edit_latlong_arr[1]));
        // getMap
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            // The edit map gets this callback instead of onMapReady, so the marker starts at the
            // saved position. set_UI_LocationInfo runs after myMarker exists, so it moves the
            // camera and refills the address.
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMaxZoomPreference(16);
                map.getUiSettings().setMyLocationButtonEnabled(true);

                // Set Marker
                LatLng loc = new LatLng(Double.parseDouble(Edit_latlong_arr[0]), Double.parseDouble( Edit_latlong_arr[1]));
                MarkerOptions marker = new MarkerOptions().position(loc)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mapmarker_24));
                myMarker = map.addMarker(marker);
                // Set Address
                set_UI_LocationInfo(Edit_location);
            }
        });
        // Selects the saved category before the visibility listener is attached.
        spinnerSetSelectionByID(spinnerMyActivity,myActivityCategoryAdapter,Edit_IDCategory);
        // The same category 18 visibility rule as in onCreate.
        spinnerMyActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValuePair item = (KeyValuePair) spinnerMyActivity.getSelectedItem();
                if(item.getId()==18){
                    findViewById(R.id.holderPetani).setVisibility(View.VISIBLE);
                    findViewById(R.id.holderTPetani).setVisibility(View.VISIBLE);
                    findViewById(R.id.holderTLuas).setVisibility(View.VISIBLE);
                    findViewById(R.id.ed_luas).setVisibility(View.VISIBLE);
                    findViewById(R.id.TPF2).setVisibility(View.VISIBLE);
                    findViewById(R.id.spinner_product_group2).setVisibility(View.VISIBLE);
                    findViewById(R.id.DP2).setVisibility(View.VISIBLE);
                    findViewById(R.id.ed_dosis2).setVisibility(View.VISIBLE);
                    findViewById(R.id.TPF3).setVisibility(View.VISIBLE);
                    findViewById(R.id.spinner_product_group3).setVisibility(View.VISIBLE);
                    findViewById(R.id.DP3).setVisibility(View.VISIBLE);
                    findViewById(R.id.ed_dosis3).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.holderPetani).setVisibility(View.GONE);
                    findViewById(R.id.holderTPetani).setVisibility(View.GONE);
                    findViewById(R.id.holderTLuas).setVisibility(View.GONE);
                    findViewById(R.id.ed_luas).setVisibility(View.GONE);
                    findViewById(R.id.TPF2).setVisibility(View.GONE);
                    findViewById(R.id.spinner_product_group2).setVisibility(View.GONE);
                    findViewById(R.id.DP2).setVisibility(View.GONE);
                    findViewById(R.id.ed_dosis2).setVisibility(View.GONE);
                    findViewById(R.id.TPF3).setVisibility(View.GONE);
                    findViewById(R.id.spinner_product_group3).setVisibility(View.GONE);
                    findViewById(R.id.DP3).setVisibility(View.GONE);
                    findViewById(R.id.ed_dosis3).setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        nmKegiatan.setText(Edit_nmKegiatan);
        // Each slot hides its capture button first, then takes one case. A draft blob is decoded
        // and shown, with clear allowed inside the 10-day window. A server edit whose preview
        // already has a drawable gets clear inside the window. Otherwise capture returns, again
        // only inside the window.
        btnCapturePic1.setVisibility(View.INVISIBLE);
        if(Edit_pic1!=null && isLocalActivityEdit) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Edit_pic1));
            picAct1.setImageBitmap(bitmap);
            pic1Bitmap = bitmap;

            if(permitUpdatePhoto) {
                btnClearPic1.setVisibility(View.VISIBLE);
            }
        } else if(!isLocalActivityEdit && picAct1.getDrawable() != null && permitUpdatePhoto) {
            btnCapturePic1.setVisibility(View.INVISIBLE);
            btnClearPic1.setVisibility(View.VISIBLE);
        } else if(permitUpdatePhoto) {
            btnClearPic1.setVisibility(View.INVISIBLE);
            btnCapturePic1.setVisibility(View.VISIBLE);
        }


        // Slot 2 follows the slot 1 rules.
        btnCapturePic2.setVisibility(View.INVISIBLE);
        if(Edit_pic2!=null&&isLocalActivityEdit) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Edit_pic2));
            picAct2.setImageBitmap(bitmap);

            if(permitUpdatePhoto) {
                btnClearPic2.setVisibility(View.VISIBLE);
            }
            Log.d("Photo update","A");
        } else if(!isLocalActivityEdit && picAct2.getDrawable() != null && permitUpdatePhoto) {
            btnCapturePic2.setVisibility(View.INVISIBLE);
            btnClearPic2.setVisibility(View.VISIBLE);
            Log.d("Photo update","B");
        } else if(permitUpdatePhoto) {
            btnClearPic2.setVisibility(View.INVISIBLE);
            btnCapturePic2.setVisibility(View.VISIBLE);
            Log.d("Photo update","C");
        }

        // Slot 3 follows the slot 1 rules.
        btnCapturePic3.setVisibility(View.INVISIBLE);
        if(Edit_pic3!=null&&isLocalActivityEdit) {
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Edit_pic3));
            picAct3.setImageBitmap(bitmap);

            if(permitUpdatePhoto) {
                btnClearPic3.setVisibility(View.VISIBLE);
            }
        } else if(!isLocalActivityEdit && picAct3.getDrawable() != null && permitUpdatePhoto) {
            btnCapturePic3.setVisibility(View.INVISIBLE);
            btnClearPic3.setVisibility(View.VISIBLE);
        } else if(permitUpdatePhoto) {
            btnClearPic3.setVisibility(View.INVISIBLE);
            btnCapturePic3.setVisibility(View.VISIBLE);
        }

        // An id with no match leaves the spinner at its current item; id 0 selects the blank row.
        spinnerSetSelectionByID(spinnerProductGroup,myProductGroupAdapter,Edit_IDProduct);
        spinnerSetSelectionByID(spinnerProductGroup2,myProductGroupAdapter2,Edit_IDProduct2);
        spinnerSetSelectionByID(spinnerProductGroup3,myProductGroupAdapter3,Edit_IDProduct3);
        dosisTanaman.setText(Edit_Dosis);
        dosisTanaman2.setText(Edit_Dosis2);
        dosisTanaman3.setText(Edit_Dosis3);
        spinnerSetSelectionByID(spinnerTanaman,myTanamanAdapter,Edit_IDTanaman);
        // Edit_LIDPetani is 0 for server edits, so the petani spinner goes to its blank row.
        spinnerSetSelectionByID(spinnerPetani,myPetaniAdapter, Edit_LIDPetani);
        tujuanKeg.setText(Edit_Tujuan);
        kompetitor.setText(Edit_Kompetitor);
        picCaption1.setText(Edit_caption_pic1);
        picCaption2.setText(Edit_caption_pic2);
        picCaption3.setText(Edit_caption_pic3);
        luas.setText(Edit_luas);

        // Valid or rejected documents become read-only: the status banner is shown, inputs are
        // disabled, and the clear buttons and save button are hidden. The comparison is
        // case-insensitive.
        if(Edit_docstatus.toLowerCase().equals("va") || Edit_docstatus.toLowerCase().equals("valid")
                || Edit_docstatus.toLowerCase().equals("rj") || Edit_docstatus.toLowerCase().equals("rejected")
        ) {
            String stText = "";
            switch(Edit_docstatus.toLowerCase()) {
                case "va":case "valid":
                    stText = "VALID";
                    tv_DocStatus.setBackgroundResource(R.color.google_green);
                    break;
                case "rj":case "rejected":
                    stText = "REJECTED";
                    tv_DocStatus.setBackgroundColor(Color.RED);
                    break;
            }


            tv_DocStatus.setText(stText);
            tv_DocStatus.setVisibility(View.VISIBLE);
            spinnerMyActivity.setEnabled(false);
            nmKegiatan.setEnabled(false);
            btnClearPic1.setVisibility(View.INVISIBLE);
            btnClearPic2.setVisibility(View.INVISIBLE);
            btnClearPic3.setVisibility(View.INVISIBLE);

            picCaption1.setEnabled(false);
            picCaption2.setEnabled(false);
            picCaption3.setEnabled(false);

            spinnerProductGroup.setEnabled(false);
            spinnerProductGroup2.setEnabled(false);
            spinnerProductGroup3.setEnabled(false);

            dosisTanaman.setEnabled(false);
            dosisTanaman2.setEnabled(false);
            dosisTanaman3.setEnabled(false);

            spinnerTanaman.setEnabled(false);
            tujuanKeg.setEnabled(false);
            kompetitor.setEnabled(false);
            spinnerPetani.setEnabled(false);

            luas.setEnabled(false);
            btnSimpanActivity.setVisibility(View.INVISIBLE);

        } else { // SINKRON
            // Any other status keeps the form editable and restyles the save button as an update
            // button.
            ViewCompat.setBackgroundTintList(btnSimpanActivity, ColorStateList.valueOf(Color.YELLOW));
            btnSimpanActivity.setTextColor(Color.RED);
            btnSimpanActivity.setText(R.string.txt_update);
        }

    }

    /**
     * Reads the whole resource at picUrl into memory in 1024-byte chunks; a malformed URL or any
     * read failure returns null.
     */
    private byte[] getByteArrayImage(String picUrl) {
        byte[] byteArray;
        try {   URL picURL = new URL(picUrl);
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                try (InputStream is = picURL.openStream()) {
                    byte[] byteChunk = new byte[1024];
                    int n;

                    while ((n = is.read(byteChunk)) != -1) {
                        baos.write(byteChunk, 0, n);
                    }
                    return baos.toByteArray();
                }
            } catch(Exception e) {
                Log.d("image url error", e.getMessage());
                byteArray = null;
            }
        } catch (Exception e) {
            Log.d("URL ERR",e.getMessage());
            byteArray = null;
        }
        return byteArray;
    }

    /**
     * Shows the drawable's bitmap in a dialog without a title, which closes when the image is
     * tapped; the drawable must be a BitmapDrawable for the cast to work.
     */
    public void showImage(Drawable d) {
        final AlertDialog dialog = new AlertDialog.Builder(MyFieldActivity.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.full_image, null);
        ImageView fullScreenImageView = dialogLayout.findViewById(R.id.imgViewFull);

        dialog.setView(dialogLayout);

        // requestWindowFeature has to be called before show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreenImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Bitmap drawableBitmap = ((BitmapDrawable) d).getBitmap();
        fullScreenImageView.setImageBitmap(drawableBitmap);
        dialog.show();
    }

    // Collects unsynced farmers (isSync=0) into upload request bodies
    private static class syncPetani extends AsyncTask<String, String, Map<Integer, RequestBody>> {

        /**
         * Weak reference, so the task does not keep the activity alive; onPostExecute returns
         * early when the activity is gone.
         */
        private WeakReference<MyFieldActivity> activityReference;

        ProgressDialog mLoading;
        DBHelper dbH;
        SQLiteDatabase mydb;
        /**
         * Upload bodies keyed by petani_ID, so syncPetaniD can mark each row as synced by that id.
         */
        Map<Integer, RequestBody> requestBodies;

        private String jResult, jStatus, jMessage;

        syncPetani(MyFieldActivity context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * Opens its own database handle and shows a blocking progress dialog on the main thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyFieldActivity activity = activityReference.get();
            dbH = new DBHelper(activity);
            mydb = dbH.getWritableDatabase();
            requestBodies = new HashMap<>();

            mLoading = new ProgressDialog(activity);
            mLoading.setMessage("\tUpload data ...");
            mLoading.setCancelable(false);
            mLoading.show();
        }

        @Override
        protected Map<Integer, RequestBody> doInBackground(String... strings) {
            // Runs a count query first. With no unsynced rows, the handle is closed and null is
            // returned, so no upload task follows.
            Cursor c = mydb.query(DBHelper.TABLE_PETANI, new String[]{"petani_ID"}, "isSync=?", new String[]{"0"}, null, null, null, null);

            int count = c.getCount();
            c.close();
            if (count == 0) {
                mydb.close();
                return null;
            }

            // Sorted by petani_ID, but the bodies go into a HashMap, so the upload order does not
            // follow this sort.
            c = mydb.query(DBHelper.TABLE_PETANI, new String[]{"petani_ID", "namaP", "alamatP", "kiosP", "created", "createdBy", "luasLahan", "isSync", "Local_ID","fieldman"}, "isSync=?", new String[]{"0"}, null, null, "petani_ID");
            if (c.moveToFirst()) do {

                // Each column falls back to "" or 0 when it is missing or NULL, so every part can
                // be added without null checks.
                int _id = !c.isNull(c.getColumnIndex("petani_ID")) ? c.getInt(c.getColumnIndex("petani_ID")) : 0;
                String _namaP = (c.getColumnIndex("namaP") != -1) && !c.isNull(c.getColumnIndex("namaP")) ? c.getString(c.getColumnIndex("namaP")) : "";
                String _alamatP = (c.getColumnIndex("alamatP") != -1) && !c.isNull(c.getColumnIndex("alamatP")) ? c.getString(c.getColumnIndex("alamatP")) : "";
                String _kiosP = (c.getColumnIndex("kiosP") != -1) && !c.isNull(c.getColumnIndex("kiosP")) ? c.getString(c.getColumnIndex("kiosP")) : "";
                String _created = (c.getColumnIndex("created") != -1) && !c.isNull(c.getColumnIndex("created")) ? c.getString(c.getColumnIndex("created")) : "";
                int _createdBy = (c.getColumnIndex("createdBy") != -1) && !c.isNull(c.getColumnIndex("createdBy")) ? c.getInt(c.getColumnIndex("createdBy")) : 0;
                String _luasLahan = (c.getColumnIndex("luasLahan") != -1) && !c.isNull(c.getColumnIndex("luasLahan")) ? c.getString(c.getColumnIndex("luasLahan")) : "";
                int _isSync = (c.getColumnIndex("isSync") != -1) && !c.isNull(c.getColumnIndex("isSync")) ? 1 : 0;
                String _localID = (c.getColumnIndex("Local_ID") != -1) && !c.isNull(c.getColumnIndex("Local_ID")) ? c.getString(c.getColumnIndex("Local_ID")) : "";
                int _fieldmanID = (c.getColumnIndex("fieldman") != -1) && !c.isNull(c.getColumnIndex("fieldman")) ? c.getInt(c.getColumnIndex("fieldman")) : 0;


                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("namaP", _namaP);
                builder.addFormDataPart("alamatP", _alamatP);
                builder.addFormDataPart("kiosP", _kiosP);
                builder.addFormDataPart("created", _created);
                builder.addFormDataPart("createdBy", String.valueOf(_createdBy));
                builder.addFormDataPart("luasLahan", _luasLahan);
                builder.addFormDataPart("isSync", String.valueOf(_isSync));
                builder.addFormDataPart("Local_ID", _localID);
                builder.addFormDataPart("fieldman", String.valueOf(_fieldmanID));
                // The form field names match the column names read above.
                requestBodies.put(_id, builder.build());
            } while (c.moveToNext());
            c.close();
            // Closed here on the worker thread; the second task opens its own handle.
            mydb.close();
            Log.d(" request bodies", requestBodies.toString());

            return requestBodies;
        }

        @Override
        protected void onPostExecute(Map<Integer, RequestBody> bodies) {
            final MyFieldActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The upload stage starts only while the loading dialog is still showing and there are
            // bodies to send.
            if (mLoading.isShowing()) {
                mLoading.dismiss();

                if (bodies != null) {
                    new syncPetaniD(activity).execute(bodies);
                }
            }
        }
    }

    // Uploads the collected farmer request bodies and marks them synced
    private static class syncPetaniD extends AsyncTask<Map<Integer, RequestBody>, String, String> {

        private WeakReference<MyFieldActivity> activityReference;
        private ProgressDialog dialog; // Simple progress bar
        ProgressDialog horizontalProgressDialog;
        /**
         * Success and failure tallies; only countFail reaches the result text.
         */
        private Integer countOK = 0, countFail = 0;
        private String jResult, jStatus, jMessage;
        private Response uploadResponse;
        private String uploadPetaniResult;
        DBHelper dbH;
        SQLiteDatabase mydb;

        syncPetaniD(MyFieldActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyFieldActivity activity = activityReference.get();
            dbH = new DBHelper(activity);
            // Its own handle, through which doInBackground writes isSync and which it closes at
            // the end.
            mydb = dbH.getWritableDatabase();

            horizontalProgressDialog = new ProgressDialog(activity);
            horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            horizontalProgressDialog.setMessage(activity.getString(R.string.main_dialog_progress_title));
            horizontalProgressDialog.setCancelable(false);
            horizontalProgressDialog.show();
        }

        /**
         * Posts each body separately to postpetani and tracks success row by row.
         */
        @Override
        protected String doInBackground(Map<Integer, RequestBody>... requestBodies) {
            Map<Integer, RequestBody> bodies = requestBodies[0];

            if ((bodies != null) && (bodies.size() > 0)) {
                horizontalProgressDialog.setMax(bodies.size());
                int index = 0;
                // Iterates in HashMap order; index counts rows for the progress bar.
                for (Map.Entry<Integer, RequestBody> e : bodies.entrySet()) {
                    Integer _id = e.getKey();
                    RequestBody _requestbody = e.getValue();

                    index++;

                    try {
                        String url = Constant.JSON_SERVER_URL + "/appfaserv/postpetani/";
                        OkHttpClient client = new OkHttpClient.Builder()
                                .retryOnConnectionFailure(true)
                                .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                                .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                                .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                                .build();
                        Request request = new Request.Builder()
                                .url(url)
                                .header("Content-Type", "multipart/form-data")
                                .post(_requestbody)
                                .build();
                        uploadResponse = client.newCall(request).execute();

                        if (uploadResponse.body() != null) {
                            String responseString = uploadResponse.body().string();
                            Log.i("Thread info", responseString);
                            JSONObject jRoot = new JSONObject(responseString);

                            jStatus = "";
                            if (!jRoot.isNull("Status")) {
                                jStatus = jRoot.getString("Status");
                            }

                            // OK and DUPLICATED both mark the row isSync=1 by its petani_ID, so
                            // syncPetani will not collect it again. Any other status counts as a
                            // failure and leaves the row at 0.
                            if (jStatus.equals("OK") || jStatus.equals("DUPLICATED")) {
                                ContentValues cv = new ContentValues();
                                cv.put("isSync", 1);
                                mydb.update(DBHelper.TABLE_PETANI, cv, "petani_ID=" + _id, null);
                                countOK++;
                            } else {
                                countFail++;
                            }
                        } else {
                            // null response
                            Toast.makeText(activityReference.get(),"No response from server ("+String.valueOf(index)+")",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        horizontalProgressDialog.setProgress(index);
                    } catch (Exception e1) {
                        // Any other error, such as a timeout, counts that row as failed and leaves
                        // it unsynced.
                        Log.e("HTTP POST Exception", e1.getMessage());
                        // Any exception, such as a timeout or a JSON parse error, also counts the
                        // row as failed.
                        countFail++;
                    }
                }
            }

            // The handle is closed after the loop, whatever the outcome.
            mydb.close();
            // A result string exists only when something failed: with 3 rows and 1 failure it
            // reads "Gagal Upload Petani : 1". When every row succeeds it stays null, and
            // onPostExecute then shows nothing.
            if (countFail >= 1) {
                uploadPetaniResult = "Gagal Upload Petani : " + countFail;
            }
            return uploadPetaniResult;
        }

        @Override
        protected void onPostExecute(String result) {
            final MyFieldActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Results are shown only while the progress dialog is still up.
            if (horizontalProgressDialog != null && horizontalProgressDialog.isShowing()) {
                horizontalProgressDialog.dismiss();


                if (result != null) {
                    // Replaces the sync label text and hides it.
                    activity.tvInfolocalAct.setText("f : <unkown - please refresh>");
                    activity.tvInfolocalAct.setVisibility(View.INVISIBLE);
                    try {
                        Log.e("syncActivityDraft", result + " data synchronized.");

                    } catch (NullPointerException ne) {
                        Log.d("Error", "error " + ne.getMessage());
                    }

                    AlertDialog aDialog = new AlertDialog.Builder(activity).create();
                    aDialog.setTitle("Upload result");
                    aDialog.setMessage(result);

                    aDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // OK recreates the activity, which reloads the spinners from the
                            // database.
                            activity.recreate();
                        }
                    });
                    aDialog.show();
                }
            }
        }
    }
}
