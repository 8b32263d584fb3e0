/*
 * A LazyViewPager whose swiping can be turned off. While noScroll is true, both touch hooks return
 * false without calling the superclass, so the pager neither intercepts nor handles drags and its
 * children receive them.
 */
package com.belbevel.jiaodu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belbevel.jiaodu.views.LazyViewPager;

//可禁止滑动的 ViewPager
public class NoScrollViewPager extends LazyViewPager {
	private boolean noScroll = false;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return !noScroll && super.onTouchEvent(arg0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return !noScroll && super.onInterceptTouchEvent(arg0);
	}
}
