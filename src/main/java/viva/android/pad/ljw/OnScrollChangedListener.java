/*
 * A plain class with empty up and down callbacks that subclasses can override.
 */
package viva.android.pad.ljw;

public class OnScrollChangedListener 
{
   public  void up(){
	   
   }
   public void down(){
	   
   };
}
