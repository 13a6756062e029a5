package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for android-spinnerwheel's NumericWheelAdapter (not served): the whole numbers from
 * min to max, each shown in the item layout with its text view holding the number.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;

    private int itemResource;
    private int itemTextResource;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * @param itemResource layout inflated for each item
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /**
     * @param itemTextResource id of the text view, inside the item layout, that shows the number
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        TextView text = (TextView) view.findViewById(itemTextResource);
        text.setText(String.valueOf(minValue + index));
        return view;
    }
}
