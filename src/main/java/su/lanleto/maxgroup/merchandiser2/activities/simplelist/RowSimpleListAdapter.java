/*
 * Adapts a list of ObjectOfSimpleList items to a ListView by inflating row_simple_list rows that
 * show a title and, when positive, a count. The list starts as null and is replaced through
 * updateData, which logs the calling thread's name and then notifies the view; getCount treats
 * null as empty. getView reuses row views through a tag-held ViewHolder and alternates background
 * colors by position. getItemByPosition gives click handlers the actual item, while getItem and
 * getItemId return only the position.
 */
package su.lanleto.maxgroup.merchandiser2.activities.simplelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;

public class RowSimpleListAdapter extends BaseAdapter {
    /**
     * Held by reference as passed to updateData; stays null until then, and getCount's zero keeps
     * getView from being asked for rows meanwhile.
     */
    List<? extends ObjectOfSimpleList> mList;
    Context mContext;
    LayoutInflater mInflater;

    public RowSimpleListAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        mList = null;
    }

    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the item; callers needing the object use
        // getItemByPosition.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_simple_list, null);
            holder = new ViewHolder();

            holder.titleTextView = (TextView) convertView.findViewById(R.id.row_title_simple_list_id);
            holder.countTextView = (TextView) convertView.findViewById(R.id.row_count_simple_list_id);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ObjectOfSimpleList currentObject = mList.get(position);
        // Even positions (0, 2, 4) get dGray and odd ones dWhite; both branches set a color
        // because a recycled view still carries the previous row's background.
        if (position%2 == 0) {
            int color = SharedFunctions.getContext().getResources().getColor(R.color.dGray);
            convertView.setBackgroundColor(color);
        } else {
            int color = SharedFunctions.getContext().getResources().getColor(R.color.dWhite);
            convertView.setBackgroundColor(color);
        }


        holder.titleTextView.setText(currentObject.titleOfItem());
        // A count of zero or below hides the view but keeps its space; both branches must run on
        // every bind so a recycled row never shows a stale number.
        if (currentObject.countForItem() > 0){
            holder.countTextView.setText(String.valueOf(currentObject.countForItem()));
            holder.countTextView.setVisibility(View.VISIBLE);
        } else {
            holder.countTextView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView titleTextView;
        public TextView countTextView;
    }

    public ObjectOfSimpleList getItemByPosition(int __position){
        return mList.get(__position);
    }

    public void updateData(List<? extends ObjectOfSimpleList> __listOfObjects) {
        mList = __listOfObjects;
        CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Список - поток" + Thread.currentThread().getName(), LogLevel.BASE);
        notifyDataSetChanged();

    }
}
