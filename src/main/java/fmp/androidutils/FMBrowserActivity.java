/*
 * Hosts one WebView built in code. Its client watches each navigation for the opt_out answer and
 * returns that answer to the starting activity as a boolean extra.
 */
package fmp.androidutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the privacy settings page. A link whose query holds opt_out=true or opt_out=false ends it
 * with RESULT_OK and that choice; Back ends it with RESULT_CANCELED.
 */
public class FMBrowserActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		// The background comes from the color extra. Without that extra the value is 0, which
		// gives a fully transparent page.
		webView.setBackgroundColor(getIntent().getIntExtra("color", 0));
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				String optOut = Uri.parse(url).getQueryParameter("opt_out");
				// Any other value, or no opt_out at all, returns false, so the WebView follows the
				// link as usual.
				if ("true".equals(optOut) || "false".equals(optOut))
				{
					// The result is set before finish so that the starting activity receives it.
					setResult(RESULT_OK, new Intent().putExtra("opt_out", Boolean.parseBoolean(optOut)));
					finish();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
		setContentView(webView);
	}
}
