/*
 * Places one child per adapter item side by side and scrolls them with scrollTo. A data change
 * only sets a flag; the next measure pass rebuilds every child from the adapter, reusing old views
 * by position, and layout then records the total content width that bounds scrolling. Touches are
 * tracked from ACTION_DOWN: moves beyond the touch slop turn into a drag that scrolls, and an up
 * without a drag becomes a click on the child under the finger.
 */
package com.calsalin.instaquote.customcontrols;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The adapter's views in one row, scrolled sideways by a drag. A tap calls the
 * OnItemClickListener with the tapped position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Set by the observer and cleared once onMeasure has rebuilt the children.
	 */
	private boolean dataChanged;
	/**
	 * The width of all children plus the left and right padding, recorded in onLayout.
	 */
	private int contentWidth;
	private float downX;
	private int downScrollX;
	private boolean dragging;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// A new adapter starts at the left edge, and its children are built on the next measure.
		scrollTo(0, 0);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			// views of the last fill are handed back to the adapter to reuse
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Old views are offered by position, so item i may reuse the view that held item i
				// before; items beyond the old count get null.
				View child = adapter.getView(i, i < old.length ? old[i] : null, this);
				LayoutParams params = child.getLayoutParams() != null ? child.getLayoutParams() : generateDefaultLayoutParams();
				addViewInLayout(child, -1, params, true);
			}
			dataChanged = false;
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are measured with unlimited width so that each takes its own width, while
			// heights follow the parent's height spec.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The row's height is the tallest child plus the vertical padding.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x + getPaddingRight();
		// Clamps the current scroll against the new content width, for example after items were
		// removed.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps the scroll between 0 and contentWidth minus the view width; with content 500 wide
		// and a view 300 wide, scrollTo(400) gives 200. When the content is narrower than the
		// view, the upper bound is negative and 0 wins.
		super.scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return contentWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every event passes through the tracking here as well, so a drag that starts on a
		// clickable child is taken over once it passes the slop.
		onTouchEvent(event);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScrollX = getScrollX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once past the slop the gesture stays a drag until the finger lifts.
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Moving the finger 40 px left of the down point raises the scroll offset by 40 px
				// from where it was at the down event.
				scrollTo(downScrollX + (int) (downX - event.getX()), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// The touch x is in view coordinates, so the scroll offset is added to compare it
				// with the children's positions.
				int x = (int) event.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			dragging = false;
			break;
		}
		// Consuming every event keeps the later moves and the up coming to this view.
		return true;
	}
}
