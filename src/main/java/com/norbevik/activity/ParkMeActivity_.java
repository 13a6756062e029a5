/*
 * Wraps four ParkMeActivity methods so that each runs on a set thread: checkFirstLaunchDate and
 * updateSaleInfo are posted to the handler, while checkRemainingTime and getPurchaseSales go to
 * the background executor. Because these are overrides, a call made from inside ParkMeActivity
 * lands here first and returns at once. The real body runs later through the super call. Each of
 * the three setContentView forms runs afterViews once the content is in place.
 */
package com.norbevik.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.norbevik.data.SalesInfo;

import java.util.Date;

/**
 * The launcher. ParkMeActivity sets its own layout and finds its own views; this class runs
 * afterViews once the content is set, the network calls through BackgroundExecutor and their
 * results back on the handler's thread.
 */
public final class ParkMeActivity_ extends ParkMeActivity
{
    /**
     * Created along with the activity, so it posts to the looper of the thread that builds the
     * activity; runnables posted without delay run one at a time, in the order they were posted.
     */
    private Handler handler_ = new Handler();

    private void afterSetContentView_() {
        afterViews();
    }

    public void setContentView(int layoutResID) {
        // Each call to setContentView, whatever its form, runs afterViews again, so setting the
        // content twice repeats it.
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

    public void checkFirstLaunchDate(final Date currentTime) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The super call runs the ParkMeActivity body; calling checkFirstLaunchDate
                    // here would only post the work again.
                    ParkMeActivity_.super.checkFirstLaunchDate(currentTime);
                } catch (RuntimeException e) {
                    // A runtime failure is logged and dropped here, because the caller has already
                    // returned and can't receive it.
                    Log.e("ParkMeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void updateSaleInfo(final SalesInfo salesInfo) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    ParkMeActivity_.super.updateSaleInfo(salesInfo);
                } catch (RuntimeException e) {
                    Log.e("ParkMeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void checkRemainingTime() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // Runs on an executor thread, not the handler's, so any view work inside the
                    // body belongs in one of the posted methods.
                    ParkMeActivity_.super.checkRemainingTime();
                } catch (RuntimeException e) {
                    Log.e("ParkMeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getPurchaseSales() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    ParkMeActivity_.super.getPurchaseSales();
                } catch (RuntimeException e) {
                    Log.e("ParkMeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
