/*
 * Shows the main screen: a navigation drawer, a video player fragment, and a two-column grid of
 * videos fetched from the server. It also enforces a viewing countdown for users who have no
 * stored token or no subscription. onCreate builds the toolbar and drawer, adds the player
 * fragment, requests the video list when online, and reloads the remaining viewing time from the
 * "privotor" preferences. On each onResume, a stored token triggers a login-status POST and then a
 * subscription-status POST; a missing token, a rejected login or an unsubscribed account starts
 * the countdown instead. When the countdown ends, the player stops and a dialog asks the user to
 * log in or subscribe; onPause writes the remaining milliseconds back to preferences.
 */
package privotor.app.com.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privotor.app.com.R;
import privotor.app.com.ui.fragments.VideoFragment;
import privotor.app.com.ui.fragments.dummy.DummyContent;
import privotor.app.com.ui.login.LoginActivity;
import privotor.app.com.ui.video.RecyclerViewDataAdapter;
import privotor.app.com.ui.video.VideoPlayerRecyclerView;
import privotor.app.com.ui.video.VideoViewFragment;
import privotor.app.com.ui.video.models.MediaObject;
import privotor.app.com.ui.video.util.ConnectionDetector;

/**
 * Registered as the listener for the video list, the drawer menu and both fragments, but only the
 * drawer callback does any work here; the other three callbacks are empty.
 */
public class NavigationActivity extends AppCompatActivity
        implements VideoPlayerRecyclerView.ItemClickListener, NavigationView.OnNavigationItemSelectedListener, VideoFragment.OnListFragmentInteractionListener, VideoViewFragment.OnFragmentInteractionListener {

    /**
     * Set once in onCreate, and onResume reads it without checking again, so a connection that
     * appears later does not trigger checkValidation until the activity is recreated.
     */
    private boolean isInternetPresent;
    private Fragment fragment;

    private ConnectionDetector connectionDetector;
    private RecyclerView recyclerView;
    public static final String FRAGMENT_TAG = "single";
    /**
     * Assigned only when showFragment creates a new fragment. When the fragment is found by its
     * tag instead, this stays null, and the null checks below then skip every player call.
     */
    private VideoViewFragment videoViewFragment;
    private Boolean fullViewClick = false;
    private TextView userLoginAs, timerTxt;
    /**
     * Becomes true when loginstatus or subscriptionstatus answers "200", and false when
     * subscriptionstatus answers with any other code.
     */
    private Boolean isTokenValid = false;
    private String lastVideoPlayed = "";
    /**
     * Viewing time left, in milliseconds; the default 5 * 60 * 1000 = 300000 ms is five minutes.
     * Each timer tick overwrites it, and onPause persists it under TIME_REMAINING.
     */
    private long timeRemaining = 5 * 60 * 1000;
    /**
     * isUserActive is set when onResume finds a stored token and decides which drawer items
     * hideItem removes. isUserLogin is set after a "200" login status and turns the end-of-time
     * dialog into a subscribe prompt.
     */
    private boolean isUserActive = false,isUserLogin=false;
    private ImageView imageMic;
    private VideoPlayerRecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // If there is no support action bar, requireNonNull throws; the catch prints the trace so
        // the rest of setup still runs.
        try {
            Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DrawerLayout mDrawer = findViewById(R.id.drawer_layout);
        NavigationView nvDrawer = findViewById(R.id.nav_view);
        // Setup drawer view

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        userLoginAs = findViewById(R.id.tv_loginas);
        // The TextView lives in the header of the NavigationView, header index 0, so this second
        // lookup replaces the result of the activity-level lookup above.
        userLoginAs = nvDrawer.getHeaderView(0).findViewById(R.id.tv_loginas);

        mDrawer.addDrawerListener(drawerToggle);

        // Aligns the toolbar's drawer icon with whether the drawer is currently open or closed.
        drawerToggle.syncState();
        nvDrawer.setNavigationItemSelectedListener(this);

        if (savedInstanceState != null) {
            savedInstanceState.getString("LAST_VIDEO_PLAY");
            // Any value restored here is replaced by the preference value read at the end of
            // onCreate.
            timeRemaining = savedInstanceState.getLong("TIME_REMAINING", 5 * 60 * 1000);
        }

        if (connectionDetector == null) {
            connectionDetector = new ConnectionDetector(this);
        }

        timerTxt = findViewById(R.id.timer_txt);
        imageMic = findViewById(R.id.logomic);

        String name = getUserName();
        if (name != null) {
            userLoginAs.setText("Logged in as  " + name);
        }
        // The player fragment is added before the network check, so it exists even when the device
        // is offline.
        showFragment();

        isInternetPresent = connectionDetector.isConnectingToInternet();
        if (isInternetPresent) {
            getVideoList();
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet or try again ", Toast.LENGTH_LONG).show();
        }
        // The stored TIME_REMAINING value, or 300000 if absent, becomes the starting point for the
        // countdown that onResume may start.
        timeRemaining = getLastTimeRemaining();

    }

    @Override
    public void onClickItem(String url, int position) {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it; a second Back then falls through to the
        // default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no options items; returning true still allows
        // the menu to be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        // Login and logout both go through gotoLogin, which clears the stored session and finishes
        // this activity.
        if (id == R.id.nav_subscribe) {
            gotoSubScribePage();

        } else if (id == R.id.nav_login) {
            gotoLogin();

        } else if (id == R.id.nav_logout) {
            gotoLogin();
        } else if (id == R.id.nav_toc) {
            startActivity(new Intent(this, TocActivity.class));
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutUsctivity.class));
        } else if (id == R.id.nav_contac_us) {
            startActivity(new Intent(this, ContactUsActivity.class));
        }

        // The drawer is closed after every selection, including ids that match no branch.
        DrawerLayout mDrawer = findViewById(R.id.drawer_layout);
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A stored SUBSCRIPTION_ID of 1 opens the in-app SubscriptionActivity. Any other value,
     * including 0 when the key is missing, opens the subscribe form in an external app with
     * USER_ID appended; for example, user 42 gets ".../subscribeform/42". If no app can handle the
     * VIEW intent, nothing happens.
     */
    private void gotoSubScribePage() {
        Log.e("gotoSubScribePage ", getSubscriptionId() + "");
        if (getSubscriptionId() == 1) {
            startActivity(new Intent(this, SubscriptionActivity.class));
        } else {
            String url = "https://tvportal.example/product/login/subscribeform/" + getStoredUserId();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            if (i.resolveActivity(getPackageManager()) != null) {
                startActivity(i);

            }
        }
    }

    private void hideItem() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        // An active user loses the Login item; everyone else loses Logout and Subscribe. Items are
        // only ever hidden here, never shown again.
        if (isUserActive) {
            menu.findItem(R.id.nav_login).setVisible(false);
        } else {
            menu.findItem(R.id.nav_logout).setVisible(false);
            menu.findItem(R.id.nav_subscribe).setVisible(false);
        }
        // Its return value is not kept; only its log line has an effect.
        getUserSubscrptionStatus();
    }

    /**
     * Unauthenticated GET on the shared request queue. links and image_link are file names
     * appended to the uploads base URL, and title fills two fields. An empty video_list sets no
     * adapter, and a failed request shows nothing.
     */
    private void getVideoList() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://tvportal.example/product/nativev1/authnew/videolist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject jsonDataObject = obj.getJSONObject("data");
                    JSONArray feedArray = jsonDataObject.getJSONArray("video_list");
                    int feedLength = feedArray.length();
                    ArrayList<MediaObject> videoList = new ArrayList<>();
                    // Volley delivers onResponse on the main thread, so initRecyclerView can touch
                    // views directly.
                    if (feedLength > 0) {
                        for (int i = 0; i < feedLength; i++) {
                            JSONObject feedObj = feedArray.getJSONObject(i);
                            // getString throws when any item lacks one of these keys. The catch
                            // below then drops the whole list, so no grid is shown.
                            videoList.add(new MediaObject(feedObj.getString("title"), "https://tvportal.example/uploads/videos/" + feedObj.getString("links"), "https://tvportal.example/uploads/videos/" + feedObj.getString("image_link"), feedObj.getString("title"), feedObj.getString("display_date"), "" + feedObj.getString("display_time")));
                        }
                        initRecyclerView(videoList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The request goes on the shared queue held by ApplicationController, which outlives this
        // activity.
        ApplicationController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onListFragmentInteraction(DummyContent.DummyItem item) {

    }

    private void showFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Bundle args = new Bundle();
        // lastVideoPlayed starts as "" and is not reassigned in this class, so the arguments
        // always carry VIDEO_URL and POSITION 1.
        if (lastVideoPlayed != null) {
            args.putString("VIDEO_URL", lastVideoPlayed);
            args.putInt("POSITION", 1);
        }

        // After a recreation, the FragmentManager has already restored the fragment under this
        // tag, so the lookup prevents a second player from being added.
        fragment = manager.findFragmentByTag("myFragmentTag");
        if (fragment == null) {
            fragment = new VideoViewFragment();
            videoViewFragment = (VideoViewFragment) fragment;
            fragment.setArguments(args);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.full_video_container, fragment, "myFragmentTag");
            transaction.commit();
        }
    }

    private void initRecyclerView(ArrayList<MediaObject> mMediaObject) {
        recyclerView = findViewById(R.id.recycler_view);
        // Uses two columns; each call builds a fresh adapter that replaces the previous one.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(this, mMediaObject);
        recyclerView.setAdapter(adapter);
    }

    private RequestManager initGlide() {
        // The same white drawable is used both while an image loads and when it fails to load.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.white_background).error(R.drawable.white_background);

        return Glide.with(this).setDefaultRequestOptions(options);
    }

    private String getUserToken() {
        SharedPreferences preferences = getSharedPreferences("privotor", MODE_PRIVATE);
        // Returns null when no token is stored; onResume treats that as a logged-out user.
        return preferences.getString("TOKEN", null);
    }

    private void checkSubscriptionStatus() {
        // The POST body carries only access_id. A "200" status_code with is_subscribed "1" leaves
        // playback unrestricted, and any other is_subscribed value starts the countdown from
        // timeRemaining. A non-"200" status only shows a toast and starts no timer, and a network
        // error shows the Volley error text.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tvportal.example/product/nativev1/authnew/subscriptionstatus", response -> {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getString("status_code").equals("200")) {
                    JSONObject jsonDataObject = obj.getJSONObject("data");
                    String mSubStatus = jsonDataObject.getString("is_subscribed");
                    Log.e("mSubStatus ", mSubStatus + "");
                    isTokenValid = true;
                    if (!mSubStatus.equals("1")) {
                        startCountDownTimer(timeRemaining);

                    }
                } else {
                    isTokenValid = false;
                    Toast.makeText(getApplicationContext(), "Please Subscribe to view more  ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The value is sent with a leading space, for example " 42" for user 42.
                params.put("access_id", " " + getStoredUserId());

                return params;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(stringRequest);
    }

    private int getStoredUserId() {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);
        // Returns 0 when no USER_ID is stored.
        return sharedPref.getInt("USER_ID", 0);
    }

    private int getSubscriptionId() {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);
        return sharedPref.getInt("SUBSCRIPTION_ID", 0);
    }

    private void checkValidation() {
        // On a "200" response, the fragment is marked authenticated and the subscription check
        // follows. Otherwise the fragment is marked unauthenticated and the countdown starts. A
        // network error only shows a toast, so no timer starts in that case.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tvportal.example/product/nativev1/authnew/loginstatus", response -> {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getString("status_code").equals("200")) {
                     if (videoViewFragment != null) {
                        videoViewFragment.isUserAuthenticated(true);
                    }
                    isUserLogin=true;
                    isTokenValid = true;
                    checkSubscriptionStatus();
                } else {
                    if (videoViewFragment != null) {
                        videoViewFragment.isUserAuthenticated(false);
                    }
                    startCountDownTimer(timeRemaining);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends getParams as form fields in the POST body, so the token travels as
                // a body field named Authorization. onResume calls this method only when a token
                // is stored.
                params.put("Authorization", getUserToken());
                params.put("access_id", " " + getAcessId());
                return params;
            }
        };
        ApplicationController.getInstance().addToRequestQueue(stringRequest);
    }

    private void startCountDownTimer(Long time) {

        // Ticks every 1000 ms. For example, a tick at 125000 ms left stores 125000 and shows
        // "seconds remaining: 125". A start value of 0 goes almost straight to onFinish.
        new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                timeRemaining = millisUntilFinished;
                timerTxt.setVisibility(View.VISIBLE);
                imageMic.setVisibility(View.GONE);
                timerTxt.setText("seconds remaining: " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                // Playback stops first, then the timer text is hidden, the mic logo returns, the
                // fragment is marked unauthenticated and the dialog opens.
                if (videoViewFragment != null) {
                    videoViewFragment.stopPlayerAfterTime();
                }

                timerTxt.setText("Login To View");
                timerTxt.setVisibility(View.GONE);
                imageMic.setVisibility(View.VISIBLE);

                if (videoViewFragment != null) {
                    videoViewFragment.isUserAuthenticated(false);
                }
                showLoginAlertDialog();
            }

        }.start();


    }

    private void showLoginAlertDialog() {
        String title = "Login";
        String msg="Please Login  to view more videos,uninterruptedly ?";
        // A user who passed the login check is asked to subscribe; anyone else is asked to log in.
        if(isUserLogin) {
            title = "Subscribe";
            msg="Please subscribe  to view more videos,uninterruptedly ?";
        }
        try {
            // Skips the dialog when the activity is already finishing, because it would have no
            // window to attach to.
            if (!isFinishing()) {
                // The dialog cannot be cancelled, so the user must pick a button. Both buttons
                // record IS_TIME_OVER as true and write 0 to TIME_REMAINING before leaving this
                // screen or opening the subscribe page.
                new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveViewValidity(true);
                        setTimeRemaining(0L);
                        if (isUserLogin) {
                            gotoSubScribePage();
                            dialog.dismiss();
                        } else {
                            gotoLogin();
                        }
                    }

                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveViewValidity(true);
                        setTimeRemaining(0L);
                        finish();

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
            }
            videoViewFragment.isUserAuthenticated(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotoSubscriptionPage() {
        // Always opens the in-app page, without the SUBSCRIPTION_ID check used by
        // gotoSubScribePage.
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    private void gotoLogin() {

        // finish removes this screen, so Back from the login screen does not return here.
        startActivity(new Intent(this, LoginActivity.class));
        clearAllSavedValues();
        finish();
    }

    private void clearAllSavedValues() {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);
        // Putting null removes a key in SharedPreferences, so SUBSCRIPTION_ID goes back to its
        // default of 0 even though it is stored elsewhere as an int. USER_ID, TIME_REMAINING and
        // IS_TIME_OVER are left in place.
        sharedPref.edit().putString("USER_NAME", null).putString("TOKEN", null).putString("REFRESH_TOKEN", null).putString("VALIDITY_DATE", null).putString("SUBSCRIPTION_ID", null).apply();

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("LAST_VIDEO_PLAY", lastVideoPlayed);
        // The saved position is always "1".
        outState.putCharSequence("LAST_VIDEO_POSITION", "1");
        outState.putLong("TIME_REMAINING", timeRemaining);
    }

    private void setTimeRemaining(Long timeRemaining) {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);
        // apply writes asynchronously, so the method returns before the value reaches storage.
        sharedPref.edit().putLong("TIME_REMAINING", timeRemaining).apply();
    }

    private void saveViewValidity(boolean flag) {
        SharedPreferences sharedPreferences = getSharedPreferences("privotor", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("IS_TIME_OVER", flag).apply();
    }

    private int getAcessId() {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);
        // Reads the same USER_ID key as getStoredUserId, with the same default of 0.
        return sharedPref.getInt("USER_ID", 0);
    }

    private int getUserSubscrptionStatus() {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);

        Log.e("SUBSCRIPTION_ID", " " + sharedPref.getInt("SUBSCRIPTION_ID", 0));
        return sharedPref.getInt("SUBSCRIPTION_ID", 0);
    }

    private Long getLastTimeRemaining() {
        SharedPreferences preferences = getSharedPreferences("privotor", MODE_PRIVATE);
        // The default of 300000 ms gives a first-time user the full five minutes.
        return preferences.getLong("TIME_REMAINING", 5 * 60 * 1000);
    }

    private String getUserName() {
        SharedPreferences sharedPref = getSharedPreferences("privotor", Context.MODE_PRIVATE);

        Log.e("SUBSCRIPTION_ID", " " + sharedPref.getInt("SUBSCRIPTION_ID", 0));
        // A null result leaves the drawer header text unchanged in onCreate.
        return sharedPref.getString("USER_NAME",null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only whether a token exists is logged, never the token itself
        Log.e("SharedPreferences"," onResume  "+(getUserToken() != null));
        // This runs on every resume, so each return to the screen starts a countdown from the
        // current timeRemaining when no token is stored. hideItem runs afterwards so that it sees
        // the updated isUserActive.
        if (getUserToken() != null) {
            if (isInternetPresent) {
                checkValidation();
            }
            isUserActive = true;
        } else {
            startCountDownTimer(timeRemaining);
        }
        hideItem();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Persisting here lets the next onCreate continue the countdown instead of starting again
        // from five minutes.
        setTimeRemaining(timeRemaining);
    }
}
