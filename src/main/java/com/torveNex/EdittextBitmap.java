/*
 * A drawable that paints one horizontal line across the width of its bounds, three pixels above
 * the bottom edge, in the color passed to the constructor, and reports the given Rect as its
 * padding. Each draw renders into a new transparent bitmap the size of the bounds that
 * onBoundsChange stored.
 */
package com.torveNex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class EdittextBitmap extends Drawable
{
	Paint mPaint2;
	int bg_color=Color.WHITE;
	Rect rectBound;
	Rect rectPadding;
	public EdittextBitmap(int color, Rect Padding)
	{
		this.bg_color=color;
		this.rectPadding=Padding;
		inIt();
	}
	@Override
	public void draw(Canvas canvas) 
	{
		
		canvas.drawBitmap(makeBItmap(), getBounds().left, getBounds().top, null);		
	}

	@Override
	public int getOpacity() {
	
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
			
	}

	@Override
	public void setColorFilter(ColorFilter cf) 
	{

	}
	@Override
	protected void onBoundsChange(Rect bounds) 
	{

		// Copies the bounds, so later changes to the caller's Rect do not move the line.
		rectBound=new Rect(bounds);
		super.onBoundsChange(rectBound);
	}
	@Override
	public boolean getPadding(Rect padding) 
	{
		if (rectPadding!=null)
		{

			padding.left=rectPadding.left;
			padding.top=rectPadding.top;
			padding.right=rectPadding.right;
			padding.bottom=rectPadding.bottom;
		
		}
		
		
		// Reports no padding when no padding Rect was given. In that case the caller's Rect is
		// set to zero.
		return rectPadding!=null || super.getPadding(padding);
	}
	public void inIt()
	{
		mPaint2= new Paint();
		mPaint2.setAntiAlias(true);	
		mPaint2.setColor(bg_color);	
		// STROKE with the Paint default stroke width of 0 draws a hairline until setStrockWidth
		// sets a width.
		mPaint2.setStyle(Paint.Style.STROKE);
		
	}
	public void setStrockWidth(float strokWidth)
	{
		
		mPaint2.setStrokeWidth(strokWidth);		
	}
	private Bitmap makeBItmap() 
	{
		
		if (rectBound!=null)
		{
			int width=rectBound.width();
			int height=rectBound.height();
			Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			canvas.drawARGB(0, 0, 0, 0);		
		
			RectF rectBg=new RectF(0, 0, width, height);	
			// underline just above the bottom edge
			canvas.drawLine(rectBg.left, rectBg.bottom-3, rectBg.right, rectBg.bottom-3, mPaint2);
			return bitmap;
		}
		else
		{
			return null;
		}
	}
}
