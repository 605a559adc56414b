/*
 * An EditText that builds a drop-down PopupWindow while it is being constructed. The popup lists a
 * fixed set of strings, and tapping a row copies that string into the field and closes the popup.
 * popupWindwShowing() toggles the soft keyboard and opens the popup under the field, and dismiss()
 * closes it. The two-argument constructor also installs focus and touch listeners that only log.
 * setCompoundDrawables remembers the right-hand drawable, and onTouchEvent reads its bounds on
 * ACTION_UP before passing every event on to the normal EditText handling.
 */
package com.ixnoria.vview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.util.Log;

public class VEditText extends EditText {

	Context context;
	private PopupWindow selectPopupWindow = null;// 弹出框对象
	private OptionsAdapter optionsAdapter = null;
	/**
	 * OptionsAdapter keeps this same list object rather than a copy, so refilling datas in
	 * initDatas changes what the popup rows show.
	 */
	private ArrayList<String> datas = new ArrayList<String>();
	private ListView listView = null;// 选择下拉框
	private Drawable dRight;
	private Rect rBounds;
	private int pwidth;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String spStr,str,str2;
	VEditTextDrawableListener drawableListener;
	private boolean flag = false;
	public VEditText(Context context) {
		super(context);
		this.context = context;
		initWedget();

	}
	public VEditText(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		// flag starts false, so the loop body runs exactly once: initWedget() builds the popup,
		// and then flag is set to true.
		while(!flag){
			initWedget();
			flag = true;
		}
		
		// Both branches only log, and the field's state is left unchanged on focus gain or loss.
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
	                Log.d("", "onFocusChange->hasFocus");
	             
	            } else {
	                Log.d("", "onFocusChange->lostfocus");
	               
	            }
			}
		});
		
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_UP){
					Log.d("", "onFocusChange->OnTouchListener");
				}
				// Returning false leaves the event unconsumed, so onTouchEvent and the usual
				// EditText handling (cursor placement, keyboard) still run.
				return false;
			}
		});
		
	}
	/**
	 * This constructor builds the popup but does not install the logging focus and touch listeners
	 * that the two-argument constructor adds.
	 */
	public VEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initWedget();
	}
	
	/**
	 * Only a non-null right drawable is stored, so passing null for right keeps the earlier
	 * drawable in dRight even though the superclass clears it from the view.
	 */
	@Override 
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, 
	       Drawable bottom) { 
	    if (right != null) { 
	        dRight = right; 
	     } 
	        super.setCompoundDrawables(left, top, right, bottom); 
	} 
	
	
	/**
	 * On ACTION_UP with a right drawable present, its bounds are cached in rBounds; every event
	 * then goes to super.onTouchEvent, so normal editing is unaffected.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		if (event.getAction() == MotionEvent.ACTION_UP) { 
	      if (dRight != null) { 
	         rBounds = dRight.getBounds(); 
	         final int x = (int) event.getX(); 
	         final int y = (int) event.getY(); 
	      }
	   }
	    // The superclass result is returned unchanged, so this override consumes events exactly as
	    // a plain EditText does.
	    return super.onTouchEvent(event); 
	}
	
	public static interface VEditTextDrawableListener{
		public void onDrawableListener();
	}
	
	@Override 
	protected void finalize() throws Throwable { 
	     dRight = null; 
	     rBounds = null; 
	     super.finalize(); 
	}

	/**
	 * Replaces any earlier listener; a null argument is stored as given.
	 */
	public void setOnVEditTextDrawableListener(VEditTextDrawableListener listener) { 
		drawableListener = listener; 
	} 
	private void initWedget(){
		Log.d("", "onFocusChange->initWedget");
		// Every constructor builds the popup here, so popupWindwShowing() and dismiss() always
		// have a selectPopupWindow.
		sp = context.getSharedPreferences("accessibility", context.MODE_PRIVATE);
		editor = sp.edit();
		
		// Construction runs before layout, so getWidth() returns 0 here.
		pwidth = getWidth();
		initPopuWindow();
	}
	private void initDatas(){
		sp.getAll();
		// The list is cleared first, so a repeat call leaves exactly the 16 entries below rather
		// than duplicates.
		datas.clear();
		datas.add("北京");
		datas.add("上海");
		datas.add("广州");
		datas.add("深圳");
		datas.add("重庆");
		datas.add("青岛");
		datas.add("石家庄");
		datas.add("重庆1");
		datas.add("青岛1");
		datas.add("石家庄1");
		datas.add("重2庆");
		datas.add("青2岛");
		datas.add("石家2庄");
		datas.add("重2庆1");
		datas.add("青2岛1");
		datas.add("石家2庄1");
	}
	
	/*初始化popuwindow*/
	private void initPopuWindow(){
		// The data must be filled before the adapter is built below, because the adapter and the
		// click handler both read datas.
		initDatas();
		Log.d("", "onFocusChange==initPopuWindow"+datas.size());
		// The context must be an Activity here, so every constructor fails for any other
		// Context.
		View loginwindow = ((Activity) context).getLayoutInflater().inflate(
				R.layout.options, null);
		listView = (ListView) loginwindow.findViewById(R.id.list);
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		// The list height is fixed from a dimension resource, so rows beyond that height scroll
		// inside the popup instead of enlarging it.
		lp.height = (int) context.getResources().getDimension(R.dimen.dimen_250_dip);
		listView.setLayoutParams(lp);
		optionsAdapter = new OptionsAdapter(context, datas);
		listView.setAdapter(optionsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the clicked row position; because the adapter shows datas
						// itself, datas.get(arg2) is the string on that row.
						VEditText.this.setText(datas.get(arg2));
						dismiss();
					}

				});
		// The width comes from a dimension resource and the height wraps the list; the final true
		// makes the popup focusable, so it takes key and touch focus while open.
		selectPopupWindow = new PopupWindow(loginwindow, (int) context.getResources().getDimension(R.dimen.dimen_130_dip),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * toggleSoftInput flips the keyboard state: it is shown if hidden and hidden if shown. The
	 * popup then drops down under this field, shifted 10 pixels to the right.
	 */
	public void popupWindwShowing(){
		((InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		selectPopupWindow.showAsDropDown(this,10,0);
	}
	public void dismiss(){
		selectPopupWindow.dismiss();
	}

	/**
	 * Serves the list it was given, using each row's position as its id.
	 */
	class OptionsAdapter extends BaseAdapter {
		private ArrayList<String> list = new ArrayList<String>();
		private Context activity = null;
		

		public OptionsAdapter(Context activity, ArrayList<String> list) {
			this.activity = activity;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated once and its TextView is stored in the tag,
			// and a reused convertView gets that holder back so findViewById is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.option_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(list.get(position));
			return convertView;
		}

	}

	class ViewHolder {
		TextView textView;
	}

	/**
	 * Hides the keyboard for the window that holds currentFocusView; a null view throws a
	 * NullPointerException on the token lookup.
	 */
	public static void hideInputMethod(Context context, View currentFocusView) {
        InputMethodManager iputMng = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        iputMng.hideSoftInputFromWindow(
                currentFocusView.getApplicationWindowToken(), 0);
    }
}
