/*
 * Declares the storage calls the app uses for its logged-in user, settings, one share account and
 * download items, which are fetched by vmagid or listed and bulk-deleted by a byte type value.
 */
package viva.android.pad.db;

import java.util.ArrayList;

import viva.android.pad.vmag.model.DownloadItem;
import viva.android.pad.vmag.model.SettingItem;
import viva.android.pad.vmag.model.ShareAccount;
import viva.android.pad.vmag.model.UserInfo;

public interface DAO {
	
	/**
	 * 保存或更新用户信息
	 * @param user
	 */
	void saveUser(UserInfo user);
	
	/**
	 * 获取用户登陆信息
	 */
	UserInfo getUser();
	boolean updateUser(UserInfo user);
	
	/**
	 * 获取设置信息
	 */
	SettingItem getSetting();
	void setSetting(SettingItem settingItem);
	/**
	 * 获取申请账号
	 */
	ShareAccount getShareAccount();
	boolean saveShareAccount(ShareAccount sa);

	boolean updateShareAccount(ShareAccount sa);
	/**
	 * 获取下载任务
	 * @param vmagid
	 */
	DownloadItem getDownloadItemByVmagid(String vmagid);
	void createDownloadItem(DownloadItem di);
	/**
	 * The byte is compared with each item's stored type column, and the list order is set by the
	 * implementation.
	 */
	public ArrayList<DownloadItem> getAllDownloadItem(byte isoffline) ;
	public boolean updateDownloadItem (DownloadItem di);
	public boolean deleteDownloadItem(DownloadItem di);
	public boolean deleteAllDownloadItem(byte isoffline);
}
