/*
 * Feeds an ExpandableListView with fault history. Each FaultReasonJournal is a group titled by its
 * date, and each Fault in its faultList is one child row showing the reason and the time. Group
 * and child positions index straight into faultReasonJournalList and each journal's faultList, so
 * both must stay unchanged between the list reading counts and binding rows. Views are inflated
 * once and reused through holder objects kept in each view's tag.
 */
package com.quavivio.obdcardoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.quavivio.obdcardoctor.R;
import com.quavivio.obdcardoctor.bean.Fault;
import com.quavivio.obdcardoctor.bean.FaultReasonJournal;

import java.util.ArrayList;

public class FaultReasonListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Public and held by reference, so callers can replace or edit the data; counts are read from
	 * it on every call.
	 */
	public ArrayList<FaultReasonJournal> faultReasonJournalList;

	public FaultReasonListAdapter(Context context, ArrayList<FaultReasonJournal> faultReasonJournalList) {
		this.context = context;
		this.faultReasonJournalList = faultReasonJournalList;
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
		// Needs a non-null faultList for every journal; this count sets which childPosition values
		// getChildView receives.
		ArrayList<Fault> faultList = faultReasonJournalList.get(groupPosition).faultList;
		return faultList.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// Inflation happens only when the list offers no recycled row; otherwise the cached holder
		// is reused.
		if (convertView == null) {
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

		ArrayList<Fault> faultList = faultReasonJournalList.get(groupPosition).faultList;
		Fault fault = faultList.get(childPosition);
		// A null field becomes empty text, so a recycled row does not keep the previous fault's
		// strings.
		if (fault.reason != null) {
			holder.childTitleTv.setText(fault.reason);
		} else {
			holder.childTitleTv.setText("");
		}
		if(fault.datetime != null) {
			holder.childContentTv.setText(fault.datetime);
		} else {
			holder.childContentTv.setText("");
		}
		// The last child hides both separator lines; with three faults, child 2 hides them and
		// children 0 and 1 show them. Both branches set visibility because a recycled row may
		// carry the other state.
		if(childPosition == faultList.size() - 1) {
			holder.darkLineView.setVisibility(View.GONE);
			holder.lightLineView.setVisibility(View.GONE);
		} else {
			holder.darkLineView.setVisibility(View.VISIBLE);
			holder.lightLineView.setVisibility(View.VISIBLE);
		}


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
		return faultReasonJournalList.size();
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

		FaultReasonJournal frj = faultReasonJournalList.get(groupPosition);
		if(frj.date != null) {
			holder.groupTitleTv.setText(frj.date);
		} 
		// The indicator shows the journal's fault count, e.g. "3" for three faults, which matches
		// getChildrenCount for that group.
		if(frj.faultList != null) {
			holder.groupIndicatorTv.setText(String.valueOf(frj.faultList.size()));
		}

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

	static class GroupViewHolder {
		TextView groupTitleTv, groupIndicatorTv;
	}
	
	static class ChildViewHolder {
		TextView childTitleTv, childContentTv;
		View darkLineView, lightLineView;
	}

}
