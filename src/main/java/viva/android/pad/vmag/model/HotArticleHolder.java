/*
 * View references for one hot-article row: two text views, an image and a progress bar.
 */
package viva.android.pad.vmag.model;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HotArticleHolder {

	public TextView title ;
	public TextView content;
	public ImageView image;
	public ProgressBar pb;
}
