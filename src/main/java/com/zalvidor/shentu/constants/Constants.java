package com.zalvidor.shentu.constants;

public final class Constants {

	public static final String LOG_UPLOAD_URL="http://update.example/mobilebugreport.do?file=Android/";
	
	public static final boolean IS_DEBUG_MODE = false;
	public static final boolean IS_AUTO_UPDATE = true;
	public static final PlatformType CUR_PLATFORM = PlatformType.single;//single为单机	
	
	public static final String NATIVE_SO_NAME = "libcocos2dcpp.so";//原生so的名字	
	public static final int DIALOG_ALERT = 1; // 弹对话框的类型(AlertDialog)
	public static final int DIALOG_LOADING = 2; // 弹对话框的类型(Loading)

	public static final int DIALOG_DOWNLOAD_RES = 3;
	public static final int DIALOG_DOWNLOAD_APP = 4;
	public static final int DIALOG_REPAIR = 5;

	// 枚举: 所有的对话框名字
	public enum DialogType {
		NULL, ALERT, LOADING, DOWNLOAD_RES, DOWNLOAD_APP, REPAIR
	}

	// 枚举: 所有的 AlertDialog 类型
	public enum AlertDialogType {
		NULL, EXIT, DOWNLOAD_NEXT, RETRY_DOWNLOAD, OK_EXIT
	}

	// 枚举: 所有错误状态码
	public enum ErrorCode {
		NULL, 
		CLIENT_VERSION_DOWN,//客户端版本下载失败
		APP_DOWN,//下载更新包失败
		SO_XML_DOWN,//SO的xml下载失败
		SO_DOWN,//SO下载失败
		SO_NOT_EXIST,//下载SO的时候不存在
		SO_MD5,//设置SO的MD5错误
		SO_SIZE_SERVER_NOT_EQUAL_LIST,
		SO_SIZE_SERVER_NOT_EQUAL_DOWN,
		UNZIP,//解压出错
		LINK_NOT_EXIST,
		FILE_SAVE,//文件写入失败
		AGENT_LIST_DOWN,//运营管理列表下载失败
		OEMSERVERLIST_DOWN,//OEM列表下载失败
		OEMSERVERLIST_SIZE_ZERO,
		OEMSERVERLIST_UPDATEINFO,
		UPDATEINFO_DOWN,//更新列表下载失败
		OFFICIAL_LIST_DOWN,//官方列表下载失败
		OFFICIAL_DOWN,//官方资源下载失败
		OFFICIAL_NOT_EXIST,//下载OFFICIAL的时候不存在
		OFFICIAL_MD5,//下载OFFICIAL的时候MD5
		OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST,
		OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN,
		EXTRA_LIST_DOWN,//附加列表下载失败
		EXTRA_DOWN,//附加资源下载失败
		EXTRA_NOT_EXIST,//下载extra的时候不存在
		EXTRA_MD5,//下载extra的时候MD5
		EXTRA_SIZE_SERVER_NOT_EQUAL_LIST,//下载extra的时候服务端和列表不一致
		EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN,//下载extra的时候下载的和服务端的不一致
		UNZIP_DOWNRES,//解压下载的资源文件失败
		UNZIP_RES,
		NO_NET,//没有网络
		TEST_SO_XML_DOWN,//测试SO的xml下载失败
		TEST_SO_DOWN,//测试SO下载失败
		TEST_SO_NOT_EXIST,//下载测试SO的时候不存在
		TEST_SO_MD5,//设置测试SO的MD5错误
		TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST,
		TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN,
		}

	public enum LayoutType {
		NO, 
		AGNET_LIST, 
		MULTI_SERVER_LIST, 
		SINGLE_SELECT_SERVER, 
		SINGLE_SELECT_SERVER2,
		SINGLE_SELECT_SERVER3
	}

	// 枚举: 下载资源的步骤
	public enum DownloadStep {
		NULL, 
		CLIENT_VERSION, // 请求服务器版本信息
		APP, //下载更新包
		NATIVE_SO_VERSION, 		//下载原生SO配置
		NATIVE_SO,//下载原生SO
		AGENT_LIST, // 下载运营商列表信息
		OEMSERVERLIST, //下载OEM服务器列表信息
		UPDATEINFO, //更新信息下载
		OFFICIAL_CATALOG, // 下载官方列表文件
		EXTRA_CATALOG, 	// 附加列表
		OFFICIAL_FILES,  // 下载官方基础资源
		EXTRA_FILES,  // 附加资源下载
		TEST_SO_VERSION,		//更新TEST的SO信息
		TEST_SO,//更新TEST的SO
		FINISH, 
	}

	// 渠道
	public enum PlatformType {
		common, 
		single,
		yqw
	}
}
