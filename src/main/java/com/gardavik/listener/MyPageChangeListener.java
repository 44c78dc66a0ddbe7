/*
 * Keeps a RadioGroup in step with a ViewPager: selecting page i checks the group's i-th child.
 * Child order must therefore match page order, and every child must be a RadioButton. The scroll
 * callbacks do nothing.
 */
package com.gardavik.listener;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * ViewPager翻页时选中对应的单选按钮
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
	private RadioGroup radioGroup;

	public MyPageChangeListener(ViewPager viewPager, RadioGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
