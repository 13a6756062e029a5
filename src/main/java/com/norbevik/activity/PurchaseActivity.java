/*
 * Runs the purchase screen. onCreate sets a 32-bit window format with dithering and loads the
 * layout. Each onResume fetches sales info through GetSalesInfoCommand, and when a result comes
 * back it is stored through Settings and the buy button text is set again. initViews fills the
 * button, action bar and promotion view from the stored sales info and then attaches listeners.
 * The buy button and the app icon both close the activity. The billing helper is released in
 * onDestroy.
 */
package com.norbevik.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.raldato.ui.layout.ActionBar;
import com.norbevik.R;
import com.norbevik.billing.IabHelper;
import com.norbevik.command.GetSalesInfoCommand;
import com.norbevik.data.SalesInfo;
import com.norbevik.util.FontUtil;
import com.norbevik.util.Settings;
import com.norbevik.widget.PurchaseView;

public class PurchaseActivity extends FragmentActivity {
    /**
     * Released and set to null in onDestroy, but only when a helper is present.
     */
    private IabHelper iabHelper;

    private static final String TAG = PurchaseActivity.class.getSimpleName();

    public static final int REQUEST_CODE_BUY = 0;

    public static final int FEATURE_NONE = 0;
    public static final int FEATURE_UI_HIGHLIGHT_COLOR = 1;
    public static final int FEATURE_MARKER_COLOR = 2;
    public static final int FEATURE_GARAGE = 3;
    public static final int FEATURE_MANY_CARS = 4;
    public static final int FEATURE_BLUETOOTH = 5;

    protected ActionBar actionBar;
    protected PurchaseView purchaseFragmentView;
    protected Button buttonBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RGBA_8888 together with FLAG_DITHER asks for full colour depth, so the promotion image
        // shows less banding.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.purchase_activity);
    }

    protected void initViews() {
        // The price comes from the last stored sales info. actionBar, purchaseFragmentView and
        // buttonBuy must all be set before this runs, because each one is used directly.
        final SalesInfo saleInfo = Settings.getSaleInfo(this);
        setBuyButtonText(saleInfo.getPrice());

        actionBar.purchaseBarEnable(getString(R.string.purchase_demo_version));
        actionBar.setTitleFont(FontUtil.get(this, FontUtil.ROBOTO_LIGHT));

        purchaseFragmentView.setInfo(R.string.purchase_ad_10_days_text, R.drawable.ad_10_day, -3.0f);

        initListeners();
    }

    @Override
    protected void onDestroy() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
        super.onDestroy();
    }

    private void initListeners() {
        buttonBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });

        actionBar.setAppIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseActivity.this.finish();
            }
        });
    }
    
    @Override
    protected void onResume() {
        // The fetch runs on each resume before super.onResume and on the calling thread. An
        // exception or a null result leaves the stored info and the button unchanged.
        getPurchaseSales();
        super.onResume();
    };

    protected void getPurchaseSales() {
        GetSalesInfoCommand command = new GetSalesInfoCommand();
        try {
            SalesInfo saleInfo = command.execute(this);
            if (saleInfo != null) {
                updateSaleInfo(saleInfo);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    protected void updateSaleInfo(SalesInfo saleInfo) {
        // The info is saved before the button is updated, so a later initViews reads the same
        // sales info.
        Settings.saveSaleInfo(saleInfo, PurchaseActivity.this);
        setBuyButtonText(saleInfo.getPrice());
    }

    protected void setBuyButtonText(String price) {
        buttonBuy.setText(getString(R.string.purchase_ad_10_days_button_text));
    }
}
