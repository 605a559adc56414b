/*
 * Wraps a PopupWindow built around a given layout and shown as a drop-down below an anchor view.
 * The constructor sizes the window to wrap its content. openPopupMenu sets focus, a background and
 * the input mode, then shows the window, and closePopupMenu dismisses it only while it is showing.
 */
package viva.android.pad.ljw;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import viva.android.pad.R;
import viva.android.pad.ZineActivity;

public class PopupMenu {
	private Context _context;
	private PopupWindow _popupWindow;
	private View menuView;
	ListView list;
	View.OnClickListener onLayoutListener;
	
	public PopupMenu(View layout,Activity activity, Context context,View view) {
		
		_context = context;
		this.menuView=view;
		_popupWindow = new PopupWindow(layout,
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
	}


	
	
	
	
	
	public PopupWindow get_popupWindow() {
		return _popupWindow;
	}

	public void set_popupWindow(PopupWindow _popupWindow) {
		this._popupWindow = _popupWindow;
	}

	public void setOnClickListener(View.OnClickListener onLayoutListener) {

		this.onLayoutListener = onLayoutListener;
	}

	public void openPopupMenu() {
		// The context must be a ZineActivity or this cast throws ClassCastException.
		Window window = ((ZineActivity) _context).getWindow();
		int width = window.getWindowManager().getDefaultDisplay().getWidth();
		int	height = window.getWindowManager().getDefaultDisplay().getHeight();
		

		_popupWindow.setFocusable(true);
		// A non-null background drawable lets the focusable window close on an outside touch or
		// the back key.
		_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		_popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		int margin =(int)(_context.getResources().getDimension(R.dimen.dimen_6_dip));
		// The x offset of minus getLeft() moves the popup left by the anchor's offset in its
		// parent; an anchor at left 120 px gives xoff -120. margin is the vertical gap below the
		// anchor.
		_popupWindow.showAsDropDown(menuView, -menuView.getLeft(), margin);

		

		
	}

	public void closePopupMenu() {
		if (_popupWindow != null && _popupWindow.isShowing())

		{
			_popupWindow.dismiss();
		}
	}
	
}
