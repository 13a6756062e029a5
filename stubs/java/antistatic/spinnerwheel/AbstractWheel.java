package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-spinnerwheel's AbstractWheel (not served): a view that shows the items of
 * an adapter and keeps one of them as the current item, telling its changing listeners each time
 * the current item changes.
 */
public abstract class AbstractWheel extends View {

    protected WheelViewAdapter viewAdapter;

    protected int currentItem;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the items of the adapter, starting from the first one.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Makes the item at index current (an index out of the adapter's range is taken as the nearest
     * end) and tells the changing listeners when the current item changed.
     */
    public void setCurrentItem(int index) {
        int newItem = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
        if (newItem != currentItem) {
            int oldItem = currentItem;
            currentItem = newItem;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, oldItem, newItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }
}
