/*
 * List adapter that shows bookmarks as rows with a title, a brand caption in 《》 brackets and a
 * magazine name, plus a delete icon that appears only in edit mode. Tapping the icon passes the
 * bookmark to the hosting vMyNewActivity through deleteBookmark and then calls its edit(). Rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package viva.android.pad.ljw;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.vMyNewActivity;
import viva.android.pad.vmag.model.Bookmark;

public class BookMarkAdapter extends BaseAdapter {
    

    /**
     * May be null; getCount then reports zero rows, so the adapter view never asks getItem or
     * getView for a position.
     */
    List<Bookmark> list;
    private  Context mContext;
    
    public List<Bookmark> getList() {
        return list;
    }

    public void setList(List<Bookmark> list) {
        this.list = list;
    }
    
   LayoutInflater flater;
    
    /**
     * The activity supplies the inflater. The context is cast to vMyNewActivity when the delete
     * icon is tapped, so it must be that activity.
     */
    public BookMarkAdapter(Activity activity, Context context,List<Bookmark> list) {
    	this.list=list;
		mContext=context;
    	flater=activity.getLayoutInflater();
	}
    
 /**
  * Static, so edit mode is shared by every BookMarkAdapter instance, not just this one. A row
  * picks up a change only when getView runs for it again.
  */
 private static boolean mIsEditable = false;
    
    public void setEditable(boolean editable){
        mIsEditable = editable;
    }
    
    public boolean isEditable(){
        return mIsEditable;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Bookmark mark = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
    		viewHolder = new ViewHolder();
    		convertView = flater.inflate(R.layout.my_shouchang_item_word, null);
    		viewHolder.my_shouchang_item_info_caption = (TextView) convertView.findViewById(R.id.my_shouchang_item_info_caption);
    		viewHolder.title = (TextView) convertView.findViewById(R.id.my_shouchang_item_title_tv);
    		viewHolder.info = (TextView) convertView.findViewById(R.id.my_shouchang_item_info_tv);
    		viewHolder.myDeleteIcon=(ImageView) convertView.findViewById(R.id.my_shouchang_item_delete_image);
    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();
    	}
        // Rebound on every call so that a recycled row deletes the bookmark it now shows, not the
        // one it was first built for.
        viewHolder.myDeleteIcon.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            	((vMyNewActivity)mContext).deleteBookmark(mark);
	            	((vMyNewActivity)mContext).edit();
	            }
	        });
        if(isEditable()){
           viewHolder.myDeleteIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.myDeleteIcon.setVisibility(View.GONE);
        }
        viewHolder.title.setText(mark.getName());
        // Example: brand name ABC gives the caption 《ABC》.
        viewHolder.my_shouchang_item_info_caption.setText("《"+mark.getBrandname()+"》");
        viewHolder.info.setText(mark.getMagname());
        return convertView;
    }
   /**
    * Caches the four child views so findViewById runs only when a row is first inflated.
    */
   private final class ViewHolder {
		TextView title;
		TextView info;
		TextView my_shouchang_item_info_caption;
		ImageView myDeleteIcon;
	}

}
