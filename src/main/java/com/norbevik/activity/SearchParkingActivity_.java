/*
 * Subclass of SearchParkingActivity that binds its views and map fragment, moves selected methods
 * onto other threads, and keeps its state across recreation. Each setContentView variant calls
 * afterSetContentView_, which fills the view fields and then calls afterViewsLoad, so those fields
 * are only usable after setContentView. Some overridden methods post the parent's version to the
 * main-thread handler and others run it through BackgroundExecutor. In both cases the caller
 * returns at once, and a RuntimeException is logged instead of reaching the caller. The state
 * field is written to the Bundle under the key "state" and read back before super.onCreate runs.
 */
package com.norbevik.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.raldato.ui.layout.ActionBar;
import com.raldato.ui.layout.NavigatorBar;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.norbevik.R;
import com.norbevik.data.Parking;
import com.norbevik.data.Section;
import com.norbevik.data.TapCircle;
import com.norbevik.fragment.ParkingMapFragment;
import com.norbevik.ui.ParkingInfoView;

import java.util.List;

public final class SearchParkingActivity_ extends SearchParkingActivity
{
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * activity, which on Android is the main thread; every Runnable posted here therefore runs on
     * the UI thread.
     */
    private Handler handler_ = new Handler();

    /**
     * init_ runs before super.onCreate so that state is already restored when the parent's
     * onCreate runs. setContentView runs last and, through the override below, binds the view
     * fields.
     */
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_parking_activity);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * findViewById and findSupportFragmentById return null for an id that is not in the current
     * layout, so a layout change that drops one of these ids leaves that field null when
     * afterViewsLoad runs.
     */
    private void afterSetContentView_() {
        this.navBar = ((NavigatorBar) findViewById(R.id.search_parking_navigator_bar));
        this.progressBar = ((ProgressBar) findViewById(R.id.search_parking_progressbar));
        this.yelpLogo = ((ImageButton) findViewById(R.id.search_parking_yelplogo));
        this.parkingInfoLayout = ((ParkingInfoView) findViewById(R.id.search_parking_parking_info));
        this.actionBar = ((ActionBar) findViewById(R.id.search_parking_actionbar));
        this.mapFragment = ((ParkingMapFragment) findSupportFragmentById(R.id.search_parking_map_fragment));
        afterViewsLoad();
    }

    /**
     * Each of the three setContentView overloads rebinds the fields after the parent has installed
     * the content, so calling any of them again re-runs afterViewsLoad.
     */
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below ECLAIR (SDK 5) the back key is sent to onBackPressed here. A
        // repeat count of 0 means a held key fires it only once. The event still goes on to super.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for starting this screen, for example intent(ctx).flags(f).start(), or
     * intent(ctx).get() to obtain the Intent without starting it.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Looks the fragment up through the support FragmentManager, so it finds fragments declared in
     * the layout with a support fragment tag. It returns null when the instance is not a
     * FragmentActivity.
     */
    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        if (this instanceof FragmentActivity) {
            return getSupportFragmentManager().findFragmentById(id);
        }
        return null;
    }

    /**
     * This method and the six UI methods after it queue the parent's method on handler_ and return
     * before it runs. The calls run later on the UI thread in the order they were posted, and a
     * RuntimeException thrown there is logged and swallowed.
     */
    public void getPark() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.getPark();
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void showProgressBar() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.showProgressBar();
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void hideYelpLogo() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.hideYelpLogo();
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * sectionList is captured by reference, so a list that is changed before the posted Runnable
     * runs is seen in its changed form.
     */
    public void setDirection(final List<Section> sectionList) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.setDirection(sectionList);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void showYelpLogo() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.showYelpLogo();
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void hideProgressBar() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.hideProgressBar();
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void clearProgressBar() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.clearProgressBar();
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * This method and the five after it that use BackgroundExecutor run the parent's method off
     * the UI thread and return at once. No order between them is guaranteed, so the parent code
     * must route any view work through the handler-posted methods above.
     */
    public void getYelpParkings(final Location location, final int radius, final Context context, final TapCircle tapCircle) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.getYelpParkings(location, radius, context, tapCircle);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The merge into the parking list also runs on a background thread, so any shared list it
     * touches may be reached from several executor tasks at once.
     */
    public void addItemsToParkingList(final List<Parking> newParkingsList, final TapCircle tapCircle) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.addItemsToParkingList(newParkingsList, tapCircle);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getGoogleParkings(final Location location, final int radius, final Context context, final TapCircle tapCircle) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.getGoogleParkings(location, radius, context, tapCircle);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getFSParkings(final Location location, final int radius, final Context context, final TapCircle tapCircle) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.getFSParkings(location, radius, context, tapCircle);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getParkwhizParkings(final Location location, final int radius, final Context context, final TapCircle tapCircle) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.getParkwhizParkings(location, radius, context, tapCircle);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The direction lookup runs in the background. The section list it produces can reach the
     * screen through setDirection, which posts back to the UI thread.
     */
    public void searchDirectionToParking(final Parking parking, final Context context) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.searchDirectionToParking(parking, context);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getSFParkings(final Location location, final int radius, final Context context, final TapCircle tapCircle) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SearchParkingActivity_.super.getSFParkings(location, radius, context, tapCircle);
                } catch (RuntimeException e) {
                    Log.e("SearchParkingActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The key "state" must match the one read in restoreSavedInstanceState_; the value must be
     * Serializable for putSerializable.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("state", state);
    }

    /**
     * On a first launch the Bundle is null, so state keeps the value set by the parent class. The
     * cast fails with a ClassCastException if another type was stored under "state".
     */
    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            state =((SearchParkingActivity.State) savedInstanceState.getSerializable("state"));
        }
    }

    /**
     * Holds one Intent aimed at this class. flags, get and start all act on that same instance, so
     * flags set before get or start are carried with it.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, SearchParkingActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set earlier instead of adding to them. For example, flags(A)
         * followed by flags(B) leaves only B.
         */
        public SearchParkingActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * If context_ is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK to have been set
         * through flags, otherwise startActivity throws.
         */
        public void start() {
            context_.startActivity(intent_);
        }

    }

}
