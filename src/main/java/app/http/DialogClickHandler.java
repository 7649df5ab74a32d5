package app.http;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.dialog.OptionDialog;

/**
 * The action code decides how target is cast: 0 expects an OptionDialog; no other action is
 * handled.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public DialogClickHandler(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                // Hand each stored value to its matching callback, then run the completion action.
                for (int i2 = 0; i2 < ((ArrayList) ((OptionDialog) this.target).values).size(); i2++) {
                    ((ResultCallback) ((ArrayList) ((OptionDialog) this.target).callbacks).get(i2)).onResult((Boolean) ((ArrayList) ((OptionDialog) this.target).values).get(i2));
                }
                // All stored values reach their callbacks before the completion action runs; a
                // null onFinished is simply skipped.
                Runnable runnable = (Runnable) ((OptionDialog) this.target).onFinished;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
        }
    }
}
