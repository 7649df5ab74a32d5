/*
 * On a dialog button click, sends the stored Message, logs any exception, and then clears the
 * client's resubmitDialogShown flag. Mode 0 and every other mode take these same steps.
 */
package com.seldetra.sleipnir.tab;

import android.content.DialogInterface;
import android.os.Message;

public final class MessageClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final TabWebViewClient host;
	public final Message message;
	public MessageClickListener(TabWebViewClient host, Message message, int mode) {
		this.mode = mode;
		this.host = host;
		this.message = message;
	}
	@Override public void onClick(DialogInterface dialog, int which) {
		switch(mode) {
			case 0:
				try {
					message.sendToTarget();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				host.resubmitDialogShown = false;
				break;
			default:
				try {
					message.sendToTarget();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				host.resubmitDialogShown = false;
				break;
		}
	}
}
