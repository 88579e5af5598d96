/*
 * Runs one share or privacy-settings request from an int "actionCode" extra and then closes.
 * CheckIntention stores the extras in inputIntentExtra, and the share and browser methods read
 * their strings from that field. Results go to the AndroidUtilsPlugin singleton. On API 22 and
 * later, on devices not made by Huawei, the share chooser reports the chosen app through a
 * BroadcastShareReceiver PendingIntent and the activity finishes at once. In every other case the
 * activity waits for onActivityResult, reports, and then finishes.
 */
package fmp.androidutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class NativeHelperActivity extends Activity
{
	/**
	 * Values accepted in the "actionCode" extra; any other value, including 0 when the key is
	 * missing, just finishes the activity.
	 */
	public static final int SHARE_IMAGE = 1;
	public static final int SHARE_VIDEO = 2;
	public static final int PRIVACY_SETTINGS = 3;
	/**
	 * Request code for the share chooser; ShareMedia and ShareVideo also pass it as the
	 * PendingIntent request code.
	 */
	public static final int SHARE_RESULT = 10056;
	public static final int PRIVACY_SETTINGS_ACTIVITY = 10057;

	/**
	 * Extras of the most recent intent; the public share and browser methods assume CheckIntention
	 * has filled this before they run.
	 */
	private Bundle inputIntentExtra;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CheckIntention();
	}

	private void CheckIntention()
	{
		Log.d("h--" + NativeHelperActivity.class.getSimpleName(), "CheckIntention");

		inputIntentExtra = getIntent().getExtras();
		// With no extras at all, nothing is dispatched and finish is not called from here.
		if (inputIntentExtra != null)
		{
			int code = inputIntentExtra.getInt("actionCode");
			if (code == SHARE_IMAGE)
			{
				ShareMedia();
			}
			else if (code == SHARE_VIDEO)
			{
				ShareVideo();
			}
			else if (code == PRIVACY_SETTINGS)
			{
				OpenInternalBrowser();
			}
			else
			{
				finish();
			}
		}
	}

	/**
	 * Returns null for a null path or a path that does not exist, which makes ShareMedia fall back
	 * to a text-only share.
	 */
	private File PrepareFileForShare(String filePath)
	{
		Log.d("h--FMP", "PrepareFileForShare");
		File file = filePath == null ? null : new File(filePath);
		return file != null && file.exists() ? file : null;
	}

	public void OpenInternalBrowser()
	{
		String url = inputIntentExtra.getString("url");

		Intent intent = new Intent(this, FMBrowserActivity.class);

		intent.putExtra("url", url);
		// Translucent white: alpha 0x50 is 80 out of 255, with all colour channels at full.
		intent.putExtra("color", Color.argb(0x50, 0xFF, 0xFF, 0xFF));

		// The browser's answer returns through onActivityResult under PRIVACY_SETTINGS_ACTIVITY.
		startActivityForResult(intent, PRIVACY_SETTINGS_ACTIVITY);
	}

	@SuppressLint("WrongConstant")
	public void ShareMedia()
	{
		String text = inputIntentExtra.getString("text");
		String subject = inputIntentExtra.getString("subject");
		String imagePath = inputIntentExtra.getString("imagePath");
        Log.d("h--" + "ShareMedia", "ShareMedia : imagePath" + imagePath);
		Intent localIntent = new Intent(Intent.ACTION_SEND);
		if ((text != null) && (!text.isEmpty()))
		{
			localIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if ((subject != null) && (!subject.isEmpty()))
		{
			localIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		boolean imagePreparedForShare = false;

		File imageFile = PrepareFileForShare(imagePath);
		if (imageFile != null)
		{
			try
			{
					// The authority must match a FileProvider declared as
					// "<package>.fileprovider". getUriForFile throws IllegalArgumentException for
					// a file outside its configured paths; the catch below then leaves
					// imagePreparedForShare false.
					Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
					localIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					// Lets the receiving app open the content URI without its own storage
					// permission.
					localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    imagePreparedForShare = true;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}

		// The MIME type is chosen only after the URI attempt, so a failed image still shares text
		// and subject as text/plain.
		if (imagePreparedForShare)
		{
			localIntent.setType("image/*");
		}
		else
		{
			localIntent.setType("text/plain");
		}
		boolean ishuawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER);
		// The chooser overload taking an IntentSender exists only from API 22 (LOLLIPOP_MR1);
		// older devices and Huawei devices use the plain chooser and get their result in
		// onActivityResult.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || ishuawei)
		{
			Intent chooser = Intent.createChooser(localIntent, "Share via...");
			startActivityForResult(chooser, SHARE_RESULT);
		}
		else
		{
            try
            {
                Intent receiver = new Intent(this, BroadcastShareReceiver.class);
                // Any exception on this path, including one from creating the PendingIntent, falls
                // back to the plain chooser in the catch block.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, SHARE_RESULT, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent chooser = Intent.createChooser(localIntent, "Share via...", pendingIntent.getIntentSender());
                startActivity(chooser);
                // Finishing right away is possible because the chosen target is delivered to
                // BroadcastShareReceiver, not to this activity.
                finish();
            }
            catch (Exception e)
            {
                Intent chooser = Intent.createChooser(localIntent, "Share via...");
                startActivityForResult(chooser, SHARE_RESULT);
            }
		}
	}

	/**
	 * Unlike ShareMedia, there is no file existence check here. With a null or empty path, no type
	 * and no stream are set on the intent.
	 */
	@SuppressLint("WrongConstant")
	public void ShareVideo()
	{
        Log.d("h--FMP", "ShareVideo activity started");
		String text = inputIntentExtra.getString("text");
		String subject = inputIntentExtra.getString("subject");
		String filePath = inputIntentExtra.getString("filePath");
		Intent localIntent = new Intent(Intent.ACTION_SEND);
		if ((text != null) && (!text.isEmpty()))
		{
			localIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if ((subject != null) && (!subject.isEmpty()))
		{
			localIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		try
		{
			if ((filePath != null) && (!filePath.isEmpty()))
			{
				File fileWithinMyDir = new File(filePath);

				Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
						fileWithinMyDir);
				// setType comes after getUriForFile, so if that call throws, neither the type nor
				// the stream is applied.
				localIntent.setType("video/mp4");
				localIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
				localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Log.v("FMP", "video file added");
			}
		}
		catch (Exception e)
		{
			Log.v("FMP", String.valueOf(e.getMessage()));
		}
		boolean ishuawei = "huawei".equalsIgnoreCase(Build.MANUFACTURER);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || ishuawei)
		{
			Intent chooser = Intent.createChooser(localIntent, "Share via...");
			startActivityForResult(chooser, SHARE_RESULT);
		}
		else
		{
            try
            {
                Intent receiver = new Intent(this, BroadcastShareReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, SHARE_RESULT, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent chooser = Intent.createChooser(localIntent, "Share via...", pendingIntent.getIntentSender());
                startActivity(chooser);
                Log.v("FMP", "Share video new api");
                finish();
            }
            catch (Exception e)
            {
                Intent chooser = Intent.createChooser(localIntent, "Share via...");
                Log.v("FMP", "Share video legacy api");
                startActivityForResult(chooser, SHARE_RESULT);
            }
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, CheckIntention would call getIntent and read the extras of the first
		// launch again.
		setIntent(intent);
		CheckIntention();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("h--FMP", "onActivityResult");

		if (requestCode == SHARE_RESULT)
		{
			// The chooser's result code is not inspected, so the plugin always receives "unknown"
			// on this path.
			final String action = "unknown";
			AndroidUtilsPlugin.getInstance().OnShareMediaResult(action);
		}
		else if (requestCode == PRIVACY_SETTINGS_ACTIVITY)
		{
			// The extras are read only on RESULT_OK; "opt_out" defaults to false if it is absent.
			if (resultCode == Activity.RESULT_OK) {
				boolean optOut = data.getBooleanExtra("opt_out", false);
				AndroidUtilsPlugin.getInstance().OnPrivacySettingResult(optOut);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}

		// Every branch ends the activity, including request codes it does not handle.
		finish();
	}

}
