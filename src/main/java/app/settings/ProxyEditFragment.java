/*
 * Builds the screen that edits one user-agent rule: it fetches the rule whose id is in the
 * arguments, or makes a new by-URL rule, inflates the form and fills each widget from the rule.
 * The listeners wired here share that rule and those widgets: the two radios switch between a
 * manual user agent and an app preset, the host spinner reveals a free-text field on its last
 * entry, and the match spinner swaps a pattern preview for a custom path field. Apply writes the
 * form back through ProxyApplyListener; apply and cancel reach the same ResultCallback.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.appcache.ResultCallback;
import app.bookmark.DispatchClickListener;
import app.media.StringPair;

import com.seldetra.common.MaterialSpinner;
import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

import userscript.ElementQuery;

public class ProxyEditFragment extends SettingsActivity.BaseSettingsFragment {
  @Override
  public final int getTitleResId() {
    return R.string.proxy_edit_title;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle args = getArguments();
    UserAgentRule proxy;
    // With no "id" argument, or when the lookup finds nothing, a fresh rule is created below
    // instead.
    if (args != null && args.containsKey("id")) {
      String[] columnNames;
      ViewModeDatabase database;
      {
        columnNames = ViewModeDatabase.columns;
        database = RuleDatabaseHolder.database;
        long id = args.getLong("id");
        // The query is submitted to the database's executor and its value taken here, so the form
        // is filled from the stored rule.
        proxy = (UserAgentRule) database.executor.submit(new ElementQuery(database, id, 3)).takeValue();
      }
    } else
      proxy = null;
    if (proxy == null)
      proxy = UserAgentRule.byUrl(UserAgentRule.userAgentOf(0), false);
    View view = inflater.inflate(R.layout.proxy_edit_fragment, container, false);
    ResultCallback callback = new ResultCallback(10, this);
    // Becomes 1 when the match spinner ends on its last entry, which swaps the pattern preview for
    // the editable path.
    int customPattern = 0;
    // A rule without a site URL can only match by a custom pattern, so its type is forced to
    // BY_CUSTOM.
    if (proxy.url == null) {
      proxy.type = "BY_CUSTOM";
    }
    RadioButton manualRadio = view.findViewById(R.id.proxy_rule_manual_radio);
    RadioButton presetRadio = view.findViewById(R.id.proxy_rule_preset_radio);
    MaterialSpinner hostSpinner = view.findViewById(R.id.proxy_host_spinner);
    EditText proxyPortEdit = view.findViewById(R.id.proxy_port_edit);
    MaterialSpinner presetSpinner = view.findViewById(R.id.proxy_app_spinner);
    MaterialSpinner matchSpinner = view.findViewById(R.id.proxy_match_spinner);
    TextView patternView = view.findViewById(R.id.proxy_pattern_text);
    EditText pathEdit = view.findViewById(R.id.proxy_path_edit);
    CheckBox authCheckBox = view.findViewById(R.id.proxy_auth_checkbox);
    // Modes 0 and 1 mirror each other: checking manual enables the host spinner and text field and
    // disables the preset spinner; checking preset does the reverse.
    manualRadio.setOnCheckedChangeListener(new ProxyToggleListener(hostSpinner, proxyPortEdit, presetSpinner, 0));
    presetRadio.setOnCheckedChangeListener(new ProxyToggleListener(hostSpinner, proxyPortEdit, presetSpinner, 1));
    hostSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(hostSpinner, proxyPortEdit, 0));
    matchSpinner.setOnItemSelectedListener(new SpinnerTextListener(proxy, matchSpinner, patternView, pathEdit, 0));
    view.findViewById(R.id.proxy_apply).setOnClickListener(new ProxyApplyListener(proxy, manualRadio, proxyPortEdit, hostSpinner, presetSpinner, matchSpinner, pathEdit, authCheckBox, callback));
    view.findViewById(R.id.proxy_cancel).setOnClickListener(new DispatchClickListener(8, callback));
    Context context = view.getContext();
    hostSpinner.setItems(UserAgentRule.buildUserAgentChoices(context));
    String url;
    if ("BY_CUSTOM".equals(proxy.type)) {
      String pattern = proxy.urlPattern;
      if (pattern != null) {
        String base = pattern.replaceFirst("^.*[*?].*://", "https://").replaceFirst("\\*.*", "");
        url = base;
      } else
        url = "https://";
    } else {
      String siteUrl = proxy.url;
      if (siteUrl != null)
        url = siteUrl;
      else
        url = "https://";
    }
    // The rule's app is passed to findLaunchers only when the rule has no manual user agent.
    StringPair targetApp;
    if (proxy.userAgent != null)
      targetApp = null;
    else
      targetApp = new StringPair(proxy.appPackage, proxy.appActivity);
    presetSpinner.setItems(UserAgentRule.findLaunchers(url, targetApp));
    matchSpinner.setItems(UserAgentRule.buildTypeChoices(matchSpinner.getContext()));
    // setChecked fires the radio's ProxyToggleListener when the state changes, so this branch also
    // decides which inputs are enabled.
    if (proxy.userAgent != null) {
      manualRadio.setChecked(true);
      proxyPortEdit.setText(proxy.effectiveUserAgent());
      hostSpinner.setSelection(proxy.userAgentIndex());
    } else
      presetRadio.setChecked(true);
    List<String> keys = new ArrayList<String>();
    for (Object mode : MatchMode.values()) {
      keys.add(((MatchMode) mode).name());
    }
    // Maps the stored type name to its index, e.g. "BY_DOMAIN" gives 1; an unknown or null name
    // gives -1 and falls back to the last entry.
    int selectValue = keys.indexOf(proxy.type);
    if (selectValue < 0 || selectValue >= keys.size()) {
      selectValue = keys.size() - 1;
    }
    matchSpinner.setSelection(selectValue);
    // Read back from the spinner, so any selection on its final position, e.g. 3 of 4, counts as
    // custom.
    if (matchSpinner.getSelection() == matchSpinner.getCount() - 1)
      customPattern = 1;
    int customVisibility;
    if (proxy.url != null)
      customVisibility = View.VISIBLE;
    else
      customVisibility = View.GONE;
    matchSpinner.setVisibility(customVisibility);
    int patternVisibility;
    int pathVisibility;
    if (customPattern != 0)
      patternVisibility = View.GONE;
    else
      patternVisibility = View.VISIBLE;
    patternView.setVisibility(patternVisibility);
    if (customPattern != 0)
      pathVisibility = View.VISIBLE;
    else
      pathVisibility = View.GONE;
    pathEdit.setVisibility(pathVisibility);
    String urlPattern = proxy.urlPattern;
    String defaultText = "";
    if (urlPattern != null)
      defaultText = urlPattern.replaceFirst("^\\*://", defaultText);
    pathEdit.setText(defaultText);
    // The initial preview is built from the same inputs SpinnerTextListener uses on later
    // selections.
    String buildText = UserAgentRule.buildPattern(proxy.url, (MatchMode) matchSpinner.getSelectedItem(), pathEdit.getText().toString());
    patternView.setText(UserAgentRule.stripWildcardScheme(buildText));
    authCheckBox.setChecked(proxy.enabled);
    return view;
  }
}
