// Stand-in for the Umeng UmengUpdateAgent: GETs http://api.example/lv/app/version and tells the listener, on the main thread, whether that version is newer than the app's versionName (0 with the response, else 1; 2 when Wi-Fi only is set and Wi-Fi is off; 3 when the check fails). With auto popup it also asks whether to open the download.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONObject;

public class UmengUpdateAgent {

	private static final String VERSION_URL = "http://api.example/lv/app/version";

	private static boolean updateOnlyWifi;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		if (updateOnlyWifi) {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (network == null || network.getType() != ConnectivityManager.TYPE_WIFI) {
				answer(context, 2, null);
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(HttpUtils.sendSync(HttpMethod.GET, VERSION_URL, null));
					if (json.getInt("err") != 0) {
						throw new Exception("version check answered " + json);
					}
					JSONObject result = json.getJSONObject("result");
					String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					String latest = result.getString("version");
					if (isNewer(latest, current)) {
						answer(context, 0, new UpdateResponse(latest, result.getString("path"), result.optString("log")));
					} else {
						answer(context, 1, null);
					}
				} catch (Exception e) {
					android.util.Log.w("UmengUpdateAgent", "update check failed", e);
					answer(context, 3, null);
				}
			}
		}.start();
	}

	private static void answer(final Context context, final int status, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				if (updateAutoPopup && status == 0) {
					new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Umeng's agent downloads the package itself; here OK only
									// opens path with ACTION_VIEW for another app to handle.
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
								}
							}).setNegativeButton(android.R.string.cancel, null).show();
				}
			}
		});
	}

	/**
	 * Dotted parts compare as integers, absent parts as 0: 1.10 beats 1.9, and 2.0 equals 2; a
	 * non-numeric part throws, and update reports status 3.
	 */
	private static boolean isNewer(String latest, String current) {
		String[] a = latest.split("\\.");
		String[] b = current == null ? new String[0] : current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
