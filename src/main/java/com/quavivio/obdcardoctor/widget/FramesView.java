/*
 * Shows one of a list of drawable resources as a frame-by-frame image and lets horizontal drags
 * step through the list. Frames come from addFrame or from an XML resource read by inflateFrames,
 * which stores resource ids and then decodes the first one. Each later frame switch recycles the
 * previous bitmap before decoding the next one through BitmapUtils at the screen density. The view
 * registers itself as its own touch listener, and every step a drag makes is reported to an
 * OnFrameChangeLinstener, which is a no-op by default.
 */
package com.quavivio.obdcardoctor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.util.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FramesView extends ImageView implements View.OnTouchListener{
	private Resources mResources;
	private boolean mHaveFrame = false;
	/**
	 * Drawable resource ids in display order; mCurrentFrameIdx, showFrame and the drag handling
	 * all index into this list.
	 */
	private ArrayList<Integer> mFrames;
	private Context mContext;
	/**
	 * X of the last ACTION_DOWN or of the last frame step, so each drag distance is measured from
	 * where the previous step happened.
	 */
	private float startX;
	private OnFrameChangeLinstener mOnFrameChangeLinstener;
	private int mCurrentFrameIdx;
	
	public FramesView(Context context) {
		super(context);
		init(context);
	}
	
	public FramesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Read the Frame's defined in a XML layout and inflate them into the {@link FramesView}
	 * 
	 * @param resourceID
	 */
	public void inflateFrames(int resourceID) {	
		XmlResourceParser parser = mResources.getXml(resourceID);
		AttributeSet attrset = Xml.asAttributeSet(parser);
		
		try {
			// Reads tokens until the document ends or an end tag closes below depth 2, which is
			// the root element, so only the root and its direct children are visited.
			while(true) {
				int type = parser.next();
				if (type == XmlPullParser.END_DOCUMENT)
					break;
				int depth = parser.getDepth();
				if (depth < 2 && type == XmlPullParser.END_TAG)
					break;
				if (type == XmlPullParser.START_TAG) {
					// Only direct children of the root named item add frames; attribute 0 of the
					// FramesViewItem styleable is read as a drawable id, and an item without it
					// yields 0 and is skipped.
					if (depth <= 2 && parser.getName().equals("item")) {
						TypedArray t = mResources.obtainAttributes(attrset, R.styleable.FramesViewItem);
						int drawableRes = t.getResourceId(0, 0);
						t.recycle();
						if (drawableRes != 0) {
							addFrame(drawableRes);
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		parser.close();
		// Decodes and displays the first frame once parsing stops, whether it reached the end or
		// an exception ended it early.
		if (mFrames.size() > 0) {
			mBitmap = BitmapUtils.decodeResource(mContext, mFrames.get(0), mDensity);
			setImageBitmap(mBitmap);
		}
		
	}
	
	/**
	 * Returns the amount of Frames inside the {@link FramesView}
	 * 
	 * @return
	 */
	public int getFrameSize() {
		return mFrames.size();
	}
	
	/**
	 * display the {@code current} frame.
	 * 
	 * @param current from 0 to n-1
	 */
	public void showFrame(int current) {
		// An index at or above the frame count throws before anything is recycled, so the frame on
		// screen stays as it was.
		if(current >= getFrameSize()){
			throw new ArrayIndexOutOfBoundsException("current "+ current + ", size:" + getFrameSize());
		}
		recycleBitmap();
		mCurrentFrameIdx = current;
		mBitmap = BitmapUtils.decodeResource(mContext, mFrames.get(current), mDensity);
		setImageBitmap(mBitmap);
	}
	
	/**
	 * Add a Frame to the {@link FramesView}
	 * 
	 * @param resourceID
	 */
	public void addFrame(int resourceID) {
		// mHaveFrame lets onTouch handle drags; it is only ever set to true.
		mHaveFrame = true;
		mFrames.add(resourceID);
	}
	
	public FramesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void init(Context context) {
		mContext = context;
		setOnTouchListener(this);
		mResources = context.getApplicationContext().getResources();
		mFrames = new ArrayList<Integer>();
		// A no-op listener lets onTouch call it without a null check until
		// setOnFrameChangeLinstener replaces it.
		mOnFrameChangeLinstener  = new OnFrameChangeLinstener() {
			@Override
			public void onChangeFrame(int frame) {
				
			}
		};
		mDensity = context.getResources().getDisplayMetrics().density;
		// Converts the DELTA_X threshold to pixels once, through BitmapUtils.convertDpToPixel.
		delta_x_px = (int)BitmapUtils.convertDpToPixel(context, DELTA_X);
	}
	
	public int getCurrentFrame(){
		return mCurrentFrameIdx;
	}
	
	
	
	/**
	 * x差值
	 */
	private int delta_x_px ;
	private static final int DELTA_X  = 20; 
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			startX = event.getX();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE && mHaveFrame){
			// A rightward drag beyond delta_x_px steps back one frame and wraps from the first
			// frame to the last; with 5 frames, index 0 becomes index 4.
			if ( event.getX() > startX && event.getX() - startX > delta_x_px ) {
				if(mCurrentFrameIdx > 0){
					recycleBitmap();
					mBitmap = BitmapUtils.decodeResource(mContext,mFrames.get(--mCurrentFrameIdx),mDensity);
					setImageBitmap(mBitmap);
				}else if(mCurrentFrameIdx <= 0){
					recycleBitmap();
					mBitmap = BitmapUtils.decodeResource(mContext,mFrames.get((mCurrentFrameIdx = getFrameSize()-1)),mDensity);
					setImageBitmap(mBitmap);
				}
				mOnFrameChangeLinstener.onChangeFrame(mCurrentFrameIdx);
				invalidate();
				// Restarting from the current x makes a long drag step once for each delta_x_px
				// travelled.
				startX = event.getX();
			} else if ( event.getX() < startX && startX - event.getX() > delta_x_px ) {
				if(mCurrentFrameIdx < getFrameSize()-1){
					recycleBitmap();
					mBitmap = BitmapUtils.decodeResource(mContext,mFrames.get(++mCurrentFrameIdx),mDensity);
					setImageBitmap(mBitmap);
				}else if(mCurrentFrameIdx >= getFrameSize()-1){
					recycleBitmap();
					mBitmap = BitmapUtils.decodeResource(mContext,mFrames.get(mCurrentFrameIdx = 0),mDensity);
					setImageBitmap(mBitmap);
				}
				mOnFrameChangeLinstener.onChangeFrame(mCurrentFrameIdx);
				invalidate();
				startX = event.getX();
			}
		}
		// Every event is consumed, including those that cause no step.
		return true;
	}

	private Bitmap mBitmap;
	private float mDensity;
	
	/**
	 * Recycles only a bitmap that exists and is not already recycled, so a second call does
	 * nothing.
	 */
	private void recycleBitmap(){
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
	}

	public OnFrameChangeLinstener getOnFrameChangeLinstener() {
		return mOnFrameChangeLinstener;
	}

	public void setOnFrameChangeLinstener(OnFrameChangeLinstener mOnFrameChangeLinstener) {
		this.mOnFrameChangeLinstener = mOnFrameChangeLinstener;
	}

	public static interface OnFrameChangeLinstener{
		/**
		 * @param frame current frame's index.
		 */
		public void onChangeFrame(int frame);
	}
}
