/*
 * View references for one search-result row: cover image, brand, caption, description, rating bar
 * and channel text.
 */
package viva.android.pad.vmag.model;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class SearchZineHolder {
	public ImageView image;
	public TextView brandname;
	public TextView caption;
	public TextView desc;
	public RatingBar rating;
	public TextView channel;	
}
