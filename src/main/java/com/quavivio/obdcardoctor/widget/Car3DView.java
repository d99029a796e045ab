/*
 * Shows a car as 36 pre-rendered frames and lets the user spin it by dragging sideways, one frame
 * per 20dp of horizontal travel, wrapping at both ends. Each frame has a descriptor placing one
 * status marker, green when the linked entry in the CarStatus coms list has comStatus 0 and red
 * otherwise. A touch that ends on that marker reports the entry through the listener. Only the
 * current frame's bitmap is kept: showFrame recycles it and decodes the next one. onTouch changes
 * the frame, informs the listener and then invalidates, and onDraw paints the bitmap and the
 * marker.
 */
package com.quavivio.obdcardoctor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatus;
import com.quavivio.obdcardoctor.util.BitmapUtils;

import java.util.ArrayList;

public class Car3DView extends View implements View.OnTouchListener {

    private static final int[] FRAME_RES_IDS = new int[]{
            R.drawable.car3d_1,
            R.drawable.car3d_2,
            R.drawable.car3d_3,
            R.drawable.car3d_4,
            R.drawable.car3d_5,
            R.drawable.car3d_6,
            R.drawable.car3d_7,
            R.drawable.car3d_8,
            R.drawable.car3d_9,
            R.drawable.car3d_10,
            R.drawable.car3d_11,
            R.drawable.car3d_12,
            R.drawable.car3d_13,
            R.drawable.car3d_14,
            R.drawable.car3d_15,
            R.drawable.car3d_16,
            R.drawable.car3d_17,
            R.drawable.car3d_18,
            R.drawable.car3d_19,
            R.drawable.car3d_20,
            R.drawable.car3d_21,
            R.drawable.car3d_22,
            R.drawable.car3d_23,
            R.drawable.car3d_24,
            R.drawable.car3d_25,
            R.drawable.car3d_26,
            R.drawable.car3d_27,
            R.drawable.car3d_28,
            R.drawable.car3d_29,
            R.drawable.car3d_30,
            R.drawable.car3d_31,
            R.drawable.car3d_32,
            R.drawable.car3d_33,
            R.drawable.car3d_34,
            R.drawable.car3d_35,
            R.drawable.car3d_36
    };
    /**
     * Size in pixels that the view asks for. onMeasure keeps this 682:305 aspect ratio when it
     * must shrink.
     */
    private static final int DEFAULT_WIDTH = 682;
    private static final int DEFAULT_HEIGHT = 305;
    private static final float ORIGINAL_WIDTH = 24.06f;
    private static final float ORIGINAL_HEIGHT = 10.76f;
    /**
     * Horizontal drag distance, in dp, needed to step one frame. It is converted to pixels in
     * delta_x_px.
     */
    private static final int DELTA_X = 20;
    
    /**
     * Marker placement for one frame. left and top are fractions of the view's width and height
     * and give the marker's center. comId is 1-based: entry comId - 1 of the coms list is shown.
     */
    private static class FrameDescriptor {
        float left, top;
        int comId;
        public FrameDescriptor(float left, float top, int comId) {
            this.left = left;
            this.top = top;
            this.comId = comId;
        }
    }

    /**
     * Entries match FRAME_RES_IDS by position, so the list must keep the same count and order as
     * the frames. Frames 1 to 9 point at entry 5, 10 to 22 at entry 3, 23 to 28 at entry 1 and 29
     * to 36 at entry 2.
     */
    private static final ArrayList<FrameDescriptor> FRAME_DESCRIPTORS = new ArrayList<FrameDescriptor>(FRAME_RES_IDS.length);
    static {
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
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.21155445f, 0.50743496f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.19950126f, 0.46933088f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.20989195f, 0.4302974f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.26101413f, 0.39962825f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(-89255350f, -199580260f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(-89255350f, -199580260f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.7206983f, 0.42007434f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.79800504f, 0.47211894f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.8416459f, 0.5139405f, 3));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.85494596f, 0.5669145f, 3));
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
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.34621778f, 0.42565054f, 2));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.3283458f, 0.41635686f, 2));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.33458024f, 0.40892193f, 2));
        FRAME_DESCRIPTORS.add(new FrameDescriptor(0.3374896f, 0.40334573f, 2));
    }
    private Bitmap mCarBitmap;
    private Matrix mMatrix;
    private Paint mPaint;
    /**
     * Index into FRAME_RES_IDS and FRAME_DESCRIPTORS, kept in 0..35 by the wrap-around in onTouch.
     */
    private int mCurrentFrameIdx;
    private Context mContext;
    /**
     * X position of the last ACTION_DOWN or of the last frame step. Drag distance is measured from
     * here.
     */
    private float startX;
    private Resources mResources;
    private float mDensity;
    private OnFrameChangeLinstener mOnFrameChangeLinstener;
    private Bitmap mStatusGreen;
    private Bitmap mStatusRed;
    private RectF mStatusRect;
    private int delta_x_px; // 20dp的像素点数
    private CarStatus mCarStatus;
    private ComStatus comStatus;
    /**
     * Scratch fields that onDraw and onTouch overwrite on each use. They carry no state between
     * calls.
     */
    private FrameDescriptor descriptor;
    private float scaleRatio; 
    private boolean isScale;
    
    public int getFrameSize(){
        return FRAME_RES_IDS.length;
    }
    
    /**
     * Negative indexes are not rejected here. The call does not redraw, so callers invalidate
     * afterwards.
     */
    public void showFrame(int index){
        if(index >= getFrameSize()){
            throw new ArrayIndexOutOfBoundsException("current " + index + ", size:" + getFrameSize());
        }
        // Recycles the old frame before decoding the next one, so only one car bitmap is held at a
        // time.
        recycleBitmap();
        mCurrentFrameIdx = index;
        mCarBitmap = BitmapUtils.decodeResource(mContext, FRAME_RES_IDS[index], mDensity);
        System.out.println("current frame:" + mCurrentFrameIdx);
    }


    
    public Car3DView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Car3DView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Car3DView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * getDefaultSize returns the spec size for AT_MOST and EXACTLY and the default for
     * UNSPECIFIED. If both sides exceed the default, the view stays at 682x305.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(DEFAULT_WIDTH, widthMeasureSpec);
        int h = getDefaultSize(DEFAULT_HEIGHT, heightMeasureSpec);
        if(w > DEFAULT_WIDTH && h > DEFAULT_HEIGHT){
            setMeasuredDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);  
            return;
        }else if(w != DEFAULT_WIDTH || h != DEFAULT_HEIGHT){
            // keep the default aspect ratio and scale the frames to fit
            isScale = true;
            // Shrinks whichever side is too long for the aspect ratio. Example: w=341, h=305 gives
            // 208010 > 104005, so h = (int) 152.5 = 152 and scaleRatio = 152/305 ≈ 0.498. With
            // w=1000, h=200 the else branch gives w = (int) 447.2 = 447 and scaleRatio ≈ 0.655.
            if(h * DEFAULT_WIDTH > w * DEFAULT_HEIGHT){
                h = (int) (w * ((float) DEFAULT_HEIGHT / DEFAULT_WIDTH));
                scaleRatio = h / (float) DEFAULT_HEIGHT;
                System.out.println("scaleRatio:"+scaleRatio);
                // setScale replaces the whole matrix, so repeated measure passes do not compound
                // the scale.
                mMatrix.setScale(scaleRatio, scaleRatio);
            }else{
                w = (int) (h * ((float) DEFAULT_WIDTH / DEFAULT_HEIGHT));
                scaleRatio = w / (float) DEFAULT_WIDTH;
                System.out.println("scaleRatio:"+scaleRatio);
                mMatrix.setScale(scaleRatio, scaleRatio);
            }
        }
        setMeasuredDimension(w, h);
    }

    /**
     * Called from both constructors. The order matters: mDensity must be set before any bitmap is
     * decoded, and mMatrix must exist before onMeasure uses it.
     */
    public void init(Context context) {
        this.mContext = context;
        setOnTouchListener(this);
        mResources = context.getApplicationContext().getResources();
        
        // A no-op default listener, so onTouch can invoke callbacks without checking whether one
        // was set.
        mOnFrameChangeLinstener = new OnFrameChangeLinstener() {
            
            @Override
            public void onComClick(ComStatus com) {
            }
            
            @Override
            public void onChangeFrame(int index) {
            }
        };
        
        mDensity = mResources.getDisplayMetrics().density;
        delta_x_px = (int) BitmapUtils.convertDpToPixel(context, DELTA_X);
        mStatusGreen = BitmapUtils.decodeResource(mContext, R.drawable.com_status_green, mDensity);
        mStatusRed = BitmapUtils.decodeResource(mContext, R.drawable.com_status_red, mDensity);
        // Hit box for the marker, the size of the green marker bitmap, anchored at 0,0. Its
        // centerX and centerY are half the width and height, which centers the marker on the
        // descriptor point.
        mStatusRect = new RectF(0, 0, mStatusGreen.getWidth(), mStatusGreen.getHeight());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mMatrix = new Matrix();

        mCurrentFrameIdx = 0;
        // Decodes frame 0 here, so mCarBitmap already exists before the first onDraw.
        showFrame(0);
    }
    
    public int getCurrentFrame(){
        return mCurrentFrameIdx;
    }

    public CarStatus getCarStatus() {
        return mCarStatus;
    }

    public void setCarStatus(CarStatus carStatus) {
        this.mCarStatus = carStatus;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mMatrix != null){
            canvas.drawBitmap(mCarBitmap, mMatrix, mPaint);
        }else {
            canvas.drawBitmap(mCarBitmap, getLeftPaddingOffset(), getTopPaddingOffset(), mPaint);
        }
        // No marker is drawn until a CarStatus has been set.
        if(mCarStatus != null){
            descriptor = FRAME_DESCRIPTORS.get(getCurrentFrame());
            comStatus = mCarStatus.coms.get(descriptor.comId - 1);
            if(comStatus.comStatus == 0){
                // Example: at view width 682, frame 1 has left 0.8125519, so the center x is about
                // 554.1 plus the padding offset. Subtracting centerX turns that center into the
                // bitmap's left edge.
                canvas.drawBitmap(mStatusGreen, descriptor.left * getWidth() + getLeftPaddingOffset() - mStatusRect.centerX(), descriptor.top * getHeight()+ getTopPaddingOffset() - mStatusRect.centerY(), mPaint);
            }else {
                canvas.drawBitmap(mStatusRed, descriptor.left * getWidth() + getLeftPaddingOffset() - mStatusRect.centerX(), descriptor.top * getHeight() + getTopPaddingOffset() - mStatusRect.centerY(), mPaint);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true below consumes every event, so DOWN is always delivered here and startX
        // is set before any MOVE.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            descriptor = FRAME_DESCRIPTORS.get(getCurrentFrame());
            // The marker box is rebuilt from the current frame's descriptor, using the same
            // placement as onDraw. Because mStatusRect starts at 0, its right and bottom hold the
            // width and height, and adding left and top gives the far edges.
            RectF rect = new RectF(mStatusRect);
            rect.left = descriptor.left * getWidth() + getLeftPaddingOffset() - mStatusRect.centerX();
            rect.top = descriptor.top * getHeight() + getTopPaddingOffset() - mStatusRect.centerY();
            rect.right += rect.left;
            rect.bottom += rect.top;
            // Only a touch that is released inside the marker counts as a click, whether or not
            // the frame changed during the drag.
            if(mCarStatus != null && rect.contains(event.getX(), event.getY())){
                comStatus = mCarStatus.coms.get(descriptor.comId - 1);
                mOnFrameChangeLinstener.onComClick(comStatus);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A rightward drag past the threshold steps back one frame. Going below 0 wraps to the
            // last frame, 35.
            if (event.getX() > startX && event.getX() - startX > delta_x_px) {
                // showFrame recycles the bitmap again. The isRecycled check in recycleBitmap makes
                // that second call a no-op.
                recycleBitmap();
                if (mCurrentFrameIdx > 0) {
                    showFrame(--mCurrentFrameIdx);
                } else if(mCurrentFrameIdx <= 0){
                    mCurrentFrameIdx = getFrameSize() - 1;
                    showFrame(mCurrentFrameIdx);
                }
                mOnFrameChangeLinstener.onChangeFrame(mCurrentFrameIdx);
                invalidate();
                // Resetting the anchor means each further 20dp of the same drag steps one more
                // frame.
                startX = event.getX();
            } else if(event.getX() < startX && startX - event.getX() > delta_x_px){
                if (mCurrentFrameIdx < getFrameSize() - 1) {
                    showFrame(++mCurrentFrameIdx);
                } else if(mCurrentFrameIdx >= getFrameSize() - 1){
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

    /**
     * The isRecycled check lets this run twice in a row without recycling an already recycled
     * bitmap.
     */
    private void recycleBitmap(){
        if(mCarBitmap != null && !mCarBitmap.isRecycled()){
            mCarBitmap.recycle();
        }
    }
    
    public OnFrameChangeLinstener getOnFrameChangeLinstener() {
        return mOnFrameChangeLinstener;
    }

    public void setOnFrameChangeLinstener(OnFrameChangeLinstener onFrameChangeLinstener) {
        this.mOnFrameChangeLinstener = onFrameChangeLinstener;
    }

    /**
     * onChangeFrame receives the new 0-based frame index after each drag step. onComClick receives
     * the coms entry whose marker was tapped.
     */
    public static interface OnFrameChangeLinstener {
        public void onChangeFrame(int frameIdx);
        public void onComClick(ComStatus com);
    }
}
