package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for android-spinnerwheel's WheelViewAdapter (not served): the items a wheel shows.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Returns the view of the item at index, filling convertView when it is not null.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
