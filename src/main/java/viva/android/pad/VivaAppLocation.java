/*
 * An Application subclass that only holds public device and version fields for other code to set
 * and read.
 */
package viva.android.pad;

import android.app.Application;

public class VivaAppLocation extends Application{
    public String phoneImei;
    public String phoneImsi;
    
	public String imei;
	public String imsi;
	public String localVersionName;
	public int localVersionCode;
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
    }    

}
