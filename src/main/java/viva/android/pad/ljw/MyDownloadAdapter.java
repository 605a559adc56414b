/*
 * Adapts a list of DownloadItem entries to grid cells with a title, a cover image, a page progress
 * bar and a close button. getView reuses recycled cells through a ViewHolder tag, binds one item
 * and sends close clicks to the hosting vMyNewActivity's deleteDownload and then edit. The static
 * editable flag is shared by all instances and controls whether the close buttons show.
 */
package viva.android.pad.ljw;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.vMyNewActivity;
import viva.android.pad.vmag.model.DownloadItem;

public class MyDownloadAdapter extends BaseAdapter{
	List<DownloadItem> list;
	LayoutInflater flater;
	private Context mContext;
	/**
	 * Static, so setEditable on any instance affects every MyDownloadAdapter.
	 */
	private static boolean isEditable;
	
	

	
	public MyDownloadAdapter(Activity activity,Context context,List<DownloadItem> list){
		this.list = list;
		mContext=context;
		flater = activity.getLayoutInflater();
	}
	public void setEditable(boolean isE )
	{
		isEditable = isE;
	}
	public boolean isEditable()
	{
		return isEditable;
	}
	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView expect a non-null list.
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
		
		final DownloadItem di =  list.get(position);
		ViewHolder holder;
		if(convertView==null){
			convertView = flater.inflate(R.layout.my_download_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.my_down_item_title);
			holder.img = (ImageView)convertView.findViewById(R.id.my_down_item_icon_img);
			holder.pb = (ProgressBar)convertView.findViewById(R.id.my_down_item_pb);
			holder.close = (ImageView)convertView.findViewById(R.id.download_item_close);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		
		// The item is stored on the close button and read back at click time, so a recycled cell
		// always deletes the item it currently shows.
		holder.close.setTag(di);
		final ViewHolder holder1 = holder;
		holder.close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				((vMyNewActivity) mContext).deleteDownload( (DownloadItem)holder1.close.getTag()  );
				
				((vMyNewActivity) mContext).edit();
				
				
				
			}
		});
		
		holder.title.setText(di.getTitle());
		// Integer percentage, for example 3 of 12 pages gives 300/12 = 25; a total of zero pages
		// shows 0.
		holder.pb.setProgress(di.getTotalPages() == 0 ? 0 : di.getPageFinished() * 100/di.getTotalPages());
		// The bar is hidden once finished equals total, which includes 0 of 0 pages.
		holder.pb.setVisibility(di.getPageFinished() == di.getTotalPages()?View.INVISIBLE :View.VISIBLE);
		holder.close.setVisibility(isEditable?View.VISIBLE :View.INVISIBLE);
		// The default cover is set as the background before the download call fills the image.
		holder.img.setBackgroundResource(R.drawable.default_cover);
		ImageDownloader.getInstance(mContext, R.drawable.default_cover).download(di.getLjwImageUrl(), holder.img);
		return convertView;
	}
	
	
	static class ViewHolder{
		ProgressBar pb;
		TextView title;
		ImageView img;
		ImageView  close;
	}
}
