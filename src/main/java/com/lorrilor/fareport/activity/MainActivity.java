/*
 * The start screen. It sets the shared login preferences, places the R1 info fragment and the
 * category cards fragment in their two frames, and turns each menu entry into a start of the
 * matching screen.
 */
package com.lorrilor.fareport.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lorrilor.fareport.R;
import com.lorrilor.fareport.fragment.CardsFragment;
import com.lorrilor.fareport.fragment.R1InfoFragment;

/**
 * The start screen: the R1 points and the activity categories. Its menu opens the other screens.
 */
public class MainActivity extends AppCompatActivity {
    // The login data ("MyAuthPrefs"), read by every screen.
    public static SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field is assigned before super.onCreate, because fragments restored during
        // super.onCreate may already read it.
        sharedpreferences = getSharedPreferences("MyAuthPrefs", MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The fragments are added only on a fresh start; after a re-creation the FragmentManager
        // restores them, and adding them again would stack duplicates in the frames.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_r1info, new R1InfoFragment())
                    .add(R.id.frame_cards, new CardsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item only chooses a target class; the single startActivity call below starts
        // it.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_petani:
                screen = DataPetani.class;
                break;
            case R.id.menu_draft:
                screen = LocalDBSyncActivity.class;
                break;
            case R.id.menu_geotag:
                screen = GeotagR1Activity.class;
                break;
            case R.id.menu_history:
                screen = HistoryActivity.class;
                break;
            case R.id.menu_sop:
                screen = SOPWebActivity.class;
                break;
            case R.id.menu_about:
                screen = AboutActivity.class;
                break;
            default:
                // Unknown items are passed to the superclass, which decides whether they count as
                // handled.
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        // Returning true marks the menu item as handled.
        return true;
    }
}
