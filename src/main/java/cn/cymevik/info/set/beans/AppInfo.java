/*
 * One recommended app. AppDatabase saves and reads it, and MoreAppActivity passes it to YzzService
 * as a Serializable Intent extra.
 */
package cn.cymevik.info.set.beans;

import java.io.Serializable;

/**
 * 推荐应用: id, name, icon url, apk url, package name and whether it is installed.
 */
public class AppInfo implements Serializable {
	/**
	 * Changing this value makes AppInfo objects serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Saved in the app_id column; it is not the table's own _id.
	 */
	private int id;
	private String nameString;
	private String imgUrlString;
	private String downloadUrl;
	private String packageNameString;
	/**
	 * Saved as 1 or 0. MoreAppActivity uses it to choose between launching the app and downloading
	 * it.
	 */
	private boolean install;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public String getImgUrlString() {
		return imgUrlString;
	}

	public void setImgUrlString(String imgUrlString) {
		this.imgUrlString = imgUrlString;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getPackageNameString() {
		return packageNameString;
	}

	public void setPackageNameString(String packageNameString) {
		this.packageNameString = packageNameString;
	}

	public boolean isInstall() {
		return install;
	}

	public void setInstall(boolean install) {
		this.install = install;
	}
}
