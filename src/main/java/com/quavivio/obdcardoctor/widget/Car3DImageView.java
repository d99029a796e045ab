/*
 * Shows a car as one of 36 prerendered frames, swaps frames as the user drags horizontally, and
 * draws one status marker for the component linked to the current frame. FRAME_RES_IDS and
 * FRAME_DESCRIPTORS are parallel by index. Each descriptor gives the marker centre as fractions of
 * the view's width and height, plus a 1-based component id into CarStatus.coms. onDraw places the
 * marker and caches the view size and padding. onTouch reuses those cached values to hit-test a
 * tap on ACTION_UP, and steps frames with wraparound on ACTION_MOVE. No marker is drawn and no tap
 * is reported until setCarStatus supplies a status.
 */
package com.quavivio.obdcardoctor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatus;
import com.quavivio.obdcardoctor.util.BitmapUtils;

import java.util.ArrayList;

public class Car3DImageView extends ImageView implements View.OnTouchListener {
	/**
	 * The index passed to onChangeFrame is the current frame after the step, not the one before
	 * it.
	 */
	public interface OnFrameChangeLinstener {
		public void onChangeFrame(int oldIndex);

		public void onComClick(ComStatus com);
	}

	private static final float ORIGINAL_WIDTH = 24.06f;
	private static final float ORIGINAL_HEIGHT = 10.76f;

	/**
	 * Frames are listed in rotation order. Dragging right steps backward through this array and
	 * dragging left steps forward.
	 */
	private static final int[] FRAME_RES_IDS = { R.drawable.car3d_1,
			R.drawable.car3d_2, R.drawable.car3d_3, R.drawable.car3d_4,
			R.drawable.car3d_5, R.drawable.car3d_6, R.drawable.car3d_7,
			R.drawable.car3d_8, R.drawable.car3d_9, R.drawable.car3d_10,
			R.drawable.car3d_11, R.drawable.car3d_12, R.drawable.car3d_13,
			R.drawable.car3d_14, R.drawable.car3d_15, R.drawable.car3d_16,
			R.drawable.car3d_17, R.drawable.car3d_18, R.drawable.car3d_19,
			R.drawable.car3d_20, R.drawable.car3d_21, R.drawable.car3d_22,
			R.drawable.car3d_23, R.drawable.car3d_24, R.drawable.car3d_25,
			R.drawable.car3d_26, R.drawable.car3d_27, R.drawable.car3d_28,
			R.drawable.car3d_29, R.drawable.car3d_30, R.drawable.car3d_31,
			R.drawable.car3d_32, R.drawable.car3d_33, R.drawable.car3d_34,
			R.drawable.car3d_35, R.drawable.car3d_36 };
	/**
	 * This is in dp and is converted to pixels once in init. It is the horizontal drag distance
	 * for one frame step.
	 */
	private static final int DELTA_X = 20;

	/**
	 * onDraw and onTouch call get(currentFrame), so this list needs one entry per frame in
	 * FRAME_RES_IDS. Example: for frame 0 in a 400x200 px view with no padding, the marker centre
	 * is 0.8125519*400 ≈ 325 px by 0.29089218*200 ≈ 58 px, and comId 5 selects coms.get(4).
	 */
	private static final ArrayList<FrameDescriptor> FRAME_DESCRIPTORS = new ArrayList<FrameDescriptor>(
			FRAME_RES_IDS.length);
	static {
		// Indices 0-8 use component 5, 9-21 use 3, 22-27 use 1, and 28-35 use 2.
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8125519f, 0.29089218f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8150458f, 0.29182157f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.81878644f, 0.31319702f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8258521f, 0.32156134f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8312552f, 0.31877324f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8212802f, 0.3141264f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8229426f, 0.3197026f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8154614f, 0.330855f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.7934331f, 0.34665427f, 5));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.219867f, 0.5548327f, 3));
		FRAME_DESCRIPTORS
				.add(new FrameDescriptor(0.21155445f, 0.50743496f, 3));
		FRAME_DESCRIPTORS
				.add(new FrameDescriptor(0.19950126f, 0.46933088f, 3));
		FRAME_DESCRIPTORS
				.add(new FrameDescriptor(0.20989195f, 0.4302974f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.26101413f, 0.39962825f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(-8.925535E7f, -1.9958026E8f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(-8.925535E7f, -1.9958026E8f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.7206983f, 0.42007434f, 3));
		FRAME_DESCRIPTORS
				.add(new FrameDescriptor(0.79800504f, 0.47211894f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8416459f, 0.5139405f, 3));
		FRAME_DESCRIPTORS
				.add(new FrameDescriptor(0.85494596f, 0.5669145f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.83915216f, 0.62639403f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8009144f, 0.67565054f, 3));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.63923526f, 0.4563197f, 1));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.5702411f, 0.4711896f, 1));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.49875313f, 0.4767658f, 1));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.42061514f, 0.4758364f, 1));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.3624273f, 0.45910782f, 1));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.3358271f, 0.4423792f, 1));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.48088112f, 0.4479554f, 2));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.43682462f, 0.44609666f, 2));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.40191188f, 0.43959108f, 2));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.36990854f, 0.4358736f, 2));
		FRAME_DESCRIPTORS
				.add(new FrameDescriptor(0.34621778f, 0.42565054f, 2));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.3283458f, 0.41635686f, 2));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.33458024f, 0.40892193f, 2));
		FRAME_DESCRIPTORS.add(new FrameDescriptor(0.3374896f, 0.40334573f, 2));
	}

	/**
	 * This index is shared by FRAME_RES_IDS and FRAME_DESCRIPTORS.
	 */
	private int mCurrentFrameIdx;
	private OnFrameChangeLinstener mOnFrameChangeLinstener;
	private Context mContext;
	private Resources mResources;
	private int delta_x_px;
	/**
	 * Only the frame currently shown is kept. recycleBitmap releases it before the next frame is
	 * decoded.
	 */
	private Bitmap mCarBitmap;
	/**
	 * This is set on ACTION_DOWN and moved to the current x after each step, so a long drag
	 * advances one frame per delta_x_px travelled.
	 */
	private float startX;
	private float mDensity;
	private Bitmap mStatusGreen;
	private Bitmap mStatusRed;
	/**
	 * The rect sits at the origin and is sized from the green bitmap, but it is used for the red
	 * one too. Its centerX/centerY are the half sizes that centre the marker, and its size is also
	 * the tap target.
	 */
	private RectF mStatusRect;
	private Paint mPaint;
	/**
	 * These are written by onDraw and read by onTouch, so a tap is tested against the geometry of
	 * the last draw.
	 */
	private FrameDescriptor descriptor;
	private ComStatus comStatus;
	private float vWidth, vHeight, vLeftPadding, vTopPadding;
	private CarStatus mCarStatus;

	public Car3DImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public int getFrameSize() {
		return FRAME_RES_IDS.length;
	}

	/**
	 * The old bitmap is recycled first, then the new frame is decoded at the screen density and
	 * handed to the ImageView.
	 */
	public void showFrame(int index) {
		if (index > getFrameSize()) {
			throw new ArrayIndexOutOfBoundsException("current " + index
					+ ", size:" + getFrameSize());
		}
		recycleBitmap();
		this.mCurrentFrameIdx = index;
		mCarBitmap = BitmapUtils.decodeResource(mContext,
				FRAME_RES_IDS[mCurrentFrameIdx], mDensity);
		setImageBitmap(mCarBitmap);
		System.out.println("current frame:" + mCurrentFrameIdx);
	}

	public Car3DImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Car3DImageView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Density must be read before any decode. The no-op listener lets onTouch call back without a
	 * null check until setOnFrameChangeLinstener is called. Frame 0 is shown at the end.
	 */
	public void init(Context context) {
		mContext = context;
		this.setOnTouchListener(this);
		mResources = context.getApplicationContext().getResources();
		mOnFrameChangeLinstener = new OnFrameChangeLinstener() {
			@Override
			public void onChangeFrame(int index) {
			}

			@Override
			public void onComClick(ComStatus com) {

			}
		};
		mDensity = mResources.getDisplayMetrics().density;
		delta_x_px = (int) BitmapUtils.convertDpToPixel(context, DELTA_X);

		mStatusGreen = BitmapUtils.decodeResource(mContext,
				R.drawable.com_status_green, mDensity);
		mStatusRed = BitmapUtils.decodeResource(mContext,
				R.drawable.com_status_red, mDensity);
		mStatusRect = new RectF(0, 0, mStatusGreen.getWidth(),
				mStatusGreen.getHeight());

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mCurrentFrameIdx = 0;
		showFrame(mCurrentFrameIdx);
	}

	public int getCurrentFrame() {
		return mCurrentFrameIdx;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(android.R.color.holo_blue_bright);
		if (mCarStatus != null) {
			descriptor = FRAME_DESCRIPTORS.get(getCurrentFrame());
			// comId is 1-based, hence the -1.
			comStatus = mCarStatus.coms.get(descriptor.comId -1);
			vWidth = getWidth();
			vHeight = getHeight();
			vLeftPadding = getPaddingLeft();
			vTopPadding = getPaddingTop();
			System.out.println(vLeftPadding);
			System.out.println(vTopPadding);

			// A comStatus of 0 draws the green marker and any other value draws red.
			if (comStatus.comStatus == 0) {
				canvas.drawBitmap(
						mStatusGreen,
						vWidth * descriptor.left + vLeftPadding
								- mStatusRect.centerX(),
						vHeight * descriptor.top + vTopPadding
								- mStatusRect.centerY(), mPaint);
			} else {
				canvas.drawBitmap(
						mStatusRed,
						vWidth * descriptor.left + vLeftPadding
								- mStatusRect.centerX(),
						vHeight * descriptor.top + vTopPadding
								- mStatusRect.centerY(), mPaint);
			}
		}
	}

	/**
	 * Always returns true so the view keeps receiving MOVE and UP events for the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			descriptor = FRAME_DESCRIPTORS.get(getCurrentFrame());
			// The copy starts at the origin with the marker's size. Setting left/top and then
			// adding them to right/bottom moves it to the drawn position; a 40x40 marker centred
			// at (325,58) spans 305..345 by 38..78.
			RectF rect = new RectF(mStatusRect);
			rect.left = vWidth * descriptor.left + vLeftPadding
					- mStatusRect.centerX();
			rect.top = vHeight * descriptor.top + vTopPadding
					- mStatusRect.centerY();
			rect.right = rect.right + rect.left;
			rect.bottom = rect.bottom + rect.top;
			if (mCarStatus != null && rect.contains(event.getX(), event.getY())) {
				comStatus = mCarStatus.coms.get(descriptor.comId - 1);
				mOnFrameChangeLinstener.onComClick(comStatus);
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A rightward drag beyond the threshold steps one frame back, wrapping from 0 to the
			// last frame (35).
			if ((event.getX() > startX)
					&& (event.getX() - startX > delta_x_px)) {
				recycleBitmap();
				if (mCurrentFrameIdx > 0) {
					showFrame(--mCurrentFrameIdx);
				} else if (mCurrentFrameIdx <= 0) {
					mCurrentFrameIdx = getFrameSize() - 1;
					showFrame(mCurrentFrameIdx);
				}

				mOnFrameChangeLinstener.onChangeFrame(mCurrentFrameIdx);
				invalidate();
				startX = event.getX();
			}
			else if ((event.getX() < startX)
					&& (startX - event.getX() > delta_x_px)) {
				if (mCurrentFrameIdx < getFrameSize() - 1) {
					showFrame(++mCurrentFrameIdx);
				} else if (mCurrentFrameIdx >= getFrameSize() - 1) {
					mCurrentFrameIdx = 0;
					showFrame(mCurrentFrameIdx);
				}

				mOnFrameChangeLinstener.onChangeFrame(mCurrentFrameIdx);
				invalidate();
				startX = event.getX();
			}
		}
		return true;
	}

	private void recycleBitmap() {
		if (mCarBitmap != null && !mCarBitmap.isRecycled()) {
			mCarBitmap.recycle();
		}
	}

	public OnFrameChangeLinstener getOnFrameChangeLinstener() {
		return mOnFrameChangeLinstener;
	}

	public void setOnFrameChangeLinstener(
			OnFrameChangeLinstener mOnFrameChangeLinstener) {
		this.mOnFrameChangeLinstener = mOnFrameChangeLinstener;
	}

	public CarStatus getCarStatus() {
		return mCarStatus;
	}

	/**
	 * This does not invalidate, so the marker appears on the next draw.
	 */
	public void setCarStatus(CarStatus mCarStatus) {
		this.mCarStatus = mCarStatus;
	}

	/**
	 * left and top are fractions of the view size, and comId is the 1-based position in
	 * CarStatus.coms.
	 */
	private static class FrameDescriptor {
		public FrameDescriptor(float left, float top, int comId) {
			this.left = left;
			this.top = top;
			this.comId = comId;
		}

		float left;
		float top;
		int comId;
	}
}
