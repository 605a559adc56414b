/*
 * A horizontal RadioGroup that builds one RadioButton for each BrandInfo, labelled with its
 * toString() and given its list index as its view id. The caller fills the list with setList or
 * append and then calls initView, which discards old buttons and rebuilds them all. When a button
 * is checked and a listener is set, onCheckedChanged reports the label and index and then repaints
 * the backgrounds. After that repaint only the checked button carries the selected background.
 */
package com.ixnoria.vview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.vmag.model.BrandInfo;

public class VSlideMenu extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Starts empty. setList keeps the caller's list object, so a later append also adds to that
	 * caller's list.
	 */
	ArrayList<BrandInfo> list = new ArrayList<BrandInfo>();
	OnVSlideMenuClick listener;
	Context context;

	public static String ITEM_MOBILE = "1移动";
	public static String ITEM_WEB = "2Web";
	public static String ITEM_CLOUD = "3云计算";
	public static String ITEM_DATABASE = "4数据库";
	public static String ITEM_EMBED = "5嵌入式";
	public static String ITEM_SERVER = "6服务器";
	public static String ITEM_DOTNET = "7.NET";
	public static String ITEM_JAVA = "8JAVA";
	public static String ITEM_SAFE = "9安全";
	public static String ITEM_DOMAIN = "10业界";
	public static String ITEM_RESEASRCH = "11研发";
	public static String ITEM_MANAGE = "12管理";
	public static String ITEM_jinrong = "13金融";
	public static String ITEM_minsheng = "14明生";
	public static String ITEM_jiaoyu = "15教育";
	public static String ITEM_keji = "16科技";

	public VSlideMenu(Context context, AttributeSet attrs, int resid) {
		super(context, attrs);
		this.context = context;
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		setOrientation(RadioGroup.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setOnCheckedChangeListener(this);
	}

	public VSlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		setOrientation(RadioGroup.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setOnCheckedChangeListener(this);
	}

	public void setOnVSlideMenuClick(OnVSlideMenuClick listener) {
		this.listener = listener;
	}

	public static interface OnVSlideMenuClick {
		public void onVSlideMenuClick(String type, int position);
	}

	public void setList(ArrayList<BrandInfo> list) {
		this.list = list;
	}

	public void append(BrandInfo bi) {
		list.add(bi);
	}

	/**
	 * Removes all existing buttons first, so calling it again after the list changes gives one
	 * button per current entry.
	 */
	public void initView() {
		removeAllViews();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		ll.gravity = Gravity.CENTER;
		ll.weight = 1;
		// One LayoutParams object is shared by every button, so all buttons get the same fixed
		// width and height from dimension resources and an equal weight of 1.
		ll.width = (int) context.getResources().getDimension(R.dimen.dimen_48_dip);
		ll.height = (int) context.getResources().getDimension(R.dimen.dimen_26_dip);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.d("", "list.size()=" + "onScrollMostRight");
		for (int i = 0; i < list.size(); i++) {

			RadioButton rbButton = (RadioButton) inflater.inflate(
					R.layout.slidemenu_item, null);
			rbButton.setTag(list.get(i));
			rbButton.setText(list.get(i).toString());
			Log.d("", "list.size()=" + list.get(i).toString());
			// The id equals the list index, which lets onCheckedChanged use checkedId directly
			// with list.get; for example, the third button has id 2 and maps to list.get(2).
			rbButton.setId(i);
			rbButton.setLayoutParams(ll);
			addView(rbButton, ll);
			// Checking the first button goes through the group's checked-change handling, so a
			// listener that is already set is told about item 0 with index 0.
			if(i == 0){
				rbButton.setChecked(true);
			}
		}
		// Paints the first button as selected even when no listener is set, because this call does
		// not depend on one.
		setSelected(0);
	}

	/**
	 * Every child is treated as a RadioButton. An index outside 0..count-1 matches no button, so
	 * all of them get the unselected background.
	 */
	public void setSelected(int selected) {
		int count = getChildCount();
		RadioButton rbButton;
		for (int i = 0; i < count; i++) {
			rbButton = (RadioButton) getChildAt(i);
			if (i == selected) {
				rbButton.setBackgroundResource(R.drawable.bk_catagorymenu_selected);
			} else {
				rbButton.setBackgroundResource(R.drawable.bk_catagorymenu);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.d("", "checkedId=" + "onCheckedChanged=" + checkedId);
		// Both the callback and the background repaint happen only inside this branch, so with no
		// listener a new check leaves the highlight unchanged.
		if (listener != null) {
			// This relies on button ids equal to list indexes, as set in initView, so checkedId
			// selects the matching BrandInfo.
			listener.onVSlideMenuClick(list.get(checkedId).toString(),
					checkedId);
			setSelected(checkedId);
		}
	}

}
