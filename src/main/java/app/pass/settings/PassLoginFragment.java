/*
 * Shows the sign-in form and, whenever it resumes with a logged-in session, replaces itself with
 * PassSettingsFragment. The login button, new-account link and forgotten-info link each get their
 * own listener, built around this fragment and the username and password views.
 */
package app.pass.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.autofill.ActionClickListener;
import app.sync.SyncSession;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

/**
 * ログイン画面。
 */
public class PassLoginFragment extends SettingsActivity.BaseSettingsFragment {
    @Override
    public final void onResume() {
        // The base resume runs first, so it still completes when the page is about to be swapped
        // away.
        super.onResume();
        // This is the mirror of PassSettingsFragment. Once logged in, this page swaps itself for
        // the account page every time onResume() runs.
        if (SyncSession.client.isLoggedIn()) { swapFragment(); }
    }

    @Override
    public final int getTitleResId() { return R.string.pass_title; }

    /** ログイン時に別画面へ移動する。 */
    public final void swapFragment() {
        // アカウント画面を表示する
        final SettingsActivity activity = (SettingsActivity) getActivity();
        // The account page is requested before this fragment's own removal is committed.
        activity.showFragment(new PassSettingsFragment());

        //このクラスのインスタンスを削除
        final FragmentManager fragmentManager = getParentFragmentManager();
        // getParentFragmentManager() already throws when the fragment is not attached.
        fragmentManager.getClass();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        // commit() schedules the removal rather than running it immediately.
        transaction.commit();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.signin, container, false);

        final TextView username = root.findViewById(R.id.username);
        final TextView password = root.findViewById(R.id.password);
        // Two different ActionClickListener classes are used here. This one comes from
        // app.autofill and receives both text views, while the forgotten-info link uses the
        // app.bookmark class with only the username view.
        root.findViewById(R.id.login_button).setOnClickListener(new ActionClickListener((Object) this, username, (Object) password, 3));
        root.findViewById(R.id.new_account_link).setOnClickListener(new NavigationClickListener(1));
        root.findViewById(R.id.forget_ac_info).setOnClickListener(new app.bookmark.ActionClickListener(this, username, 6, false));

        return root;
    }
}
