/*
 * Downloads a URL into a local file through one shared OkHttp client, and reports progress,
 * success or failure to an OnDownloadListener. Each entry point checks the client and the URL
 * first, then enqueues an asynchronous call, so the method returns before any bytes arrive and the
 * listener runs later on OkHttp's callback thread. Two of the methods stream the response body to
 * the file in 2048-byte reads. The overload with the extra boolean instead reads a JSON reply,
 * URL-decodes its "data" string and writes that to the file. The client is built when getInstance
 * first creates the singleton; if building it fails, every download reports failure at once.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadUtil
{
	/**
	 * Callbacks for one download, invoked either synchronously for rejected input or later from
	 * the OkHttp callback methods below.
	 */
	public interface OnDownloadListener
	{
		// 下载成功
		void onSuccess(long total);
		// 下载进度
		void onProcess(long sum, long total);
		// 下载失败
		void onFailed();
	}
	
	/**
	 * Lazily created singleton; the first getInstance call also builds the shared static client.
	 */
	private static DownloadUtil instance;
	public static DownloadUtil getInstance()
	{
		if(instance == null)
		{
			instance = new DownloadUtil();
		}
		
		return instance;
    }
	
	/**
	 * Static client used by every download method; it stays null if the builder throws, and each
	 * method's null check then turns that into an immediate onFailed.
	 */
	private static OkHttpClient okHttpClient;
    private DownloadUtil()
    {
    	try
    	{
    		// 5 s to connect and 30 s between reads; a stalled transfer ends either in onFailure
    		// or in an IOException from read, and both are reported as onFailed.
    		okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
    	}
    	catch(Exception e)
    	{
    		Tools.printExceptionInfo(e);
    	}
    }

    /**
     * @param url 下载连接
     * @param file 下载的文件
     * @param onDownloadListener 下载监听
     */
	public void downlod(final String url, final File file, final OnDownloadListener onDownloadListener)
    {
		if(okHttpClient == null)
		{
			onDownloadListener.onFailed();
			return;	
		}
		if(url == null)
		{
			onDownloadListener.onFailed();
			return;
		}
		else if(url.isEmpty())
		{
			onDownloadListener.onFailed();
			return;
		}
		
		try
		{
	        // Request.Builder.url throws IllegalArgumentException for a string that is not an http
	        // or https URL; the catch below reports that as onFailed.
	        final Request request = new Request.Builder()
	                .url(url)
	                .build();
	        
	        okHttpClient.newCall(request).enqueue(new Callback()
	        {
	            @Override
	            public void onFailure(Call call, IOException e)
	            {
	                // Connection errors, timeouts before a response and cancellation arrive here
	                // instead of in onResponse.
	                Tools.log("download failure");
	                onDownloadListener.onFailed();
	            }
	            @Override
	            public void onResponse(Call call, Response response) throws IOException
	            {
	                InputStream is = null;
	                byte[] buf = new byte[2048];
	                int len = 0;
	                FileOutputStream fos = null;
	                try
	                {
	                	// Only status 200 counts; any other code, including other 2xx codes such
	                	// as 206, fails without opening the file.
	                	if(response.code() != 200){
	                		Tools.log("http status = " + response.code());
	                		onDownloadListener.onFailed();
	                		return;	
	                	}
	                    // contentLength is -1 when the server sends no length, so onProcess may
	                    // receive total = -1 while sum keeps growing.
	                    long total = response.body().contentLength();
	                    is = response.body().byteStream();
	                    // Opened only after the status check, so a bad status leaves an existing
	                    // file untouched; from here on the file is truncated and rewritten.
	                    fos = new FileOutputStream(file);
	                    long sum = 0;
	                    while ((len = is.read(buf)) != -1)
	                    {
	                        fos.write(buf, 0, len);
	                        sum += len;
                            // Called once per read of at most 2048 bytes, so a 5000-byte body
                            // gives at least three calls, the last one with sum = 5000.
                            onDownloadListener.onProcess(sum, total);
	                    }
	                    Tools.log("total = " +String.valueOf(total) +" sum = " + sum);
	                    is.close();
	                    fos.flush();
	                    fos.close();
	                    // Reports the counted byte total rather than the header length, so the
	                    // value is meaningful even when total was -1.
	                    onDownloadListener.onSuccess(sum);
	                }
	                catch (Exception e)
	                {
	                    Tools.log("download exception = " + url);
	                    Tools.printExceptionInfo(e);
	                    onDownloadListener.onFailed();
	                }
	                finally
	                {
	                    // Runs on every path, including the early return for a bad status,
	                    // releasing the connection; fos is also closed here in case the loop threw
	                    // before the close above.
	                    response.close();
	                    if (fos != null)
	                    {
	                        fos.close();
	                    }
	                }
	            }
	        });
		}
		catch(Exception e)
		{
            Tools.log("download exception = " + url);
            Tools.printExceptionInfo(e);
            onDownloadListener.onFailed();
		}
    }
	
	/**
	 * Uses the same checks and request as the streaming overload, but the reply must be a JSON
	 * object whose "data" string is URL-decoded as UTF-8 and written to file; no onProcess calls
	 * are made on this path.
	 */
	public void downlod(final String url, final File file,final boolean isJson, final OnDownloadListener onDownloadListener)
    {
		if(okHttpClient == null)
		{
			onDownloadListener.onFailed();
			return;	
		}
		if(url == null)
		{
			onDownloadListener.onFailed();
			return;
		}
		else if(url.isEmpty())
		{
			onDownloadListener.onFailed();
			return;
		}
		
		try
		{
	        final Request request = new Request.Builder()
	                .url(url)
	                .build();
	        
	        okHttpClient.newCall(request).enqueue(new Callback()
	        {
	            @Override
	            public void onFailure(Call call, IOException e)
	            {
	                Tools.log("download failure");
	                onDownloadListener.onFailed();
	            }
	            @SuppressWarnings("resource")
	            @Override
	            public void onResponse(Call call, Response response) throws IOException
	            {
	                try
	                {
	                	if(response.code() != 200)
	                	{
	                		Tools.log("http status = " + response.code());
	                		onDownloadListener.onFailed();
	                		return;	
	                	}
	                	byte[] buf = null;
                        int len = 0;
                        FileOutputStream fos = null;
        		    	// string() buffers the whole body in memory before any parsing starts.
        		    	String serverString =response.body().string();
        				JSONTokener jsonParser = new JSONTokener(serverString);
        				// nextValue yields a JSONObject only for a reply starting with '{'. An
        				// array or a bare value makes the cast throw, and a missing "data" key
        				// makes getString throw; the catch below reports both as onFailed.
        				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
        				String file_base64 = jsonObject.getString("data");
        				if(file_base64.isEmpty()==true){
        					onDownloadListener.onFailed();
        	                return;	
        				}
        		    	// decode turns %XX sequences into characters and '+' into spaces, so
        		    	// "a%2Bb+c" becomes "a+b c".
        		    	String decode = URLDecoder.decode(file_base64, "UTF-8");
        		    	if(decode == null || decode.isEmpty()){
        		    		onDownloadListener.onFailed();
        	                return;	
        		    	}
        		        // getBytes() encodes the decoded text with the platform default charset,
        		        // and those bytes are what the file receives.
        		        buf = decode.getBytes();
        		        len = buf.length;
        	            fos = new FileOutputStream(file);
        	            try{
        		            fos.write(buf, 0, len); 
        		            fos.close();
        	                // On this path success reports 0 instead of a byte count.
        	                onDownloadListener.onSuccess(0);
        		        }catch(IOException e){
        		            e.printStackTrace();
        		            onDownloadListener.onFailed();
        	                return;	
        		        }finally{
        		            fos.close();
        		        }
	                }
		            catch (Exception e)
		            {
	                    Tools.printExceptionInfo(e);
	                    onDownloadListener.onFailed();
	                    return;
		            }
		            finally
		            {
		                // Releases the connection on every exit, including the early failure
		                // returns above.
		                response.close();
		            }
	            }
	        });
		}
		catch(Exception e)
		{
            Tools.printExceptionInfo(e);
            onDownloadListener.onFailed();
            return;
		}
    }
	
	/**
	 * Streams url into file in the same way as the two-argument downlod, but sends header_STFlag
	 * as the value of an STFlag request header; progress and result callbacks follow the same
	 * rules.
	 */
	public void downloadOEMServerList(final String url,final File file,final boolean isJson, final String header_STFlag,final OnDownloadListener onDownloadListener)
    {
		if(okHttpClient == null)
		{
			onDownloadListener.onFailed();
			return;	
		}
		if(url == null)
		{
			onDownloadListener.onFailed();
			return;
		}
		else if(url.isEmpty())
		{
			onDownloadListener.onFailed();
			return;
		}
		
		try
		{
			// Logged before the request is built, so the URL appears even when building the
			// request throws.
			Tools.log("url = " + url);
	        final Request request = new Request.Builder()
	                .url(url)
	                .header("STFlag", header_STFlag)
	                .build();
	        
	        okHttpClient.newCall(request).enqueue(new Callback()
	        {
	            @Override
	            public void onFailure(Call call, IOException e)
	            {
	                Tools.log("download failure");
	                onDownloadListener.onFailed();
	            }
	            @Override
	            public void onResponse(Call call, Response response) throws IOException
	            {
	            	InputStream input = null;
                    FileOutputStream fos = null;
	                try
	                {
	                	byte[] buf = new byte[2048];
		                int len = 0;
		                long sum = 0;
	                	// A non-200 status fails before the output file is opened, so an existing
	                	// file stays as it was.
	                	if(response.code() != 200){
	                		Tools.log("http status = " + response.code());
	                		onDownloadListener.onFailed();
	                		return;	
	                	}
	                    long total = response.body().contentLength();
	                    input = response.body().byteStream();
	                    fos = new FileOutputStream(file);
	                    
                    	// Each read of at most 2048 bytes is written, added to sum and reported
                    	// through onProcess, with total possibly -1 when the length is unknown.
                    	while ((len = input.read(buf)) != -1)
	                    {
	                        fos.write(buf, 0, len);
	                        sum += len;
                            onDownloadListener.onProcess(sum, total);
	                    }
	                    Tools.log("total = " +String.valueOf(total) +" sum = " + sum);
	                    input.close();
	                    fos.flush();
	                    fos.close();
	                    onDownloadListener.onSuccess(sum);
	                }
	                catch (Exception e)
	                {
	                    Tools.log("download exception = " + url);
	                    Tools.printExceptionInfo(e);
	                    onDownloadListener.onFailed();
	                }
	                finally
	                {
	                    // Closes the response and the file on every exit, including the early
	                    // return for a bad status.
	                    response.close();
	                    if (fos != null)
	                    {
	                        fos.close();
	                    }
	                }
	            }
	        });
		}
		catch(Exception e)
		{
            Tools.log("download exception = " + url);
            Tools.printExceptionInfo(e);
            onDownloadListener.onFailed();
		}
    }

}
