/*
 * Lists the current user's share targets, each as a row with its name and a checkbox that toggles
 * the target's open flag. startActivity opens the screen only when the current user's list is
 * non-empty and otherwise shows a toast. onCreate inflates one row per SharedInfo into the main
 * layout, and each checkbox writes straight back to its own SharedInfo through setOpen.
 */
package viva.android.pad.ljw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viva.android.pad.R;
import viva.android.pad.VMagApp;
import viva.android.pad.util.Util;
import viva.android.pad.vmag.model.SharedInfo;
import viva.android.pad.vmag.model.UserInfo;

public class ShareActivity extends VMagApp{

	public static void startActivity(Activity activity){
		// getCurrentUser is dereferenced directly here, so a current user must exist before this
		// is called.
		if (null != UserInfo.getCurrentUser().getList() 
				&& UserInfo.getCurrentUser().getList().size() > 0 ) {
			Intent in = new Intent(activity, ShareActivity.class);
			activity.startActivity(in);
		}else{
			Util.showToast(activity, "暂时还不能进行分享设置", Toast.LENGTH_SHORT);
		}
		
	}
	LinearLayout main;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.share_activty);
		 main = (LinearLayout)findViewById(R.id.share_activity_layout);
		 
		 LayoutInflater flater = getLayoutInflater();
		 // These are the same SharedInfo objects the user holds, so setOpen changes them in place.
		 final ArrayList<SharedInfo> shareList = UserInfo.getCurrentUser().getList();
		 for (int i = 0; i < shareList.size(); i++) {

			 final SharedInfo info = shareList.get(i);
			 View view = flater.inflate(R.layout.share_activty_item, null);
			 TextView text = (TextView)view.findViewById(R.id.share_activity_item_title);
			 text.setText(info.getNam());
			 
			 CheckBox check = (CheckBox)view.findViewById(R.id.share_activity_item_check);
			 // Checkboxes start at the target's current state, and nothing is saved here beyond
			 // setOpen.
			 check.setChecked(info.isOpen());
			 // info is a final local for each pass of the loop, so each listener updates only its
			 // own row's target.
			 check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					 {
					 @Override
					 public void onCheckedChanged(CompoundButton buttonView,
							 boolean isChecked) {
						 info.setOpen(isChecked);
						 
					 }
					 }
					 );
			 
			
			
			 main.addView(view);
		}
				 
	}
	@Override
	public String getPageID() {
		return null;
	}
}
