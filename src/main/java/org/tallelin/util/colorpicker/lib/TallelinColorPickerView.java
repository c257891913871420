package org.tallelin.util.colorpicker.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// HSV picker: on the left the saturation/value field of the current hue, on the right the hue strip
public class TallelinColorPickerView extends View {
	// Sizes in pixels at 160 dpi
	private static final float FIELD = 200f;
	private static final float GAP = 10f;
	private static final float STRIP = 30f;

	private ColorPickHSVCallback mCallback;
	private final float[] mHSV = new float[3];
	private float mScale = 1f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TallelinColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorCallback(ColorPickHSVCallback callback, int color, int dpi) {
		mCallback = callback;
		// dpi 320 gives mScale 2, and the view then measures round(240 * 2) = 480 by 400 pixels.
		mScale = dpi / 160f;
		initView(color);
		requestLayout();
	}

	// Only moves the mark to the given colour; the callback is not called
	public void initView(int color) {
		Color.colorToHSV(color, mHSV);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The width is field + gap + strip, so 240 x 200 at scale
		// 1.
		setMeasuredDimension(Math.round((FIELD + GAP + STRIP) * mScale), Math.round(FIELD * mScale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float field = FIELD * mScale;
		float stripLeft = (FIELD + GAP) * mScale;
		float stripRight = stripLeft + STRIP * mScale;

		// Saturation grows to the right, value falls downwards
		mPaint.setStyle(Paint.Style.FILL);
		int hue = Color.HSVToColor(new float[] { mHSV[0], 1f, 1f });
		mPaint.setShader(new LinearGradient(0, 0, field, 0, Color.WHITE, hue, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, field, field, mPaint);
		// This is drawn over the first gradient, so the bottom row is black whatever the
		// saturation.
		mPaint.setShader(new LinearGradient(0, 0, 0, field, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, field, field, mPaint);

		// Hue runs from 0 degrees at the top to 360 at the bottom
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++)
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		mPaint.setShader(new LinearGradient(0, 0, 0, field, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(stripLeft, 0, stripRight, field, mPaint);

		// Marks of the current colour
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mScale);
		// The mark is black on the bright upper half and white on the dark lower half, so it stays
		// visible.
		mPaint.setColor(mHSV[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(mHSV[1] * field, (1 - mHSV[2]) * field, 5 * mScale, mPaint);
		mPaint.setColor(Color.BLACK);
		float y = mHSV[0] / 360f * field;
		canvas.drawRect(stripLeft, y - 2 * mScale, stripRight, y + 2 * mScale, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float field = FIELD * mScale;
		// Clamping y to 0..1 keeps value in 0..1 and hue in 0..360.
		float y = Math.min(Math.max(event.getY() / field, 0f), 1f);
		// A touch in the gap counts as a touch on the hue strip.
		if (event.getX() <= field) {
			// x <= field keeps this at most 1. Negative x is clamped to 0.
			mHSV[1] = Math.max(event.getX() / field, 0f);
			mHSV[2] = 1f - y;
		} else {
			// 360 degrees is the same hue as 0
			mHSV[0] = (y * 360f) % 360f;
		}
		if (mCallback != null)
			mCallback.onChangeColor(mHSV);
		invalidate();
		// Returning true claims the gesture, so move events keep arriving while dragging.
		return true;
	}
}
