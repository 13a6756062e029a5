package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Stand-in for android-spinnerwheel's AbstractWheelView (not served): a wheel that draws its item
 * views and marks the current item with the active colour.
 */
public abstract class AbstractWheelView extends AbstractWheel {

    /** Colour of the band drawn behind the current item. */
    protected int activeColor;

    private final SparseArray<View> itemViews = new SparseArray<View>();

    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
    }

    @Override
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        itemViews.clear();
        super.setViewAdapter(viewAdapter);
    }

    /**
     * Returns the view of the item at index, measured to the given width and laid out at (0, 0).
     */
    protected View getItemView(int index, int width) {
        View view = viewAdapter.getItem(index, itemViews.get(index), null);
        itemViews.put(index, view);
        view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
