/*
 * A radio button that hides the standard button mark and instead draws the android:button drawable
 * stretched over almost the whole view, above the normal text and background. The three-argument
 * constructor reads the drawable and blanks the real button, and onDraw paints it after
 * super.onDraw.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import cn.jalritro.fish.R;

public class ToolsButtonCenter extends AppCompatRadioButton {
	Paint paint = new Paint();
	private Drawable mButtonDrawable;

	public ToolsButtonCenter(Context context) {
		// This constructor reads no attributes, so mButtonDrawable stays null and the standard
		// button remains.
		super(context);
	}

	public ToolsButtonCenter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToolsButtonCenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ToolsButtonCenter, defStyle, 0);
		try {
			mButtonDrawable = ta.getDrawable(R.styleable.ToolsButtonCenter_android_button);
		} finally {
			ta.recycle();
		}
		// A transparent stock mark leaves only the bitmap drawn in onDraw visible.
		setButtonDrawable(android.R.color.transparent);
	}

	// 由于当前RadioButton的按钮图片已经备设置为全透明 , 所以在onDraw中再将自己的图片画上去来取代 .
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mButtonDrawable != null) {
			mButtonDrawable.setState(getDrawableState());
			// The attribute must resolve to a BitmapDrawable; any other drawable type makes this
			// cast throw ClassCastException.
			Bitmap src = ((BitmapDrawable)mButtonDrawable).getBitmap();
			int h = src.getHeight();
			int w = src.getWidth();
			Rect rs = new Rect(0, 0, w, h);
			// The target is inset 5 px at left and top and 10 px at right and bottom: a 100x60
			// view gets the rect (5,5)-(90,50).
			RectF rf = new RectF(5, 5, this.getWidth()-10, this.getHeight()-10);
			canvas.drawBitmap(src, rs, rf, paint);
		}
	}

}
