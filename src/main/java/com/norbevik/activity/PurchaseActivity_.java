/*
 * Adds view binding and thread switching to PurchaseActivity. No onCreate is overridden, so the
 * binding starts when PurchaseActivity itself sets a layout; each setContentView form then fills
 * the action bar, purchase view and buy button fields and runs initViews. getPurchaseSales runs
 * its body on the background executor, and updateSaleInfo posts its body to the handler.
 */
package com.norbevik.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.raldato.ui.layout.ActionBar;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.norbevik.R;
import com.norbevik.data.SalesInfo;
import com.norbevik.widget.PurchaseView;

/**
 * Binds the views once PurchaseActivity has set its layout and runs initViews. The sale info is
 * fetched through BackgroundExecutor and shown on the handler's thread.
 */
public final class PurchaseActivity_ extends PurchaseActivity
{
    private Handler handler_ = new Handler();

    private void afterSetContentView_() {
        // The three fields are filled before initViews runs, so initViews can use them;
        // findViewById gives null for an id that is not in the layout just set.
        this.actionBar = ((ActionBar) findViewById(R.id.actionBar));
        this.purchaseFragmentView = ((PurchaseView) findViewById(R.id.purchaseFragmentView));
        this.buttonBuy = ((Button) findViewById(R.id.buttonBuy));
        initViews();
    }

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

    /**
     * Returns at once. The body runs later on the handler's thread, where a RuntimeException is
     * logged instead of reaching the caller.
     */
    public void updateSaleInfo(final SalesInfo saleInfo) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    PurchaseActivity_.super.updateSaleInfo(saleInfo);
                } catch (RuntimeException e) {
                    Log.e("PurchaseActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public void getPurchaseSales() {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    // The super call skips this override; calling getPurchaseSales here would only
                    // hand the work to the executor again.
                    PurchaseActivity_.super.getPurchaseSales();
                } catch (RuntimeException e) {
                    Log.e("PurchaseActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
