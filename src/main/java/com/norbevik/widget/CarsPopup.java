/*
 * A ListView of cars that puts itself inside a PopupWindow anchored below a given view, with a
 * footer row for adding a car. configure must run before show, toggle or notifyDataSetChanged,
 * because it supplies the anchor, the listener and the adapter. The popup height comes from
 * measuring every adapter row at the fixed popup width, plus the footer, capped at half the screen
 * height. The popup field is non-null only while a window is open, and onDismiss clears it so
 * toggle can reopen it. Row selection, footer clicks and delete-icon clicks all go to
 * CarsPopupListener.
 */
package com.norbevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.data.Car;
import com.norbevik.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class CarsPopup extends ListView implements PopupWindow.OnDismissListener {
	
	private static final String TAG = CarsPopup.class.getSimpleName();
	
	/** Indicates the view is pressed, and its children should indicate the pressed state. */
	static final int[] PRESSED_STATE = new int[] {
		android.R.attr.state_pressed
	};
		    		
    /** Indicates the view is enabled.  The interpretation of this state is left to the widget implementation. */
	static final int[] NONE_STATE = new int[] {
		android.R.attr.state_enabled
	};
	
	/**
	 * Created once in init. Its measured height is added to the popup height, and its click
	 * requests a new car.
	 */
	private LinearLayout footerView;
	/**
	 * Set in show; cleared by hide and onDismiss, so null means no window is open.
	 */
	private PopupWindow popup;
    
    /**
     * The same list object goes to the adapter, so edits to it appear after notifyDataSetChanged.
     */
    private ArrayList<Car> cars;
	private View parent;
	/**
	 * Assigned in configure; the footer click and row callbacks assume it is already set.
	 */
	CarsPopupListener listener;
	private CarsPopupAdapter adapter;
    
    public CarsPopup(Context context) {
		super(context);
		init(context);
	}

	public CarsPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CarsPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(final Context context) {
		// Passing this as parent with attachToRoot false gives the footer list layout params
		// without attaching it directly.
		footerView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.car_list_footer, this, false);
		TextView footerText = (TextView) footerView.findViewById(R.id.car_list_footer_text);
		footerText.setTypeface(FontUtil.get(context, FontUtil.ROBOTO));

		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling.
		setCacheColorHint(0);

		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCarCreate(CarsPopup.this);
			}
		});
		
		// touch listener that never consumes the event
		footerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				}
				return false;
			}
		});
		// Called from every constructor, so the footer is always added before configure calls
		// setAdapter.
		addFooterView(footerView);
	}
   
    /**
	 * Configure popup that allows users to interact with favorite cars
	 *  
	 * @param parent is anchor view for the popup
	 * @param cars is list of favorite cars currently exist in Parker
	 * @param listener to handle actions with popup
	 */
	public void configure(View parent, ArrayList<Car> cars, final CarsPopupListener listener) {
		this.parent = parent;
		this.cars = cars;
		this.listener = listener;

		// A new adapter is built on each configure, wrapping the list just stored.
		adapter = new CarsPopupAdapter(getContext(), this.cars);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				listener.onCarSelected(CarsPopup.this, position);
				// The popup is open when a row can be clicked, so toggle closes it after the
				// selection is reported.
				toggle();
			}
		});
		setAdapter(adapter);
		// With zero divider height, measureHeightOfChildren adds nothing between rows.
		setDividerHeight(0);
	}
    
	/**
	 * Width comes from the given spec minus list padding. Height is exact when the row's layout
	 * params give a positive height, otherwise unspecified, so the row takes its natural height.
	 */
	private void measureScrapChild(View child, int position, int widthMeasureSpec) {
        AbsListView.LayoutParams p = (AbsListView.LayoutParams) child.getLayoutParams();
        if (p == null) {
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            child.setLayoutParams(p);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                                getPaddingLeft() + getPaddingRight(), p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Measures the height of all children and the footer, including this
     * ListView's padding and divider heights.
     *
     * @return The total height, limited to the maximum available height
     *         (half of the screen height), or 0 if there is no adapter.
     */
    private int measureHeightOfChildren() {
        if (adapter == null) {
            return 0;
        }
        // Measuring the list first makes getListPaddingTop and getListPaddingBottom reflect the
        // current padding.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int returnedHeight = getListPaddingTop() + getListPaddingBottom();

        final int dividerHeight = getDividerHeight();

        final int maxHeight = getMaxAvailableHeight();
        // Each row is inflated fresh (no convertView) and measured at the exact popup width. For
        // example, 3 rows of 48px, no padding and a 48px footer give 192px; on a 1280px-tall
        // display the 640px cap leaves it unchanged.
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            measureScrapChild(child, i, MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.cars_popup_width), MeasureSpec.EXACTLY));

            returnedHeight += child.getMeasuredHeight();
            returnedHeight += dividerHeight;
        }
        // The footer is measured only if it has no measured height yet, then reused.
        if (footerView.getMeasuredHeight() == 0) {
    		footerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    	}
        returnedHeight += footerView.getMeasuredHeight();
        if (returnedHeight > maxHeight) {
        	returnedHeight = maxHeight;
        }

        return returnedHeight;
    }
    
    private int getMaxAvailableHeight() {
    	DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Half the display height in pixels, e.g. 1280 gives 640.
		return metrics.heightPixels/2;
    }
    
    /**
	 * Show popup that allows to select car from car list
	 */
    public void show() {
    	// A window is built and shown only when none exists or the measured content height is no
    	// more than the divider height; otherwise the call does nothing.
    	if (popup == null || measureHeightOfChildren() <= getDividerHeight()) {
    		smoothScrollToPosition(0);
            int popupWidth = getResources().getDimensionPixelSize(R.dimen.cars_popup_width);

    		popup = new PopupWindow(getContext());

    		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        	popup.setBackgroundDrawable(null);
        	popup.setContentView(this);
        	popup.setWidth(popupWidth);
        	popup.setHeight(measureHeightOfChildren());
        	// Focusable lets the popup receive key events, so the back-key listener below can
        	// fire.
        	popup.setFocusable(true);

        	setOnTouchListener(new OnTouchListener() {
        		public boolean onTouch(View v, MotionEvent event) {
        			int x = (int) event.getX();
        			int y = (int) event.getY();

        			// Dismisses on an ACTION_DOWN whose point lies outside getLeft..getRight or
        			// getTop..getBottom. Returning false lets the list still handle the touch.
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
        			// Only release of the back key is consumed and closes the popup; every other
        			// key event returns false.
        			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
        				popup.dismiss();
        			} else {
        				result = false;
        			}
        			return result;
        		}
        	});

        	popup.setAnimationStyle(R.style.PopupWindowAnimation);

        	// The 10dp vertical gap is converted to pixels, e.g. density 2.0 gives 20px below the
        	// anchor.
        	popup.showAsDropDown(parent, 0, (int)(10*getContext().getResources().getDisplayMetrics().density));
        	// Every dismissal path (outside touch, back key, hide) reaches onDismiss, which clears
        	// popup.
        	popup.setOnDismissListener(this);
    	}
    }
    
    /**
	 * Hides popup
	 */
    public void hide() {
    	if (popup != null) {
    		popup.dismiss();
    		// onDismiss also nulls this, but clearing it here keeps the state right right after
    		// the call.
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
    /**
     * Needs the adapter from configure. An open window is remeasured and resized in place rather
     * than rebuilt.
     */
    public void notifyDataSetChanged() {
    	adapter.notifyDataSetChanged();
    	if (popup != null && popup.isShowing()) {
    		int newHeight = measureHeightOfChildren();
    		popup.setHeight(newHeight);
    		popup.update(popup.getWidth(), newHeight);
    	}
    }
    
	/**
	 * Adapter that represents saved favorite cars
	 */
	private class CarsPopupAdapter extends BaseAdapter {

		private Context context;
		private List<Car> cars;

		public CarsPopupAdapter(Context context, List<Car> cars) {
			this.context = context;
			this.cars = cars;
		}

		@Override
		public int getCount() {
			return cars.size();
		}

		@Override
		public Object getItem(int position) {
			return cars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return cars.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.car_list_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if (position == 0) {
				// Position 0 gets no visible delete icon, so the first car cannot be deleted from
				// this list.
				viewHolder.deleteCarIc.setVisibility(View.INVISIBLE); //workaround for not deletable 0 item
			} else {
				viewHolder.deleteCarIc.setVisibility(View.VISIBLE);
			}
			
			viewHolder.title.setText(cars.get(position).getName());
			// The listener is set again on every bind, so a recycled row reports its current
			// position.
			viewHolder.deleteCarIc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onCarDelete(CarsPopup.this, position);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			TextView title;
			ImageView deleteCarIc;
			
			public ViewHolder(View view) {
				title = (TextView)view.findViewById(R.id.car_list_view_title);
				deleteCarIc = (ImageView)view.findViewById(R.id.car_list_view_delete);
				title.setTypeface(FontUtil.get(context, FontUtil.ROBOTO));
			}
		}
	}
	
	/**
	 * Listens actions from CarsPopup
	 */
	public interface CarsPopupListener {
		
		/**
		 * Called by __carsPopup__ when the car by idx has been selected 
		 */
		public void onCarSelected(CarsPopup carsPopup, int idx);
		
		/**
		 * Called by __carsPopup__ when a new car should be created
		 */
		public void onCarCreate(CarsPopup carsPopup);
		
		/**
		 * Called by __carsPopup__ when the car by idx should be deleted
		 */
		public void onCarDelete(CarsPopup carsPopup, int idx);
		
	}
    
	/**
	 * Clears the reference whenever the window closes, so the next toggle shows it again.
	 */
	@Override
	public void onDismiss() {
		popup = null;
	}
}
