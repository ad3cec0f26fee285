/*
 * Compares a local resource catalog with a remote one and turns the result into a list of files to
 * download. Each catalog line reads path,size,md5,status. The diff list works as a queue: the head
 * is read with getInfoFromDiffList, and removeItemFromDiffList moves it to the completed list.
 * saveComplteDownFile merges the completed entries into the old catalog and writes the result.
 * Which resource variants count as not needed depends on GlobalStatus.sResourceType, and entries
 * skipped for that reason are gathered in notDownlist, most of them with md5 set to "0".
 */
package com.zalvidor.shentu.db;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.model.FileDetailInfo;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class BaseFileData {

	/**
	 * Null is treated as an empty queue by every accessor here; index 0 is the next file.
	 */
	protected ArrayList<FileDetailInfo> mDiffFileList = null;
	/**
	 * Appended to by getDiffFileList and getFileList and not cleared by either.
	 */
	protected ArrayList<FileDetailInfo> notDownlist = new ArrayList<FileDetailInfo>();
	/**
	 * Holds files finished since the last successful save; saveComplteDownFile empties it only
	 * after writing.
	 */
	protected ArrayList<FileDetailInfo> completeDownlist = new ArrayList<FileDetailInfo>();
	protected String mPath = "";
	protected String mURL = "";

	public String getPath() {
		return mPath;
	}

	public void setURL(String url) {
		mURL = url;
	}

	public String getDiffFileMD5() {
		if (mDiffFileList != null && mDiffFileList.size() != 0) {
			return mDiffFileList.get(0).getMd5().trim();
		} else {
			return "";
		}

	}

	/**
	 * Moves the head to the completed list before removing it, so the catalog save can record it;
	 * returns false when there is nothing to move.
	 */
	public boolean removeItemFromDiffList() {
		boolean remove = false;
		if (mDiffFileList != null && mDiffFileList.size() > 0) {
			FileDetailInfo detail = getInfoFromDiffList();
			addInfoToCompleteList(detail);
			mDiffFileList.remove(0);
			remove = true;
		}
		return remove;
	}

	public void addInfoToCompleteList(FileDetailInfo detail) {
		completeDownlist.add(detail);
	}

	public void clearCompleteList() {
		completeDownlist.clear();
	}

	public boolean isDiffListEmpty() {
		return mDiffFileList == null || mDiffFileList.size() <= 0;
	}

	/**
	 * Null entries are skipped: sizes 100, null and 250 give 350, and a null or empty list gives
	 * 0.
	 */
	public long calcDownSumSize() {
		long sumSize = 0;
		if (mDiffFileList != null) {
			Tools.log("mDiffFileList size = " + mDiffFileList.size());
			if (mDiffFileList.size() > 0) {
				for (int i = 0; i < mDiffFileList.size(); i++) {
					if (mDiffFileList.get(i) != null) {
						sumSize += mDiffFileList.get(i).getSize();
					}
				}
			}
		}
		return sumSize;
	}

	public FileDetailInfo getInfoFromDiffList() {
		return mDiffFileList != null && mDiffFileList.size() > 0 ? mDiffFileList
				.get(0) : null;
	}

	/**
	 * Returns false when nothing has completed, when old is null or when writing fails. In the
	 * write-failure case the completed list is kept, so a later call can retry. A null newFile
	 * ends in the catch below.
	 */
	public boolean saveComplteDownFile(File old, File newFile) {

		if (completeDownlist == null || completeDownlist.size() == 0)
			return false;

		if (old == null)
			return false;

		ArrayList<FileDetailInfo> oldList = this.readFile(old);
		// With no usable new catalog, every old entry is first reset to md5 "0", size 0 and status
		// 0, so only the completed files written below appear as present.
		if (newFile == null || !newFile.exists() || newFile.length() == 0) {
			for (int i = 0; i < oldList.size(); i++) {
				FileDetailInfo oldfileInfo = oldList.get(i);
				oldfileInfo.setMd5("0");
				oldfileInfo.setSize(0);
				oldfileInfo.setStatus(0);
			}
		}
		// Completed entries are matched by exact path, and the first match wins; a completed path
		// missing from the old catalog is not written.
		for (int i = 0; i < completeDownlist.size(); i++) {
			FileDetailInfo newfileInfo = completeDownlist.get(i);
			for (int j = 0; j < oldList.size(); j++) {
				FileDetailInfo oldfileInfo = oldList.get(j);
				if (oldfileInfo.getPath().equals(newfileInfo.getPath())) {
					oldfileInfo.setMd5(newfileInfo.getMd5());
					oldfileInfo.setSize(newfileInfo.getSize());
					oldfileInfo.setStatus(newfileInfo.getStatus());
					break;
				}

			}
		}
		// Rows use the same path,size,md5,status layout that readFile parses, ending in CRLF, and
		// the file is overwritten.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(newFile))) {

			for (int i = 0; i < oldList.size(); i++) {
				FileDetailInfo detail = oldList.get(i);
				// 把数据封装成字符串
				String row = detail.getPath() + "," + detail.getSize() + ","
						+ detail.getMd5() + "," + detail.getStatus() + "\r\n";
				// 写数据到文件
				bw.write(row);
				bw.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		completeDownlist.clear();
		return true;
	}

	// 读取列表
	public ArrayList<FileDetailInfo> readFile(File file) {

		// A missing file gives an empty list. Reading stops at the first null or blank line, so
		// rows after a blank line are never read. Any other exception ends reading but keeps the
		// rows read so far.
		ArrayList<FileDetailInfo> fileDetailInfoList = new ArrayList<FileDetailInfo>();
		if (!file.exists()) {
			return fileDetailInfoList;
		}
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line = null;
			do {
				line = br.readLine();
				if (line == null || line.equals("")) {
					break;
				}
				// path,size,md5,status
				String[] strs = line.split(",");
				// Rows with fewer than four fields are skipped and fields past the fourth are
				// ignored; a non-numeric size or status skips only that row.
				if (strs.length > 3) {
					try {
						FileDetailInfo fileDetailInfo = new FileDetailInfo();
						// 相对路径中的"\"统一换成"/"
						String path = strs[0].replace("\\", "/");

						fileDetailInfo.setPath(path.trim());// 0 - path
						fileDetailInfo.setSize(Integer.parseInt(strs[1].trim()));// 1 - size
						fileDetailInfo.setMd5(strs[2].trim());// 2 --md5
						fileDetailInfo.setStatus(Integer.parseInt(strs[3]
								.trim()));// 3 --status

						fileDetailInfoList.add(fileDetailInfo);

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileDetailInfoList;
	}

	/**
	 * With no local catalog, the filtered remote list from getFileList is returned, or null if the
	 * remote file is missing too. With a local catalog but no remote file, readFile gives an empty
	 * list, so the result is empty.
	 */
	public ArrayList<FileDetailInfo> getDiffFileList(File curfile, File remotefile) {
		ArrayList<FileDetailInfo> remoteFileList = null;
		if (!curfile.exists()) {
			if (remotefile.exists()) {
				remoteFileList = getFileList(remotefile);
			}
		} else {
			ArrayList<FileDetailInfo> curfileList = readFile(curfile);
			remoteFileList = readFile(remotefile);
			ArrayList<FileDetailInfo> deList = new ArrayList<FileDetailInfo>();
			// 不需要下载的资源
			ArrayList<String> removeList = new ArrayList<String>();

			// For example, "resource2" excludes paths containing "resource3" or "resource4" and
			// the map60, map61, Setting60 and Setting61 zips. Any value other than "resource2" or
			// "resource3" takes the last branch.
			if (GlobalStatus.sResourceType.equals("resource2")) {
				removeList.add("resource3");
				removeList.add("resource4");
				removeList.add("map60.zip");
				removeList.add("map61.zip");
				removeList.add("Setting60.zip");
				removeList.add("Setting61.zip");
			} else if (GlobalStatus.sResourceType.equals("resource3")) {
				removeList.add("resource2");
				removeList.add("resource4");
				removeList.add("map.zip");
				removeList.add("map61.zip");
				removeList.add("Setting61.zip");
			} else {	
				removeList.add("resource2");
				removeList.add("resource3");
				removeList.add("map.zip");
				removeList.add("map60.zip");
				removeList.add("Setting60.zip");
			}			
			// These paths start with "/res/", while getFileList matches "Sound/..." without that
			// prefix.
			removeList.add("/res/Sound/BGM.bank");
			removeList.add("/res/Sound/BGM_1.bank");
			removeList.add("/res/Sound/BGM_2.bank");

			// 比较,去掉相同的文件
			for (int i = 0; i < curfileList.size(); i++) {
				FileDetailInfo clientFile = curfileList.get(i);
				for (int j = 0; j < remoteFileList.size(); j++) {
					FileDetailInfo serverFile = remoteFileList.get(j);// 比较是根据路径相对路径比较
					// A server entry that is excluded and matches a client path is always dropped;
					// the client entry goes to notDownlist only when the MD5s differ. A path that
					// contains several excluded strings is added more than once, which removeAll
					// handles.
					for (int k = 0; k < removeList.size(); k++) {
						if (serverFile.getPath().contains(removeList.get(k))) {
							if (clientFile.getPath().equals(
									serverFile.getPath())) {
								if (!clientFile.getMd5().trim().equals(
										serverFile.getMd5().trim())) {
									notDownlist.add(clientFile);
								}
								deList.add(serverFile);
							}
						}
					}

					// Same path and MD5 means the file is current and is dropped. A changed BGM
					// bank is deleted from the writable path, and since these paths are also in
					// removeList the server entry is dropped as well, so the file is removed and
					// not queued.
					if (clientFile.getPath().equals(serverFile.getPath())) {
						if (clientFile.getMd5().trim()
								.equals(serverFile.getMd5().trim())) {
							deList.add(serverFile);

						} else {
							String path = clientFile.getPath().trim();
							if(path.equals("/res/Sound/BGM.bank")
									|| path
									.equals(
											"/res/Sound/BGM_1.bank")
									|| path
									.equals(
											"/res/Sound/BGM_2.bank")){
								Tools.log("delete path = "+ MainApplication.getInstance().getWritablePath() + path);			
								FileUtil.deleteFile(
										MainApplication.getInstance()
										.getWritablePath() + path);

							}

						}

						break;
					}
				}
			}

			// deList holds the very objects taken from remoteFileList, so removeAll removes
			// exactly those.
			remoteFileList.removeAll(deList);
			deList.clear();

			// The second pass drops zero-size entries and any excluded entry still left, marking
			// the excluded ones with md5 "0" in notDownlist.
			for (int i = 0; i < remoteFileList.size(); i++) {
				if (remoteFileList.get(i).getSize() == 0) {
					deList.add(remoteFileList.get(i));
				}
				// 本地列表中没有的不需要下载的资源
				for (int k = 0; k < removeList.size(); k++) {
					if (remoteFileList.get(i).getPath().contains(removeList.get(k))) {
						remoteFileList.get(i).setMd5("0");
						notDownlist.add(remoteFileList.get(i));
						deList.add(remoteFileList.get(i));
					}
				}
			}
			remoteFileList.removeAll(deList);
			deList.clear();
			curfileList.clear();
		}

		return remoteFileList;
	}

	/**
	 * Returns null when the remote file is missing; otherwise it returns the remote catalog
	 * without excluded and zero-size entries.
	 */
	protected ArrayList<FileDetailInfo> getFileList(File remotefile) {
		ArrayList<FileDetailInfo> fileList = null;
		if (!remotefile.exists()) {
			return fileList;
		}
		fileList = readFile(remotefile);

		ArrayList<String> removeList = new ArrayList<String>();
		if (GlobalStatus.sResourceType.equals("resource2")) {
			removeList.add("resource3");
			removeList.add("resource4");
			removeList.add("map60.zip");
			removeList.add("map61.zip");
			removeList.add("Setting60.zip");
			removeList.add("Setting61.zip");
		} else if (GlobalStatus.sResourceType.equals("resource3")) {
			removeList.add("resource2");
			removeList.add("resource4");
			removeList.add("map.zip");
			removeList.add("map61.zip");
			removeList.add("Setting61.zip");
		} else {	
			removeList.add("resource2");
			removeList.add("resource3");
			removeList.add("map.zip");
			removeList.add("map60.zip");
			removeList.add("Setting60.zip");
		}	

		removeList.add("Sound/BGM.bank");
		removeList.add("Sound/BGM_1.bank");
		removeList.add("Sound/BGM_2.bank");


		// 过滤掉不需要下载的文件
		ArrayList<FileDetailInfo> reList = new ArrayList<FileDetailInfo>();
		for (int i = 0; i < fileList.size(); i++) {
			for (int k = 0; k < removeList.size(); k++) {
				if (fileList.get(i).getPath().contains(removeList.get(k))) {
					notDownlist.add(fileList.get(i));
					reList.add(fileList.get(i));
				}
			}

			if (fileList.get(i).getSize() == 0)// 文件长度为0
			{
				reList.add(fileList.get(i));

			}

		}

		// This resets the MD5 of every notDownlist entry, including entries added by earlier
		// calls.
		for (int i = 0; i < notDownlist.size(); i++) {
			notDownlist.get(i).setMd5("0");			

		}
		
		fileList.removeAll(reList);

		return fileList;
	}
}
