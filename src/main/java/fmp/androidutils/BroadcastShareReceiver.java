/*
 * Passes the package of the app picked in a share chooser on to Unity, and reports unknown when
 * the broadcast names no app.
 */
package fmp.androidutils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app that the share chooser's user picked.
 */
public class BroadcastShareReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// This is null when the broadcast carries no EXTRA_CHOSEN_COMPONENT.
		ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
		AndroidUtilsPlugin.getInstance().OnShareMediaResult(component != null ? component.getPackageName() : "unknown");
	}
}
