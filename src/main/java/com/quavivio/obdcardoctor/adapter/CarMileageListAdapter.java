/*
 * Feeds an ExpandableListView with car maintenance journal entries: one group row per
 * CarMileageJournal, with a single detail row under it. Both view methods look up the entry by
 * groupPosition in the list passed to the constructor. A layout is inflated only when no recycled
 * view is offered, and the found TextViews are kept in a holder stored as the view's tag, so later
 * binds skip findViewById. The list is held by reference, so its size at each call sets the group
 * count.
 */
package com.quavivio.obdcardoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.CarMileageJournal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CarMileageListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<CarMileageJournal> carMileageJournalList;
	
	public CarMileageListAdapter(Context context, ArrayList<CarMileageJournal> carMileageJournalList) {
		this.context = context;
		this.carMileageJournalList = carMileageJournalList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, so getChildView ignores childPosition and reads the
		// entry at groupPosition.
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			// Inflated only on first use; a recycled view already carries its holder as the tag,
			// set by this branch earlier.
			convertView = LayoutInflater.from(context).inflate(R.layout.car_child_item, null);
			holder = new ChildViewHolder();
			holder.childTitleTv = (TextView) convertView.findViewById(R.id.childTitleTv);
			holder.childContentTv = (TextView) convertView.findViewById(R.id.childContentTv);
			holder.darkLineView = convertView.findViewById(R.id.darkLineView);
			holder.lightLineView = convertView.findViewById(R.id.lightLineView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		CarMileageJournal cmj = carMileageJournalList.get(groupPosition);
		holder.childTitleTv.setText("保养项目："+cmj.event);
		// The title pairs the entry's event with a maintenance item label; the suggested interval
		// text is the same for every entry.
		holder.childContentTv.setText("建议保养间隔："+"1200"+"公里");
		
		// Both separator lines are hidden on every child, since each group holds only this one
		// row.
		holder.darkLineView.setVisibility(View.GONE);
		holder.lightLineView.setVisibility(View.GONE);
		
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public int getGroupCount() {
		return carMileageJournalList.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.car_group_item, null);
			holder = new GroupViewHolder();
			holder.groupTitleTv = (TextView) convertView.findViewById(R.id.groupTitleTv);
			holder.groupIndicatorTv = (TextView) convertView.findViewById(R.id.groupIndicatorTv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		CarMileageJournal cmj = carMileageJournalList.get(groupPosition);
		// date is read as milliseconds since the epoch and formatted in the device's default time
		// zone; caremile is a double, so 5000 shows as "5000.0" before the kilometre suffix.
		holder.groupTitleTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(cmj.date)) +" (保养里程："+ cmj.caremile +"公里)");
		holder.groupIndicatorTv.setText("1");

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Holds a group row's two TextViews between binds; being static, it keeps no reference to the
	 * adapter.
	 */
	static class GroupViewHolder {
		TextView groupTitleTv, groupIndicatorTv;
	}
	
	static class ChildViewHolder {
		TextView childTitleTv, childContentTv;
		View darkLineView, lightLineView;
	}
	
}
