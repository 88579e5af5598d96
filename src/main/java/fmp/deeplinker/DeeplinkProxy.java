/*
 * Holds at most one pending deep link in static state and delivers it to Unity. The constructor
 * looks up UnityPlayer by reflection, caching its UnitySendMessage method and current activity. It
 * then sends any pending link to the given listener object and method. DeeplinkActivity writes
 * links into this static state and checks it for whether Unity is running.
 */
package fmp.deeplinker;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Method;

public class DeeplinkProxy {

	private static Method unitySendMessage;
	private static Activity currentActivity;
	private static String deepLinkMessage;
	
	private String listenerName;
	private String listnerMethodName;
	
	private static boolean logOn = true;
		
	public DeeplinkProxy(String listenerName, String listnerMethodName)
	{
		Log.d("h--" + DeeplinkActivity.class.getSimpleName(), "DeeplinkProxy");

		this.listenerName = listenerName;
		this.listnerMethodName = listnerMethodName;

		try
		{
			Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
			// If the lookup fails, unitySendMessage stays null. The invoke in
			// CheckIfDeeplinkOpened then throws, and that exception is caught and logged there.
			unitySendMessage = unityClass.getMethod("UnitySendMessage",new Class[]{String.class,String.class,String.class});
			currentActivity = (Activity) unityClass.getField("currentActivity").get(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log("init failed, unity class not found");

		}

		CheckIfDeeplinkOpened();

	}

	public static boolean IsActivityAlive()
	{
		Log.d("h--" + DeeplinkActivity.class.getSimpleName(), "IsActivityAlive");

		// True only after a constructor read a non-null activity; nothing in this class ever
		// clears it.
		return currentActivity != null;
	}

	public static void Log(String message)
	{
		if(logOn) {
			Log.d("DeeplinkProxy", message);
		}
	}

	public static String ReadDeeplinkMessage()
	{
		Log.d("h--" + DeeplinkActivity.class.getSimpleName(), "ReadDeeplinkMessage");

		String result = deepLinkMessage;
		// Read-and-clear: the second call returns null, so each link is handed out at most once.
		deepLinkMessage = null;

		return result;
	}

	public static void SetDeepLinkMessage(String message)
	{
		Log.d("h--" + DeeplinkActivity.class.getSimpleName(), "SetDeepLinkMessage");

		deepLinkMessage = message;
	}
	
	/**
	 * Only this call pushes a link to Unity. A link stored after construction waits until this
	 * method runs again or ReadDeeplinkMessage is called.
	 */
	public void CheckIfDeeplinkOpened()
	{
		Log.d("h--" + DeeplinkActivity.class.getSimpleName(), "CheckIfDeeplinkOpened");

		String deeplinkResult = ReadDeeplinkMessage();
		
		if(deeplinkResult != null)
		{
			//if unity running send message
			try
			{
				unitySendMessage.invoke(null, new Object [] {listenerName, listnerMethodName, deeplinkResult});
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log("error sending event to unity");
			}
		}
	}

}
