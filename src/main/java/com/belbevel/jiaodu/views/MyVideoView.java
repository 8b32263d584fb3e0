/*
 * A VideoView subclass that adds only the layout-inflation constructor.
 */
package com.belbevel.jiaodu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
