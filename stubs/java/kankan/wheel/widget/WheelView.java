// Stand-in for the kankan WheelView: a small picker that shows its current item; a vertical drag moves one item per line height, a click moves to the next item (wrapping).
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends TextView {

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private float lastY;
	private boolean dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		setCurrentItem(0);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped here; kankan's wheel ignores them unless cyclic.
		currentItem = Math.max(0, Math.min(count - 1, index));
		setText(adapter.getItemText(currentItem));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up 90 px with 40 px lines moves 2 items, and the other 10 px carry over.
			int steps = (int) ((lastY - event.getY()) / getLineHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				lastY -= steps * getLineHeight();
				dragged = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragged) {
				setPressed(false);
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		if (adapter != null && adapter.getItemsCount() > 0) {
			setCurrentItem((currentItem + 1) % adapter.getItemsCount());
		}
		return super.performClick();
	}
}
