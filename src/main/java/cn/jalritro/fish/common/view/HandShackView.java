/*
 * Turns drags on a round on-screen stick into RC override values for channels 0 and 1 and sends
 * them to the drone through MavLinkRC. A touch-down fixes the origin. Each move clamps the
 * finger's offset to the radius LEN, splits it into x and y, and maps them linearly onto
 * 1100..1900 around 1500. It then redraws the knob at that offset and sends when a value moved by
 * more than 5 or 500 ms have passed. Release recentres the stick and sends the midpoints.
 * initWithDrone must run before touches arrive, and the static AutoCheckService.ISHand flag is set
 * true on every touch event and false on release.
 */
package cn.jalritro.fish.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.communication.service.AutoCheckService;
import cn.jalritro.fish.common.util.ConvertUtil;

import org.britevel.core.MAVLink.MavLinkRC;
import org.britevel.core.drone.Drone;

public class HandShackView extends View implements View.OnTouchListener {
	/**
	 * Origin of the current drag, stored as whole pixels; offsets and the slope are measured from
	 * it.
	 */
	private float downX, downY;
	private float drawDownX, drawDownY;
	private float bigImageSize = 100;
	private float smallImageSize = 50;
	private boolean isDown;
	private boolean isMove;
	/**
	 * Signed knob offset from the rest position in pixels, each within -LEN..LEN; onDraw adds it
	 * to the resting corner.
	 */
	private float x, y;
	/**
	 * Pulse limits for channel 0 (D) and channel 1 (G): full deflection reaches the max or min,
	 * the centre gives the mid value.
	 */
	private double maxValueD = 1900;
	private double minValueD = 1100;
	private double midValueD = 1500;
	private double maxValueG = 1900;
	private double minValueG = 1100;
	private double midValueG = 1500;
	/**
	 * Values at the last send, compared against to skip sends that change by 5 or less.
	 */
	private float oldD, oldG;
	/**
	 * Dead band around the channel-0 midpoint used by the snapping step in onTouch.
	 */
	private double part = 20;
	private double reValueD;
	/**
	 * Channel array handed to sendRcOverrideMsg; this class writes only indexes 0 and 1.
	 */
	private int[] rcValues = new int[8];
	/**
	 * Field initializers run after super(), so getResources() already works here; the constructor
	 * later rescales both bitmaps.
	 */
	Bitmap outbitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.out_big);
	Bitmap inbitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.in_small);
	private float bigImageSize2 = 140;
	private float smallImageSize2 = 35;
	private float LEN = 0;
	/**
	 * Time of the last timed send; -1 makes the first move always send.
	 */
	long agineTime = -1;
	private Paint paintBigSycle;
	private Paint paintSmallSycle;
	private Drone drone;

	public HandShackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		paintBigSycle = new Paint();
		paintBigSycle.setStyle(Paint.Style.FILL);
		paintBigSycle.setColor(Color.argb(119, 255, 97, 0));
		paintBigSycle.setAntiAlias(true);
		paintSmallSycle = new Paint();
		paintSmallSycle.setStyle(Paint.Style.FILL);
		paintSmallSycle.setColor(Color.argb(170, 255, 97, 0));
		paintSmallSycle.setAntiAlias(true);
		bigImageSize = ConvertUtil.dip2px(context, bigImageSize);
		smallImageSize = ConvertUtil.dip2px(context, smallImageSize);

		bigImageSize2 = ConvertUtil.dip2px(context, bigImageSize2);
		smallImageSize2 = ConvertUtil.dip2px(context, smallImageSize2);

		// Largest knob travel: half the gap between the outer and inner sizes. If dip2px gives 280
		// and 70 px, LEN is 105.
		LEN = (bigImageSize2 - smallImageSize2) / 2;
		outbitmap = scaleBitmap(outbitmap, context, bigImageSize2);
		inbitmap = scaleBitmap(inbitmap, context, smallImageSize2);
	}

	/**
	 * Scales the height to pxHeight and the width by the same factor, keeping the aspect ratio: a
	 * 200x100 image with pxHeight 280 gets scale 2.8 and becomes 560x280.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, Context context, float pxHeight) {
		float nowWidth = bitmap.getWidth();
		float nowHeight = bitmap.getHeight();
		float scale = pxHeight / nowHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0,
				(int) nowWidth, (int) nowHeight, matrix, true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		// Offsetting the inner image's corner by LEN centres it in the outer image.
		drawDownX = LEN;
		drawDownY = LEN;
		canvas.drawBitmap(outbitmap, 0, 0, paintBigSycle);

		if (isMove) {
			// x and y stay within -LEN..LEN, so the knob's corner moves within 0..2·LEN and the
			// knob never leaves the outer square.
			canvas.drawBitmap(inbitmap, drawDownX + x, drawDownY + y,
					paintBigSycle);
		} else {
			canvas.drawBitmap(inbitmap, drawDownX, drawDownY, paintBigSycle);
		}

	}

	/**
	 * Distance from the drag origin, capped at LEN so a finger beyond the ring still counts as
	 * full deflection.
	 */
	private double getPointsLength(float tempDownX, float tempDownY) {
		double len = Math.sqrt((tempDownY - downY) * (tempDownY - downY)
				+ (tempDownX - downX) * (tempDownX - downX));
		if (len > ((bigImageSize2 - smallImageSize2) / 2)) {
			len = ((bigImageSize2 - smallImageSize2) / 2);
		}
		return len;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		AutoCheckService.ISHand = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// Truncating to int keeps the origin on the same grid as the integer move coordinates
			// compared with it below.
			downX = (int) event.getX();
			downY = (int) event.getY();
			isDown = true;
			isMove = false;
			invalidate();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			AutoCheckService.ISHand = true;
			int TdownX = (int) event.getX();
			int TdownY = (int) event.getY();

			// A vertical drag has no finite slope, so it is handled separately with x set to 0.
			if (TdownX != downX) {
				float k = (TdownY - downY) / (TdownX - downX);
				double len = getPointsLength(TdownX, TdownY);
				// The clamped length is split along the slope k: x = len/sqrt(k²+1) and y = |x·k|
				// are both non-negative, and the signs come from the direction tests below.
				x = (float) (len / Math.sqrt(k * k + 1.0f));
				y = Math.abs(x * k);

			} else {
				x = 0;
				y = (float) getPointsLength(TdownX, TdownY);
			}
			// Upward drags (negative screen y) raise channel 1 toward maxValueG; downward ones
			// lower it toward minValueG. With LEN 105, a drag 105 px straight up gives y = -105
			// and 1500 + (-105)(-400)/105 = 1900.
			if (TdownY - downY < 0) {
				y = -y;
				rcValues[1] = (int) (midValueG + y
						* (midValueG - maxValueG)
						/ ((bigImageSize2 - smallImageSize2) / 2));
			} else {
				rcValues[1] = (int) (midValueG - y
						* (midValueG - minValueG)
						/ ((bigImageSize2 - smallImageSize2) / 2));

			}
			// Leftward drags lower channel 0 toward minValueD and rightward ones raise it toward
			// maxValueD; a rightward drag of half LEN gives 1700.
			if (TdownX - downX < 0) {
				x = -x;
				rcValues[0] = (int) (midValueD + x
						* (midValueD - minValueD)
						/ ((bigImageSize2 - smallImageSize2) / 2));
			} else {
				rcValues[0] = (int) (midValueD - x
						* (midValueD - maxValueD)
						/ ((bigImageSize2 - smallImageSize2) / 2));

			}

			isDown = false;
			isMove = true;
			invalidate();
			// Sends at once when either channel changed by more than 5 since the last send, so
			// small jitter is not sent.
			if (Math.abs(oldD - rcValues[0]) > 5
					|| Math.abs(oldG - rcValues[1]) > 5) {
				oldD = rcValues[0];
				oldG = rcValues[1];
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
			}

			// When channel 0 is within part of its midpoint, channel 1 jumps to the limit on the
			// side it leans: 1510 and 1600 become 1500 and 1900. This snapped pair goes out only
			// through the timed send below, because the change-based send has already run.
			if (Math.abs(midValueD - rcValues[0]) < part
					&& rcValues[1] > midValueG) {
				rcValues[0] = (int) midValueD;
				rcValues[1] = (int) maxValueG;
			} else if (Math.abs(midValueD - rcValues[0]) < part
					&& rcValues[1] < midValueG) {
				rcValues[0] = (int) midValueD;
				rcValues[1] = (int) minValueG;
			}
			// Resends at most every 500 ms even without a change, and resets the change baseline.
			if (System.currentTimeMillis() - agineTime > 500) {
				oldD = rcValues[0];
				oldG = rcValues[1];
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
				agineTime = System.currentTimeMillis();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			{
				AutoCheckService.ISHand = false;
				downX = 0;
				downY = 0;
				drawDownX = 0;
				drawDownY = 0;
				// Clearing isMove makes onDraw put the knob back at rest.
				isDown = false;
				isMove = false;
				invalidate();
				// Release, or a cancel (a parent took the gesture), always returns both channels to
				// their midpoints and sends that right away.
				rcValues[0] = (int) midValueD;
				rcValues[1] = (int) midValueG;
				MavLinkRC.sendRcOverrideMsg(drone, rcValues);
			}
		}
		return true;
	}

	/**
	 * Must be called before the first touch; until then sendRcOverrideMsg receives a null drone.
	 */
	public void initWithDrone(Drone drone) {
		this.drone = drone;
	}

}
