/*
 * Builds a scrolling screen that lists the active activity categories for the user's campaign.
 * onCreateView opens the local database, picks a one-, two- or three-column layout from the screen
 * width, reads the campaign name from shared preferences, loads matching category rows as id/name
 * pairs and hands them to the recycler adapter. The database helper opened there is closed again
 * in onDestroyView, so each created view owns one helper. Touch handling raises a pressed view's
 * elevation and lowers it on release or cancel.
 */
package com.lorrilor.fareport.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorrilor.fareport.KeyValuePair;
import com.lorrilor.fareport.R;
import com.lorrilor.fareport.adapter.MyActivityCategoryAdapter;
import com.lorrilor.fareport.db.DBHelper;

import java.util.ArrayList;

public class CardsFragment extends Fragment implements
        View.OnClickListener, View.OnTouchListener {

    private CardView card_main_1_1, card_main_1_2, card_main_1_3, card_main_1_4_1, card_main_1_4_2, card_ad;

    private Button btn_card_main1_action1, btn_card_main1_action2,
            btnAct1Add, btnAct1History, btnAct2Add, btnAct2History, btnAct3Add, btnAct3History,
            btnAct4Add, btnAct4History, btnAct5Add, btnAct5History;

    private ImageView img_card_main_3, img_main_card_1, img_main_card_2, img_main_card_41,
            img_main_card_42, img_main_card2_bookmark, img_main_card2_share, img_main_card2_favorite,
            img_main_card41_bookmark, img_main_card41_share, img_main_card41_favorite,
            img_main_card42_bookmark, img_main_card42_share, img_main_card42_favorite;

    private LinearLayout ll_card_main3_rate;

    private AlphaAnimation alphaAnimation;
    private AlphaAnimation alphaAnimationShowIcon;

    /**
     * Toggle flags for the bookmark and favorite icons on the main cards, one pair per card; all
     * start unselected.
     */
    private boolean isBookmarkClicked = false, isFavoriteClicked = false, isBookmark41Clicked = false,
            isFavorite41Clicked = false, isBookmark42Clicked = false, isFavorite42Clicked = false;

    public DBHelper dbH;
    public SQLiteDatabase db;
    public SharedPreferences sharedpreferences;
    String myCampaign;

    ArrayList<KeyValuePair> myActivityCategory = new ArrayList<KeyValuePair>();

    RecyclerView mRecyclerView;
    MyActivityCategoryAdapter myCategoryAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NestedScrollView v = (NestedScrollView) inflater.inflate(R.layout.fragment_cards, container, false);

        mRecyclerView = v.findViewById(R.id.rvActivityCategory);
        // The list sits inside the NestedScrollView, so its own nested scrolling is turned off and
        // the outer view does all the scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);

        final Context context = getActivity();

        dbH = new DBHelper(context);
        // The helper is prepared before the writable database is opened, and the query below runs
        // on that handle.
        dbH.prepare();
        db = dbH.getWritableDatabase();

        // Column count depends on the screen width in dp
        if(getScreenWidthDp()>=1200){
            // For example, 2560 px at density 2.0 gives 1280 dp, so three columns; 1600 px at 2.0
            // gives 800 dp, so two; 1280 px at 2.0 gives 640 dp, so a single linear list.
            GridLayoutManager llm = new GridLayoutManager(context, 3);
            mRecyclerView.setLayoutManager(llm);
        } else if(getScreenWidthDp()>=800){
            GridLayoutManager llm = new GridLayoutManager(context, 2);
            mRecyclerView.setLayoutManager(llm);
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(context);
            mRecyclerView.setLayoutManager(llm);
        }



        if(context != null){
            sharedpreferences = context.getSharedPreferences("MyAuthPrefs", Context.MODE_PRIVATE);
        }

        // The default "General" applies only when the key is missing; a stored blank value still
        // comes back, which the check below reports with a toast.
        myCampaign = sharedpreferences.getString("Campaign", "General");

        if(myCampaign == null || myCampaign.equals("")){
            Toast.makeText(context, "No Campaign !, Setting default value to General. Please re-login to fix this.", Toast.LENGTH_LONG).show();
        }

        Log.d("campaign", myCampaign);

        // A view built again for the same fragment reads the categories afresh.
        myActivityCategory.clear();
        try {
            // The campaign is bound through the ? placeholder, and only rows flagged isActive='Y'
            // are returned.
            String s = "SELECT * FROM "+DBHelper.TABLE_ACT_CATEGORY+" WHERE Campaign=? AND isActive='Y'";
            Cursor c = db.rawQuery(s, new String[]{myCampaign});
            if (c.moveToFirst()) {
                do {
                    int Fm_ActivityCategory_ID = c.getInt(c.getColumnIndex("Fm_ActivityCategory_ID"));
                    String ActivityName = c.getString(c.getColumnIndex("ActivityName"));


                    // Rows whose ID reads as 0 or whose name is null are skipped and never reach
                    // the adapter.
                    if(Fm_ActivityCategory_ID!=0 && ActivityName != null) {
                        myActivityCategory.add(new KeyValuePair(Fm_ActivityCategory_ID,ActivityName));
                    }


                } while (c.moveToNext());
            }
            c.close();
        } catch(Exception ex) {
            // Any failure in opening, reading or stepping the cursor is shown to the user as a
            // centred toast, and the list keeps whatever rows were added before the failure.
            show_toast_center(ex.getMessage());
        }

        myCategoryAdapter = new MyActivityCategoryAdapter(context);
        mRecyclerView.setAdapter(myCategoryAdapter);
        // The adapter is attached first and then given the list, which is empty if the query found
        // nothing.
        myCategoryAdapter.setItems(myActivityCategory);


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the helper created in onCreateView, so a rebuilt view opens a fresh one.
        dbH.close();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // A full fade-in from transparent to opaque over 700 ms.
        alphaAnimation.setDuration(700);

        alphaAnimationShowIcon = new AlphaAnimation(0.2f, 1.0f);
        // The icon fade starts at 20% opacity instead of zero, so the icon never fully disappears,
        // and lasts 500 ms.
        alphaAnimationShowIcon.setDuration(500);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // performClick runs for every touch event, including down and move, not only on release.
        view.performClick();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press lifts the view by animating translationZ to 16 over 150 ms, decelerating
                // as it reaches the top.
                ObjectAnimator animDown = ObjectAnimator.ofFloat(view,
                        "translationZ", 16);
                animDown.setDuration(150);
                animDown.setInterpolator(new DecelerateInterpolator());
                animDown.start();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like release so a view dragged off or interrupted still drops back
            // to zero elevation.
            case MotionEvent.ACTION_CANCEL:
                ObjectAnimator animUp = ObjectAnimator.ofFloat(view,
                        "translationZ", 0);
                animUp.setDuration(150);
                animUp.setInterpolator(new AccelerateInterpolator());
                animUp.start();
                break;
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }

    private void initView() {
    }

    private void show_toast_center(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        // Combining both gravity flags centres the toast on the screen with no offset.
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    private int getScreenWidthDp(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels are divided by density to get dp, and the cast drops any fraction, so 1079 px at
        // 1.5 gives 719 dp.
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }
}
