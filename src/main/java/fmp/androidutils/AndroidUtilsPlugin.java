/*
 * Sends share and privacy results to the Unity object named AndroidUtilsPlugin as string messages
 * through UnitySendMessage.
 */
package fmp.androidutils;

import com.unity3d.player.UnityPlayer;

public class AndroidUtilsPlugin
{
	private static AndroidUtilsPlugin instance;

	public static AndroidUtilsPlugin getInstance()
	{
		// The instance is created on first use and kept for the life of the process.
		if (instance == null)
		{
			instance = new AndroidUtilsPlugin();
		}
		return instance;
	}

	public void OnShareMediaResult(String action)
	{
		UnityPlayer.UnitySendMessage("AndroidUtilsPlugin", "OnShareMediaResult", action);
	}

	public void OnPrivacySettingResult(boolean optOut)
	{
		// UnitySendMessage carries only strings, so the flag arrives as the text true or false.
		UnityPlayer.UnitySendMessage("AndroidUtilsPlugin", "OnPrivacySettingResult", String.valueOf(optOut));
	}
}
