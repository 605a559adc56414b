/*
 * A RadioGroup subclass that keeps a public mLastCheckedId starting at -1. Its init, doAmin and
 * setReallyCheck methods have empty bodies, and onDraw is overridden without calling super.
 */
package viva.android.pad.ljw;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class MyRadioGroup extends RadioGroup
{

	public int mLastCheckedId = -1;
	
	public MyRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	private void init()
	{
	
	}
	

	public void doAmin(int checkId)
	{
	}



	private void setReallyCheck()
	{
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
	}
	
	
	
	
	
	
}
