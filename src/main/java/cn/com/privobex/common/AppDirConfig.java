/*
 * Creates the app's folders under the external storage root, all inside one top-level folder, and
 * publishes each as a static File. Callers chain the mk methods after the constructor. Each static
 * field stays null until its mk method runs, and a later instance overwrites it.
 */
package cn.com.privobex.common;

import android.os.Environment;

import java.io.File;

/**
 * SD目录存放规划类
 */
public class AppDirConfig {

    //日志目录
	public static File logDir;
    //用户头像目录
	public static File userAvatarDir; 
	//下载文件目录
	public static File downloadDir;
	//离线包目录
	public static File offlineZip;
	public static File offlineUnZip;
	
	private String dirName;  //在SD卡上面的顶级目录名称
	
	public AppDirConfig(String dirName) {
		// A null or empty name is rejected, so no folder can land straight in the storage root.
		if(dirName == null || "".equals(dirName)) {
			throw new IllegalArgumentException("The SD card directory name must be set.");
		}
		this.dirName = dirName;
	}
	
	public AppDirConfig mkLogDir(){
		// For dirName "app" this gives <external root>/app/log, and mkdirs also creates the
		// missing "app" parent.
		logDir = new File(Environment.getExternalStorageDirectory(),dirName + "/log");
		mkdir(logDir);
		return this;
	}
	
	public AppDirConfig mkAvatarDir(){
		userAvatarDir = new File(Environment.getExternalStorageDirectory(), dirName + "/userAvatar");
		mkdir(userAvatarDir);
		return this;
	}
	
	public AppDirConfig mkDownloadDir(){
		downloadDir = new File(Environment.getExternalStorageDirectory(), dirName + "/download");
		mkdir(downloadDir);
		return this;
	}
	
	public AppDirConfig mkOfflineDir(){
		offlineZip = new File(Environment.getExternalStorageDirectory(), dirName + "/offline/zip");
		offlineUnZip = new File(Environment.getExternalStorageDirectory(), dirName + "/offline/unzip");
		mkdir(offlineZip);
		mkdir(offlineUnZip);
		return this;
	}
	
	public void mkdir(File dir) {
		if(dir == null) {
			throw new IllegalArgumentException("dir==null");
		}
		String state = Environment.getExternalStorageState();
		// When storage is not mounted, nothing is created, but the field still holds the path.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (!dir.exists()) {
				dir.mkdirs();
			} else if(!dir.isDirectory()) {
				dir.mkdirs();
			}
		}
	}

}
