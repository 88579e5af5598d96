/*
 * Receives VIEW intents that carry a URI and hands the link to DeeplinkProxy as a pending message.
 * If no Unity activity has been captured yet, it starts the app's launcher activity. Both onCreate
 * and onNewIntent process the intent and finish immediately, so the activity never stays on
 * screen.
 */
package fmp.deeplinker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DeeplinkActivity extends Activity {

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d("h--" + DeeplinkActivity.class.getSimpleName(),"onCreate");

        process(this,getIntent());

        finish();
    }
    
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Log.d("h--" + DeeplinkActivity.class.getSimpleName(),"onNewIntent");

        process(this,intent);

        finish();
    }
    
    private static void process(Activity activity,Intent intent)
    {

        Log.d("h--" + DeeplinkActivity.class.getSimpleName(),"process");

        Uri data = intent.getData();

        // Only ACTION_VIEW with non-null data is stored; anything else is logged and ignored, but
        // the activity still finishes.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || data == null)
        {
            DeeplinkProxy.Log("deeplink wrong intent or empty data");
            return;
        }

        DeeplinkProxy.Log("deeplink detected");
        DeeplinkProxy.SetDeepLinkMessage(data.toString());
        DeeplinkProxy.Log("link: "+data);
        //if Unity is not running, launch it
        if(!DeeplinkProxy.IsActivityAlive())
        {
            // IsActivityAlive only means a DeeplinkProxy constructor once captured
            // UnityPlayer.currentActivity. The stored link is delivered when a later DeeplinkProxy
            // runs CheckIfDeeplinkOpened.
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            activity.startActivity(launchIntent);
        }
    }

}
