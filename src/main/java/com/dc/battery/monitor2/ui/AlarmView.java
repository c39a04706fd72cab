/*
 * Lets the user drag two text labels sideways to pick two alarm levels from 1 to 10, where each
 * level is one tenth of the width. A ViewDragHelper gets the gesture from onInterceptTouchEvent
 * and onTouchEvent and keeps the first label left of the second. On release it snaps the label to
 * the middle of its tenth, stores the level, updates the text and notifies the listener, and
 * computeScroll drives that snap animation. onLayout places both labels from the stored levels.
 */
package com.dc.battery.monitor2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;
import app.battery.util.LogHelper;

public class AlarmView extends LinearLayout
{
	private TextView valueView1;
	private TextView valueView2;
	/**
	 * Levels run from 1 to 10, and the label text shows the level times ten followed by a percent
	 * sign.
	 */
	private int level1;                               //滑块1所在的等级
	private int level2;                               //滑块2所在的等级
	private AlarmViewListener alarmListener;          //滑块值改变时的监听器
	
	
	//使用ViewDragHelper拖动滑块
 	ViewDragHelper dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback()
	{
		@Override
		public boolean tryCaptureView(View child, int pointerId)
		{
			// Any child may be captured; the horizontal clamp passes children other than the two
			// labels through unchanged.
			return true;
		}
		
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx)
		{
			if(child == valueView1)
			{
				// The first label stays between the left edge and the second label's left edge
				// minus its own width, so the two never overlap.
				if(left < 0)
				{
					return 0;
				}else if(left > valueView2.getLeft() - child.getMeasuredWidth()){
					return  valueView2.getLeft() - child.getMeasuredWidth();
				}
				
				return left;
			}else if(child == valueView2)
			{			
				// The second label starts no further left than the first label's right edge and
				// ends no further right than this view's width.
				if(left < valueView1.getLeft() + valueView1.getMeasuredWidth())
				{
					return valueView1.getLeft() + valueView1.getMeasuredWidth();
				}else if(left > AlarmView.this.getWidth() - child.getMeasuredWidth())
				{
					return  AlarmView.this.getWidth() - child.getMeasuredWidth();
				}
				
				return left;
			}
			
			return left;
		}
		
		@Override
		public int clampViewPositionVertical(View child, int top, int dy)
		{
			// Returning the current top keeps every drag purely horizontal.
			return child.getTop();
		}
		
		@SuppressLint("SetTextI18n")
		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel)
		{
			//每个滑块在松手时，根据自身的大小而定，将自身恰好放到所在等分的中间
			LogHelper.log(0,"AlarmView", "total width: " + AlarmView.this.getWidth());

			// Integer maths picks the tenth that holds the label's centre, times ten: with width
			// 1000, label width 80 and left 430, the centre is 470, 470*10/1000 is 4, and level is
			// 40.
			int level = 10 * ((releasedChild.getLeft() + releasedChild.getMeasuredWidth() / 2) * 10 / AlarmView.this.getWidth());
			
			// Settles the label centred in that tenth, at 100*4 + (100-80)/2 = 410 for the
			// example; computeScroll then runs the animation.
			dragHelper.settleCapturedViewAt((AlarmView.this.getWidth() / 10) * (level / 10) + (AlarmView.this.getWidth() / 10 - releasedChild.getMeasuredWidth()) / 2,
					releasedChild.getTop());
			
			if(releasedChild == valueView1)
			{
				// Stored levels are one-based, so the example's tenth 4 becomes level 5 and the
				// text 50%.
				level1 = level / 10 + 1;
				valueView1.setText((level / 10 + 1) * 10  + "%");
				
				if(alarmListener != null)
				{
					alarmListener.onFirstValueChanged(level / 10 + 1);
				}
			}else if(releasedChild == valueView2){
				level2 = level / 10 + 1;
				valueView2.setText((level / 10 + 1) * 10  + "%");
				
				if(alarmListener != null)
				{
					alarmListener.onSecondValueChanged(level / 10 + 1);
				}
			}
			AlarmView.this.invalidate();
		}
	});
		
	public void setAlarmViewListener(AlarmViewListener listener)
	{
		this.alarmListener = listener;
	}
	
	@Override
	public void computeScroll()
	{
		super.computeScroll();
		// Each call moves the label one step, and invalidating schedules another computeScroll
		// until the settle finishes.
		if (dragHelper.continueSettling(true))
		{
			this.invalidate();
		}
	}
	
	public AlarmView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}
		
	//level1:表示第一个滑动按钮所处的10等分中的等级
	//level2:表示第二个滑动按钮所处的10等分中的等级
	//即，若level1为6，则第一个按钮位于前60%之间
	public void setLevels(int level1, int level2)
	{
		// This only stores the levels; the labels move and their texts change at the next
		// onLayout.
		this.level1 = level1;
		this.level2 = level2;
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Both labels are children found by id, so they exist only after inflation; the drag
		// callbacks and onLayout depend on them.
		valueView1 = findViewById(R.id.tv_alarm_value1);
		valueView2 = findViewById(R.id.tv_alarm_value2);

		// One drawable with 20dp square bounds becomes the bottom compound drawable of both
		// labels, so the bell sits under each text.
		Drawable drawable = getResources().getDrawable(R.mipmap.icon_bell);
		drawable.setBounds(0,0,DensityUtil.dip2px(getContext(),20,true),DensityUtil.dip2px(getContext(),20,true));
		valueView1.setCompoundDrawables(null,null,null,drawable);
		valueView1.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(),4,true));
		valueView2.setCompoundDrawables(null,null,null,drawable);
		valueView2.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(),4,true));
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The helper takes over the gesture once it sees a drag start on a child.
		return dragHelper.shouldInterceptTouchEvent(ev);
	}
	
	@SuppressLint("SetTextI18n")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
				
		// The width excludes horizontal padding, and each tenth is width/10 wide.
		int width = r - l - getPaddingLeft() - getPaddingRight();
		
		// This overrides the LinearLayout placement: with width 1000, level 6 and label width 80,
		// left is 100*5 + 10 = 510 and right is 590.
		valueView1.setLeft(width / 10 * (level1 - 1) + (width / 10 - valueView1.getMeasuredWidth()) / 2);
		valueView1.setRight(width / 10 * (level1 - 1) + (width / 10 - valueView1.getMeasuredWidth()) / 2 + valueView1.getMeasuredWidth());
		valueView2.setLeft(width / 10 * (level2 - 1) + (width / 10 - valueView2.getMeasuredWidth()) / 2);
		valueView2.setRight(width / 10 * (level2 - 1) + (width / 10 - valueView2.getMeasuredWidth()) / 2 + valueView2.getMeasuredWidth());
		
		valueView1.setText(level1 * 10 + "%");
		valueView2.setText(level2 * 10 + "%");
	}
		
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    dragHelper.processTouchEvent(event);
	    // Returning true keeps the rest of the gesture coming here so the helper can follow it.
	    return true;
	}
		
	/**
	 * Each callback gets a level from 1 to 10, and only after the user releases a label.
	 */
	public interface AlarmViewListener
	{
		void onSecondValueChanged(int level);
		void onFirstValueChanged(int level);
	}
}
