package com.gardavik.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside another list's row: it measures tall enough to show all its rows, up to a
 * maximum height.
 */
public class ListViewRun extends ListView {
	private ListView parentListView;
	private int maxHeight = Integer.MAX_VALUE >> 2;

	public ListViewRun(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentListView(ListView parentListView) {
		this.parentListView = parentListView;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}
}
