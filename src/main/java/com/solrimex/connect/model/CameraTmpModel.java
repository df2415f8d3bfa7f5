/*
 * Keeps a camera's template, a zip named after the camera's MAC address, up to date in a local
 * directory. updateTemplate compares the local zip's MD5 with one fetched from a web server and
 * calls downloadTemplate when the file is missing, unreadable or different. After a download the
 * zip entries are checked, the archive is unzipped, and JNIStitch.createTable writes a table file
 * from the video at getVideoPath. The path getters build every file name from dirPath and the MAC,
 * with default table paths as fallbacks.
 */
package com.solrimex.connect.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solrimex.stitch.JNIStitch;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.util.FileUtil;
import com.ralvino.zip.ZipUtils;
import com.ralvino.download.DownloadInfo;
import com.ralvino.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class CameraTmpModel implements Serializable {
	static String logTag = CameraTmpModel.class.getSimpleName();
	static String templateUrlFormat = "http://www.panocam.example/iclient/template_v2/%s.zip";
	static String md5UrlFormat = "http://www.panocam.example/?c=clientApi&a=getTempMd5&mac=%s";

	Context context;
	String dirPath;
	String mac;

	/**
	 * The MAC is lowercased and stripped of colons and hyphens, so "AA:BB-CC" becomes "aabbcc".
	 * dirPath is joined to file names without a separator, so it must end with one.
	 */
	public CameraTmpModel(Context context, String dirPath, String mac) {
		this.context = context;
		this.dirPath = dirPath;
		this.mac = mac.toLowerCase();
		this.mac = this.mac.replace(":", "").replace("-", "");
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	/**
	 * Downloads the template unless a local zip exists whose MD5 matches the server's.
	 */
	public void updateTemplate(final Runnable callback) {
		// The callback runs only after a download. When the MD5 in the server's encode field
		// matches the local one, nothing further happens. A failed request or an unparsable reply
		// also leads to a download.
		String zipPath = dirPath + mac + ".zip";

		if (!new File(zipPath).exists()) {
			downloadTemplate(callback);
		} else {
			final String localMd5 = FileUtil.fileMd5(zipPath);
			if (localMd5 == null) {
				downloadTemplate(callback);
				return;
			}
			String api = String.format(md5UrlFormat, mac);
			Log.i(logTag, "API_GET_TEMPLATE_MD5" + api);
			StringRequest request = new StringRequest(api,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							compareMd5(response);

						}

						public void compareMd5(String strBox) {
							try {
								JSONObject jsonObject = new JSONObject(strBox);
								String md5 = jsonObject.getString("encode");
								if (!md5.equals(localMd5)) {
									downloadTemplate(callback);
								} else {
									Log.i(logTag, "API_GET_TEMPLATE_MD5:sameMD5");
								}
							} catch (Exception e) {
								e.printStackTrace();
								downloadTemplate(callback);
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					downloadTemplate(callback);
				}
			});
			APP.getInstance().getmQueue().add(request);
		}

	}

	public void downloadTemplate(final Runnable callback) {
		final DownloadInfo info = new DownloadInfo();
		info.setProgress((int) (System.currentTimeMillis() / 1000L));
		// The current time is appended as a query value so that each request URL differs.
		info.setUrl(String.format(templateUrlFormat, mac) + "?t="
				+ System.currentTimeMillis());
		info.setFile(new File(dirPath));
		info.setFileName(mac + ".zip");
		info.setFinished(true);

		Log.i(logTag, "call download:" + info.getUrl());
		Log.i(logTag, "call download:" + info.getFile().getPath());

		DownloadTask.create(info,
				new DownloadTask.DownloadListener() {

					// Set by onError so that a later onFinish skips unzipping and the callback.
					boolean failed = false;

					@Override
					public void onStart(DownloadInfo obj) {
						Log.i(logTag, "onStart:" + obj.getUrl());
					}

					@Override
					public void onProgress(DownloadInfo obj, double progress) {

					}

					@Override
					public void onFinish(DownloadInfo obj) {
						if (failed == false) {
							Log.i(logTag, "onFinish:" + obj.getUrl());
							try {
								File zipFile = new File(dirPath + mac + ".zip");
								// The entry check runs before unzipping. If it throws, the catch
								// below skips the unzip, the table build and the callback.
								checkZipEntries(zipFile, dirPath);
								ZipUtils.unzip(zipFile, dirPath);
								JNIStitch.createTable(getVideoPath(), getTablePath());

								// new Handler() binds to the Looper of the thread running
								// onFinish, so that thread must have one.
								if (callback != null) {
									(new Handler()).post(callback);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onError(DownloadInfo obj, Exception e) {
						failed = true;
						Log.i(logTag, "onError:" + obj.getUrl() + " e:" + e.getMessage());
					}
				}).start();
	}

	private void checkZipEntries(File zipFile, String destDir) throws IOException {
		// Canonical paths resolve ".." and links. The prefix adds a trailing separator so that a
		// sibling directory such as base2 does not count as inside base. An entry like "../x"
		// resolves outside and raises IOException.
		String base = new File(destDir).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryPath = new File(destDir, entry.getName()).getCanonicalPath();
				if (!entryPath.equals(base) && !entryPath.startsWith(prefix)) {
					throw new IOException("Zip entry outside target directory: " + entry.getName());
				}
			}
		} finally {
			zip.close();
		}
	}

	public String getVideoPath() {
		return dirPath + mac + ".mp4";
	}

	public String getTablePath() {
		return getVideoPath() + ".table";
	}

	public String getTableInfoPath() {
		return getTablePath() + ".info";
	}

	/**
	 * The fallback path is returned without checking that it exists.
	 */
	private String pickExisting(String userPath, String fallbackPath) {
		if (!new File(userPath).exists()) {
			return fallbackPath;
		}
		return userPath;
	}

	public String getTablePathOrDefault() {
		return pickExisting(getTablePath(), dirPath + "open.mp4.table");
	}

	public String getTableInfoPathOrDefault() {
		return pickExisting(getTableInfoPath(), dirPath + "open.mp4.table.info");
	}
}
