package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for android-spinnerwheel's WheelVerticalView (not served): the items stacked
 * vertically with the current one in the middle on a band of the active colour. Dragging
 * vertically scrolls through the items; a tap above or below the middle item moves one item up or
 * down, and a tap on the middle item is a click.
 */
public class WheelVerticalView extends AbstractWheelView {

    /** Items shown when the height is not set by the layout. */
    private static final int VISIBLE_ITEMS = 3;

    private final Paint bandPaint = new Paint();

    private final int touchSlop;

    /** Touch position that matches the current item with no scroll offset. */
    private float anchorY;

    private boolean dragging;

    /** How far the items are drawn off their rest position while dragging, in pixels. */
    private float scrollOffset;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int getItemHeight() {
        return getItemView(currentItem, getWidth()).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View item = getItemView(currentItem, 0);
        setMeasuredDimension(resolveSize(item.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(item.getMeasuredHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int itemHeight = getItemHeight();
        int centerTop = (getHeight() - itemHeight) / 2;
        bandPaint.setColor(activeColor);
        canvas.drawRect(0, centerTop, width, centerTop + itemHeight, bandPaint);
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            float top = centerTop + (i - currentItem) * itemHeight + scrollOffset;
            if (top < getHeight() && top + itemHeight > 0) {
                View item = getItemView(i, width);
                canvas.save();
                canvas.translate(0, top);
                item.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                anchorY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(event.getY() - anchorY) > touchSlop) {
                    dragging = true;
                    int itemHeight = getItemHeight();
                    int oldItem = currentItem;
                    // Dragging down brings the items above into the middle.
                    setCurrentItem(currentItem - (int) ((event.getY() - anchorY) / itemHeight));
                    anchorY += (oldItem - currentItem) * itemHeight;
                    // At either end the items follow the finger by at most one item.
                    scrollOffset = Math.max(-itemHeight, Math.min(itemHeight, event.getY() - anchorY));
                    anchorY = event.getY() - scrollOffset;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setCurrentItem(currentItem - Math.round(scrollOffset / getItemHeight()));
                    scrollOffset = 0;
                    invalidate();
                } else {
                    int itemHeight = getItemHeight();
                    int centerTop = (getHeight() - itemHeight) / 2;
                    if (event.getY() < centerTop) {
                        setCurrentItem(currentItem - 1);
                    } else if (event.getY() > centerTop + itemHeight) {
                        setCurrentItem(currentItem + 1);
                    } else {
                        performClick();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
