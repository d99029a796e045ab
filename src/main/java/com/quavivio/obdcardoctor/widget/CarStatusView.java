/*
 * Lays out six status cells in 3 rows of 2 with optional 2 px dividers, each cell showing a label,
 * an icon and a result image. An examination animation, driven by AnimHandler, walks the cells one
 * per getAnimSpeed() ms, selecting each in turn and setting its result image from the ComStatus at
 * the same index. startExaminNoAnim sets every result at once instead. Clicking a cell cancels the
 * animation and reports the position to OnItemClickListener when a status exists for it.
 * setCarStatus must come before starting either examination, since both read mCarStatus.coms.
 */
package com.quavivio.obdcardoctor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.CarStatus;
import com.quavivio.obdcardoctor.bean.ComStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CarStatusView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * The constructor's init reads this once. setColumn afterwards does not rebuild the grid.
	 */
	private int mColumn = 2;
	private Drawable mDivider;
	/**
	 * Cells are stored in row-major order, and cell i shows mCarStatus.coms.get(i).
	 */
	private final ArrayList<ViewHolder> items = new ArrayList<ViewHolder>();
	/**
	 * texts and resIDs are parallel and indexed by mColumn*row+column.
	 */
	private static final String[] texts = new String[] { "水温", "发动机", "刹车",
			"电压", "油耗", "其他" };
	private static final int[] resIDs = new int[] { R.drawable.com_status_water,
			R.drawable.com_status_engine, R.drawable.com_status_lock,
			R.drawable.com_status_voltage, R.drawable.com_status_oil,
			R.drawable.com_status_more };
	private OnItemClickListener listener;
	private AnimHandler mHandler;
	/**
	 * Delay in milliseconds between animation steps.
	 */
	private int speed = 300;
	/**
	 * The cell selected by the previous step. It is deselected by the next step, on finish and on
	 * cancel.
	 */
	private int lastIdx;
	private CarStatus mCarStatus;

	/**
	 * The weak reference keeps pending delayed messages from holding the view. Once the view is
	 * collected, the step is dropped and the chain ends.
	 */
	private static class AnimHandler extends Handler {
		private WeakReference<CarStatusView> view;

		public AnimHandler(CarStatusView v) {
			view = new WeakReference<CarStatusView>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				CarStatusView carStatusView = view.get();
				if (carStatusView != null) {
					int idx = msg.arg1;
					// arg1 past the last cell ends the run: the listener's onFinish fires and the
					// last cell is deselected.
					if (idx >= carStatusView.items.size()) {
						carStatusView.getAnimationListener().onFinish();
						ViewHolder last = carStatusView.items
								.get(carStatusView.lastIdx);
						last.parent.setSelected(false);
					} else {
						ViewHolder last = carStatusView.items
								.get(carStatusView.lastIdx);
						last.parent.setSelected(false);
						ViewHolder current = carStatusView.items.get(idx);
						current.parent.setSelected(true);

						// Cells without a matching status entry are highlighted but keep their
						// image. Values other than 0, 1 and 2 also leave it unchanged.
						if (idx < carStatusView.mCarStatus.coms.size()) {
							ComStatus cs = carStatusView.mCarStatus.coms
									.get(idx);
							if (cs.comStatus == 0) {
								current.image
										.setImageResource(R.drawable.com_status_0);
							} else if (cs.comStatus == 1) {
								current.image
										.setImageResource(R.drawable.com_status_1);
							} else if (cs.comStatus == 2) {
								current.image
										.setImageResource(R.drawable.com_status_2);
							}
						}
						carStatusView.lastIdx = idx;

						// Only one message is pending at a time. With speed 300, cells 0-5 light
						// at 0, 300 … 1500 ms and onFinish runs at about 1800 ms.
						Message m = obtainMessage(0);
						m.arg1 = ++idx;
						sendMessageDelayed(m, carStatusView.getAnimSpeed());
					}

				}
			}
		}
	}

	public CarStatusView(Context context) {
		super(context);
		init(context);
	}

	public CarStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public CarStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds a top divider, then each row as a horizontal layout of weight 1 holding cells of
	 * weight 1, with a divider after every row.
	 */
	private void init(Context context) {
		this.setOrientation(VERTICAL);

		mDivider = getResources().getDrawable(R.drawable.divider);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mHandler = new AnimHandler(this);
		int row = 3;
		if (mDivider != null) {
			ImageView hd = new ImageView(mContext);
			hd.setBackgroundDrawable(mDivider);
			addView(hd, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2));
		}
		for (int i = 0; i < row; i++) {
			LinearLayout rowLayout = new LinearLayout(mContext);
			rowLayout.setOrientation(HORIZONTAL);
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			for (int j = 0; j < mColumn; j++) {
				ViewHolder holder = new ViewHolder();
				RelativeLayout itemLayout = (RelativeLayout) mLayoutInflater
						.inflate(R.layout.com_status_item, null);
				holder.parent = itemLayout;
				holder.parent.setOnClickListener(this);
				holder.text = (TextView) itemLayout.findViewById(R.id.item_text);
				// The row-major index: row 1, column 0 gives label and icon 2.
				holder.text.setText(texts[mColumn * i + j]);
				holder.text.setCompoundDrawablesWithIntrinsicBounds(0,
						resIDs[mColumn * i + j], 0, 0);
				holder.image = (ImageView) itemLayout
						.findViewById(R.id.item_image);
				rowLayout.addView(holder.parent, new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

				// Vertical dividers go only between columns, not after the last one.
				if (j != mColumn - 1 && null != mDivider) {

					View vd = new View(mContext);
					vd.setBackgroundDrawable(mDivider);
					rowLayout.addView(vd, new LinearLayout.LayoutParams(2,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}

				items.add(holder);
			}
			addView(rowLayout);

			if (null != mDivider) {
				ImageView hd = new ImageView(mContext);
				hd.setBackgroundDrawable(mDivider);
				addView(hd, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2));
			}
		}
		this.requestLayout();
	}

	/**
	 * The drawable is only stored; dividers already built by the constructor keep the old one.
	 */
	public void setDivider(Drawable divider) {
		mDivider = divider;
	}

	public void setDivider(int dividerId) {
		mDivider = getResources().getDrawable(dividerId);
	}

	public int getColumn() {
		return mColumn;
	}

	public void setColumn(int column) {
		mColumn = column;
	}

	public CarStatus getCarStatus() {
		return mCarStatus;
	}

	/**
	 * A null status is ignored entirely, and the listener passed with it is dropped too.
	 */
	public void setCarStatus(CarStatus mCarStatus, OnItemClickListener listener) {
		if (mCarStatus != null) {
			this.mCarStatus = mCarStatus;
			this.listener = listener;
		}
	}

	public static class ViewHolder {
		public ImageView image;
		public TextView text;
		public RelativeLayout parent;
	}

	private void init() {
		int row = 3;
		if (mDivider != null) {
			ImageView hd = new ImageView(mContext);
			hd.setBackgroundDrawable(mDivider);
			addView(hd, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2));
		}
		for (int i = 0; i < row; i++) {
			LinearLayout rowLayout = new LinearLayout(mContext);
			rowLayout.setOrientation(HORIZONTAL);
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			for (int j = 0; j < mColumn; j++) {
				ViewHolder holder = new ViewHolder();
				RelativeLayout itemLayout = (RelativeLayout) mLayoutInflater
						.inflate(R.layout.com_status_item, null);
				holder.parent = itemLayout;
				holder.parent.setOnClickListener(this);
				holder.text = (TextView) itemLayout.findViewById(R.id.item_text);
				holder.text.setText(texts[mColumn * i + j]);
				holder.text.setCompoundDrawablesWithIntrinsicBounds(0,
						resIDs[mColumn * i + j], 0, 0);
				holder.image = (ImageView) itemLayout
						.findViewById(R.id.item_image);
				rowLayout.addView(holder.parent, new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

				if (j != mColumn - 1 && null != mDivider) {

					View vd = new View(mContext);
					vd.setBackgroundDrawable(mDivider);
					rowLayout.addView(vd, new LinearLayout.LayoutParams(2,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}

				items.add(holder);
			}
			addView(rowLayout);

			if (null != mDivider) {
				ImageView hd = new ImageView(mContext);
				hd.setBackgroundDrawable(mDivider);
				addView(hd, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 2));
			}
		}
		this.requestLayout();
	}

	/**
	 * The first step runs without delay, starting at cell 0. Steps of an earlier run are dropped.
	 */
	public void startExaminAnim() {
		mHandler.removeMessages(0);
		mHandler.sendMessage(mHandler.obtainMessage(0, 0, 0));
	}

	/**
	 * Deselects the cell of the last step and reports its index through onCancel. onClick also
	 * calls this, even when no animation is running.
	 */
	public void cancelExaminAnim() {
		mHandler.removeMessages(0);
		ViewHolder last = items.get(lastIdx);
		last.parent.setSelected(false);
		getAnimationListener().onCancel(lastIdx);
	}

	/**
	 * Fills cell i from coms.get(i) immediately, with no selection highlight or listener calls.
	 */
	public void startExaminNoAnim() {
		int size = mCarStatus.coms.size();
		for (int i = 0; i < size; i++) {
			ViewHolder current = items.get(i);

			ComStatus cs = mCarStatus.coms.get(i);
			if (cs.comStatus == 0) {
				current.image.setImageResource(R.drawable.com_status_0);
			} else if (cs.comStatus == 1) {
				current.image.setImageResource(R.drawable.com_status_1);
			} else if (cs.comStatus == 2) {
				current.image.setImageResource(R.drawable.com_status_2);
			}
		}
	}

	/**
	 * The clicked cell is found by identity among the holders. The click is ignored until
	 * setCarStatus has provided a listener, and positions with no status entry are not reported.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			for (int i = 0; i < items.size(); i++) {
				if (v == items.get(i).parent) {
					v.setSelected(false);
					cancelExaminAnim();
					if (i < mCarStatus.coms.size()) {
						listener.onItemClick(this, v, i);
					}
					break;
				}
			}
		}

	}

	public interface OnItemClickListener {
		public void onItemClick(View parent, View view, int position);
	}

	public AnimationListener getAnimationListener() {
		return mAnimationListener;
	}

	public void setAnimationListener(AnimationListener mAnimationListener) {
		this.mAnimationListener = mAnimationListener;
	}

	/**
	 * This no-op default lets the handler and cancelExaminAnim call back without a null check.
	 */
	private AnimationListener mAnimationListener = new AnimationListener() {

		@Override
		public void onFinish() {

		}

		@Override
		public void onCancel(int lastIndex) {

		}

	};

	public interface AnimationListener {
		public void onFinish();

		public void onCancel(int lastIndex);
	}

	public int getAnimSpeed() {
		return speed;
	}

	public void setAnimSpeed(int speed) {
		this.speed = speed;
	}

}
