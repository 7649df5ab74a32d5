/*
 * Dialog button handler for HTTP authentication: it reads the username and password from the
 * dialog's two fields, stores them for the host and realm, and resumes the waiting request with
 * them.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;

import app.http.AppUtils;
import app.http.FileUtils;

import com.seldetra.sleipnir.R;

public final class HttpAuthClickListener implements DialogInterface.OnClickListener {
	public final WebView webView;
	public final String host;
	public final String realm;
	public final HttpAuthHandler handler;
	public final View dialogView;
	public HttpAuthClickListener(View dialogView, WebView webView, String host, String realm, HttpAuthHandler handler) {
		this.dialogView = dialogView;
		this.webView = webView;
		this.host = host;
		this.realm = realm;
		this.handler = handler;
	}
	@Override public void onClick(DialogInterface dialog, int which) {
		View findViewById = dialogView.findViewById(R.id.alert_login_dialog_username);
		String username = ((EditText)findViewById).getText().toString();
		View findViewById1 = dialogView.findViewById(R.id.alert_login_dialog_password);
		String password = ((EditText)findViewById1).getText().toString();
		WebView webView = this.webView;
		if(webView != null) {
			// From Android O on, credentials are saved through the shared WebViewDatabase; earlier
			// releases use the WebView's own method, which the platform deprecates.
			if(FileUtils.isAtLeastOreo()) {
				WebViewDatabase.getInstance(AppUtils.appContext).setHttpAuthUsernamePassword(host, realm, username, password);
			} else {
				webView.setHttpAuthUsernamePassword(host, realm, username, password);
			}
		}
		// Runs even when webView is null, so the request continues without the credentials being
		// saved.
		handler.proceed(username, password);
	}
}
