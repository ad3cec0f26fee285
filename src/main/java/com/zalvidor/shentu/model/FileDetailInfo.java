/*
 * Mutable holder for one file-list row: a path, an int size, an md5 string and an int status, with
 * empty-string and zero defaults.
 */
package com.zalvidor.shentu.model;

// 文件列表中的一行: path,size,md5,status
public class FileDetailInfo {
	private String path = "";
	private int size = 0;
	private String md5 = "";
	private int status = 0;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
