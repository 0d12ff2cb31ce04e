/*
 * Shows a title-less dialog whose WebView loads the bundled politica.html from the app's assets.
 */
package com.lorvevia.recetario;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.lorvevia.utils.ViewUtils;

/** Privacy policy dialog */
public class PrivacyPolicyDialog extends Dialog {
	Dialog dialog;
	
	public PrivacyPolicyDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog=this;
		// The window feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.politica);
		ViewUtils.applyStyle(getContext(), getWindow().getDecorView());
		WebView webview = (WebView)findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/politica.html");
	}

}
