/*
 * Lets a field user attach a map location and one photo to a locally stored R1 record and post
 * them to the server. The R1 choices come from active rows of the local SQLite table and fill a
 * searchable spinner. The location comes from fused-provider fixes, a long press or a marker drag,
 * and each of these goes through set_UI_LocationInfo, which moves the single map marker and
 * reverse-geocodes the address text. A camera capture is written to a FileProvider temp file,
 * whose EXIF orientation is read before resizeBitmap makes an upload bitmap and a thumbnail. Save
 * checks the marker, the selection and the thumbnail and asks for confirmation; UploadGeoR1Task
 * then sends a multipart POST off the main thread and, on an OK status, flags the row isGeotagged
 * and clears the form. The database must be open before the spinner is filled, and the marker
 * exists only after onMapReady, so location results that arrive earlier change nothing on screen.
 */
package com.lorrilor.fareport.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lorrilor.fareport.adapter.CommentsAdapter;
import com.lorrilor.fareport.db.DBHelper;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Serves as the click handler for the capture, clear, save and thumbnail views, as the map-ready
 * callback, and as a platform LocationListener whose onLocationChanged, when called, stops both
 * location sources before updating the screen.
 */
public class GeotagR1Activity extends AppCompatActivity implements View.OnClickListener, LocationListener, OnMapReadyCallback {

    private TextView tv_geoaddress, tv_DocStatus;
    private RecyclerView commentsRView;

    CommentsAdapter commentsAdapter;

    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Request code carried by the camera intent for the single photo slot; onActivityResult
     * handles a result only when it comes back with this code and RESULT_OK.
     */
    private static final int MY_CAMERA_REQUEST_CODE1 = 1011;
    private static final int MY_CAMERA_REQUEST_CODE2 = 1022;
    private static final int MY_CAMERA_REQUEST_CODE3 = 1033;

    private static final int MY_LOCATION_REQUEST_CODE = 200;
    private TextInputEditText picCaption1;
    private ImageButton btnCapturePic1, btnCapturePic2, btnCapturePic3;
    private TextView mLocationTextView;
    /**
     * Overwritten by every set_UI_LocationInfo call, whether from a fix, a long press or a drag;
     * the upload itself reads the marker position instead of these fields.
     */
    public double latitude, longitude;
    private GoogleMap map;
    /**
     * Created at the default position in onMapReady and replaced on each long press; its position
     * is what Save checks and what is passed to the upload task.
     */
    Marker myMarker;
    public LatLng latLng;
    public LocationManager locationManager;
    private Spinner spinnerPrevActivity, spinnerR1;
    SearchableSpinner spinnerMyR1;
    ArrayAdapter<KeyValuePair> myR1Adapter;

    /**
     * EXIF orientation tag read in onActivityResult just before resizeBitmap is called, which uses
     * it to pick a rotation.
     */
    private int mImageOrientation;

    /**
     * FileProvider URI of the temp file the camera writes into; it is set in onClick before the
     * camera starts and read back in onActivityResult.
     */
    private Uri mImageUri;

    Button btnSimpan, btnClearPic1;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * isLocationSet turns true on any fix, long press or finished drag, and a new entry can't pass
     * Save while it is false.
     */
    boolean requestingLocationUpdates, isLocationSet=false;
    /**
     * Bundle key under which requestingLocationUpdates is saved in onSaveInstanceState and read
     * back in updateValuesFromBundle.
     */
    private String REQUESTING_LOCATION_UPDATES_KEY = "X1234";

    ImageView picAct1;

    /**
     * Holds the thumbnail shown in picAct1, while bitmapPic1 holds the larger image that is
     * uploaded.
     */
    Bitmap pic1Bitmap;

    /**
     * While this is 0, Save requires a location lock, and a location grant restarts the fused
     * updates.
     */
    private int Activity_ID_Edit =0;
    int PERMISSIONS_CODE = 1;
    private Boolean isLocalActivityEdit =false;
    AlertDialog confirmDialog;
    SupportMapFragment mapFragment;
    View contentView;
    public DBHelper dbH;
    public SQLiteDatabase db;
    /**
     * myCampaign holds the campaign from preferences, or "General" when it is missing or empty;
     * deviceInfo collects the device text that is sent with the upload.
     */
    String myCampaign, deviceInfo = "";

    /**
     * Position of the spinner item drawn in bold in the dropdown; it stays -1 until the first
     * selection callback.
     */
    private int itemMyR1SelectedPos = -1;
    Boolean permitUpdatePhoto = false;

    /**
     * Sent as the AppVersionCode form field with each upload.
     */
    int BuildVersionCode = 0;
    String Edit_docstatus, Edit_caption_pic1, Edit_nmKegiatan, Edit_Kompetitor,
            Edit_Dosis, Edit_Tujuan, Edit_cli_time, Edit_latlong;

    String TAG = "GeotagR1Activity";

    /**
     * Backing list of the R1 spinner; when the table has active rows, index 0 is a placeholder
     * with id 0 and an empty name.
     */
    ArrayList<KeyValuePair> myR1List = new ArrayList<>();

    int Edit_IDProduct=0, Edit_IDCategory=0, Edit_IDTanaman=0;

    byte[] Edit_pic1, Edit_pic2, Edit_pic3;
    String Edit_caption_pic2, Edit_caption_pic3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_geor1);

        // Builds newline-separated key/value lines such as "SDK/28", which are sent unchanged as
        // the deviceInfo form field.
        deviceInfo += "OS/" + System.getProperty("os.version") + "\n";
        deviceInfo += "SDK/" + Build.VERSION.SDK_INT + "\n";
        deviceInfo += "DEVICE/" + Build.DEVICE + "\n";
        deviceInfo += "MODEL/" + Build.MODEL + "\n";
        deviceInfo += "PRODUCT/" + Build.PRODUCT;

        BuildVersionCode = 62;

        Edit_docstatus = "";

        // The preferences object lives in a static field of MainActivity and is reassigned here,
        // so later reads of UserName and UserID in this screen see the same file.
        MainActivity.sharedpreferences = getSharedPreferences("MyAuthPrefs",
                Context.MODE_PRIVATE);
        if (MainActivity.sharedpreferences != null){
            myCampaign = MainActivity.sharedpreferences.getString("Campaign", "General");
        }
        if (myCampaign == null || myCampaign.equals("")){
            show_toast_center("No Campaign !, Setting default value to General. Please re-login to fix this.");
            myCampaign = "General";
        }
        Log.d("campaign", myCampaign);

        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA
        };
        // Requests both permissions in one dialog when either is missing; the answer arrives in
        // onRequestPermissionsResult under PERMISSIONS_CODE.
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_CODE);
        }

        // The database is opened here because initSpinnerMyR1, called below, queries db right
        // away.
        dbH = new DBHelper(this);
        dbH.prepare();
        db = dbH.getWritableDatabase();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The fragment's getMapAsync later calls onMapReady, which creates the marker the rest of
        // the screen depends on.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        picAct1 = findViewById(R.id.picAct1);
        btnCapturePic1 = findViewById(R.id.btnCapturePic1);
        btnClearPic1 = findViewById(R.id.btnClearPic1);
        picCaption1 = findViewById(R.id.captionPic1);
        mLocationTextView = findViewById(R.id.tv_geo);
        tv_geoaddress = findViewById(R.id.tv_geo_addr);
        spinnerMyR1 = findViewById(R.id.spinner_myr1);

        btnSimpan = findViewById(R.id.btnSimpan);
        btnSimpan.setOnClickListener(this);
        btnCapturePic1.setOnClickListener(this);
        btnClearPic1.setOnClickListener(this);
        picAct1.setOnClickListener(this);

        initSpinnerMyR1();

        mapFragment.getMapAsync(this);

        // locationRequest must exist before the requestLocationUpdates call at the end of this
        // method and in startLocationUpdates.
        createLocationRequest();

        // The last known fix fills the coordinates as soon as it is available; if the map isn't
        // ready yet, set_UI_LocationInfo changes nothing on screen.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    isLocationSet = true;
                    set_UI_LocationInfo(location);
                }
            }
        });

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Each location in a batch is applied in turn, so the marker ends on the last one
                // delivered.
                for (Location location : locationResult.getLocations()) {
                    isLocationSet = true;
                    set_UI_LocationInfo(location);
                }
            }
        };

        updateValuesFromBundle(savedInstanceState);

        // Updates start here and again in onResume; with no Looper given, the fused client
        // delivers callbacks on the main thread's looper.
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                null /* Looper */);

    }
    /**
     * Returns false at the first permission that isn't granted; a null context, a null array or an
     * empty list of permissions gives true.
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
     * Scans every item and compares its id as text, so the last match wins; for ids 0, 5, 9 and
     * "9" it returns 2, and with no match it returns 0, which is the placeholder in myR1List.
     */
    private int spinnerGetIndex(Spinner spinner, String myString){
        int index =0;
        for (int i=0;i<spinner.getCount();i++){
            KeyValuePair itemObj = (KeyValuePair) spinner.getItemAtPosition(i);
            if (String.valueOf(itemObj.id).equals(myString))
            {
                Log.d("match", itemObj.name);
                index = i;
            }
        }

        return index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause stops the updates; they start again here.
        startLocationUpdates();
    }

    /**
     * On M and later it returns without requesting when both fine and coarse location are denied;
     * either one being granted is enough to go ahead.
     */
    private void startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        fusedLocationClient.requestLocationUpdates(locationRequest,
                locationCallback,
                null /* Looper */);
    }

    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // Update the value of requestingLocationUpdates from the Bundle.
        if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
            requestingLocationUpdates = savedInstanceState.getBoolean(
                    REQUESTING_LOCATION_UPDATES_KEY);
        }
    }
    /**
     * Returns false when there is no connectivity service or no active network; otherwise it
     * reports whether that network is connected, which says nothing about reaching the server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetworkInfo == null) {
                return false;
            }
            return activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Returns a new bitmap turned about its centre with filtering; at 90 or 270 degrees width and
     * height swap, so 966x724 becomes 724x966.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();

        // setup rotation degree
        matrix.postRotate(degree);

        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Scales the captured image to about maxBytes pixels and applies the EXIF rotation held in
     * mImageOrientation. maxBytes is compared with width*height, so it is a pixel budget, not a
     * byte size. For a 4000x3000 photo and a budget of 700000, the loop stops at scale 5
     * (12,000,000/25 = 480,000). Backing off one step drops it to 4, the decode gives 1000x750,
     * and the exact scale gives about 966x724. Returns null when the stream can't be opened.
     */
    private Bitmap resizeBitmap(Uri selectedImage, int maxBytes){
        Bitmap b = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(selectedImage);
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; it
            // consumes the stream, so the URI is opened again for the real decode.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);

            try {
                if (in != null) in.close();
            }catch(NullPointerException e){
                Log.d("Bitmap resize ", e.getMessage());
            }

            int scale = 1;
            // Finds the smallest whole scale at which width*height/scale² is no more than the
            // pixel budget.
            while ((o.outWidth * o.outHeight) * (1 / Math.pow(scale, 2)) >
                    maxBytes) {
                scale++;
            }
            Log.d("RESIZE", "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            in = getContentResolver().openInputStream(selectedImage);
            // Backing off one step keeps the sampled decode above the budget so the exact rescale
            // only shrinks. BitmapFactory rounds inSampleSize down to a power of two, so for a
            // 4000x3000 image with a 90000 budget the loop stops at 12, the decode uses 11 and
            // yields 500x375, and the rescale gives about 346x259.
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;

                b = BitmapFactory.decodeStream(in, null, o);

                try {
                    int height=0, width=0;
                    if (b != null) {
                        height = b.getHeight();
                        width = b.getWidth();
                    }
                    Log.d("RESIZE", "1th scale operation dimenions - width: " + width + ", height: " + height);
                    // y = sqrt(budget / aspect) and x = y * aspect, so x*y is about the budget
                    // while the aspect ratio stays the same.
                    double y = Math.sqrt(maxBytes / (((double) width) / height));
                    double x = (y / height) * width;

                    if (b != null) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);

                        // Only the three rotate tags turn the image; 0, ORIENTATION_NORMAL and any
                        // other value, including the flip tags, leave it as scaled.
                        switch(mImageOrientation){
                            case 0:
                                b = scaledBitmap;
                                break;
                            case ExifInterface.ORIENTATION_NORMAL:
                                b = scaledBitmap;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                b = rotateImage(scaledBitmap, 90);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                b = rotateImage(scaledBitmap, 180);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                b = rotateImage(scaledBitmap, 270);
                                break;
                            default:
                                b = scaledBitmap;
                        }
                    }
                } catch(NullPointerException e){
                    Log.d("Bitmap resize ", e.getMessage());
                }
                System.gc();
            } else {
                // An image already within the budget is decoded at full size in one pass.
                b = BitmapFactory.decodeStream(in);
            }

            try {
                if (in != null) in.close();
            }catch(NullPointerException e){
                Log.d("Bitmap resize close ", e.getMessage());
            }

        } catch (IOException e) {
            Log.e("RESIZE", e.getMessage(), e);
            return null;
        }

        return b;
    }

    @Override
    public void onClick(View v) {
        // photoFile stays null when the temp file can't be created, and then no camera intent is
        // sent.
        File photoFile = null;
        int requestCode = 0;

        switch (v.getId()) {
            case R.id.btnCapturePic1:
                if (v.getId() == R.id.btnCapturePic1){
                    requestCode = MY_CAMERA_REQUEST_CODE1;
                }
                // Without camera permission this click only asks for it, and the user has to tap
                // again after granting.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CODE);
                } else {
                    Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // The file is created to get a unique name in the temp folder and then
                        // deleted; only its path goes into the URI handed to the camera.
                        photoFile = createTemporaryFile("faactivity_picture", ".jpg");
                        boolean fileDeleted = photoFile.delete();
                        Log.d("Photo delete: ", String.valueOf(fileDeleted));
                    } catch (Exception e) {
                        Log.v("Camera", "Can't create file to take picture!");
                        show_toast_center("Please check SD card! Image shot is impossible!");
                    }
                    if (photoFile != null) {
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws.
                        mImageUri = FileProvider.getUriForFile(this, "com.lorrilor.fareport.provider", photoFile);
                        camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

                        startActivityForResult(camera_intent, requestCode);
                        Log.d("Intent", "onClick: Camera requested " + String.valueOf(requestCode));
                    }
                }
                break;

            case R.id.btnClearPic1:
                // Clearing drops the upload bitmap and empties the thumbnail, so Save then reports
                // a missing photo until a new capture.
                bitmapPic1 = null; picAct1.setImageResource(0);
                if (btnCapturePic1.getVisibility() == View.INVISIBLE){
                    btnCapturePic1.setVisibility(View.VISIBLE);
                }
                btnClearPic1.setVisibility(View.INVISIBLE);
                break;

            case R.id.btnSimpan:

                // Save works from the marker position, not from the latitude and longitude fields.
                LatLng locationLatLng = myMarker.getPosition();
                String errorInputMsg = "";
                // For a new entry the location is rejected when no fix, tap or drag has happened,
                // when either coordinate is exactly zero, or when the marker still sits on the
                // default position set in onMapReady.
                if (Activity_ID_Edit == 0) {
                    if (!isLocationSet || locationLatLng.longitude == 0 || locationLatLng.latitude == 0 ||
                            (locationLatLng.longitude == 117.767624 && locationLatLng.latitude == -2.181128)) {
                        errorInputMsg += "- Mohon tunggu GPS/Location Lock... \n" +
                                "Pastikan GPS/Location atau jaringan internet aktif.\n";
                    }
                }
                // A placeholder id of 0 or lower adds the R1 message; so does any exception while
                // reading the selection, such as having no selected item.
                try {
                    int ID_MyR1=0;
                    ID_MyR1 = ((KeyValuePair)spinnerMyR1.getSelectedItem()).getId();
                    if (ID_MyR1 <= 0) { errorInputMsg += "- Silakan pilih R1.\n"; }
                }catch(Exception e){
                    errorInputMsg += "- Silakan pilih R1.\n";
                }

                // Whether a photo exists is judged by the thumbnail drawable, which is set only
                // after a successful capture.
                if (picAct1.getDrawable() == null){
                    errorInputMsg += "- Silakan input foto.\n";
                }

                // Messages are collected first so one dialog lists every missing input.
                if (errorInputMsg.length()!=0){

                    // show it
                    AlertDialog alertDialog = new AlertDialog.Builder(GeotagR1Activity.this).create();
                    alertDialog.setTitle("Incomplete Input");
                    alertDialog.setMessage(errorInputMsg);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
                else {

                    // The network check runs only before the confirmation dialog is shown; the
                    // upload itself reports its own failures.
                    if (isNetworkAvailable()) {
                        String myUser = MainActivity.sharedpreferences.getString("UserName", "");

                        // Ask for confirmation before uploading to the server
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeotagR1Activity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage("Set lokasi R1 ?" +
                                "\n\nPastikan koneksi internet anda baik dan stabil.\n\n\"Dengan ini saya (" + myUser + ") menyatakan lokasi R1 tersebut adalah benar dan sudah sesuai dengan keadaan sebenarnya.\"");
                        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                // The task receives the marker position at the moment the user
                                // confirms, and its onPreExecute dismisses this dialog.
                                new GeotagR1Activity.UploadGeoR1Task(GeotagR1Activity.this).execute(myMarker.getPosition());
                            }
                        });

                        alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        confirmDialog = alertDialogBuilder.create();
                        confirmDialog.show();
                    }else{
                        AlertDialog alertDialog = new AlertDialog.Builder(GeotagR1Activity.this).create();
                        alertDialog.setTitle("Incomplete Input");
                        alertDialog.setMessage("No internet connection available");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
                break;

            // Tapping the thumbnail opens it in a full-size dialog when it holds an image.
            case R.id.picAct1:
                Drawable drawable = null;
                if (v.getId()==R.id.picAct1){
                    drawable = picAct1.getDrawable();
                }

                if (drawable != null) {
                    showImage(drawable);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates the file under the app's external pictures folder in ".temp"; when that folder is
     * unavailable tempDir is null and createTempFile uses the default temporary directory.
     * Creation failures reach onClick as exceptions.
     */
    private File createTemporaryFile(String part, String ext) throws Exception
    {
        File tempDir= getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(tempDir != null) {
            tempDir = new File(tempDir.getAbsolutePath() + "/.temp/");
            if (!tempDir.exists()) {
                boolean createdPhotoTempFolder = tempDir.mkdirs();
                Log.d("Create Dir : ", String.valueOf(createdPhotoTempFolder));
            }
        }
        return File.createTempFile(part, ext, tempDir);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The maximum zoom of 16 also caps the zoom-17 animation requested in set_UI_LocationInfo.
        map.setMaxZoomPreference(16);
        // The my-location layer needs the location permission; a grant relaunches this screen.
        if (hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setMapToolbarEnabled(true);
        // Turning every gesture off and then scroll back on leaves panning only; the order matters
        // because the first call overrides the others.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(false);

        // Starting point of the camera and the marker; Save treats a marker still at exactly this
        // point as having no location.
        LatLng defaultPosition = new LatLng(-2.181128, 117.767624);

        // A long press moves the pin to the touched point; the reverse geocode runs on the main
        // thread and an IOException leaves the old marker in place.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {

                // Creating an instance of GeoCoder class.
                Geocoder geoCoder = new Geocoder(GeotagR1Activity.this);
                List<Address> matches = null;
                try {
                    matches = geoCoder.getFromLocation(point.latitude, point.longitude, 1);
                } catch (IOException e) {
                    return;
                }

                Address bestMatch = (matches == null || matches.isEmpty() ? null : matches.get(0));

                // The old marker is removed so the map keeps a single pin, and myMarker always
                // refers to that pin.
                if (myMarker != null) {
                    myMarker.remove();
                }

                int markerIcon = R.drawable.icon_r1geotag_64;
                MarkerOptions options = new MarkerOptions()
                        // Setting the title for the marker.
                        // This will be displayed on taping the marker
                        .title(bestMatch != null ? bestMatch.getLocality() : null)
                        // Placing a marker on the touched position
                        .position(new LatLng(point.latitude, point.longitude))
                        .icon(BitmapDescriptorFactory.fromResource(markerIcon))
                        .draggable(true);

                // Adding the options to the GoogleMap object.
                myMarker = map.addMarker(options);

                // Animating to the touched position
                map.animateCamera(CameraUpdateFactory.newLatLng(point));

                // Setting the flag before the UI update lets Save accept a hand-placed location
                // even when no GPS fix has arrived.
                isLocationSet = true;
                set_UI_LocationInfo(point);
            }
        });

        map.moveCamera(CameraUpdateFactory.newLatLng(defaultPosition));

        // Only the end of a drag counts: it recentres the camera, marks the location as set and
        // refreshes the coordinate and address text.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDragStart(Marker arg0) {
                Log.d("System out", "onMarkerDragStart..." + arg0.getPosition().latitude + "..." + arg0.getPosition().longitude);
            }

            @Override
            public void onMarkerDragEnd(Marker arg0) {
                Log.d("System out", "onMarkerDragEnd..." + arg0.getPosition().latitude + "..." + arg0.getPosition().longitude);

                map.animateCamera(CameraUpdateFactory.newLatLng(arg0.getPosition()));
                isLocationSet = true;

                LatLng markerPosition = arg0.getPosition();
                set_UI_LocationInfo(markerPosition);
            }

            @Override
            public void onMarkerDrag(Marker arg0) {
                Log.i("System out", "onMarkerDrag...");
            }


        });

        // The marker is created last; until this line runs, set_UI_LocationInfo finds myMarker
        // null and leaves the screen as it is.
        myMarker = map.addMarker(new MarkerOptions().position(defaultPosition)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_r1geotag_64))
                .draggable(true)
        );
    }

    /**
     * Joins every address line of the first geocoder result with commas, so lines "A" and "B" give
     * "A,B"; it returns an empty string when there is no result or on IOException.
     */
    public String getAddress(double lat, double lng) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            System.out.println("get address");
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> lstAddress = geocoder.getFromLocation(lat, lng, 1);
            if (lstAddress.size() > 0) {
                System.out.println("size====" + lstAddress.size());
                Address obj = lstAddress.get(0);

                for (int i = 0; i <= lstAddress.get(0).getMaxAddressLineIndex(); i++)
                    if (i == lstAddress.get(0).getMaxAddressLineIndex()) {
                        stringBuilder.append(lstAddress.get(0).getAddressLine(i));
                    } else
                        stringBuilder.append(lstAddress.get(0).getAddressLine(i) + ",");

                System.out.println("ad==" + obj);

                System.out.println("result---" + stringBuilder.toString());
            }
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        return stringBuilder.toString();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both values are restored on recreation: the flag through updateValuesFromBundle in
        // onCreate, the bitmap in onRestoreInstanceState.
        savedInstanceState.putParcelable("BitmapImage", bitmap);
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, requestingLocationUpdates);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        bitmap = savedInstanceState.getParcelable("BitmapImage");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When location is granted, updates start (only when Activity_ID_Edit is 0) and a new
        // instance of this screen is launched. A denial asks again only while the system still
        // shows the request, so "don't ask again" ends it.
        if(requestCode == PERMISSIONS_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if(grantResult == PackageManager.PERMISSION_GRANTED) {
                        if (Activity_ID_Edit==0) {
                            fusedLocationClient.requestLocationUpdates(locationRequest,
                                    locationCallback,
                                    null /* Looper */);
                        }
                        // Starts a fresh instance of this screen, which runs onCreate again with
                        // the permission now granted, so the map's my-location layer is enabled.
                        Intent relaunch = new Intent(this, this.getClass());
                        startActivity(relaunch);
                    }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_CODE);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the restart in onResume, so updates run only while the screen is in the
        // foreground.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate, after which db can't be used; an upload task that
        // finishes later returns early because isDestroyed is true.
        dbH.close();
    }

    private void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A single platform fix stops both location sources and is then shown once.
        fusedLocationClient.removeLocationUpdates(locationCallback);

        locationManager.removeUpdates(this);    //Remove location listener
        set_UI_LocationInfo(location);
    }

    /**
     * Copies the fix into the coordinate fields and hands it on to the LatLng version, which does
     * the screen work.
     */
    public void set_UI_LocationInfo(Location location){

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        set_UI_LocationInfo(new LatLng(latitude, longitude) );
    }

    /**
     * Does nothing on screen until the map marker exists. Otherwise it moves the marker, animates
     * the camera, shows both coordinates and then fills the address with the first line of a
     * reverse geocode run on the main thread. An empty result makes get(0) throw, which is caught,
     * so the address text stays "...".
     */
    public void set_UI_LocationInfo(LatLng location){
        latitude = location.latitude;
        longitude = location.longitude;
        LatLng latLng = new LatLng(latitude,longitude);

        if (myMarker != null){
            myMarker.setPosition(latLng);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17), null);
            mLocationTextView.setText(String.format("Latitude: %s | Longitude: %s", "" + latitude, "" + longitude));
            tv_geoaddress.setText("...");

            Geocoder geocoder= new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                String cityName = addresses.get(0).getAddressLine(0);

                tv_geoaddress.setText(cityName);

            }catch(Exception e){
                Log.e("Geocoder", e.getMessage());
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only logs, and only when both location permissions are denied; it doesn't start any updates.
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Location Provider", "Granted");
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * High-accuracy priority with the library's default intervals; this request is reused by every
     * requestLocationUpdates call in this screen.
     */
    protected void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /*================== COMMON INTENT RESULT ==================*/
    Bitmap bitmap, bitmapPic1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or any other request code leaves the form unchanged.
        if (requestCode == MY_CAMERA_REQUEST_CODE1 && resultCode == RESULT_OK) {
            // With EXTRA_OUTPUT set the camera may return no data Intent, so this is only logged
            // and the image is read from mImageUri.
            if (data == null) {
                Log.d("camera intent", "onActivityResult: empty Intent! " + String.valueOf(requestCode));
            }

            try {
                getContentResolver().notifyChange(mImageUri, null);
                // Decodes the whole photo once just to log when it can't be read; the result isn't
                // kept.
                if (MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri) == null){
                    Log.e("Camera", "NULL!");
                }

                //Reading pic-orientation
                Bitmap b = null;
                // The orientation must be read before resizeBitmap, which applies whatever value
                // mImageOrientation holds.
                InputStream in = getContentResolver().openInputStream(mImageUri);
                if (in!=null) {
                    ExifInterface exifReader = new ExifInterface(in);
                    mImageOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    in.close();
                }

                // The same file is decoded twice: a 700000-pixel image for the upload and a
                // 90000-pixel thumbnail for the screen.
                b = resizeBitmap(mImageUri, 700000);
                Bitmap photoThumb = resizeBitmap(mImageUri, 90000);
                try {
                    Log.d("PHOTO.", String.valueOf(mImageUri.getPath()));
                    // The temp file is removed only after both decodes, since the bitmaps in
                    // memory are all that is kept of it.
                    int photoDeleted = getContentResolver().delete(mImageUri, null, null);
                    Log.d("PHOTO.DEL = ", String.valueOf(photoDeleted));
                }catch(Exception e){
                    Log.e("PHOTO.ERR", e.getMessage());
                }

                // The thumbnail is what the screen and the Save check see, while bitmapPic1 is
                // what processUploadGeoR1 compresses and sends.
                if (requestCode==MY_CAMERA_REQUEST_CODE1) {
                    bitmapPic1=b;

                    picAct1.setImageBitmap(photoThumb);
                    pic1Bitmap =photoThumb;
                    btnCapturePic1.setVisibility(View.INVISIBLE);
                    btnClearPic1.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                Log.e("Camera", e.toString());
            }
        }
    }

    // Posts the selected R1 with its location and photo to the server.
    private Response processUploadGeoR1(LatLng location){
        // Returns null when there is no stored user ID or when the call throws IOException; it
        // runs on the task's worker thread and blocks until the server answers.
        Response responseUpload = null;

        String userID;

        // get latest UserID
        MainActivity.sharedpreferences = getSharedPreferences("MyAuthPrefs",
                Context.MODE_PRIVATE);
        userID = MainActivity.sharedpreferences.getString("UserID", "");

        if (userID!=null && !userID.equals("")) {
            String curDateTime ="";

            // Current date Times
            Calendar c = Calendar.getInstance();
            curDateTime = String.valueOf(c.getTime());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            MultipartBody.Builder Body ;
            Body = new MultipartBody.Builder();
            Body.setType(MultipartBody.FORM);

            // Reads the R1 id from the spinner on the worker thread at send time; the fields below
            // carry the caption, user, "lat, lng" text and the address shown on screen.
            Body.addFormDataPart("R1_ID", String.valueOf(((KeyValuePair)spinnerMyR1.getSelectedItem()).getId().intValue()));

            Body.addFormDataPart("caption_pic1", String.valueOf(picCaption1.getText()));
            Body.addFormDataPart("Fieldman_ID", String.valueOf(userID));
            Body.addFormDataPart("LatLong", String.valueOf(location.latitude) + ", " + String.valueOf(location.longitude));
            Body.addFormDataPart("address", String.valueOf(tv_geoaddress.getText()));

            // Put images

            byte[] myPic1 = null;

            // The photo part is added only when both the thumbnail and the upload bitmap exist; it
            // is JPEG at quality 100 under a random file name, so repeated uploads never reuse a
            // name.
            if (picAct1.getDrawable() != null) {
                if (bitmapPic1 != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapPic1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    myPic1 = stream.toByteArray();

                    Body.addFormDataPart("pic1", "picAct1" + UUID.randomUUID().toString() + ".jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), myPic1));
                }
            }

            Body.addFormDataPart("AppVersionCode", String.valueOf(BuildVersionCode));
            Body.addFormDataPart("deviceInfo", String.valueOf(deviceInfo));
            Body.addFormDataPart("CreatedBy", userID);

            try {
                String actURL = Constant.JSON_SERVER_URL + "/appfaserv/postgeotagr1/";

                // A new client is built per upload with the timeouts from Constant; writeTimeout
                // covers sending the photo.
                OkHttpClient client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

                RequestBody postBody = Body.build();
                Request request = new Request.Builder()
                        .url(actURL)
                        .header("Content-Type", "multipart/form-data")
                        .post(postBody)
                        .build();

                // execute blocks until the response headers arrive; the body is left open for
                // doInBackground to read.
                responseUpload = client.newCall(request).execute();

            } catch (IOException ioe) {
                Log.d("IO POST GeoR1 ERR", ioe.getMessage());
            }

        } else {
            Log.d("Upload", "No user ID !");

        }
        return responseUpload;
    }

    /**
     * Drops every tag except p, br and ul, then turns the entities Jsoup emits back into
     * characters; it is used to show a non-200 body as toast text.
     */
    public String cleanHTML(String html)
    {
        Whitelist acceptedTags = Whitelist.none();
        acceptedTags.addTags(new String[] { "p", "br", "ul" });
        String cleaned = Jsoup.clean(html, acceptedTags);
        cleaned = unescapeXML(cleaned);
        return cleaned;
    }

    /**
     * Replaces XML entities: "&lt;" becomes "<", "&#65;" becomes "A", and an unknown name such as
     * "&nbsp;" is left as written. Numeric references are parsed as decimal, so a hex form like
     * "&#x41;" throws NumberFormatException.
     */
    public static String unescapeXML(String str)
    {
        // The entity map is built only when the first named entity is met, so text without
        // entities never builds it.
        Map<String, String> customEntityMap = null;
        // Group 1 is "#" for numeric references and empty otherwise; group 2 is the name or number
        // before the semicolon, so "a &amp; b" becomes "a & b".
        Pattern xmlEntityP = Pattern.compile("&(#?)([^;]+);");
        StringBuffer buf = new StringBuffer(str.length());
        Matcher m = xmlEntityP.matcher(str);
        while (m.find())
        {
            String ent = m.group(2);
            String hash = m.group(1);
            String repl;
            if ((hash != null) && (hash.length() > 0))
            {
                // The number becomes one char, so "&#65;" yields "A"; values above 65535 are cut
                // to 16 bits by the cast.
                int ch = Integer.parseInt(ent);
                repl = Character.toString((char)ch);
            }
            else
            {
                if (customEntityMap == null) {
                    customEntityMap = buildBuiltinXMLEntityMap();
                }
                String replStr = customEntityMap.get(ent);
                if (replStr == null) {
                    replStr = "&" + ent + ';';
                }
                repl = replStr;
            }
            m.appendReplacement(buf, repl);
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * Holds only the five predefined XML entities; any other name is written back unchanged by
     * unescapeXML.
     */
    private static Map<String, String> buildBuiltinXMLEntityMap()
    {
        Map<String, String> entities = new HashMap<>(10);
        entities.put("lt", "<");
        entities.put("gt", ">");
        entities.put("amp", "&");
        entities.put("apos", "'");
        entities.put("quot", "\"");
        return entities;
    }

    /**
     * Runs the upload on a worker thread and reports on the UI thread; it takes the marker
     * position as its only parameter.
     */
    public static class UploadGeoR1Task extends AsyncTask<LatLng, Response, Response> {

        // Weak references will still allow the Activity to be garbage-collected
        private WeakReference<GeotagR1Activity> activityReference;
        private WeakReference<ProgressDialog> progressDialogRef;

        private Response uploadResponse;
        private ProgressDialog dialog;
        private String uploadResult, jStatus, jResult, jMessage;

        UploadGeoR1Task(GeotagR1Activity context) {
            // only retain a weak reference to the activity
            activityReference = new WeakReference<>(context);
            // The progress dialog is created here on the UI thread with the activity as its
            // context, before onPreExecute shows it.
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GeotagR1Activity activity = activityReference.get();

            if (activity.confirmDialog != null) {
                activity.confirmDialog.dismiss();
            }

            dialog = progressDialogRef.get();

            dialog.setMessage("Uploading data, please wait...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Response doInBackground(LatLng... locations) {

            // Only the first position is used; the activity's form fields are read inside
            // processUploadGeoR1 on this thread.
            LatLng location = locations[0];
            GeotagR1Activity activity = activityReference.get();
            uploadResponse = activity.processUploadGeoR1(location);
            try {
                // body().string() can be read only once, and only off the main thread; it also
                // closes the body, so the text is kept in uploadResult.
                if (uploadResponse != null && uploadResponse.body() != null) {
                    uploadResult = uploadResponse.body().string();
                }
            } catch (IOException e) {
                Log.e("ERROR : ", e.toString());
            }
            return uploadResponse;
        }

        @Override
        protected void onPostExecute(Response responseUpload) {
            super.onPostExecute(responseUpload);

            GeotagR1Activity activity = activityReference.get();

            // Once the activity is gone or closing, it returns before touching dialogs or the
            // database.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            SQLiteDatabase db = activity.dbH.getWritableDatabase();

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                if (uploadResponse != null && uploadResponse.body() != null) {
                    if (uploadResponse.code() == 200) {
                        try {
                            // The body must be a JSON object with Status, Result and Message; a
                            // missing key throws and the error text is shown as a toast instead.
                            JSONObject json = new JSONObject(uploadResult);
                            jStatus = json.getString("Status");
                            jResult = json.getString("Result");
                            jMessage = json.getString("Message");

                            if (jStatus.equals("OK")) {
                                // The selected id is read before the form is cleared, because
                                // clearing sets the spinner back to the placeholder with id 0.
                                int selected_myR1_id = ((KeyValuePair)activity.spinnerMyR1.getSelectedItem()).getId();
                                activity.clearMyActivityForm();

                                // Update set-geotag flag
                                ContentValues cvUpdate = new ContentValues();
                                cvUpdate.put("isGeotagged",1);
                                // Marks the local row as geotagged, so choosing it again shows the
                                // already-set notice from the spinner listener.
                                db.update(DBHelper.TABLE_R1, cvUpdate, "_id = ?", new String[]{String.valueOf(selected_myR1_id)});
                            }
                            // show it
                            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                            // The server's message is shown whatever the status, so a non-OK
                            // answer reaches the user with the form left filled.
                            alertDialog.setMessage(jMessage);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        } catch (Exception e) {
                            activity.show_toast_center(e.toString());
                            Log.e("RESPONSE ERROR : ", e.toString());
                        }
                    } else {
                        // A non-200 answer shows the body with tags removed; uploadResult is null
                        // if reading the body failed.
                        activity.show_toast_center(activity.cleanHTML(uploadResult));
                    }
                } else {
                    activity.show_toast_center("NULL RESPONSE !");
                }
            } catch (Exception e) {
                activity.show_toast_center(e.toString());
                Log.e("ERROR : ", e.toString());
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Reverse-geocodes one position on a worker thread and writes the first address line into
     * tv_geoaddress, or an empty string when the lookup fails or finds nothing.
     */
    public static class geoCoderTask extends AsyncTask<LatLng, Void, String> {

        // Weak references will still allow the Activity to be garbage-collected
        private WeakReference<GeotagR1Activity> activityReference;
        private WeakReference<ProgressDialog> progressDialogRef;

        private Geocoder geocoder;
        private List<Address> addresses;
        private String geoAddress;

        geoCoderTask(GeotagR1Activity context) {
            // only retain a weak reference to the activity
            activityReference = new WeakReference<>(context);
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
        }

        @Override
        protected void onPreExecute() {

            GeotagR1Activity activity = activityReference.get();

            // The geocoder is built on the UI thread so doInBackground only performs the lookup.
            geocoder = new Geocoder(activity, Locale.getDefault());

            if (activity.confirmDialog != null) {
                activity.confirmDialog.dismiss();
            }

        }

        @Override
        protected String doInBackground(LatLng... locations) {

            LatLng location = locations[0];
            try {
                addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);

                geoAddress = addresses.get(0).getAddressLine(0);
            }catch(Exception e){
                Log.e("Geocoder", e.getMessage());
                geoAddress = "";
            }

            return geoAddress;
        }

        @Override
        protected void onPostExecute(String geoAddress) {
            GeotagR1Activity activity = activityReference.get();

            // Skips the update once the activity is finishing or destroyed, so the text view of a
            // closed screen is left alone.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if(!activity.isDestroyed()) {
                activity.tv_geoaddress.setText(geoAddress);

            }
        }
    }

    /**
     * Uses the application context, so the toast can be shown from the upload task after a dialog
     * change; it is centred on screen.
     */
    private void show_toast_center(String toast_string) {
        Toast toast = Toast.makeText(getApplication(), toast_string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void initSpinnerMyR1(){
        // Only rows with isActive 'Y' are offered.
        String query = "SELECT * FROM " + DBHelper.TABLE_R1 + " WHERE isActive='Y'";
        Cursor cursor = db.rawQuery(query, null);

        // The placeholder is added only when the query returns rows; an empty table leaves the
        // spinner with no items, and Save then reports a missing R1.
        if (cursor.moveToFirst()) {
            myR1List.add(new KeyValuePair(0,""));

            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));

                String name = cursor.getString(cursor.getColumnIndex("Name"));
                String pemilik = cursor.getString(cursor.getColumnIndex("Pemilik"));

                // The label becomes "Name (Pemilik)" when both columns are set, for example "X
                // (Y)"; otherwise the bare Name is used.
                if (id!=0 && name!=null && pemilik!=null) {
                    name += " (" + pemilik + ")";
                }

                myR1List.add(new KeyValuePair(id, name));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Fill spinner-data to adapter, the selected item is shown in bold
        myR1Adapter = new ArrayAdapter<KeyValuePair>(this, R.layout.spinner_item, myR1List) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // A null convertView forces a fresh row each time, so a recycled view never keeps
                // the bold font from another position.
                View view = super.getDropDownView(position, null, parent);
                if (position == itemMyR1SelectedPos){
                    TextView tv = view.findViewById(R.id.item);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                return view;
            }
        };
        myR1Adapter.setDropDownViewResource(R.layout.spinner_item);

        spinnerMyR1.setAdapter(myR1Adapter);
        spinnerMyR1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs on every selection, including the first placeholder selection when the adapter
            // is set and the reset in clearMyActivityForm; it warns when the chosen row already
            // has isGeotagged 1.
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                itemMyR1SelectedPos = position;
                int selected_myR1_id = ((KeyValuePair)spinnerMyR1.getSelectedItem()).getId();

                // get isGeotagged-flag
                String sqlR1Geo = "SELECT * FROM " + DBHelper.TABLE_R1 + " WHERE _id = ?";
                // Looks the row up by its id again so the warning reflects the flag written after
                // a successful upload.
                Cursor cursor = db.rawQuery(sqlR1Geo, new String[]{String.valueOf(selected_myR1_id)});

                if (cursor.moveToFirst()) {
                    try {
                        int isGeotaggedFlag = cursor.getInt(cursor.getColumnIndex("isGeotagged"));
                        if (isGeotaggedFlag==1){ // if isGeotagged = 1
                            // show it
                            AlertDialog alertDialog = new AlertDialog.Builder(GeotagR1Activity.this).create();
                            alertDialog.setMessage("Catatan: sudah pernah di set Geotagging.");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();

                        }
                    }catch(Exception e){
                        show_toast_center(e.getMessage());
                    }
                }
                cursor.close();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }

    /**
     * Shows the thumbnail's bitmap in a title-less dialog that closes when the image is tapped;
     * the drawable must be a BitmapDrawable, which setImageBitmap produces.
     */
    public void showImage(Drawable drawable) {
        final AlertDialog builder = new AlertDialog.Builder(GeotagR1Activity.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.full_image, null);
        ImageView imageView = view.findViewById(R.id.imgViewFull);

        builder.setView(view);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        imageView.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        builder.show();
    }

    /**
     * Reads the whole resource at the URL in 1024-byte chunks on the calling thread; it returns
     * null for a malformed URL or any read error.
     */
    private byte[] getByteArrayImage(String imgURL) {

        try {
            URL imageUrl = new URL(imgURL);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try (InputStream is = imageUrl.openStream()) {
                byte[] byteChunk = new byte[1024];
                int n;

                while ( (n = is.read(byteChunk)) != -1 ) {
                    baos.write(byteChunk, 0, n);
                }
            }
            catch(Exception ie) {
                Log.d("image url error", ie.getMessage());
                return null;
            }

            return baos.toByteArray();
        }catch(Exception e){
            Log.d("URL ERR", e.getMessage());
        }
        return null;
    }

    /**
     * Empties the thumbnail and caption, swaps the buttons back and selects the placeholder; the
     * upload bitmap in bitmapPic1 is kept.
     */
    private void clearMyActivityForm(){
        // pic1
        picAct1.setImageResource(0);
        btnCapturePic1.setVisibility(View.VISIBLE);

        if (btnClearPic1.getVisibility() == View.VISIBLE) {
            btnClearPic1.setVisibility(View.INVISIBLE);
        }

        picCaption1.setText("");
        // Selecting index 0 triggers the spinner listener, which looks up id 0.
        spinnerMyR1.setSelection(0);

    }

    /**
     * Selects the first item whose id equals the given id and leaves the selection unchanged when
     * none matches.
     */
    private void spinnerSetSelectionByID(Spinner spinner, ArrayAdapter<KeyValuePair> adapter, int id){
        for (int i = 0; i < adapter.getCount(); i++){
            KeyValuePair item = adapter.getItem(i);
            if (item != null) {
                if (id == item.getId()) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Picks columns by screen width in dp: 3 from 1200, 2 from 800, else a single list; a
     * 1280-pixel-wide screen at density 2 is 640 dp and gets the list.
     */
    private void initCommentsView(){
        commentsRView = findViewById(R.id.rv_comments);

        if (getScreenWidthDp() >= 1200) {
            // set a GridLayoutManager with 3 number of columns
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            commentsRView.setLayoutManager(gridLayoutManager);
        } else if (getScreenWidthDp() >= 800) {
            // set a GridLayoutManager with 2 number of columns
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            commentsRView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(this);
            commentsRView.setLayoutManager(llm);
        }
    }

    /**
     * Converts the pixel width to dp and drops the fraction, so 1081 px at density 3 gives 360.
     */
    private int getScreenWidthDp() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        return (int) widthDp;
    }

}
