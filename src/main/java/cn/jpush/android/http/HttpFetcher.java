/*
 * Downloads data over HTTP with retries, in two ways. httpGet sends a request through HttpUtils
 * and hands back the last response it got, whatever its status. downloadBytes calls fetchBytes for
 * a number of rounds until one yields bytes. fetchBytes opens an HttpURLConnection itself and
 * returns the body only on status 200 when the length checks pass. Every method reads the STRINGS
 * table, which the static initializer fills when the class loads, before any call can run.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpFetcher
{
	// String table, decoded once when the class is loaded
	private static final String[] STRINGS;

	static {
		// All twenty slots are filled once here and never written again, so methods index the
		// shared array by fixed positions.
		String[] strings = new String[20];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		strings[7] = decode("");
		strings[8] = decode("");
		strings[9] = decode("");
		strings[10] = decode("");
		strings[11] = decode("");
		strings[12] = decode("");
		strings[13] = decode("");
		strings[14] = decode("");
		strings[15] = decode("");
		strings[16] = decode("");
		strings[17] = decode("");
		strings[18] = decode("");
		strings[19] = decode("");
		STRINGS = strings;
	}

	// XORs each character with a key repeating every five positions
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 14;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		// Interning makes equal decoded texts share one canonical String instance.
		return new String(chars).intern();
	}

	public static HttpResponse httpGet(String url, int retryCount, long retryInterval)
	{
		// Index 13 is passed as the first argument of every Logger call in this class.
		Logger.debug(STRINGS[13], STRINGS[18] + url);

		// An interval outside 200 to 60000 ms is replaced by 2000, so 100 becomes 2000 while 200
		// and 60000 are kept.
		if ((retryInterval < 200L) || (retryInterval > 60000L)) {
			retryInterval = 2000L;
		}
		int retryTimes = 0;
		HttpResponse hResp = null;
		while (true)
		{
			HttpRequest hReq = null;
			try {
				hReq = new HttpRequest(url);
				hReq.setRequestProperty(STRINGS[7], STRINGS[6]);
				hReq.setRequestProperty(STRINGS[2], STRINGS[14]);
				// Build.VERSION.SDK is a string and is parsed on each attempt; the system property
				// is set before the request only on API levels below 8.
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					System.setProperty(STRINGS[0], STRINGS[12]);
				}
				// hResp changes only when this call returns, so if a later attempt throws, the
				// response from an earlier attempt is kept.
				hResp = HttpUtils.httpGet(null, hReq);

				int responseCode = hResp.getResponseCode();
				Logger.verbose(STRINGS[13], STRINGS[4] + responseCode);

				if (200 == responseCode) {
					break;
				}
			} catch (Exception ex) {
				Logger.logThrowable(STRINGS[13], STRINGS[11], ex);
			} catch (AssertionError e) {
				Logger.warn(STRINGS[13], STRINGS[19] + e.toString());
			}

			// retryCount is not clamped here: 2 gives three attempts with retryInterval between
			// them, and zero or negative gives one attempt.
			if (retryTimes >= retryCount) {
				break;
			}
			retryTimes++;
			try {
				// An interrupt is swallowed and the loop goes on to the next attempt.
				Thread.sleep(retryInterval);
			} catch (InterruptedException ex) {
			}
		}

		// This may be a non-200 response, or null if no attempt got a response.
		return hResp;
	}

	public static byte[] downloadBytes(String url, int retryCount, long retryInterval, int rounds)
	{
		byte[] bytes = null;
		// If rounds is zero or negative, no request is made and null is returned.
		for (int i = 0; i < rounds; i++) {
			bytes = fetchBytes(url, retryCount, retryInterval);
			if (bytes != null) {
				break;
			}
		}
		return bytes;
	}

	private static byte[] fetchBytes(String url, int retryCount, long retryInterval)
	{
		// Out-of-range counts such as 0 or 11 become 1, which allows two attempts.
		if ((retryCount <= 0) || (retryCount > 10)) {
			retryCount = 1;
		}
		if ((retryInterval < 200L) || (retryInterval > 60000L)) {
			retryInterval = 2000L;
		}
		Logger.debug(STRINGS[13], STRINGS[3] + url);

		int retryTimes = 0;
		while (true) {
			int responseCode = 0;
			int contentLength = 0;
			byte[] bytes = null;
			InputStream inputStream = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty(STRINGS[2], STRINGS[14]);
				conn.addRequestProperty(STRINGS[7], STRINGS[6]);
				if (Integer.parseInt(Build.VERSION.SDK) < 8) {
					System.setProperty(STRINGS[0], STRINGS[12]);
				}
				// A status other than 200 skips the block below, then the connection is closed and
				// the request is retried.
				responseCode = conn.getResponseCode();
				Logger.verbose(STRINGS[13], STRINGS[4] + responseCode);
				if (responseCode == 200)
				{
					contentLength = conn.getContentLength();
					inputStream = conn.getInputStream();
					if (inputStream != null) {
						bytes = HttpUtils.readInputStream(inputStream);
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						}
						catch (IOException ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
					if (200 == responseCode) {
						try {
							// getContentLength returns -1 when the length is unknown, so such a
							// body passes this check. If bytes is null, this line throws and the
							// catch below returns null.
							if ((contentLength != 0) && (bytes.length < contentLength)) {
								Logger.debug(STRINGS[13], STRINGS[1]);
								return null;
							}
							if (contentLength == 0) {
								Logger.debug(STRINGS[13], STRINGS[16]);
								return null;
							}
							return bytes;
						} catch (Exception ex) {
							Logger.logThrowable(STRINGS[13], STRINGS[15], ex);
							return null;
						}
					}
					if (400 == responseCode) {
						Logger.debug(STRINGS[13], STRINGS[17] + url);
						return null;
					}

					if (404 == responseCode) {
						Logger.debug(STRINGS[13], STRINGS[8] + url);
						return null;
					}
					Logger.debug(STRINGS[13], STRINGS[10] + responseCode + STRINGS[5] + url);
					return null;
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (SSLPeerUnverifiedException ex) {
				Logger.error(STRINGS[13], STRINGS[9]);
			} catch (Exception ex) {
				Logger.logThrowable(STRINGS[13], STRINGS[11], ex);
			} finally {
				// The finally block also runs on the returns inside the try, so the stream and
				// connection are closed there too.
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (retryTimes >= retryCount) {
				return null;
			}
			retryTimes++;

			// The wait grows linearly: with a 2000 ms interval and retryCount 3, the waits are
			// 2000, 4000 and 6000 ms across four attempts.
			long sleepTime = retryTimes * retryInterval;
			try
			{
				Thread.sleep(sleepTime);
			} catch (InterruptedException ignored) {
			}
		}
	}
}
