/*
 * Shows the logged-in account page with the session's username. Whenever it resumes without a
 * login, it replaces itself with PassLoginFragment. Its manual sync and sync settings buttons
 * share PassSettingsClickListener with modes 0 and 1, and the edit link opens the account editor
 * through NavigationClickListener.
 */
package app.pass.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sync.SyncSession;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * ログイン中のアカウント画面。
 */
public class PassSettingsFragment extends SettingsActivity.BaseSettingsFragment {
    @Override
    public final void onResume() {
        // If the session is no longer logged in, this page replaces itself with the login page
        // each time onResume() runs.
        super.onResume();
        if (!SyncSession.client.isLoggedIn()) { swapFragment(); }
    }

    @Override
    public final int getTitleResId() { return R.string.pass_title; }

    /** ログアウト時に別画面へ移動する。 */
    public final void swapFragment() {
        // ログイン画面を表示する
        final SettingsActivity activity = (SettingsActivity) getActivity();
        // The login page is requested first, then this fragment's removal is committed as a
        // separate transaction.
        activity.showFragment(new PassLoginFragment());

        //このクラスのインスタンスを削除
        final FragmentManager fragmentManager = getParentFragmentManager();
        // getParentFragmentManager() already throws when the fragment is not attached.
        fragmentManager.getClass();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.pass, container, false);

        ((TextView) root.findViewById(R.id.sync_account_id_edittext)).setText(SyncSession.client.username);
        // Mode 0 starts a sync, either immediately or delayed depending on the sync setting.
        root.findViewById(R.id.manual_sync).setOnClickListener(new PassSettingsClickListener(this, 0));
        root.findViewById(R.id.edit_account_link).setOnClickListener(new NavigationClickListener(0));
        // Mode 1 makes the click run PassSettingsTask.
        root.findViewById(R.id.sync_pass_settings).setOnClickListener(new PassSettingsClickListener(this, 1));

        return root;
    }
}
