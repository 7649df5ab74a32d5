/*
 * On dialog cancel, sends the stored Message and logs any exception. The client's
 * resubmitDialogShown flag is always cleared afterwards, even when sending failed.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.os.Message;

public final class CancelMessageListener implements DialogInterface.OnCancelListener {
	public final TabWebViewClient host;
	public final Message message;
	public CancelMessageListener(TabWebViewClient host, Message message) {
		this.host = host;
		this.message = message;
	}
	@Override public void onCancel(DialogInterface dialog) {
		try {
			message.sendToTarget();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		host.resubmitDialogShown = false;
	}
}
