/*
 * An ImageView that reports its measured width and height to an optional listener at the end of
 * each measure pass.
 */
package com.ralvino.stickyheadergridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	public MyImageView(Context context, AttributeSet attrs) { 
		    super(context, attrs);
	} 
	public MyImageView(Context context, AttributeSet attrs, int defStyle) { 
		    super(context, attrs, defStyle);
	}
	 
	// 设置回调接口 
	public interface OnMeasureListener { 
	        public void onMeasureSize(int width, int height);
	}
	
	/**
	 * Null until it is set; with no listener, onMeasure behaves like a plain ImageView.
	 */
	private OnMeasureListener onMeasureListener;
	 
	public void setOnMeasureListener(OnMeasureListener onMeasureListener) { 
	        this.onMeasureListener = onMeasureListener;
	}
	  
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	     
	        // The listener is called only after super.onMeasure, so getMeasuredWidth and
	        // getMeasuredHeight already hold this pass's result. It can fire several times for one
	        // layout.
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	      
	        if (onMeasureListener != null) {
	                onMeasureListener.onMeasureSize(getMeasuredWidth(),
	                                getMeasuredHeight());
	        }
	}
}
