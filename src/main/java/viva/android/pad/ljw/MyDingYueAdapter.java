/*
 * Adapts a list of MagItem subscriptions to grid cells that show a cover image and a brand name,
 * with a close button for removal. getView reuses recycled cells through a ViewHolder stored as
 * the view's tag, binds one item, and wires the close button to the hosting context's
 * deleteDingYue and edit calls. The editable flag is static, so setting it through one adapter
 * changes what every instance shows the next time its cells are drawn.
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
import viva.android.pad.vmag.model.MagItem;

public class MyDingYueAdapter extends BaseAdapter{
	List<MagItem> list;
	LayoutInflater flater;
	private Context mContext;
	private static boolean isEditable=false;
	
	
	public List<MagItem> getList() {
		return list;
	}

	public void setList(List<MagItem> list) {
		this.list = list;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		MyDingYueAdapter.isEditable = isEditable;
	}

	/**
	 * The activity supplies the inflater, and context is kept for image loading and for the close
	 * click, which casts it to vMyNewActivity; any other context type makes that click throw
	 * ClassCastException.
	 */
	public MyDingYueAdapter(Activity activity,Context context,List<MagItem> list){
		this.list = list;
		mContext=context;
		flater = activity.getLayoutInflater();
	}
	@Override
	public int getCount() {
		
		// A null list counts as empty, while getItem and getView expect a non-null list and a
		// position within its range.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		final MagItem magItem = list.get(position);
		ViewHolder holder;
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.my_dingyue_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.my_dingyue_item_icon_img);
			holder.text = (TextView) convertView.findViewById(R.id.my_dingyue_item_title_tv);
			holder.close = (ImageView) convertView.findViewById(R.id.my_dingyue_item_close);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		
		// The listener is replaced on every bind, so a recycled cell deletes the item it shows
		// now, not the one it first held.
		holder.close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((vMyNewActivity) mContext).deleteDingYue(magItem);
				((vMyNewActivity) mContext).edit();
			}
		});
		
		// INVISIBLE rather than GONE keeps the icon's space, so the cell layout does not shift
		// when edit mode toggles.
		holder.close.setVisibility(isEditable?View.VISIBLE :View.INVISIBLE );
		
		ImageDownloader.getInstance(mContext, R.drawable.default_cover).download(magItem.getImg(), holder.img);						
		holder.text.setText(magItem.getBrandname());
		return convertView;
	}
	private final class ViewHolder{
		ImageView img ;
		TextView text ;
		ImageView  close;
	}
	
	
	
	
}
