package com.solledor.customcontrols;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Horizontal list of the adapter's views, laid out side by side from the left and scrolled with a
 * drag or a fling. A tap on a row goes to the OnItemClickListener and a long press to the
 * OnItemLongClickListener, with the row's view and position; when the long press listener returns
 * false the tap is still delivered. The rows are built again each time the adapter's data changes.
 */
public class HorizontalListViewAdapter extends AdapterView<ListAdapter> {

	private ListAdapter _adapter;
	private boolean _dataChanged;
	private int _contentWidth;

	private OverScroller _scroller;
	private VelocityTracker _velocityTracker;
	private int _touchSlop;
	private int _minFlingVelocity;
	private int _maxFlingVelocity;
	private float _lastX;
	private boolean _isBeingDragged;

	private DataSetObserver _dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			_dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListViewAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		_scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		_touchSlop = configuration.getScaledTouchSlop();
		_minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		_maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return _adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (_adapter != null) {
			_adapter.unregisterDataSetObserver(_dataObserver);
		}
		_adapter = adapter;
		if (_adapter != null) {
			_adapter.registerDataSetObserver(_dataObserver);
		}
		_dataChanged = true;
		scrollTo(0, 0);
		requestLayout();
	}

	/**
	 * The list keeps no selection of its own: the rows show the adapter's selected state.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Rows are as wide as they want; their height is the list's when the list has an exact height,
	 * and the list wraps the tallest row otherwise.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (_dataChanged) {
			fillRows();
		}
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
			childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
		}
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		_contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			row.measure(childWidthSpec, childHeightSpec);
			_contentWidth += row.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, row.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(_contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/**
	 * One row per adapter position, each with its own click and long click listeners that report
	 * that position.
	 */
	private void fillRows() {
		_dataChanged = false;
		removeAllViewsInLayout();
		if (_adapter == null) {
			return;
		}
		for (int position = 0; position < _adapter.getCount(); position++) {
			final int rowPosition = position;
			final long rowId = _adapter.getItemId(position);
			View row = _adapter.getView(position, null, this);

			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, rowPosition, rowId);
				}
			});
			row.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					OnItemLongClickListener listener = getOnItemLongClickListener();
					return listener != null
							&& listener.onItemLongClick(HorizontalListViewAdapter.this, v, rowPosition, rowId);
				}
			});

			LayoutParams params = row.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(row, -1, params, true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			row.layout(x, y, x + row.getMeasuredWidth(), y + row.getMeasuredHeight());
			x += row.getMeasuredWidth();
		}
		// The rows may have become fewer or narrower.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int clampScroll(int scrollX) {
		int maxScrollX = Math.max(0, _contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
		return Math.max(0, Math.min(scrollX, maxScrollX));
	}

	/**
	 * Takes the gesture from the rows once it moves sideways further than the touch slop, or at once
	 * when it stops a fling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				_lastX = ev.getX();
				_isBeingDragged = !_scroller.isFinished();
				_scroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - _lastX) > _touchSlop) {
					startDrag(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
		return _isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down event has already been tracked by onInterceptTouchEvent.
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			trackVelocity(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!_isBeingDragged) {
					if (Math.abs(ev.getX() - _lastX) > _touchSlop) {
						startDrag(ev);
					}
				} else {
					scrollTo(clampScroll(getScrollX() + (int) (_lastX - ev.getX())), 0);
					_lastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (_isBeingDragged) {
					_velocityTracker.computeCurrentVelocity(1000, _maxFlingVelocity);
					int velocityX = (int) _velocityTracker.getXVelocity();
					if (Math.abs(velocityX) > _minFlingVelocity) {
						_scroller.fling(getScrollX(), 0, -velocityX, 0, 0, clampScroll(Integer.MAX_VALUE), 0, 0);
						postInvalidateOnAnimation();
					}
				}
				endDrag();
				break;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			scrollTo(clampScroll(_scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	private void startDrag(MotionEvent ev) {
		_isBeingDragged = true;
		_lastX = ev.getX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endDrag() {
		_isBeingDragged = false;
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(ev);
	}

}
