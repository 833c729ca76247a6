/*
 * Feeds a ListView with rows for a list of ObjectOfCustomList items, with an optional header row
 * of column names at the top and an optional photo row at the bottom. updateData swaps in the
 * list, the column names and the photo path, then asks the list to redraw. getCount and getView
 * then map each row position onto the header, an item or the photo. The bit mask typeOfCustomList
 * is read once from CustomList.dataOfCustomList when the adapter is built, and it decides whether
 * rows carry a second text column, a button, or the item's own background color. Button taps come
 * back through onClick, which finds the row's item and passes it to CustomList.buttonOnItemPress.
 */
package su.lanleto.maxgroup.merchandiser2.activities.customList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;

public class RowCustomListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Cached child views of one row, stored as the row view's tag. Which fields are set shows the
     * kind of row the view was built for: imageView only for the photo row, imageButton only for
     * button rows, and titleTextView2 only in two-column mode.
     */
    private static class ViewHolder
    {
        /**
         * Rewritten on every bind, so onClick knows which row a recycled view currently shows.
         */
        public int position;
        public TextView titleTextView;
        public TextView titleTextView2;
        public ImageButton imageButton;
        public ImageView imageView;
    }
    
    List<? extends ObjectOfCustomList > mList;
    List<String> mNamesOfColumns;
    /**
     * Flags tested against CustomList masks. It stays 0 when CustomList.dataOfCustomList was null
     * at construction, which gives plain one-column rows with no button.
     */
    int typeOfCustomList;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Path of a photo shown as an extra last row; null means there is no photo row.
     */
    String pathToPhoto;
    
    /**
     * Starts with no list, so getCount returns 0 until updateData is called.
     */
    public RowCustomListAdapter(Context context, LayoutInflater inflater)
    {
        mContext = context;
        mInflater = inflater;
        mList = null;
        if (CustomList.dataOfCustomList != null) {
            typeOfCustomList = CustomList.dataOfCustomList.typeOfCustomList;
        }
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        int cnt = mList.size();
        if (mNamesOfColumns != null) {
            ++cnt;
        }
        if (pathToPhoto != null) {
            ++cnt;
        }
        return cnt;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Photo row. A recycled view can be used here only if it was built as a photo row, that
        // is, if its holder has an imageView.
        if (pathToPhoto != null && (position == getCount() - 1)) {
            if (holder != null && holder.imageView == null) {
                view = null;
                holder = null;
            }
            if (holder == null) {
                holder = new ViewHolder();

                view = mInflater.inflate(R.layout.row_custom_list_with_image, null);
                ImageView imageView =  (ImageView) view.findViewById(R.id.imageView_of_sku);
                holder.imageView = imageView;
                
                view.setTag(holder);
            }
            // Loaded for a reused row too, since updateData may have given another photo.
            Bitmap bitmap = SharedFunctions.getBitmapFromPath(pathToPhoto);
            holder.imageView.setImageBitmap(bitmap);
        } else {
        
            // A recycled photo-row view is dropped for any other row, because it lacks the text
            // views.
            if (holder != null && holder.imageView != null) {
                view = null;
                holder = null;
            }
    
                    // At position 0 a view with a button is never reused, because position 0 may
                    // be the header, which is built without one.
                    if (holder != null && position == 0 && holder.imageButton != null) {
                        view = null;
                        holder = null;
                    }
    
                    // bit 2 - rows with a button
                    if (holder != null && position > 0 && holder.imageButton == null && (typeOfCustomList & CustomList.MASK_SECOND_COLUMN_IS_BUTTON) > 0) {
                        view = null;
                        holder = null;
                    }
    
                    if (holder == null ){
                        holder = new ViewHolder();
                        
    
                        // Button mode gives every row except the header the button layout; with no
                        // header, position 0 also gets a button.
                        if ((typeOfCustomList & CustomList.MASK_SECOND_COLUMN_IS_BUTTON) != 0 && 
                                (mNamesOfColumns == null || position != 0)) {
                            view = mInflater.inflate(R.layout.row_custom_list_with_button, null);
                            holder.imageButton = (ImageButton) view.findViewById(R.id.row_button_custom_list_id);
                            holder.imageButton.setOnClickListener(RowCustomListAdapter.this);
                        } else {
                            view = mInflater.inflate(R.layout.row_custom_list, null);
                        }
                        holder.titleTextView = (TextView) view.findViewById(R.id.row_title_custom_list_id);
                        
                        // bit 1 - two columns
                        if ((typeOfCustomList & CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW) == CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW) {
                            holder.titleTextView2 = (TextView) view.findViewById(R.id.row_title_2_custom_list_id);
                        }
                        
                        view.setTag(holder);
                        
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }
    
                    holder.position = position;
    
                    // Header row, showing the column names in white on red. A name is set only if
                    // the list is long enough, so an empty names list leaves whatever text the
                    // view already had.
                    if (mNamesOfColumns != null && position == 0 ) {
                        int bkgr = SharedFunctions.getContext().getResources().getColor(R.color.dWhite);
                        if (mNamesOfColumns.size() >= 1) {
                            holder.titleTextView.setText(mNamesOfColumns.get(0));
                        }
                        if (mNamesOfColumns.size() >= 2 && holder.titleTextView2 != null) {
                            holder.titleTextView2.setText(mNamesOfColumns.get(1));
                        }
                        
                        holder.titleTextView.setTextColor(bkgr);
                        if (holder.titleTextView2 != null) {
                            holder.titleTextView2.setTextColor(bkgr);
                        }
                        
                        bkgr = SharedFunctions.getContext().getResources().getColor(R.color.dRed);
                        view.setBackgroundColor(bkgr);
                        
                    } else {
                        // Shifts past the header: with column names, position 1 reads item 0, and
                        // without them position 1 reads item 1.
                        int index = mNamesOfColumns != null ? position - 1 : position;
                        ObjectOfCustomList objectOfCustomList = null;
                        try {
                            objectOfCustomList = mList.get(index);
                        } catch (final IndexOutOfBoundsException __e) {
                            CustomLogException.PrintToLog(MerchApplication.getAppContext()," Ошибка IndexOutOfBoundsException в методе su.lanleto.maxgroup.merchandiser2.activities.customList.RowCustomListAdapter.getView(RowCustomListAdapter.java:203)"
                                    + "-> / index -> " + index + " / position ->  " + position + " / mList.size() -> " + mList.size()  + " / mList.toString() -> " + mList.toString() + " / Детали ошибки  -> " + __e.getStackTrace().toString(), LogLevel.BASE);
                            throw new IndexOutOfBoundsException(" Ошибка IndexOutOfBoundsException в методе su.lanleto.maxgroup.merchandiser2.activities.customList.RowCustomListAdapter.getView(RowCustomListAdapter.java:203)"
                                    + " -> / index -> " + index + " / position ->  " + position + " / mList.size() -> " + mList.size()  + " / mList.toString() -> " + mList.toString() + " / Детали ошибки  -> " + __e.getStackTrace().toString());
                        }
                        // May be null, in which case the row falls back to the alternating colors.
                        Integer bkgr = objectOfCustomList.colorOfBackground(); 
                        // bit 0x2000 - ignore the item's own background color
            			if ((typeOfCustomList & CustomList.MASK_DONT_COLOR_BACKGROUND) == 0) {
            				if (bkgr != null) {
                                view.setBackgroundColor(bkgr);
            				} else {    				
                                // Even positions are gray and odd ones white; with a header the
                                // first item sits at position 1 and is therefore white.
                                if (position % 2 == 0) {
                                    bkgr = SharedFunctions.getContext().getResources().getColor(R.color.dGray);
                                    view.setBackgroundColor(bkgr);
                                } else {
                                    bkgr = SharedFunctions.getContext().getResources().getColor(R.color.dWhite);
                                    view.setBackgroundColor(bkgr);
                                }
            				}    
            			} else {
                            if (position % 2 == 0) {
                                bkgr = SharedFunctions.getContext().getResources().getColor(R.color.dGray);
                                view.setBackgroundColor(bkgr);
                            } else {
                                bkgr = SharedFunctions.getContext().getResources().getColor(R.color.dWhite);
                                view.setBackgroundColor(bkgr);
                            }
            			    
            			}
    
                        holder.titleTextView.setText(objectOfCustomList.titleOfItem());
                        // Black is set on every bind so that a recycled view that last showed the
                        // white header text is reset.
                        bkgr = Color.BLACK;
                        holder.titleTextView.setTextColor(bkgr);
                        if (holder.titleTextView2 != null) {
                            holder.titleTextView2.setText(objectOfCustomList.valueOfSecondColumn());
                            holder.titleTextView2.setTextColor(bkgr);
                        }
                    }
                }
            return view;
    }
    
    /**
     * Returns null when there is no list or the index is past the end; a negative index is not
     * checked here, because getItemByPosition screens it first.
     */
    public ObjectOfCustomList getItemByIndex(int __index) {
        return mList != null && __index < mList.size() ? mList.get(__index) : null;
    }

    /**
     * Converts a row position the same way getView does. The header row maps to index -1 and gives
     * null. The photo row maps to an index equal to the list size and also gives null.
     */
    public  ObjectOfCustomList getItemByPosition(int __position) {
        int index = mNamesOfColumns != null ? __position - 1 : __position;
                
        return index < 0 ? null : getItemByIndex(index);
    }
    
    
    /**
     * Replaces all three data sources together and keeps the list references as given. It logs the
     * current thread name, then notifyDataSetChanged makes the ListView rebuild its rows.
     */
    public void updateData(List<? extends ObjectOfCustomList> __listOfObjects, List<String> __namesOfColumns, String __pathToPhoto) {
        mNamesOfColumns = __namesOfColumns;
        mList = __listOfObjects;
        pathToPhoto = __pathToPhoto;
        CustomLogException.PrintToLog(MerchApplication.getAppContext(),"Список - поток" + Thread.currentThread().getName(), LogLevel.BASE);
        RowCustomListAdapter.this.notifyDataSetChanged();
    }

    
    /**
     * Redraws with the data already held, calling enable first.
     */
    public void updateData() {
        enable();
        CustomLogException.PrintToLog(MerchApplication.getAppContext(),"Список - поток" + Thread.currentThread().getName(), LogLevel.BASE);
        RowCustomListAdapter.this.notifyDataSetChanged();
    }
    
    public void enable() {
        return;
    }

    @Override
    public void onClick(View view) {
        
        View parentView = (View)view.getParent();
        
        // read out the row holder
        ViewHolder holder = (ViewHolder)parentView.getTag();
        if (mNamesOfColumns != null && holder.position == 0) {
            //Это строка заголовков
            return;
        }
        ObjectOfCustomList object = getItemByPosition(holder.position);
        CustomList.buttonOnItemPress(object, RowCustomListAdapter.this);
    }
    
}
