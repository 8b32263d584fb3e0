/*
 * A plain ViewPager subclass with only the XML constructor; its OnPageChangeListener adds nothing
 * to the support-library interface.
 */
package com.belbevel.jiaodu.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
