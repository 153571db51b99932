/*
 * Opens the About and SOP screens through the app menu after a login is set up, and checks what
 * they show. For About, the test swaps the active network in Robolectric's ConnectivityManager
 * shadow and calls initView again on the same activity, so each network state is read afresh
 * without relaunching. The checks look only at how the text begins, or match it by pattern,
 * because the SDK and memory figures vary.
 */
package com.lorrilor.fareport;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.lorrilor.fareport.activity.AboutActivity;
import com.lorrilor.fareport.activity.SOPWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {

    @Test
    public void aboutShowsVersionNetworkAndroidAndMemory() throws Exception {
        loggedInAs("100", "Padi", "11");
        AboutActivity about = (AboutActivity) fromMenu(R.id.menu_about);
        assertEquals("Versi 3.2/62/release", text(about, R.id.tv_about_version));
        String info = text(about, R.id.netcon_info);
        // Before any network is set here the connection reads as mobile; the fast-network answer
        // is left unchecked for that case.
        assertTrue(info, info.startsWith("Network Connected = Yes\nConnected via : Mobile Network\nFast Network : "));
        assertTrue(info, info.contains("\nAndroid SDK : 35 ("));
        // (?s) lets .* cross newlines, so the RAM line with its available amount in brackets must
        // end the text.
        assertTrue(info, info.matches("(?s).*\nRAM : .* \\(.* available\\)"));

        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        about.initView();
        assertTrue(text(about, R.id.netcon_info).startsWith("Network Connected = Yes\nConnected via : Wifi Network\nFast Network : Yes"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        about.initView();
        assertTrue(text(about, R.id.netcon_info).startsWith("Network Connected = Yes\nConnected via : Mobile Network\nFast Network : No"));

        // With no active network the connection lines are dropped, and the SDK line follows the
        // "No" at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        about.initView();
        assertTrue(text(about, R.id.netcon_info).startsWith("Network Connected = No\nAndroid SDK"));
    }

    @Test
    public void sopPageLoadsItsAddress() throws Exception {
        loggedInAs("100", "Padi", "11");
        SOPWebActivity sop = (SOPWebActivity) fromMenu(R.id.menu_sop);
        WebView page = sop.findViewById(R.id.wv_sop);
        assertEquals("http://sop.example/_app/sop-kegiatan-fa.php", shadowOf(page).getLastLoadedUrl());
    }
}
