/*
 * A LinearLayout with help and settings buttons that shows itself in a PopupWindow below an anchor
 * view. configure must be called before show, because it stores the anchor and hooks the tutorial
 * popup to the activity's content view. The settings button starts the preferences activity for a
 * result, and the help button toggles the tutorial; both then close this popup. As in CarsPopup,
 * the popup field is null whenever no window is open, and onDismiss resets it.
 */
package com.norbevik.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norbevik.R;
import com.norbevik.activity.ParkMeActivity;
import com.norbevik.activity.PreferencesMainActivity;
import com.norbevik.util.FontUtil;
import com.norbevik.util.PLog;

public class OptionsPopup extends LinearLayout implements PopupWindow.OnDismissListener {
	
	private Button settingsButton;
	private Button helpButton;
	private PopupWindow popup;
	private View parent;
	private TutorialPopup tutorialPopup;
	private View convertView;

	public OptionsPopup(Context context) {
		super(context);
		init(context);
	}

	public OptionsPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OptionsPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(final Context context) {
		// Passing this as root attaches the layout to this view, and View.inflate then returns the
		// root, so convertView refers to this layout.
		convertView = inflate(context, R.layout.options_popup_layout, this);
		helpButton = (Button) convertView.findViewById(R.id.options_popup_help_button);
		settingsButton = (Button) convertView.findViewById(R.id.options_popup_settings_button);
		
		helpButton.setTypeface(FontUtil.get(context, FontUtil.ROBOTO));
		settingsButton.setTypeface(FontUtil.get(context, FontUtil.ROBOTO));
		
		// Inflated without a parent; the cast requires the layout's root element to be a
		// TutorialPopup.
		tutorialPopup = (TutorialPopup) inflate(getContext(), R.layout.tutorial_popup, null);
	}
   
    /**
	 * Configure popup with settings and help buttons
	 *  
	 * @param parent is anchor view for the popup
	 * @param activity that opens the settings and hosts the tutorial
	 */
	public void configure(View parent, final Activity activity) {
		this.parent = parent;
		// Hands the tutorial popup the activity's content root, found via android.R.id.content.
		tutorialPopup.configure(tutorialPopup, activity.findViewById(android.R.id.content));
		settingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PLog.trackEvent("buttons", "settings", "settings opened");
				Intent i = new Intent(activity, PreferencesMainActivity.class);
 		    	// The request code identifies this result when it returns to the activity's
 		    	// onActivityResult.
 		    	activity.startActivityForResult(i, ParkMeActivity.REQUEST_CODE_PREFERENCES_MAIN_ACTIVITY);
 		    	hide();
			}
		});
		
		helpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tutorial is toggled before this popup closes, so both actions run from one
				// click.
				tutorialPopup.toggle();
				hide();
			}
		});
	}
    
    /**
	 * Show popup with settings/help/etc.
	 */
    public void show() {
    	if (popup == null) {
            int popupWidth = getResources().getDimensionPixelSize(R.dimen.cars_popup_width);

    		popup = new PopupWindow(getContext());
    		// Unlike CarsPopup, this window gets a non-null empty bitmap background.
    		popup.setBackgroundDrawable(new BitmapDrawable());
    		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        	popup.setContentView(this);
        	popup.setWidth(popupWidth);
        	popup.setHeight(measureHeight());
        	popup.setFocusable(true);

        	setOnTouchListener(new OnTouchListener() {
        		public boolean onTouch(View v, MotionEvent event) {
        			int x = (int) event.getX();
        			int y = (int) event.getY();

        			// An ACTION_DOWN outside getLeft..getRight or getTop..getBottom dismisses the
        			// popup; returning false leaves the touch for other handlers.
        			if (event.getAction() == MotionEvent.ACTION_DOWN && popup != null && popup.isShowing() && (x > getRight() || x < getLeft() || y > getBottom() || y < getTop())) {
        				popup.dismiss();
        			}

        			return false;
        		}
        	});

        	setOnKeyListener(new OnKeyListener() {
        		@Override
        		public boolean onKey(View v, int keyCode, KeyEvent event) {
        			boolean result = true;
        			// Only release of the back key is consumed; other keys return false.
        			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
        				popup.dismiss();
        			} else {
        				result = false;
        			}
        			return result;
        		}
        	});

        	popup.setAnimationStyle(R.style.PopupWindowAnimation);
        	// Shown directly under the anchor with no offset; the dismiss listener set next clears
        	// popup on any close.
        	popup.showAsDropDown(parent);
        	
        	popup.setOnDismissListener(this);
    	}
    }
    
    @SuppressWarnings("deprecation")
	private int measureHeight() {
    	// Measured only once; later calls reuse the cached height, so content changes after the
    	// first measure do not change the popup height.
    	if (convertView.getMeasuredHeight() == 0) {
    		convertView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	}
        return convertView.getMeasuredHeight();
    }
    
    /**
	 * Hides popup
	 */
    public void hide() {
    	if (popup != null) {
    		popup.dismiss();
    		// Cleared here as well as in onDismiss, so toggle shows the popup again on the next
    		// call.
    		popup = null;
    	}
    }
    
    public void toggle() {
    	if (popup != null) {
    		hide();
    	} else {
    		show();
    	}
    }
    
	@Override
	public void onDismiss() {
		popup = null;
	}
}
