/*
 * Displays a fixed SOP web page in a WebView as soon as the activity is created; loading,
 * navigation and error display are all left to the WebView's default behaviour.
 */
package com.lorrilor.fareport.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.lorrilor.fareport.R;

public class SOPWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sopweb);

        WebView wv = findViewById(R.id.wv_sop);
        String sopWebLink = "http://sop.example/_app/sop-kegiatan-fa.php";
        wv.loadUrl(sopWebLink);
    }
}
