// Stand-in for a social share service that signs in to other sites: it hands the text and the
// screenshot to Android's own share sheet instead.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMServiceFactory {
	public static void shareTo(Activity activity, String text, byte[] image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		File file = new File(activity.getExternalCacheDir(), "share.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(image);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			intent.setType("image/jpeg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
