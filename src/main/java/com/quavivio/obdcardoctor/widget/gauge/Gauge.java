/*
 * Draws a speedometer as four stacked image layers and turns the needle layer to an angle derived
 * from a speed. Each needle move becomes a RotateAnimation that starts from the previously
 * requested angle, so moves chain. Only one move runs at a time, posted through the supplied
 * Handler. The rest wait in a queue that onAnimationEnd drains, and it shortens queued moves when
 * a backlog builds. Construction plays a sweep to the end angle and back; destroy detaches the
 * layers and drops the queue.
 */
package com.quavivio.obdcardoctor.widget.gauge;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavivio.obdcardoctor.R;

import java.util.LinkedList;
import java.util.Queue;

public class Gauge extends FrameLayout implements Animation.AnimationListener {
	private static final String TAG = Gauge.class.getSimpleName();

	private Context context;
	private Handler handler;
	
	private ImageView gaugeMeter;
	private ImageView gaugeProgress;
	private ImageView gaugeNeedle;
	private ImageView gaugeFg;

	private int startAngle;
	private int endAngle;
	private int maxSpeed;
	
	/**
	 * Moves waiting to run after currentAnimation.
	 */
	private Queue<RotateAnimation> animationQueue = new LinkedList<RotateAnimation>(); 
	private RotateAnimation currentAnimation;
	/**
	 * Target of the most recently requested move, not the needle's present angle, so each new
	 * animation starts where the previous queued one ends.
	 */
	private float lastAngle;

	public Gauge(Context context, Handler handler) {
		super(context);
	
		this.context = context;
		this.handler = handler;

		// The needle covers 0 to 228 degrees for speeds 0 to 240.
		startAngle = 0;
		endAngle = 228;
		maxSpeed = 240;
		lastAngle = 0;
		
		initImageViews();
		fullSweepReset();
	}
	
	private void initImageViews() {
		gaugeMeter = new ImageView(context);
		gaugeProgress = new ImageView(context);
		gaugeNeedle = new ImageView(context);
		gaugeFg = new ImageView(context);
		
		Resources res = context.getResources();
		gaugeMeter.setImageDrawable(res.getDrawable(R.drawable.gauge_meter));
		gaugeProgress.setImageDrawable(res.getDrawable(R.drawable.gauge_progress));
		gaugeNeedle.setImageDrawable(res.getDrawable(R.drawable.gauge_needle));
		gaugeFg.setImageDrawable(res.getDrawable(R.drawable.gauge_fg));
		
		// Add order sets drawing order, so the fg image is drawn last, over the needle.
		addView(gaugeMeter);
		addView(gaugeProgress);
		addView(gaugeNeedle);
		addView(gaugeFg);
	}
	
	private void fullSweepReset() {
		// The second move queues behind the first: the needle turns to 228 over 1 s, then back to
		// 0 over 1.5 s.
		rotateGaugeNeedle(endAngle, 1000);
		rotateGaugeNeedle(startAngle, 1500);
	}
	
	private void rotateGaugeNeedle(float toDegrees, int duration) {
		// Rotates about the needle view's centre; fill-after keeps the needle at the final angle
		// once the animation ends.
		RotateAnimation ra = new RotateAnimation(lastAngle, toDegrees, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		ra.setAnimationListener(this);
		ra.setDuration(duration);
		ra.setFillAfter(true);
		
		lastAngle = toDegrees;
		
		// A null currentAnimation means nothing is running, so this move starts now; otherwise it
		// waits for onAnimationEnd.
		if (currentAnimation == null) {
			currentAnimation = ra;
			runCurrentAnimationOnUiThread();
		}
		else
			animationQueue.add(ra);
	}
	
	private void runCurrentAnimationOnUiThread() {
		// With no handler nothing is posted and the needle does not move; the gaugeNeedle check
		// covers posts that run after destroy.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (gaugeNeedle != null) {
				    	gaugeNeedle.startAnimation(currentAnimation);
					}
				}
			});
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animationQueue != null && !animationQueue.isEmpty()) {
			currentAnimation = animationQueue.remove();
			// Sizes are counted after removal: a 1500 ms move with 6 still waiting runs in 30 ms,
			// and with 3 waiting in 100 ms.
			if (animationQueue.size() > 5) 
				currentAnimation.setDuration(currentAnimation.getDuration()/50);
			else if (animationQueue.size() > 2)
				currentAnimation.setDuration(currentAnimation.getDuration()/15);
			runCurrentAnimationOnUiThread();
		}
		else 
			currentAnimation = null;
	}

	@Override public void onAnimationRepeat(Animation animation) {}
	@Override public void onAnimationStart(Animation animation) {}
	
	public void setCurrentSpeed(int currentSpeed) {
		// Maps speed as a fraction of maxSpeed onto endAngle and clamps it: 120 gives 0.5 and 114
		// degrees, 300 gives 285 clamped to 228, and a negative speed clamps to 0.
		float percent = (currentSpeed * 100f) / maxSpeed / 100f;
		float angle = endAngle * percent;
		if(angle < startAngle){
			angle = startAngle;
		}else if(angle > endAngle){
			angle = endAngle;
		}
		Log.i(TAG, "maxSpeed："+maxSpeed+" currentSpeed："+currentSpeed);
		Log.i(TAG, "endAngle："+endAngle+" angle："+angle);
		rotateGaugeNeedle(angle, 1500);
	}
	
	public void destroy() {
		context = null;
		handler = null;
		
		if (gaugeMeter != null) {
			removeView(gaugeMeter);
			gaugeMeter.setImageDrawable(null);
			gaugeMeter = null;
		}
		if (gaugeProgress != null) {
			removeView(gaugeProgress);
			gaugeProgress.setImageDrawable(null);
			gaugeProgress = null;
		}
		if (gaugeNeedle != null) {
			removeView(gaugeNeedle);
			gaugeNeedle.setImageDrawable(null);
			gaugeNeedle = null;
		}
		if (gaugeFg != null) {
			removeView(gaugeFg);
			gaugeFg.setImageDrawable(null);
			gaugeFg = null;
		}
		
		currentAnimation = null;
		// onAnimationEnd checks for a null queue, so a move that ends after destroy only clears
		// currentAnimation.
		if (animationQueue != null) {
			animationQueue.clear();
			animationQueue = null;
		}
	}
}
