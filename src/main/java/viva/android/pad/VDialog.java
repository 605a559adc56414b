/*
 * Wraps an Android Dialog in a small confirm/cancel prompt. The constructors and chainable setters
 * only record the message, button labels and visibility flags. show() then calls onCreate to
 * inflate the layout, apply those values and wire the buttons, displays the dialog and sets its
 * width. Button clicks close the dialog first and then call the VDialogClickListener if one is
 * set.
 */
package viva.android.pad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

public class VDialog {
	private Dialog dialog;
	private Context context;
	/**
	 * The visibility flags and labels are only read when onCreate builds the view, so a change
	 * made after show() appears only at the next show().
	 */
	private boolean hasok = false;
	private boolean hasTitle = true;
	private boolean hasneutral = false;
	private boolean hascancel = false;
	private String msg = "提示框";
	private String okString = "确定";
	private String neutralString = "";
	private String cancelString = "取消";
	private VDialogClickListener onClickListener;
	private VDialogNeutralListener onNeutralListener;
	/**
	 * 默认只有取消按钮的
	 * @param context
	 * @param msg
	 */
	public VDialog(Context context,String msg) {
		// hasok stays false here, so only the cancel button appears, and with no listener set the
		// button just closes the dialog.
		this.dialog = new Dialog(context, R.style.mDialog);
		this.context = context;
		this.msg = msg;
		setCancel(true);
	}
	public VDialog(Context context,String msg, boolean hasOk, boolean hasCancel, boolean hasNeutral) {
		this.dialog = new Dialog(context, R.style.mDialog);
		this.context = context;
		this.msg = msg;
		this.hasok = hasOk;
		this.hasneutral = hasNeutral;
		this.hascancel = hasCancel;
		// Builds the view at once; show() still inflates and applies a fresh view from the current
		// fields.
		onCreate(null);
	}
	
	public VDialog(Context context,VDialogClickListener vdlistener,String msg) {
		this.dialog = new Dialog(context, R.style.mDialog);
		this.onClickListener = vdlistener;
		this.context = context;
		this.msg = msg;
		// Ok and cancel are visible, but nothing is built until show() runs onCreate.
		this.hasok = true;
		this.hascancel = true;
		this.hasneutral = false;
	}

	public VDialog(Context context,VDialogClickListener vdlistener,VDialogNeutralListener onneutrallistener,String msg) {
		this.dialog = new Dialog(context, R.style.mDialog);
		this.onClickListener = vdlistener;
		this.onNeutralListener = onneutrallistener;
		this.context = context;
		this.msg = msg;
		this.hasok = true;
		this.hascancel = true;
		this.hasneutral = true;
	}
	/**
	 * 设置对话框中的确定按钮的名字
	 * @param string
	 */
	public void setOkStr(String string) {
		okString = string;
	}
	
	/**
	 * 设置对话框中的取消按钮的名字
	 * @param string
	 */
	public void setCancelStr(String string) {
		cancelString = string;
	}
	
	/**
	 * 设置对话框中的中间按钮的名字
	 * @param string
	 */
	public void setNeutralStr(String string) {
		neutralString = string;
	}
	
	private void setMsg(String msg){
		this.msg = msg;
	}
	protected void onCreate(Bundle savedInstanceState) {
        dialog.getWindow();
        System.out.println("退出");
        // A new view is inflated on every call, so labels, message and flags are taken from the
        // fields as they are at this moment.
        View view = View.inflate(context, R.layout.dialog_custom, null);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				// Only the back key is consumed (true); every other key returns false and gets the
				// dialog's default handling. Both the down and up events of a back press reach
				// this and dismiss.
				if (keyCode == KeyEvent.KEYCODE_BACK) {//拦截返回键，关闭对话框
					dialog.dismiss();
                    flag = true;
                }
				return flag;
			}
		});
        TextView tv_title =  (TextView) view.findViewById(R.id.tv_title);
        if (hasTitle) {
        	tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setVisibility(View.GONE);
		}
        TextView tv = (TextView) view.findViewById(R.id.tips);
        tv.setText(msg);
        // Only the ok and cancel buttons are looked up, so only those two are shown or hidden.
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok.setText(okString);
        btn_cancel.setText(cancelString);
        if (hasok) {
			btn_ok.setVisibility(View.VISIBLE);
		}else{
			btn_ok.setVisibility(View.GONE);
		}
        if (hascancel) {
			btn_cancel.setVisibility(View.VISIBLE);
		}else {
			btn_cancel.setVisibility(View.GONE);
		}
        
        btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs; a null onClickListener means the
				// button only closes it.
				dialog.dismiss();
				if (onClickListener != null) {
					onClickListener.onConfirmListener();
				}
			}
		});
        btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel uses the same listener as ok and calls its onCancelListener method.
				dialog.dismiss();
				if (onClickListener != null) {
					onClickListener.onCancelListener();
				}
			}
		});
        dialog.setContentView(view);
    }
	
	public VDialog setOK(boolean m) {
		this.hasok = m;
		return this;
	}

	/**
	 * Turning the neutral flag on also forces ok and cancel on. Turning it off leaves those two
	 * flags as they were.
	 */
	public VDialog setNeutral(boolean m) {
		this.hasneutral = m;
		if (m) {
			this.hasok = true;
			this.hascancel = true;
		}
		return this;
	}

	public VDialog setCancel(boolean m) {
		this.hascancel = m;
		return this;
	}
	public VDialog setTitleView(boolean m) {
		this.hasTitle = m;
		return this;
	}

	public interface VDialogClickListener {
		public void onConfirmListener();
		public void onCancelListener();
	}
	
	public interface VDialogNeutralListener {
		public void onNeutralListener();
	}
	
	protected void onStop() {
    }
	public void show() {
		// Builds the content view first so the shown dialog reflects the current fields.
		onCreate(null);
		this.dialog.show();
		// getDimension returns pixels as a float, and the cast truncates it. The size is set after
		// show(), with the height wrapping the content.
		int w = (int) context.getResources().getDimension(R.dimen.dimen_150_dip);
		this.dialog.getWindow().setLayout(w, LayoutParams.WRAP_CONTENT);
	}
	public void setVDialogOnClickListener( VDialogClickListener vdlistener) {
		this.onClickListener = vdlistener;
	}
	public void setVDialogNeutralListener( VDialogNeutralListener onNeutralListener) {
		this.onNeutralListener = onNeutralListener;
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}
	public boolean isShowing() {
		return dialog.isShowing();
	}

}
