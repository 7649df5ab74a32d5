/*
 * Click listener whose mode picks one of three unrelated behaviours, and whose Object fields
 * change meaning with the mode. Mode 0 handles a site tile: an empty url opens the edit dialog for
 * the tile's entry, and any other url opens in the current or a new tab. Mode 1 finds an
 * android:onClick method by name through reflection on the view's context chain and calls it. Any
 * other mode moves a file list up to the parent directory.
 */
package app.dalvatra;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldetra.sleipnir.tab.TabManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.http.FileListAdapter;
import app.json.Dict;
import app.http.ViewUtils2;
import app.http.DownloadRequest;
import androidx.core.util.Pair;

public final class SiteClickHandler implements View.OnClickListener
{
	public final Object view, data;
	
	public Object owner;
	public Object extra;
	public final int mode;
	
	public SiteClickHandler(final Object owner, final Object data, final Object view, final Object extra, final int mode) {
		this.mode = mode;
		this.owner = owner;
		this.data = data;
		this.view = view;
		this.extra = extra;
	}
	/**
	 * Reflection mode: owner and extra start null, and the first click fills them with the context
	 * found and its Method.
	 */
	public SiteClickHandler(final View view, final String methodName) {
		this.mode = 1;
		this.view = view;
		this.data = methodName;
	}
	
	@Override
	public final void onClick(final View view_) {
		switch (this.mode) {
			case 0: {
				final String url = (String)this.data;
				final int len = url.length();
				if (len == 0) {
					final Pair pair = (Pair)this.view;
					DalvaTraManager.showEditDialog((DalvaTraManager)this.owner, (Dict)pair.first, (Runnable)this.extra);
				} else {
					final TabManager tabmgr = TabManager.instance;
					tabmgr.openUrlInCurrentOrNewTab(url);
				}
				break;
			}
			
			case 1: {
				// After the first successful lookup the Method stays cached here, so later clicks
				// skip the search.
				Method m = (Method)this.extra;
				if (m == null) {
					final View view = (View)this.view;
					// Look up the onClick method on the view's context chain
					for (Context context = view.getContext(); context != null; context = (context instanceof ContextWrapper) ? ((ContextWrapper)context).getBaseContext() : null) {
						try {
							// Restricted contexts are skipped, and a NoSuchMethodException moves
							// on to the base context. The walk ends at the first context that is
							// not a ContextWrapper.
							if (!context.isRestricted()) {
								final String name = (String)this.data;
								m = context.getClass().getMethod(name, View.class);
								if (m != null) {
									this.extra = m;
									this.owner = context;
									break;
								}
							}
						} catch (NoSuchMethodException e) {}
					}
					if (m == null) {
						String eStr = "";
						final int id = view.getId();
						if (id != -1) {
							eStr = " with id '" + view.getContext().getResources().getResourceEntryName(id) + "'";
						}
						final String name2 = (String)this.data;
						throw new IllegalStateException("Could not find method " + name2 + "(View) in a parent or ancestor Context for android:onClick attribute defined on view " + String.valueOf(view.getClass()) + eStr);
					}
				}
				// Invokes on the context that declared the method, passing the view that was
				// actually clicked.
				try {
					final Object extra = this.extra;
					final Object owner = this.owner;
					((Method)extra).invoke(owner, view_);
					break;
				}
				catch (IllegalAccessException e2) {
					throw new IllegalStateException("Could not execute non-public method for android:onClick", e2);
				}
				catch (InvocationTargetException e3) {
					throw new IllegalStateException("Could not execute method for android:onClick", e3);
				}
			}
			
			default: {
				final TextView pathView = (TextView)this.view;
				final ListView fileListView = (ListView)this.data;
				final FileListAdapter adapter = (FileListAdapter)fileListView.getAdapter();
				final File oldDir = adapter.directory;
				// Example: while listing /a/b, the list moves to /a and the path text shows /a.
				// The up button stays visible only if / (the new directory's parent) passes
				// isVisibleFolder; otherwise it is set GONE (8).
				final File newDir = oldDir.getParentFile();
				final String path = newDir.getPath();
				pathView.setText((CharSequence)path);
				final int visibility = (!ViewUtils2.isVisibleFolder(newDir.getParentFile())) ? 8 : 0;
				final Button upButton = (Button)this.extra;
				upButton.setVisibility(visibility);
				final DownloadRequest wrapper = (DownloadRequest)this.owner;
				final Activity activity = (Activity)wrapper.activity;
				fileListView.setAdapter(new FileListAdapter(activity, newDir));
			}
		}
	}
}
