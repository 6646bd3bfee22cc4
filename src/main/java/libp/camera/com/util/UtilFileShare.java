/*
 * Shares one or more files with other apps by turning each into a FileProvider content URI and
 * opening a system chooser. Both public methods end in startShare, which picks a single or
 * multiple send, builds a title from the first file's name and attaches the URIs both as
 * EXTRA_STREAM and as ClipData before starting the chooser.
 */
package libp.camera.com.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilFileShare {
	/**
	 * @param files    需要分享的文件
	 * @param text     标题/描述
	 * @param mimeType 类型
	 */
	private static void startShare(List<File> files, String text, String mimeType) {
		// The application context is used, so the chooser must start as a new task below; files
		// must be non-empty, because uris.get(0) is read without a check.
		Context context = Utils.getApp().getApplicationContext();
		// This authority must match a FileProvider the app declares; getUriForFile throws
		// IllegalArgumentException for a file outside its configured paths.
		String authority = context.getPackageName() + ".fileprovider";
		List<Uri> uris = new ArrayList<>(files.size());
		for (File file : files) {
			uris.add(FileProvider.getUriForFile(context, authority, file));
		}
		// Intent的“action”、“type”、“extra”
		final boolean hasOneShareFile = files.size() == 1;
		Intent intent = new Intent(hasOneShareFile ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
		String title;
		if (hasOneShareFile) {
			title = getShareTitle(files.get(0));
		} else {
			// For several files the title combines the first file's name and the count, e.g. a.jpg
			// and two more gives "a.jpg 等 3 个文件".
			title = getShareTitle(files.get(0)) + " 等 " + files.size() + " 个文件";
		}
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (TextUtils.isEmpty(mimeType)) {
			mimeType = "*/*";
		}
		ClipDescription clipDescription = new ClipDescription(title, new String[]{mimeType});
		// ClipData holds every URI, so the read grant below applies to all of them.
		ClipData clipData = new ClipData(clipDescription, new ClipData.Item(uris.get(0)));
		for (int i = 1; i < uris.size(); i++) {
			clipData.addItem(new ClipData.Item(uris.get(i)));
		}
		intent.setClipData(clipData);
		if (hasOneShareFile) {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) uris);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		Intent intent2 = Intent.createChooser(intent, TextUtils.isEmpty(text) ? "Share" : text);
		// Required because the activity is started from an application context, not an Activity.
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 添加标签 避免权限问题
		intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent2);
	}

	private static String getShareTitle(File file) {
		String name = file != null ? file.getName() : null;
		return TextUtils.isEmpty(name) ? "share" : name;
	}

	public static void shareFile(File file, String text, String mimeType) {
		startShare(Collections.singletonList(file), text, mimeType);
	}

	public static void shareFiles(List<File> file, String text, String mimeType) {
		// Null or empty lists stop here, so startShare never sees an empty list from this path.
		if (file == null || file.isEmpty()) {
			return;
		}
		startShare(file, text, mimeType);
	}
}
