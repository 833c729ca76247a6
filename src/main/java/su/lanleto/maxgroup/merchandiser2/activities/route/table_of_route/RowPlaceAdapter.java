/*
 * Shows the visit list as a table whose first row is a fixed red header and whose other rows each
 * show one Visit. The caller hands the data in through updateData, and getVisitByPosition turns a
 * clicked row back into its Visit. Because of the header, every row position is one higher than
 * the list index.
 */
package su.lanleto.maxgroup.merchandiser2.activities.route.table_of_route;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;

public class RowPlaceAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Null until updateData is called. The list is kept by reference, so changes made to it
     * elsewhere show up on the next redraw.
     */
    List<Visit> mList;
    
    public RowPlaceAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        mList = null;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so not even the header is drawn. Otherwise the header adds one
        // row: 3 visits give 4 rows.
        if (mList == null)
            return 0;
        else
            return	(mList.size() + 1); 
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not a Visit. Callers that need the Visit should use
        // getVisitByPosition.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // "Заглушка" для элемента списка - view
        ViewHolder holder;
        // Each row view is inflated once, and its two TextViews are cached in a ViewHolder set as
        // the tag. Recycled views reuse that holder, and every branch below resets both texts,
        // both colours and the background so nothing stale from an earlier row is left.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_place, null);
            holder = new ViewHolder();
            holder.presentationAndAddressTextView = (TextView) convertView.findViewById(R.id.row_place_presentationAndAddressTextView);
            holder.time = (TextView) convertView.findViewById(R.id.row_place_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int colorToSet;
        // Position 0 is the header row, whose text and colours are fixed.
        if (position == 0) {
            holder.presentationAndAddressTextView.setText("ТТ");
            holder.time.setText("Время на посещение, мин");
            colorToSet = MerchApplication.getAppContext().getResources().getColor(R.color.dWhite);
            holder.presentationAndAddressTextView.setTextColor(colorToSet);
            holder.time.setTextColor(colorToSet);

            colorToSet = MerchApplication.getAppContext().getResources().getColor(R.color.dRed);
            convertView.setBackgroundColor(colorToSet);
        } else {
            // Shift by one because of the header: position 1 shows list index 0.
            Visit visit = mList.get(position - 1);
            // Visit rows alternate background colours by row position. Position 1 (the first
            // visit) is white, position 2 is gray, and so on.
            if (position % 2 == 0) {
                colorToSet = MerchApplication.getAppContext().getResources().getColor(R.color.dGray);
                convertView.setBackgroundColor(colorToSet);
            } else {
                colorToSet = MerchApplication.getAppContext().getResources().getColor(R.color.dWhite);
                convertView.setBackgroundColor(colorToSet);
            }
            holder.presentationAndAddressTextView.setText(visit.outlet_presentation_and_address());
            holder.time.setText(String.valueOf(visit.time));
            // Цвета текста.
            colorToSet = Color.BLACK;
            // A cancel reason id of 0 or more turns the name and address red, while a negative id
            // leaves them black. The time text is always black.
            if (visit.visit_cancel_reason_id >= 0)
                colorToSet = Color.RED;
            holder.presentationAndAddressTextView.setTextColor(colorToSet);
            holder.time.setTextColor(Color.BLACK);
         }
        return convertView;
    }

    private static class ViewHolder {
        public TextView presentationAndAddressTextView;
        public TextView time;
    }

    public Visit getVisitByPosition(int __position) {
        // Turns a row position into a list index. The header (position 0) becomes -1 and, like any
        // index past the end or a null list, returns null.
        int position = __position - 1;

        // Выбрали заголовок.
        if ((mList == null) || (position >= mList.size()) || (position < 0))
            return null;
        return mList.get(position);
    }
    
    public void updateData(List<Visit> __listOfVisits) {
        mList = __listOfVisits;
    	
		// Logs the name of the calling thread before the adapter is told to redraw with the new
		// list.
		CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Список - поток" + Thread.currentThread().getName(), LogLevel.BASE);

    	notifyDataSetChanged();
    }
}
