/*
 * Runnable with two modes for a TabStack's history list. Kind 0 replaces the entries with an empty
 * LinkedList and queues a kind-1 run on the stack's executor. Any other kind makes sure the stack
 * is loaded and writes its list to its file with AppUtils.saveAtomically. Kind 0 therefore clears
 * the list and then saves it.
 */
package com.seldetra.sleipnir.tab;

import java.io.File;
import java.util.LinkedList;

import app.ui.TabStack;
import app.http.AppUtils;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final TabStack state;

    public TaskRunnable(TabStack state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LinkedList list = new LinkedList();
                TabStack stack = this.state;
                stack.entries = list;
                ((util.BackgroundExecutor) stack.executor).execute(new TaskRunnable(stack, 1));
                return;
            }
            default: {
                TabStack stack = this.state;
                TabStack.ensureLoaded(stack);
                File file = (File) stack.file;
                LinkedList list = (LinkedList) stack.entries;
                AppUtils.saveAtomically(file, list);
                return;
            }
        }
    }
}
