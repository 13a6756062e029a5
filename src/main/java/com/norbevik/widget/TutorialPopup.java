/*
 * Shows a full-screen tutorial overlay with hint bubbles pointing at controls in the activity's
 * layout. show() builds a main PopupWindow whose content is this layout, sized to the activity
 * root and shown at the bottom, then inflates, tints, measures and anchors eight hint popups under
 * views found by id. All popups sit in one list, and dismissing the main popup dismisses them and
 * empties the list. A null popupMain is the "not showing" state that show() and toggle() test, and
 * configure() must supply the root view before show() runs.
 */
package com.norbevik.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.util.FontUtil;
import com.norbevik.util.Settings;

import java.util.ArrayList;
import java.util.List;

public class TutorialPopup extends LinearLayout {
	/**
	 * Non-null only while the overlay exists; its dismiss listener resets it to null, so show()
	 * can rebuild everything next time.
	 */
	private PopupWindow popupMain;
	private PopupWindow popupShare, popupSaveOther, popupSaveCar, popupFindCar, popupFloor,
						popupFindParking, popupCaptureCar, popupCommentCar;
	/**
	 * Filled once per show(), main popup first, and cleared when the main popup is dismissed so
	 * the next show() starts with an empty list.
	 */
	private List<PopupWindow> popupsList = new ArrayList<PopupWindow>();
	private View activityRootView;
	
	/**
	 * Pixels per dp, used by getXPos and getYPos to turn dp offsets into pixels.
	 */
	float density;
	
	public TutorialPopup(Context context) {
		super(context);
		initView(context);
	}
	
	public TutorialPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public TutorialPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(getContext(), R.layout.tutorial_layout, this);
		density = getContext().getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Only the root view is kept; its size sizes the overlay and its findViewById locates each
	 * hint's anchor.
	 */
	public void configure(View parent, View activityRootView) {
		this.activityRootView = activityRootView;
	}

	public void show() {
		// Guards against building a second set of popups while one is already up.
		if (popupMain == null) {
			initPopups();
			
			// Detect touch on the background
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int x = (int) event.getX();
		            final int y = (int) event.getY();
		            
		            // Acts only on the initial press while the overlay is showing, and returns
		            // false so the touch is not consumed.
		            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (popupMain != null)
		                    && popupMain.isShowing()
		                    && ((x < TutorialPopup.this.getRight()) || (x > TutorialPopup.this.getLeft())
		                    || (y < TutorialPopup.this.getBottom()) || (y > TutorialPopup.this.getTop()))) {
		            	hide();
		            }
					return false;
				}			
			});
			
			// KeyListener for the BACK key
			popupMain.getContentView().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Reacting on ACTION_UP rather than DOWN lets one full press of BACK close the
					// overlay, and returning true keeps the activity from also handling it.
					if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
						hide();
						return true;
					}
					return false;
				}
			});
		}
	}
	
	private void initPopups() {
		// The root must already be laid out here, since a zero width or height would give a
		// zero-sized overlay.
		int popupWidth = activityRootView.getWidth();
		int popupHeight = activityRootView.getHeight();
		
		popupMain = new PopupWindow(getContext());
		initMainPopup(popupWidth, popupHeight);
		popupsList.add(popupMain);
		popupShare = new PopupWindow(getContext());
		popupsList.add(popupShare);
		popupSaveOther = new PopupWindow(getContext());
		popupsList.add(popupSaveOther);
		popupSaveCar = new PopupWindow(getContext());
		popupsList.add(popupSaveCar);
		popupFindCar = new PopupWindow(getContext());
		popupsList.add(popupFindCar);
		popupFloor = new PopupWindow(getContext());
		popupsList.add(popupFloor);
		popupFindParking = new PopupWindow(getContext());
		popupsList.add(popupFindParking);
		popupCaptureCar = new PopupWindow(getContext());
		popupsList.add(popupCaptureCar);
		popupCommentCar = new PopupWindow(getContext());
		popupsList.add(popupCommentCar);
				
		// The hint popups are created only after their fields are assigned, because getXPos and
		// getYPos pick each offset by comparing the popup against those fields.
		initAdditionalPopups();
	}
	
	/**
	 * Shows the main overlay at once, so it is on screen before any hint popup is anchored.
	 */
	private void initMainPopup(int popupWidth, int popupHeight) {
		// Initialize the PopupWindow
		popupMain.setContentView(this);
		popupMain.setWidth(popupWidth);
		popupMain.setHeight(popupHeight);
		// Keeps the overlay from being resized or shifted if a soft keyboard appears.
		popupMain.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popupMain.setBackgroundDrawable(new BitmapDrawable());
		// Focus lets the overlay's content receive the BACK key handled in show().
		popupMain.setFocusable(true);
		
		// Show a popup at the bottom of the screen
		popupMain.showAtLocation(activityRootView, Gravity.BOTTOM, 0, 0);
		popupMain.setAnimationStyle(-1);
		
		// One teardown point: hide(), BACK and outside dismissal all end here.
		popupMain.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupMain = null;
				
				// Dismiss all other tutorial popups
				for (PopupWindow pw : popupsList) {
					if (pw != null)
						pw.dismiss();
				}
				popupsList.clear();
			}
		});
	}
	
	private void initAdditionalPopups() {
		// One highlight color tints every hint's image and text alike.
		int color = Settings.getUiHighlightColor(getContext());
		
		initPopup(popupSaveOther, R.layout.tutorial_saveother_popup, R.id.action_bar_textview_carname, color);
		popupSaveOther.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupSaveOther = null;
			}
		});
		
		initPopup(popupShare, R.layout.tutorial_share_popup, R.id.action_bar_share_imagebutton, color);
		popupShare.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupShare = null;
			}
		});
		
		initPopup(popupSaveCar, R.layout.tutorial_saveloc_popup, R.id.main_check_in_button, color);
		popupSaveCar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupSaveCar = null;
			}
		});
		
		initPopup(popupFindCar, R.layout.tutorial_findcar_popup, R.id.main_search_car_button, color);
		popupFindCar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupFindCar = null;
			}
		});
		
		initPopup(popupFloor, R.layout.tutorial_floor_popup, R.id.main_wheellabel, color);
		popupFloor.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupFloor = null;
			}
		});
		
		initPopup(popupFindParking, R.layout.tutorial_findparking_popup, R.id.action_bar_parking_imagebutton, color);
		popupFindParking.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupFindParking = null;
			}
		});
		
		initPopup(popupCaptureCar, R.layout.tutorial_capturecar_popup, R.id.main_photo_layout, color);
		popupCaptureCar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupCaptureCar = null;
			}
		});
		
		initPopup(popupCommentCar, R.layout.tutorial_commentcar_popup, R.id.main_place_comment_text, color);
		popupCommentCar.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupCommentCar = null;
			}
		});
	}
	
	/**
	 * Measuring with UNSPECIFIED specs before showing gives the popup its natural size, which is
	 * also the size getYPos reads for popupFloor, popupCaptureCar and popupCommentCar, so
	 * setHeight must come before showAsDropDown.
	 */
	private void initPopup(PopupWindow popup, int layoutRes, int anchoringViewId, int color) {
		View view = inflate(getContext(), layoutRes, null);
		ImageView iv= (ImageView) view.findViewById(R.id.tutorial_item_image);
		// MULTIPLY scales each pixel of the image by the color, so white parts take the highlight
		// color and dark parts stay dark.
		iv.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		TextView tv = (TextView) view.findViewById(R.id.tutorial_item_text);
		tv.setTextColor(color);
		tv.setTypeface(FontUtil.getJANDAFontIfSupport(getContext()));
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
	    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	    
		popup.setContentView(view);
		popup.setHeight(view.getMeasuredHeight());
		popup.setWidth(view.getMeasuredWidth());
		// Unlike the main overlay, hints get no background, so only the inflated bubble is drawn.
		popup.setBackgroundDrawable(null);
		
		// Show a popup at a calculated position, relative to the referencing button
		View anchoringView = activityRootView.findViewById(anchoringViewId);
		
		// showAsDropDown puts the popup's top-left at the anchor's bottom-left, then moves it by
		// these offsets; the anchor must exist in the root view's tree.
		popup.showAsDropDown(anchoringView, getXPos(anchoringView, popup), getYPos(anchoringView, popup));
		popup.setAnimationStyle(-1);
	}
	
	/**
	 * Horizontal offset in pixels for the given hint; any popup not matched falls through with 0.
	 */
	private int getXPos(View anchorView, PopupWindow popup) {
		int xOffset = 0;
		if (popup.equals(popupSaveOther)) {
			xOffset += (int) (0.0F - density * 25.0F);
		}
		else if (popup.equals(popupShare)) {
			xOffset += (int)(anchorView.getWidth() - (density * 25.0F));
		}
		else if (popup.equals(popupSaveCar)) {
			// For example, with density 2.0 and a 200 px anchor: 100 - 146 = -46, moving the
			// bubble 46 px left of the anchor's left edge.
			xOffset += (int) (anchorView.getWidth()/2 - density * 73.0F);
		}
		else if (popup.equals(popupFindCar)) {
			xOffset += (int) (anchorView.getWidth()/2 - density * 73.0F);
		}
		else if (popup.equals(popupFloor)) {
			xOffset += anchorView.getWidth()/2;
		}
		else if (popup.equals(popupFindParking)) {
			// Integer division happens first, so a 101 px anchor counts as 50 px before the 35 dp
			// shift.
			xOffset += (int) (0 - anchorView.getWidth()/2 - 35.0F*density);
		}
		else if (popup.equals(popupCaptureCar)) {
			xOffset += (int) (0.0F - 3.0F*density);
		}
		else if (popup.equals(popupCommentCar)) {
			xOffset += (int) (0.0F - 12.0F*density);
		}

		return xOffset;
	}
	
	/**
	 * Vertical offset in pixels; negative values lift the popup from its default spot just below
	 * the anchor.
	 */
	private int getYPos(View anchorView, PopupWindow popup) {
		int yOffset = 0;
		
		if (popup.equals(popupSaveOther)) {
			yOffset += 0 - anchorView.getHeight()/2;
		}
		else if (popup.equals(popupShare)) {
			anchorView.requestLayout();
			yOffset += (int)(0 - anchorView.getHeight()/2 - 6.0F*density);
		}
		else if (popup.equals(popupSaveCar)) {
			yOffset += 0 - anchorView.getHeight()/2;
		}
		else if (popup.equals(popupFindCar)) {
			yOffset += (int)(0 - anchorView.getHeight()/2 - 20.0F*density);
		}
		else if (popup.equals(popupFloor)) {
			// With a 60 px anchor, a 40 px popup and density 2.0: -60 - 20 + 20 = -60, so the
			// popup's top lines up with the anchor's top.
			yOffset += (int)(0 - anchorView.getHeight() - (popup.getHeight()/2) + 10.0F*density);
		}
		else if (popup.equals(popupFindParking)) {
			yOffset += (int)(0 - anchorView.getHeight() + 15.0F*density);
		}
		else if (popup.equals(popupCaptureCar)) {
			yOffset += (int)(0 - anchorView.getHeight()/2 - popup.getHeight()/2 - 20.0F*density);
		}
		else if (popup.equals(popupCommentCar)) {
			// Subtracting the popup's own height lines its bottom edge up with the anchor's bottom
			// edge.
			yOffset += 0 - popup.getHeight();
		}
		
		return yOffset;
	}
	
	/**
	 * Dismissing the main popup runs its listener, which closes every hint and resets the state,
	 * so this needs an overlay that is up.
	 */
	public void hide() {
		popupMain.dismiss();
	}

	/**
	 * Uses popupMain's null state to choose, so repeated calls alternate between opening and
	 * closing the overlay.
	 */
	public void toggle() {
		if (popupMain != null)
			hide();
		else
			show();
	}
}
