/*
 * Binds DownloadItem objects to rows that show a cover, a page progress bar and a close icon.
 * Progress comes from the finished and total page counts, and the bar hides once they match. A
 * cover cached on the item is drawn directly. Otherwise BitmapHelper.getZineBitmap is called with
 * the item's vmag id and image URL, and any bitmap it returns, either at once or through the
 * callback, is stored back on the item, so later binds skip the load. Close taps go to
 * VMYDownloadActivity.deleteDownload, so the context must be that activity.
 */
package viva.android.pad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import viva.android.pad.R;
import viva.android.pad.VMYDownloadActivity;
import viva.android.pad.http.BitmapConsumer;
import viva.android.pad.http.BitmapHelper;
import viva.android.pad.vmag.model.DownloadItem;

public class DownloadItemAdapter extends BaseAdapter {
    /**
     * getCount has no null guard, so this list must be non-null.
     */
    private List<DownloadItem> mMaglist;
    private Context mContext;
    /**
     * Created once in the constructor and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    /**
     * 要调用notifyDataSetChanged()
     */
    private boolean isEditable;

    public DownloadItemAdapter(Context c, List<DownloadItem> maglist) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        mMaglist = maglist;
    }

    /**
     * 要调用notifyDataSetChanged()
     */
    public void setEditable(boolean isEditable) {
        // Only stored here; getView reads it to show or hide the close icon.
        this.isEditable = isEditable;
    }

    public boolean isEditable() {
        return isEditable;
    }

    @Override
    public int getCount() {
        return mMaglist.size();
    }

    @Override
    public Object getItem(int position) {
        return mMaglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DownloadItem di = mMaglist.get(position);
        ViewHolder vh;
        if (convertView == null) {
            // Runs only when no recycled row is given; the holder then caches the three child
            // views.
            convertView = mInflater.inflate(R.layout.download_item, null);
            vh = new ViewHolder();
            vh.img = (ImageView) convertView.findViewById(R.id.download_item_img);
            vh.pb = (ProgressBar) convertView.findViewById(R.id.download_item_pb);
            vh.close = (ImageView) convertView.findViewById(R.id.download_item_close);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // bound on every call so a recycled row deletes its current download
        vh.close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((VMYDownloadActivity) mContext).deleteDownload(di);
            }
        });
        // Integer percentage, e.g. 7 of 20 pages gives 35; a total of 0 shows 0.
        vh.pb.setProgress(di.getTotalPages() == 0 ? 0 : di.getPageFinished() * 100 / di.getTotalPages());
        // Hidden when the counts are equal: 20 of 20 hides the bar, 19 of 20 shows it at 95, and 0
        // of 0 also hides it.
        vh.pb.setVisibility(di.getPageFinished() == di.getTotalPages() ? View.INVISIBLE : View.VISIBLE);
        // INVISIBLE keeps the icon's space, so toggling edit mode does not shift the row's layout.
        vh.close.setVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
        // The image is tagged with its item, so a late cover of an earlier download is not shown,
        // and shows the default cover while its own loads.
        vh.img.setTag(di);
        // The cached bitmap takes priority; a load is started only when the item has none.
        if (di.getBitmap() == null) {
            final ViewHolder vhFinal = vh;
            vh.img.setImageResource(R.drawable.default_cover);
            Bitmap b = BitmapHelper.getZineBitmap(new BitmapConsumer() {

                @Override
                public void success(Bitmap bitmap) {
                    // A null result is ignored, so the item's cache stays empty and the next bind
                    // tries again.
                    if (bitmap != null) {
                        // Cached even if the row now shows another download, so this item's next
                        // bind draws at once.
                        di.setBitmap(bitmap);
                        if (vhFinal.img.getTag() == di) {
                            vhFinal.img.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void fail(String sPath) {

                }
            }, di.getVmagid(), di.getImgUrl());
            // A non-null return means the cover was ready at once, so it is cached and drawn in
            // place of the default.
            if (b != null) {
                di.setBitmap(b);
                vh.img.setImageBitmap(b);
            }
        } else {
            vh.img.setImageBitmap(di.getBitmap());
        }

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {

        ImageView img;
        ProgressBar pb;
        ImageView close;
    }
}
