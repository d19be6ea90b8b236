/*
 * Shows the page named by the "LINK" extra in a web view through BaseActivity's loadWebView;
 * without extras the link stays null.
 */
package app.tga;

import android.os.Bundle;
import android.webkit.WebView;

public class LinkActivity extends BaseActivity{

	String link;
	WebView web;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedurl);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			link = extras.getString("LINK");
		}
		
		web = (WebView)findViewById(R.id.feedwebview);		
		loadWebView(web,link);
	}
}
