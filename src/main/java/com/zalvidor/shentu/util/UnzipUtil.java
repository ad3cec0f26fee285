/*
 * Extracts zip archives into a directory, either synchronously from a file path or on a new
 * background thread from an InputStream, with the outcome posted to an Android Handler. Both paths
 * walk the entries in order, creating directories for directory entries and copying file entries
 * through a 1 MiB buffer. Each target path comes from entryPath, which rejects entries that
 * resolve outside the output directory. Two name lists let callers check which archives to leave
 * packed and which names get no directory of their own.
 */
package com.zalvidor.shentu.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipUtil
{
	/**
	 * Reset to 0 each time the stream-based unZip starts; it is a plain static shared by all
	 * threads.
	 */
	public static int progressValue = 0;

	/**
	 * Exact, case-sensitive archive names for which isNeedUnzip returns false.
	 */
	private final static String[] File_NOT_NEED_UNZIP = {"map.zip","map45.zip", "map60.zip", "map61.zip", "GUILayout.zip","GUIScript.zip", "tex.zip"};
	/**
	 * Exact names for which isCreateDir returns false.
	 */
	private static final String[] NOT_CREAT_DIR = {"resource", "resource2", "resource3", "resource4"};

	/**
	 * Returns true only after every entry is written; any exception, including a rejected entry
	 * path, stops extraction and returns false, possibly leaving earlier entries on disk.
	 */
	public static boolean unZip(String srcFile, String outputDirectory, boolean isCreateZipDir)
	{
		boolean result = false;
		File file = FileUtil.createDir(outputDirectory);
		if(file == null)
			return false;
		
		try(InputStream inputStream = new FileInputStream(srcFile);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream))
		{
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			byte[] buffer = new byte[1024 * 1024];

			// The per-archive folder is made only when the first entry is a file; an archive that
			// starts with a directory entry extracts straight into outputDirectory.
			if(zipEntry != null && !zipEntry.isDirectory())
			{
				// For "/sdcard/dl/res.zip", fileName is "/res.zip" and fileSuffix is "/res", so
				// outputDirectory becomes outputDirectory + "/res"; a path with no '/' or a name
				// with no '.' makes substring throw, and the method returns false.
				String fileName = srcFile.substring(srcFile.lastIndexOf("/"));
				String fileSuffix = fileName.substring(0,fileName.lastIndexOf("."));
				if(isCreateZipDir)
				{
					outputDirectory = outputDirectory + fileSuffix;
					
					File f =  FileUtil.createDir(outputDirectory);
					if(f == null)
						return false;
				}
			}
			int count;
			while(zipEntry != null)
			{
				if(!zipEntry.isDirectory())
				{
					file = FileUtil.createFile(entryPath(outputDirectory, zipEntry));
					try(FileOutputStream fileOutputStream = new FileOutputStream(file))
					{
						// read returns -1 at the end of the current entry, so this loop copies
						// exactly one entry before getNextEntry advances.
						while((count = zipInputStream.read(buffer)) > 0)
						{
							fileOutputStream.write(buffer, 0, count);
						}
					}
				}
				else
				{
					FileUtil.createDir(entryPath(outputDirectory, zipEntry));
				}
				zipEntry = zipInputStream.getNextEntry();
			}
			result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return result;
    }
	
	/**
	 * Returns true as soon as the worker thread starts. The real result arrives as a Handler
	 * message with obj = name and what = 1 on success or 0 on failure, and the worker closes the
	 * stream when extraction ends.
	 */
	public static boolean unZip(final InputStream inputStream, final String outputDirectory, final String name,
			final Handler handler)
	{
		File file = FileUtil.createDir(outputDirectory);
		if((file == null) || (inputStream == null))
		{
			return false;
		}
		
		progressValue = 0;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				
				try(ZipInputStream zipInputStream = new ZipInputStream(inputStream))
				{
					ZipEntry zipEntry = zipInputStream.getNextEntry();
					byte[] buffer = new byte[1024 * 1024];
		
					int count;
					while(zipEntry != null)
					{
						if(!zipEntry.isDirectory())
						{
							File f = FileUtil.createFile(entryPath(outputDirectory, zipEntry));
							try(FileOutputStream fileOutputStream = new FileOutputStream(f))
							{
								while((count = zipInputStream.read(buffer)) > 0)
								{
									fileOutputStream.write(buffer, 0, count);
								}
							}
						}
						else
						{
							FileUtil.createDir(entryPath(outputDirectory, zipEntry));
		                }
						zipEntry = zipInputStream.getNextEntry();
		            }
					
					// Sent only after every entry has been written.
					Message msg = new Message();
					msg.obj = name;
					msg.what = 1;
					handler.sendMessage(msg);
				}
				catch(Exception e)
				{
					Tools.printExceptionInfo(e);
					handler.obtainMessage(0, name).sendToTarget(); // 解压失败
				}
			}
		}).start();
		
		return true;
	}
	
	// 解压出的文件须在输出目录之内
	private static String entryPath(String outputDirectory, ZipEntry zipEntry) throws IOException
	{
		// The trailing separator makes the prefix test exact: with output /data/out, an entry that
		// resolves to /data/outX is refused, and "../x" resolves to /data/x and throws, which
		// aborts the whole extraction.
		String dir = new File(outputDirectory).getCanonicalPath() + File.separator;
		if(!new File(outputDirectory, zipEntry.getName()).getCanonicalPath().startsWith(dir))
		{
			throw new IOException("zip entry outside " + dir + ": " + zipEntry.getName());
		}
		// The returned path joins the name without resolving it, after the check above has shown
		// that it stays inside outputDirectory.
		return outputDirectory + File.separator + zipEntry.getName();
	}

	public static boolean isNeedUnzip(String fileName)
	{
		for(int i = 0; i < File_NOT_NEED_UNZIP.length; ++i)
		{
			if(fileName.equals(File_NOT_NEED_UNZIP[i]))
			{
				return false;
			}
		}
		return true;
	}
	
	public static boolean isCreateDir(String fileName)
	{
		for(int i = 0; i < NOT_CREAT_DIR.length; ++i)
		{
			if(fileName.equals(NOT_CREAT_DIR[i]))
				return false;
		}
		return true;
	}
	
}
