/*
 * Holds device and app facts for the whole process in one eagerly created instance, and sets up
 * shared services once. init first fills screen size, OS level, device identifiers and app version
 * and name through initConstants, then sets the protocol mode, the toast layout and the image
 * loader through initSetting, then records the files directory. Once isInited is set, later init
 * calls do nothing. initImageLoader sizes its memory cache from screenWidth and screenHeight, so
 * initConstants has to run before it. The identifier getters query DeviceUtil again whenever their
 * cached value is null or empty.
 */
package org.quatetix.derive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import org.quatetix.derive.util.DeviceUtil;
import org.quatetix.derive.web.Protocol;
import org.quatetix.derive.web.ServerAPI;
import org.quatetix.library.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import org.quatetix.library.util.AppUtil;
import org.quatetix.library.views.Toaster;

/**
 * 
 * <b>功能描述：</b>应用层<br>
 */
public class MicorApplication {

	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static MicorApplication sInstance = new MicorApplication();

	/**
	 * Set before any setup step runs, so a second init call skips all of them.
	 */
	private boolean isInited;


	public int screenWidth;
	// 屏幕高度
	public int screenHeight;
	// SDK版本
	public int osVersionCode;
	// 手机型号
	public String phoneType;



	private static final int DOWNLOAD_UPDATE_INTERVAL = 600;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes, used both as the LRU cache limit and as memoryCacheSize.
	 */
	private static final int MAX_MEMORY_CACHE = 2 * 1024 * 1024;// 2m
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
	 */
	private static final int  MAX_DISC_CACHE = 50 * 1024 * 1024;// 50m
	private String mac;// mac地址
	private String imei;// imei
	public String deviceSerial;// 手机系列号
	public String androidId;// 
	public String imsi;// imsi

	/*****************************************App******************************************/
	public int versionCode;// 版本号
	public String versionName;// 版本名
	public String packageName;// 包名
	public String appName;// 应用名称
	public String fileDir;  //文件目录
	/**
	 * <b>功能描述：</b>构造函数<br>
	 */
	private MicorApplication() {
	}

	/**
	 * <b>功能描述：</b>获取实例<br>
	 * @return
	 */
	public static MicorApplication getInstance() {
		return sInstance;
	}


	/**
	 * <b>功能描述：</b>初始化<br>
	 * @param context
	 */
	public void init(Context context) {
		if (!isInited) {
			isInited = true;
			 // Must come before initSetting, because the image loader reads the screen size that
			 // this step fills in.
			 initConstants(context);
			 initSetting(context);
			 fileDir=context.getFilesDir().getAbsolutePath();
		}
	}

	public void destroy(Context context) {
		Toaster.destory();
		// Cached images are deleted here, so they are fetched again after the next init.
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * <b>功能描述：</b>初始化设置相关<br>
	 * @param context
	 */
	private void initSetting(Context context) {
		ServerAPI.setProtocolMode(Protocol.Mode.NORMAL);
		Toaster.init(context, R.layout.common_toast, android.R.id.message);
	    initImageLoader(context);
	}
	public void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.displayer(new FadeInBitmapDisplayer(200))
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		//ImageLoader 的缓存策略
		int w=screenWidth>=1080?(int)(screenWidth/2.5):screenWidth/2;
		int h=screenHeight>=1920?(int)(screenHeight/2.5):screenHeight/2;
		// w and h cap the size of bitmaps kept in memory. A 1080x1920 screen gives
		// (int)(1080/2.5)=432 by 768, and a 720x1280 screen gives 360 by 640.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCache(new LRULimitedMemoryCache(MAX_MEMORY_CACHE))
				.diskCacheSize(MAX_DISC_CACHE)
			    .memoryCacheExtraOptions(w,h)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(MAX_MEMORY_CACHE)
				.memoryCacheSizePercentage(13).threadPriority(Thread.NORM_PRIORITY-2)
				.threadPoolSize(5)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		// The configuration must be given to the singleton before the slow-network setting is
		// applied to it.
		ImageLoader.getInstance().init(config);
		ImageLoader.getInstance().handleSlowNetwork(true);
	}
	/**
	 * <b>功能描述：</b>初始化常量数据，一些手机固定信息<br>
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void initConstants(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Below API 13 the older getWidth/getHeight are used; from API 13 on, Display.getSize
		// fills a Point.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		osVersionCode = Build.VERSION.SDK_INT;
		// 系统默认可以读取这个
		phoneType = Build.DEVICE;
		// 获取Mac地址
		mac = DeviceUtil.getMac();
		// 获取手机IMEI
		imei = DeviceUtil.getIMEI(context);
		// 获取设备系列号
		deviceSerial = DeviceUtil.getSerialNumber();

		androidId = DeviceUtil.getAndroidId(context);

		imsi = DeviceUtil.getImsi(context);
		versionCode = AppUtil.getAppVersioncode(context);
		versionName = AppUtil.getAppVersionName(context);
		packageName = context.getPackageName();
		appName = context.getString(R.string.app_name);

	}


	/**
	 * <b>功能描述：</b>获取 androidId<br>
	 * @param context
	 * @return
	 */
	public String getAndroidId(Context context) {
		// Reads the value again when it is null or empty, for example when the first lookup during
		// init returned nothing.
		if (TextUtils.isEmpty(androidId)) {
			androidId = DeviceUtil.getAndroidId(context);
		}
		return androidId;
	}

	/**
	 * <b>功能描述：手机系列号</b><br>
	 * @return
	 */
	public String getDeviceSerial() {
		if (TextUtils.isEmpty(deviceSerial)) {
			deviceSerial = DeviceUtil.getSerialNumber();
		}
		return deviceSerial;
	}

	/**
	 * <b>功能描述：</b>获取Mac<br>
	 * @param context
	 * @return
	 */
	public String getMac(Context context) {
		// The context argument is not used; DeviceUtil.getMac takes none.
		if (TextUtils.isEmpty(mac)) {
			mac = DeviceUtil.getMac();
		}
		return mac;
	}

	/**
	 * <b>功能描述：</b>获取Imei<br>
	 * @param context
	 * @return
	 */
	public String getIMEI(Context context) {
		if (TextUtils.isEmpty(imei)) {
			imei = DeviceUtil.getIMEI(context);
		}
		return imei;
	}
}
