/*
 * Feeds a spinner that offers three login sync modes. Each position indexes loginModes for the
 * item and dropDownLabels for the text in the open list, while the closed spinner shows one fixed
 * prompt. A view is reused when Android passes a convertView; otherwise it is inflated through
 * SyncConstants.executor.
 */
package app.pass.settings;

import app.bookmark.SyncMode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldetra.sleipnir.R;

/**
 * アカウントログイン時の同期モード選択ドロップダウンのためのアダプタ。
 */
public final class LoginModeAdapter extends BaseAdapter {
    /**
     * Labels line up by index with loginModes, so both arrays must keep the same length and order;
     * getCount reads only loginModes.
     */
    public static final int[] dropDownLabels = {
        R.string.sync_merge_ask_server,
        R.string.sync_apply_server,
        R.string.sync_apply_local,
    };
    public static final SyncMode[] loginModes = {
        SyncMode.LOGIN_AND_MERGE,
        SyncMode.LOGIN_AND_APPLY_SERVER,
        SyncMode.LOGIN_AND_APPLY_LOCAL,
    };

    @Override
    public final int getCount() {
        return loginModes.length;
    }

    @Override
    public final Object getItem(final int position) {
        return loginModes[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final View spinner = convertView != null ? convertView : SyncConstants.executor.inflateViewWithParent(R.layout.default_spinner_closed, parent);
        final TextView text = spinner.findViewById(R.id.title);
        // The closed view ignores position and always shows the same prompt text.
        text.setText(R.string.sync_read_ask_user);
        return spinner;
    }

    @Override
    public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        final View spinner = convertView != null ? convertView : SyncConstants.executor.inflateViewWithParent(R.layout.default_spinner, parent);
        final TextView text = spinner.findViewById(R.id.title);
        text.setText(dropDownLabels[position]);
        // Allowing several lines lets long labels in the open list wrap.
        text.setSingleLine(false);
        return spinner;
    }
}
