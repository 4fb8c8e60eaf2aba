/*
 * Draws a circular countdown: a filled background disc plus an arc that grows clockwise from the
 * top, or shrinks when the reverse attribute is set. stratTimerProgress stores the total time and
 * tick length in milliseconds and posts a Runnable on a Handler. Each tick adds a fixed angle and
 * subtracts one tick from the remaining time. While time remains, it tells the listener, redraws
 * and reposts itself. Pause and resume remove and repost that same Runnable, and detaching from
 * the window stops it.
 */
package com.torveNex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.renbevo.muve.R;

public class TimerProgressBar extends View 
{

	/**
	 * Tick and end calls run on the thread whose Looper the no-argument Handler took when the view
	 * was built; onTimerProgressDraw gets the canvas after the arc is drawn, so it can paint over
	 * it.
	 */
	public interface TimerProgressListner
	{
		void onTimerProgressStart(TimerProgressBar progressBar);
		void onTimerProgress(TimerProgressBar progressBar,long totalTime,long remainingTime);
		void onTimerProgressDraw(TimerProgressBar progressBar, Canvas canvas);
		void onTimerProgressEnd(TimerProgressBar progressBar);
	}

	public static final float DEFAULT_PROGRESS_STROCK_WIDTH=10f;
	public static final int DEFAULT_BG_COLOR=0x10280A3C;
	public static final int DEFAULT_PROGRESS_COLOR=Color.GREEN;
	public static final boolean DEFAULT_PROGRESS_ISREVERSE=false;
	TimerProgressListner timerProgressListner;
	/**
	 * Total and remaining countdown in milliseconds; newangle is the sweep in degrees drawn so
	 * far.
	 */
	public long totaltimercount =0;
	public long timercount =0;
	public long updateIntervalmilisec=0;
	public float newangle =0;
	public float incrementangle =0;
	float viewRadius=0;
	Rect viewRect;
	float progressStrokeWidth =0;
	Paint bg_paint;
	Paint pg_paint;
	boolean isReverse=false;

	public TimerProgressListner getTimerProgressListner() {
		return timerProgressListner;
	}

	public void setTimerProgressListner(TimerProgressListner timerProgressListner) {
		this.timerProgressListner = timerProgressListner;
	}

	public void resetTimerProgress()
	{
		newangle =0;
		timercount =0;
		incrementangle =0;
		updateIntervalmilisec=0;
		totaltimercount=0;
	}
	
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		@Override
		public void run() {
			newangle+= incrementangle;

			// Remaining time drops before the check: 3000 ms in 1000 ms ticks reads 2000, 1000,
			// then 0, which gives a last progress call and then the end; with 2500 ms the third
			// tick reaches -500 and only the end call fires.
			timercount-=updateIntervalmilisec;
			if(timercount >=0)
			{
				triggerTimerProgress();
				invalidate();
				if(timercount >0)
				{
					handler.postDelayed(this,updateIntervalmilisec);
				}
				else
				{
					triggerTimerEnd();
				}

			}
			else
			{
				triggerTimerEnd();
			}

		}
	}; 
	public void pauseTimerProgress()
	{
		handler.removeCallbacks(runnable);
	}
	public void resumeTimerProgress()
	{
		pauseTimerProgress();
		// Removing first keeps a single chain of ticks; the next tick comes after a fixed 1000 ms,
		// whatever the tick length.
		handler.postDelayed(runnable,1000);
	}
	public void stratTimerProgress(long timerTime, long updateTimer)
	{
		resetTimerProgress();
		this.updateIntervalmilisec = updateTimer;
		this.totaltimercount = timerTime;
		this.timercount = timerTime;
		
		// updateTimer must not be 0, since this long division then throws ArithmeticException.
		long n=timerTime/updateTimer;
		// 60000 ms at 1000 ms per tick gives n=60, so 6 degrees per tick. The angle comes from the
		// float ratio, so a partial last interval does not finish the circle early.
		incrementangle = 360f*updateTimer/timerTime;
		// Clearing pending ticks keeps a restart from running two chains at once.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable,updateTimer);
		// The listener gets the start call, then a progress call with the full time remaining.
		triggerTimerStart();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(runnable);
	}
	
	public TimerProgressBar(Context context)
	{
		super(context);
		inIt(null);
	}

	public TimerProgressBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		inIt(attrs);
	}

	public TimerProgressBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		inIt(attrs);
	}
	
	
	private void inIt(AttributeSet attrs)
	{
		newangle =0;
		timercount =0;
		incrementangle =0;
		// Defaults come first; any attribute present in the XML then overrides a color, the stroke
		// width or reverse.
		progressStrokeWidth=dpToPx(getContext(), DEFAULT_PROGRESS_STROCK_WIDTH);
		viewRect=new Rect(0, 0, 0, 0);
		 bg_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bg_paint.setDither(true);
		bg_paint.setStyle(Paint.Style.FILL);
		bg_paint.setColor(DEFAULT_BG_COLOR);
		pg_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pg_paint.setStrokeCap(Paint.Cap.ROUND);
		pg_paint.setStrokeJoin(Paint.Join.ROUND);
		pg_paint.setDither(true);
		pg_paint.setStyle(Paint.Style.STROKE);
		pg_paint.setStrokeWidth(progressStrokeWidth);
		pg_paint.setColor(DEFAULT_PROGRESS_COLOR);
		if (attrs!=null)
		{
			TypedArray typedArray= getContext().obtainStyledAttributes(attrs, R.styleable.timerProgressBar);
			int count=typedArray.getIndexCount();
			for (int i = 0; i < count; i++)
			{
				int attrIndex=typedArray.getIndex(i);
				if (attrIndex==R.styleable.timerProgressBar_background_color)
				{
					bg_paint.setColor(typedArray.getColor(attrIndex, DEFAULT_BG_COLOR));
				}
				else if (attrIndex==R.styleable.timerProgressBar_progress_color)
				{
					pg_paint.setColor(typedArray.getColor(attrIndex, DEFAULT_PROGRESS_COLOR));
				}
				else if (attrIndex==R.styleable.timerProgressBar_progress_strokewidth)
				{
					progressStrokeWidth=typedArray.getDimension(attrIndex,(float) progressStrokeWidth);
					pg_paint.setStrokeWidth(progressStrokeWidth);
				}
				else if (attrIndex==R.styleable.timerProgressBar_progress_reverse)
				{
					isReverse=typedArray.getBoolean(attrIndex, DEFAULT_PROGRESS_ISREVERSE);
				}
			}
		}
	
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewRect=new Rect(0, 0, w, h);
		if (viewRect.width()>viewRect.height())
		{
			// Half the shorter side: 200 by 100 gives a radius of 50.
			viewRadius=viewRect.height()*0.5f;
		}
		else
		{
			viewRadius=viewRect.width()*0.5f;
		}
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		RectF rectBg=new RectF(viewRect);
		// Insetting by the stroke width keeps the stroked arc inside the view; the arc follows
		// this rectangle, so a non-square view gets an oval arc while the background stays a
		// circle.
		rectBg.inset(progressStrokeWidth, progressStrokeWidth);
		float bgViewRadius=viewRadius-progressStrokeWidth;

		PointF centerPoint=new PointF(rectBg.centerX(), rectBg.centerY());

		Path mPath=new Path();
		mPath.addCircle(centerPoint.x, centerPoint.y, bgViewRadius, Path.Direction.CW);
		canvas.drawPath(mPath, bg_paint);
		if (isInEditMode()) 
		{
			// The layout preview shows a quarter arc.
			newangle=90;
		}
		if (newangle !=0)
		{
			mPath.reset();
			mPath.addArc(rectBg, -90, isReverse?360-newangle:newangle);
		}
		else
		{
			mPath.reset();
			mPath.addArc(rectBg, -90, isReverse?360:0);
		}
		canvas.drawPath(mPath, pg_paint);

		triggerTimerDraw(canvas);


	}
	private float dpToPx(Context context,float dp)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();		
	    // DENSITY_DEFAULT is 160, so on a 320 xdpi screen 10 dp becomes 20 px; this uses the
	    // physical horizontal dpi, not the density bucket.
	    float px = dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
	    return (float) px;
	}




	private void triggerTimerStart()
	{
		if (getTimerProgressListner()!=null)
		{
			getTimerProgressListner().onTimerProgressStart(this);
			getTimerProgressListner().onTimerProgress(this,totaltimercount, timercount);
		}
	}
	private void triggerTimerEnd()
	{
		if (getTimerProgressListner()!=null)
		{
			getTimerProgressListner().onTimerProgressEnd(this);
		}
	}
	private void triggerTimerProgress()
	{
		if (getTimerProgressListner()!=null)
		{
			getTimerProgressListner().onTimerProgress(this,totaltimercount, timercount);
		}
	}
	private void triggerTimerDraw(Canvas canvas)
	{
		if (getTimerProgressListner()!=null)
		{
			getTimerProgressListner().onTimerProgressDraw(this, canvas);
		}
	}

}
