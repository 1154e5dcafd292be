/*
 * Sends form-encoded GET and POST requests through HttpURLConnection, either to
 * WebUrlConfig.SERVER_HOST plus a relative path or to a whole URL, and also checks connectivity,
 * opens settings or a browser, and downloads files with progress. The executGet and executPost
 * overloads first check the network through getNetworkType. They then run the blocking get or post
 * on the shared cached pool, and handleResult parses the body with Gson and sends a
 * BROCAST_DATA_CALLBACK broadcast carrying the caller's code. Receivers match requests by
 * BROCAST_EXTRA_CODE. The model extra is absent or null when there is no network, the request
 * fails or parsing fails.
 */
package com.ixnelin.h7.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixnelin.h7.common.bean.BaseBean;
import com.ixnelin.h7.common.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetUtils
{
	private static final String TAG = NetUtils.class.getSimpleName();

	/**
	 * Coarse connection kind; an active network that is neither mobile nor Wi-Fi is reported by
	 * getNetworkType as NETTYPE_NONET.
	 */
	public enum NetworkType
	{
		NETTYPE_WIFI, NETTYPE_MOBILE, NETTYPE_NONET
	};

	/**
	 * Every asynchronous executGet and executPost shares this pool; a cached pool starts a new
	 * thread whenever none is idle, so concurrent requests are not throttled.
	 */
	private static ExecutorService executorServer = Executors.newCachedThreadPool();

	/**
	 * Action and extra keys that handleResult writes and broadcast receivers read back.
	 */
	public static final String BROCAST_DATA_CALLBACK = "brocast_data_callback";
	public static final String BROCAST_EXTRA_CODE = "extra_code";
	public static final String BROCAST_EXTRA_MODEL = "extra_model";

	/**
	 * Timeouts in milliseconds applied to every connection here: 3 s to connect, 8 s per read.
	 */
	public static final int CONNECT_TIMEOUT = 3 * 1000;
	public static final int READ_TIMEOUT = 8 * 1000;

	/**
	 * 请求成功返回
	 */
	public static final String SUCCESS = "success";

	/**
	 * 构建Get请求参数
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static HashMap<String, Object> getParamsMap(String username, String password)
	{
		// Empty or null credentials are left out rather than sent as empty values, and type=json
		// is always added, so the map is never empty.
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(username))
			params.put("username", username);
		if (!TextUtils.isEmpty(password))
			params.put("password", password);
		params.put("type", "json");
		return params;
	}

	public static HashMap<String, Object> getParamsMap(User user)
	{
		// A null user yields a map holding only type=json.
		if (user == null)
			return getParamsMap(null, null);
		else
			return getParamsMap(user.getUsername(), user.getPsw());
	}

	/**
	 * A null code returns false because the constant is the receiver of equals.
	 */
	public static boolean isSuccess(String code)
	{
		return SUCCESS.equals(code);
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @param con
	 * @return NETTYPE_NONET：没有网络 NETTYPE_WIFI：WIFI网络 NETTYPE_MOBILE：移动网络
	 */
	public static NetworkType getNetworkType(Context con)
	{
		// Starts as NETTYPE_NONET so that both no active network and an active network of another
		// type fall through to it.
		NetworkType netType = NetworkType.NETTYPE_NONET;
		ConnectivityManager connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
		{
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE)
		{
			netType = NetworkType.NETTYPE_MOBILE;
		}
		else if (nType == ConnectivityManager.TYPE_WIFI)
		{
			netType = NetworkType.NETTYPE_WIFI;
		}
		return netType;
	}

	// 打开网络设置
	public static void openSetting(Context context)
	{
		Intent intent;
		// API levels above 10 use the public Wi-Fi settings action; older levels address the
		// wireless settings activity by explicit component.
		if (android.os.Build.VERSION.SDK_INT > 10)
		{
			intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		}
		else
		{
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	public static void startWebsite(Context context, String host)
	{
		// ACTION_VIEW needs a URI with a scheme such as http to resolve to a browser.
		Uri uri = Uri.parse(host);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
	}

	/***
	 * 判断客户端网络时好
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetWork(Context context)
	{
		// Only the active network's type is checked, not whether it is available;
		// isNetworkConnected additionally checks availability.
		NetworkType netType = getNetworkType(context);
		if (netType == NetworkType.NETTYPE_NONET)
		{// 网络不好
			return false;
		}

		return true;
	}

	/**
	 * Gives the same answer as isNetWork: true for mobile or Wi-Fi, false otherwise.
	 */
	public static boolean NetWorkConnect(Context context)
	{
		boolean isWorking = false;

		NetworkType netType = getNetworkType(context);
		if (netType == NetworkType.NETTYPE_NONET)
		{// 网络不好
			isWorking = false;
		}
		else
		{
			if (netType == NetworkType.NETTYPE_MOBILE)
			{// 移动网络
				isWorking = true;
			}
			else if (netType == NetworkType.NETTYPE_WIFI)
			{// wifi情况
				isWorking = true;
			}
		}

		return isWorking;
	}

	/**
	 * 执行Get请求，解析返回Bean，并发送广播。广播Action：BROCAST_DATA_CALLBACK
	 * 
	 * @param context
	 * @param code
	 * @param url
	 *            相对于 WebUrlConfig.SERVER_HOST 的请求路径
	 * @param clz
	 */
	public static void executGet(Context context, int code, String url, Class<? extends BaseBean> clz)
	{
		// Convenience overloads pass null params and isWholeUrl false, so url is appended to
		// WebUrlConfig.SERVER_HOST.
		executGet(context, code, url, null, clz, false);
	}

	public static void executGet(Context context, int code, String url, Type type)
	{
		executGet(context, code, url, null, type, false);
	}

	/**
	 * 执行Get请求，解析返回Bean，并发送广播。广播Action：BROCAST_DATA_CALLBACK
	 * 
	 * @param context
	 * @param code
	 * @param url
	 *            相对于 WebUrlConfig.SERVER_HOST 的请求路径
	 * @param params
	 * @param clz
	 */
	public static void executGet(Context context, int code, String url, Map<String, Object> params, Class<? extends BaseBean> clz)
	{
		executGet(context, code, url, params, clz, false);
	}

	/**
	 * 使用gson解析json
	 * 
	 * @param context
	 * @param code
	 * @param url
	 * @param params
	 * @param type
	 */
	public static void executGet(Context context, int code, String url, Map<String, Object> params, Type type)
	{
		executGet(context, code, url, params, type, false);
	}

	public static void executGet(final Context context, final int code, final String url, final Map<String, Object> params,
			final Class<? extends BaseBean> clazz, final boolean isWholeUrl)
	{
		// The check runs on the calling thread; with no network the broadcast is sent at once,
		// before returning, with the code and no model.
		if (!isNetWork(context))
		{
			LogUtil.logE("Get请求无无网络");
			handleResult(context, null, code, null);
			return;
		}

		// The request and the Gson parse run on a pool thread, so the broadcast comes from that
		// thread and can arrive after this method returns.
		executorServer.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String result = get(url, params, isWholeUrl);
				handleResult(context, result, code, clazz);
			}
		});

	}

	/**
	 * Same flow as the Class variant, but parses with a reflective Type such as a generic bean and
	 * casts the result to BaseBean.
	 */
	public static void executGet(final Context context, final int code, final String url, final Map<String, Object> params, final Type type,
			final boolean isWholeUrl)
	{

		if (!isNetWork(context))
		{
			LogUtil.logE("Get请求无无网络");
			handleResult(context, null, code, null);
			return;
		}

		executorServer.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String result = get(url, params, isWholeUrl);
				Log.e(TAG, "executeGet========== url = " + url);
				Log.e(TAG, "executeGet========== result = " + result);
				handleResult(context, result, code, type);
			}
		});

	}

	/**
	 * 发送POST请求
	 */
	public static void executPost(Context context, String url, Map<String, Object> params)
	{
		// With no bean class the reply is discarded and no broadcast is sent, except the code-0
		// broadcast when the network check fails.
		executPost(context, 0, url, params, null, false);
	}

	/**
	 * 发送POST请求
	 */
	public static void executPost(Context context, int code, String url, Map<String, Object> params, Class<? extends BaseBean> clazz)
	{
		executPost(context, code, url, params, clazz, false);
	}

	/**
	 * 发送POST请求
	 */
	public static void executPost(Context context, int code, String url, Map<String, Object> params, Type type)
	{
		executPost(context, code, url, params, type, false);
	}

	/**
	 * 发送POST请求
	 * 
	 * @param context
	 * @param code
	 * @param url
	 * @param params
	 * @param type
	 * @param isWholeUrl
	 */
	public static void executPost(final Context context, final int code, final String url, final Map<String, Object> params, final Type type,
			final boolean isWholeUrl)
	{

		if (!isNetWork(context))
		{
			handleResult(context, null, code, null);
			return;
		}

		executorServer.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String result = post(url, params, isWholeUrl);
				// A null type skips handleResult, so unlike the no-network path no broadcast is
				// sent.
				if (type != null)
					handleResult(context, result, code, type);

			}
		});
	}

	/**
	 * 发送POST请求
	 * 
	 * @param context
	 * @param code
	 * @param url
	 * @param params
	 * @param clazz
	 * @param isWholeUrl
	 */

	public static void executPost(final Context context, final int code, final String url, final Map<String, Object> params,
			final Class<? extends BaseBean> clazz, final boolean isWholeUrl)
	{

		if (!isNetWork(context))
		{
			handleResult(context, null, code, null);
			return;
		}

		executorServer.execute(new Runnable()
		{
			@Override
			public void run()
			{
				String result = post(url, params, isWholeUrl);
				// A null clazz skips handleResult, so no broadcast follows a completed request.
				if (clazz != null)
					handleResult(context, result, code, clazz);

			}
		});
	}

	/**
	 * 执行阻塞的POST请求，解析返回Bean，并发送广播
	 * 
	 * @param context
	 * @param code
	 * @param url
	 * @param params
	 * @param clazz
	 * @param isWholeUrl
	 */
	public static void executPostSyn(final Context context, final int code, final String url, final Map<String, Object> params,
			final Class<? extends BaseBean> clazz, final boolean isWholeUrl)
	{

		// Runs the request on the caller's thread, so it cannot be used on Android's main thread;
		// the broadcast is sent before it returns.
		if (!isNetWork(context))
		{
			handleResult(context, null, code, null);
			return;
		}

		String result = post(url, params, isWholeUrl);
		if (clazz != null)
			handleResult(context, result, code, clazz);

	}

	/**
	 * 请求验证码
	 * 
	 * @param phone
	 * @param type
	 */
	public static void getVerificationCode(String phone, String type)
	{

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", phone);
		params.put("type", type);

		// Blocks the calling thread and discards the server's reply.
		post("/pro/account/user/code/search", params, false);
	}

	/**
	 * A null result parses to null, and a parse failure is logged and swallowed, so the broadcast
	 * still goes out with the code but no model.
	 */
	private static void handleResult(final Context context, final String result, final int code, final Class<? extends BaseBean> clz)
	{
		Intent intent = new Intent(BROCAST_DATA_CALLBACK);
		intent.putExtra(BROCAST_EXTRA_CODE, code);
		if (clz != null)
			try
			{
				intent.putExtra(BROCAST_EXTRA_MODEL, new Gson().fromJson(result, clz));
			}
			catch (Exception e)
			{
				LogUtil.logE(TAG + "  解析Gson出错：" + result);
				e.printStackTrace();
			}
		context.sendBroadcast(intent);
	}

	private static void handleResult(final Context context, final String result, final int code, final Type typ)
	{

		Intent intent = new Intent(BROCAST_DATA_CALLBACK);
		intent.putExtra(BROCAST_EXTRA_CODE, code);
		if (typ != null)
			try
			{
				// If the parsed object is not a BaseBean, the cast throws ClassCastException, and
				// the catch turns it into a broadcast without a model.
				intent.putExtra(BROCAST_EXTRA_MODEL, (BaseBean) new Gson().fromJson(result, typ));
			}
			catch (Exception e)
			{
				LogUtil.logE(TAG + "  解析Gson出错：" + result);
				e.printStackTrace();
			}
		context.sendBroadcast(intent);
	}

	/**
	 * 执行阻塞POST请求
	 * 
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @return 服务端返回数据
	 */
	public static String post(String url, Map<String, Object> params)
	{
		return post(url, params, false);
	}

	/**
	 * 执行阻塞POST请求
	 * 
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @return 服务端返回数据
	 */
	public static <T> T post(String url, Map<String, Object> params, Class<T> clz)
	{
		String json = post(url, params, false);
		// Returns null both when the request fails and when the body is not valid JSON for clz, so
		// callers cannot tell the two apart.
		if (clz != null && json != null)
		{
			try
			{
				Gson gson = new Gson();
				return gson.fromJson(json, clz);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			return null;
		}

	}

	/**
	 * 执行阻塞POST请求
	 * 
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @return 服务端返回数据
	 */
	public static String post(String url, Map<String, Object> params, boolean isWholeUrl)
	{
		String result = null;
		try
		{
			// getConnection returns null only for an empty url.
			HttpURLConnection conn = getConnection(url, isWholeUrl);
			if (conn != null)
			{
				// A null or empty map encodes to an empty string, giving a zero-length body.
				String args = getParams(params);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// Content-Length counts the bytes of the default charset, which are the same bytes
				// written below; on Android that charset is UTF-8.
				conn.setRequestProperty("Content-Length", String.valueOf(args.getBytes().length));
				try (OutputStream os = conn.getOutputStream())
				{
					os.write(args.getBytes());
					os.flush();
				}
				// getResponseCode sends the request and waits for the status; only 200 yields a
				// body, and any other code, including other 2xx, leaves result null.
				int respCode = conn.getResponseCode();
				if (respCode == HttpURLConnection.HTTP_OK)
				{
					try (InputStream is = conn.getInputStream())
					{
						result = readStream2(is);
					}
				}
				else
				{
					LogUtil.logTemp("请求网络失败，服务端返回码：" + respCode);
				}
				conn.disconnect();
			}
			else
			{
				LogUtil.logTemp("获取HttpConnectTion失败");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		LogUtil.logTemp("请求url：" + url + "----请求结果：" + result);
		return result;
	}

	/**
	 * 执行阻塞GET请求
	 * 
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @return 服务端返回数据
	 */
	public static <T> T get(String url, Map<String, Object> params, Class<T> clz)
	{
		String result = get(url, params, false);
		if (clz != null && result != null)
		{
			try
			{
				Gson gson = new Gson();
				return gson.fromJson(result, clz);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * 执行阻塞GET请求
	 * 
	 * @param url
	 *            请求路径
	 * @param params
	 *            请求参数
	 * @return 服务端返回数据
	 */
	public static String get(String url, Map<String, Object> params, boolean isWholeUrl)
	{
		String result = null;
		try
		{
			// 参数可能含密码，日志只记录不带参数的路径
			String requestUrl = url;
			if (params != null)
			{
				// With params, the query is appended after '?': getData with {type=json} becomes
				// getData?type=json. A null map adds nothing, and an empty map adds a lone '?'.
				requestUrl += "?" + getParams(params);
			}
			// Unlike post, there is no null check here; an empty url makes the next call throw,
			// and the catch below returns null.
			HttpURLConnection conn = getConnection(requestUrl, isWholeUrl);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			int respCode = conn.getResponseCode();
			LogUtil.showMsg(TAG + " get respCode:" + respCode + ",url:" + WebUrlConfig.SERVER_HOST + url);
			if (respCode == HttpURLConnection.HTTP_OK)
			{
				// readStream2 closes the input stream itself.
				result = readStream2(conn.getInputStream());
			}
			conn.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.log(TAG + " get exception------------" + e.getMessage());
		}
		LogUtil.logTemp("请求url：" + url + "----请求结果：" + result);
		return result;
	}

	/**
	 * This only creates the connection object; nothing is sent until getResponseCode or
	 * getOutputStream. Relative paths are joined as is, and because the host ends in '/',
	 * checkUser follows it directly.
	 */
	public static HttpURLConnection getConnection(String url, boolean isWholeUrl) throws IOException
	{
		if (!TextUtils.isEmpty(url))
		{
			if (isWholeUrl)
			{
				return (HttpURLConnection) new URL(url).openConnection();
			}
			else
			{
				return (HttpURLConnection) new URL(WebUrlConfig.SERVER_HOST + url).openConnection();
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Values are URL-encoded and keys are not. Null values become empty, so {username=a b,
	 * type=null} gives username=a+b&type=, in HashMap iteration order.
	 */
	private static String getParams(Map<String, Object> params)
	{
		String urlParams = "";
		if (params != null && params.size() > 0)
		{
			Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();
			StringBuilder sb = new StringBuilder();
			while (iterator.hasNext())
			{
				Entry<String, Object> entry = iterator.next();
				sb.append(entry.getKey());
				String value = "";
				if (entry.getValue() != null)
				{
					value = entry.getValue().toString();
				}
				sb.append("=").append(toURLEncoded(value)).append("&");
			}
			// Removes the one trailing '&' the loop leaves; the map is non-empty here, so that '&'
			// always exists.
			sb.deleteCharAt(sb.lastIndexOf("&"));
			urlParams = sb.toString();
		}
		return urlParams;
	}

	// 用流读数据
	private static String readStream(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		// 开始获取数据
		if (is != null)
		{
			byte[] bytes = new byte[1024 * 10];
			int length = 0;
			while ((length = is.read(bytes)) != -1)
			{
				// Each chunk is decoded on its own in the default charset.
				sb.append(new String(bytes, 0, length));
			}
			is.close();
		}
		return sb.toString();
	}

	// 用流读数据，兼容中文
	private static String readStream2(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		// All bytes are collected before a single decode in the default charset, so a multi-byte
		// character split across two 10 KB reads stays intact.
		List<Byte> charByteList = new ArrayList<Byte>();
		// 开始获取数据
		if (is != null)
		{
			byte[] bytes = new byte[1024 * 10];
			int length = 0;
			while ((length = is.read(bytes)) != -1)
			{
				for (int i = 0; i < length; i++)
				{
					charByteList.add(bytes[i]);
				}
			}
			is.close();
			byte[] charByteArr = new byte[charByteList.size()];
			for (int i = 0; i < charByteList.size(); i++)
			{
				charByteArr[i] = charByteList.get(i);
			}
			sb.append(new String(charByteArr, 0, charByteArr.length));
		}
		return sb.toString();
	}

	/**
	 * 检测是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context)
	{
		// A null context returns false; unlike getNetworkType, this also requires the active
		// network to report itself available.
		if (context != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * URLEncoder
	 * 
	 * @param str
	 * @return
	 */
	public static String toURLEncoded(String str)
	{
		// Null or empty input yields an empty string, and so does an encoding exception.
		if (str == null || str.equals(""))
			return "";
		try
		{
			// Decodes the default-charset bytes as UTF-8, then percent-encodes them, so "a b&c"
			// becomes a+b%26c.
			str = new String(str.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		}
		catch (Exception localException)
		{
		}
		return "";
	}

	/**
	 * 检测WIFI是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context)
	{
		// Asks about the Wi-Fi network specifically, so it can return true even when another
		// network is the active one.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return activeNetInfo != null && activeNetInfo.isConnected();
	}

	/**
	 * 文件下载进度监听器
	 *
	 */
	public static interface IProgressListener
	{
		/**
		 * 进度发生变化
		 * 
		 * @param persent
		 *            百分比,-1表示下载失败
		 */
		void onProgressChanged(int persent);
	}

	/**
	 * Missing directories are created first. An existing file is kept, since createNewFile just
	 * returns false, and the caller's stream overwrites it. Returns null on IOException.
	 */
	public static File createFile(String path, String fileName)
	{
		try
		{
			File fileDir = new File(path);
			if (!fileDir.exists())
			{
				fileDir.mkdirs();
			}
			File file = new File(path, fileName);
			file.createNewFile();
			return file;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param saveFileName
	 *            null:按url里的文件名保存
	 * @param saveDir
	 * @param progressListener
	 *            进度监听器
	 * @throws IOException
	 */
	public static void downloadFile(String url, String saveFileName, String saveDir, IProgressListener progressListener) throws IOException
	{
		LogUtil.logE(TAG + "  下载文件：" + url);
		// url is always treated as whole; an empty url gives a null connection, which is reported
		// to the listener as -1.
		HttpURLConnection conn = getConnection(url, true);
		if (conn != null)
		{
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			int respCode = conn.getResponseCode();
			LogUtil.logE("downloadFile respCode:" + respCode);
			if (respCode == HttpURLConnection.HTTP_OK)
			{
				if (saveFileName == null)
					saveFileName = url.substring(url.lastIndexOf("/") + 1);
				File file = createFile(saveDir, saveFileName);
				if (file == null)
					throw new IOException("cannot create " + saveFileName + " in " + saveDir);
				try (FileOutputStream fos = new FileOutputStream(file); InputStream is = conn.getInputStream())
				{
				// getContentLength is -1 when the server sends no length; the computed percent is
				// then negative, and no progress is ever reported.
				int totalLength = conn.getContentLength();
				LogUtil.logE(TAG + "  下载文件大小：" + totalLength);
				int temp = -1;
				int perTemp = 0;
				int lastPerTemp = -1;
				int streamTotal = 0;
				byte[] bytes = new byte[1024 * 10];
				while ((temp = is.read(bytes)) != -1)
				{
					fos.write(bytes, 0, temp);
					streamTotal += temp;
					// Truncated whole percent: 25600 of 102400 bytes gives 25.
					perTemp = (int) ((float) streamTotal / totalLength * 100);
					LogUtil.logE(TAG + "   总长：" + streamTotal + "  下载：" + temp + "  进度：" + perTemp);
					// Reports only when the whole percent rises, so each value from 0 to 100 is
					// sent at most once, not once per read.
					if (perTemp > lastPerTemp)
					{
						if (progressListener != null)
							progressListener.onProgressChanged(perTemp);
						lastPerTemp = perTemp;
					}
				}
				fos.flush();
				}
			}
			else
			{
				// A non-200 status is reported as -1 instead of throwing.
				if (progressListener != null)
					progressListener.onProgressChanged(-1);
			}
			conn.disconnect();
		}
		else
		{
			if (progressListener != null)
				progressListener.onProgressChanged(-1);
		}
	}

}
