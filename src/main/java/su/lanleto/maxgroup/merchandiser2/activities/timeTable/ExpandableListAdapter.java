/*
 * Backs an expandable list of visits grouped under header titles, with an extra caption row in
 * front. The owner supplies a header list and a map from each header to its visits through
 * updateData. Until then the group count is 0, so no other method reads the null fields. Group 0
 * is the caption, and group N (N ≥ 1) shows header N−1 with that header's visits as children,
 * which is why every lookup subtracts one. Child rows are styled by position parity, copy flag and
 * cancellation, and group rows use one of two layouts depending on their kind.
 */
package su.lanleto.maxgroup.merchandiser2.activities.timeTable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	
	// child data: visits keyed by header title
	private Map<String, List<Visit>> _listDataChild;
	/**
	 * Supplied by the owner; every row is inflated through it with a null parent.
	 */
	LayoutInflater mInflater;
	
	/**
	 * Both data fields start null, so the list shows no groups until updateData is called.
	 */
	public ExpandableListAdapter(Context context, LayoutInflater inflater) {
		
		this._context = context;
		mInflater = inflater;
		this._listDataChild = null;
		this._listDataHeader = null;
	}

	/**
	 * Stores the caller's map and list by reference; later changes to them show only after another
	 * notifyDataSetChanged. Each header in the list is expected to have an entry in the map, since
	 * child counts are read through it.
	 */
	public void updateData(Map<String, List<Visit>> listChildData, List<String> listHeaderData) {
		this._listDataChild = listChildData;
		this._listDataHeader = listHeaderData;
		CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Список - поток"
				+ Thread.currentThread().getName(), LogLevel.BASE);
		// Makes the list re-query group and child counts, which now read the new data.
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {

		// group 0 is the column caption row and has no children
		if (groupPosition == 0) return null;
		
		else
		return this._listDataChild.get(this._listDataHeader.get(groupPosition - 1)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Group 0 reports no children, so this branch only guards against a stray call for the
		// caption row.
		if ( groupPosition == 0 )	return convertView; 
		Visit visit = (Visit)getChild( groupPosition, childPosition );

		ViewHolder holder;
		if (convertView == null) {
			convertView =  mInflater.inflate(R.layout.row_place, null);
			holder = new ViewHolder();
			
			holder.presentationAndAddressTextView = (TextView) convertView.findViewById(R.id.row_place_presentationAndAddressTextView);
			holder.time = (TextView) convertView.findViewById(R.id.row_place_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even rows get the gray background and odd rows the white one, e.g. children 0 and 2 are
		// gray and 1 is white. Both branches set a color so a recycled row never keeps the
		// previous one.
		if ( (childPosition % 2) == 0 ){
			int color = MerchApplication.getAppContext().getResources().getColor(R.color.dGray);
			convertView.setBackgroundColor(color);
		}else{
			int color = MerchApplication.getAppContext().getResources().getColor(R.color.dWhite);
			convertView.setBackgroundColor(color);
		}
		holder.presentationAndAddressTextView.setText( visit.outlet_presentation_and_address() );
		holder.time.setText(String.valueOf(visit.time));
		// Copied visits are shown in italics; the else branch resets the style on recycled rows.
		if ( visit.isCopy ){
			holder.time.setTypeface(null, Typeface.ITALIC );
			holder.presentationAndAddressTextView.setTypeface(null, Typeface.ITALIC);	
		}else{
			holder.time.setTypeface(null, Typeface.NORMAL );
			holder.presentationAndAddressTextView.setTypeface(null, Typeface.NORMAL);
		}
		// A cancel reason id of 0 or more marks a cancelled visit and turns the outlet text red; a
		// negative id means not cancelled.
		if ( visit.visit_cancel_reason_id >= 0 ){
			holder.presentationAndAddressTextView.setTextColor(Color.RED);
		}else{
			holder.presentationAndAddressTextView.setTextColor(Color.BLACK);
		}
		holder.time.setTextColor(Color.BLACK);
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		if ( groupPosition == 0 ) return 0; 
		return this._listDataChild.get(this._listDataHeader.get(groupPosition - 1)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		// One more than the header count, for the caption row: 7 headers give 8 groups. A null
		// header list yields 0.
		return this._listDataHeader == null ? 0 : this._listDataHeader.size() + 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		 ViewHolder holder;
	
		// drop a recycled view whose layout doesn't match this group's kind
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			// The caption layout has no dayOfWeek view, so a holder with dayOfWeek came from a
			// header row and cannot be reused for group 0, and vice versa.
			if (groupPosition == 0) {		
				 if ( holder.dayOfWeek != null )	convertView = null;
			} else {
				if ( holder.dayOfWeek == null )		convertView = null;
			}
		}
		if (convertView == null) {			
			 if (groupPosition == 0) {
					convertView =  mInflater.inflate(R.layout.row_place, null);
					holder = new ViewHolder();
					holder.presentationAndAddressTextView = (TextView) convertView.findViewById(R.id.row_place_presentationAndAddressTextView);
					holder.time = (TextView) convertView.findViewById(R.id.row_place_time);			
					convertView.setTag(holder);
			 } else {
					convertView =  mInflater.inflate(R.layout.list_group, null);
					holder = new ViewHolder();
					holder.dayOfWeek = (TextView) convertView.findViewById(R.id.lblListHeader);
					convertView.setTag(holder);
			 } 
			 convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag(); 
		if (groupPosition == 0) {
			// The caption row reuses the visit row layout, with white text on a red background, so
			// it lines up as column titles above the visits.
			holder.presentationAndAddressTextView.setText("TT");
			holder.time.setText("Время на посещение, мин");
			int color = MerchApplication.getAppContext().getResources().getColor(R.color.dWhite);
			holder.presentationAndAddressTextView.setTextColor(color);
			holder.time.setTextColor( color );
			color = MerchApplication.getAppContext().getResources().getColor(R.color.dRed);
			convertView.setBackgroundColor(color);
		} else {
			String headerTitle = this._listDataHeader.get(groupPosition - 1);
			// A header whose visit list is empty gets a suffix saying there are no visits.
			if ( getChildrenCount(groupPosition) == 0 ) headerTitle += " (нет визитов)";
			holder.dayOfWeek.setText(headerTitle);
			
		}

		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Caches a row's text views in its tag. Only the fields present in the inflated layout are
	 * set, so whether dayOfWeek is null tells the two group layouts apart.
	 */
	private static class ViewHolder {
		public TextView dayOfWeek;
		public TextView presentationAndAddressTextView;
		public TextView time;
}

}
