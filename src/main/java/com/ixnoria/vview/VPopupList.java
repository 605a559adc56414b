/*
 * Shows a fixed-size list popup at a given position. show() turns the string array into one-key
 * maps, and popupMenu() inflates the layout, binds a SimpleAdapter and opens a PopupWindow at (mx,
 * my) in the window that holds mView. Tapping a row closes the popup and passes the listener a
 * Bundle with the row text and index, together with requestId. Calling show() again replaces any
 * popup this instance still has open.
 */
package com.ixnoria.vview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.android.pad.R;

public class VPopupList {
	private Context mactivity;
	private View mView;
	private PopupWindow popMenu;
	private SimpleAdapter adapter;
	private ListView listView;
	private List<Map<String,String>> menuList;
	private View view=null;
	/**
	 * The popup size is fixed at 300 by 450 pixels, and nothing here changes it.
	 */
	private int width=300;
	private int height=450;
	private VPopupListListener mlistener;
	private String[] marrays;
	private float mx,my;
	/**
	 * Passed back unchanged with every selection, so a listener shared by several popups can tell
	 * which one fired.
	 */
	public String requestId;
	public static final String KEY_SELECTED_STR = "key";
	public static final String KEY_SELECTED_INDEX = "selected";
	
	public VPopupList(Context activity,View v,VPopupListListener listener,String[] arrays,String requestId,float x,float y){
		menuList = new ArrayList<Map<String, String>>();
		this.mactivity = activity;
		this.mView = v;
		mlistener = listener;
		this.marrays = arrays;
		this.requestId = requestId;
		this.mx = x;
		this.my = y;
	}
	/**
	 * The position is read only in popupMenu(), so a new X or Y takes effect on the next show().
	 */
	public void setX(int x){
		mx = x;
	}
	public void setY(int y){
		my = y;
	}
	private void popupMenu() {
		// Closes a popup left open from an earlier show(), so this instance has only one popup
		// open at a time.
		if (popMenu != null) {
			popMenu.dismiss();
			popMenu = null;
		}
		LayoutInflater layoutInflater = (LayoutInflater) mactivity
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.menu_search, null);
		listView = (ListView) view.findViewById(R.id.menulistView);
		// Each map's "menu" value is bound to text1 of the two-line system layout; text2 gets no
		// data.
		adapter = new SimpleAdapter(mactivity.getApplicationContext(),
				menuList, android.R.layout.simple_list_item_2,
				new String[] { "menu" }, new int[] { android.R.id.text1 });
		listView.setFocusable(false);
		listView.setItemsCanFocus(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String,String> map = menuList.get(arg2);
				String mKey = map.get("menu");
				// The popup is closed and cleared before the callback, so the listener may call
				// show() again. mlistener must be non-null.
				popMenu.dismiss();
				popMenu = null;				
				Bundle bundle = new Bundle();
				bundle.putString(KEY_SELECTED_STR, mKey);
				bundle.putInt(KEY_SELECTED_INDEX, arg2);
				mlistener.onPopupListClickListener(bundle,requestId);
			}
		});

		// The background plus outside-touchable lets a tap outside close the popup, and focusable
		// lets the popup take key and touch focus.
		popMenu = new PopupWindow(view, width, height);
		Drawable win_bg = view.getResources().getDrawable(R.drawable.popupwindow_search_bk);
		popMenu.setBackgroundDrawable(win_bg);
		popMenu.setFocusable(true);
		popMenu.setOutsideTouchable(true);
		// With TOP|LEFT, mx and my are offsets from the top-left of mView's window; the float
		// values are truncated to whole pixels.
		popMenu.showAtLocation(mView, Gravity.TOP | Gravity.LEFT, (int) mx, (int) my);
	}
	/**
	 * The data is rebuilt from marrays on every call before the popup is created.
	 */
	public void show(){
		initMenuData(marrays);
		popupMenu();
	}
	/**
	 * A null array throws, and an empty array gives an empty popup; clearing first prevents
	 * duplicate rows on repeated show() calls.
	 */
	private void initMenuData(String[] arrags) {
		menuList.clear();
		for (int i = 0; i < arrags.length; i++) {
			Map<String,String> hashMap = new HashMap<String, String>();
			hashMap.put("menu", arrags[i]);
			menuList.add(hashMap);
		}
	}
	
	public interface VPopupListListener{
		public void onPopupListClickListener(Bundle bundle,String requestId);
	}

}
