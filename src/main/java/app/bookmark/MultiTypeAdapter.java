/*
 * Backs list and spinner views whose content depends on mode; every adapter method switches on
 * mode to pick the cast, the id and the row layout. The int constructor fills items for its mode,
 * and mode 2 starts with an empty list. Mode 3 starts with items null and gets its rules from
 * setSortOrder. setSortOrder loads them on the rule database executor and hands the result to a
 * ViewUpdater bound to this adapter. The list constructor wraps caller-supplied setting rows in
 * mode 1.
 */
package app.bookmark;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.R;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.actionable.ActionableType;
import app.actionable.LanguageEntry;
import app.adblock.MultiKindHolder;
import app.feed.CompoundButtonListener;
import app.gesture.GestureSettingsFragment;
import app.gesture.SettingRow;
import app.http.AppUtils;
import app.http.FileUtils;
import app.http.StringPreference;
import app.media.Constants;
import app.media.SimpleFragment;
import app.settings.LoadRulesCallable;
import app.settings.RuleDatabaseHolder;
import app.settings.RuleListFragment;
import app.settings.UserAgentRule;
import app.settings.ViewModeDatabase;
import app.browser.overlay.ViewUpdater;
import app.favicon.DatabaseHolder;
import app.favicon.FaviconFetchCallable;
import app.favicon.HistoryDatabase;
import app.favicon.HistoryItem;

/**
 * One adapter for several lists, chosen by mode. 0 and other unlisted modes hold bookmark groups,
 * 1 setting rows, 3 user-agent rules, and 4 translation languages.
 */
public final class MultiTypeAdapter extends BaseAdapter {
	/**
	 * Not final, because mode 3 starts with null here. For the same reason, the count checks for
	 * null in modes 2 and 3.
	 */
	public ArrayList items;
	public final int mode;
	
	/**
	 * param 0 reloads with the stored sort order. Values 1 to 8 first store the matching
	 * preference string, then sort by param itself. Any other value reaches throw null, which
	 * throws NullPointerException. Example: 4 stores "UPDATE_TIME_DESC" and loads rules with sort
	 * type 4.
	 */
	public void setSortOrder(int param) {
		int sortType;
		if (param == 0) {
			try {
				String pref = Constants.defaultInstance.sortOrderPref.getValue();
				// If parsing the stored value throws IllegalArgumentException, sort type 1 is used
				// instead.
				sortType = Ids.parseInt(pref);
			} catch (IllegalArgumentException exc) {
				sortType = 1;
			}
		} else {
			StringPreference pref = Constants.defaultInstance.sortOrderPref;
			String prefValue;
			switch (param) {
				case 1:
					prefValue = "ADD_TIME_ASC";
					break;
				case 2:
					prefValue = "ADD_TIME_DESC";
					break;
				case 3:
					prefValue = "UPDATE_TIME_ASC";
					break;
				case 4:
					prefValue = "UPDATE_TIME_DESC";
					break;
				case 5:
					prefValue = "URL_PATTERN_ASC";
					break;
				case 6:
					prefValue = "URL_PATTERN_DESC";
					break;
				case 7:
					prefValue = "ACTION_ASC";
					break;
				case 8:
					prefValue = "ACTION_DESC";
					break;
				default:
					throw null;
			}
			pref.setValue(prefValue);
			sortType = param;
		}
		String[] columns = ViewModeDatabase.columns;
		ViewModeDatabase database = RuleDatabaseHolder.database;
		// Loading runs on the rule database executor. The result reaches this adapter through the
		// ViewUpdater set as waiter, not through a return value.
		MultiKindHolder future = database.executor.submit(new LoadRulesCallable(database, sortType));
		future.setWaiter(new ViewUpdater(8, this));
	}
	
	public MultiTypeAdapter(int mode) {
		this.mode = mode;
		switch (mode) {
			case 2:
				this.items = new ArrayList();
				return;
			case 3:
				// items stays null for user-agent rules until a load completes.
				return;
			case 4:
				// Translation languages, tagged from their resource entry names
				this.items = new ArrayList();
				Context ctx = AppUtils.appContext;
				Resources res = ctx.getResources();
				TypedArray names = res.obtainTypedArray(R.array.translate_language_names);
				int ordinal = 0;
				for (; ordinal < names.length(); ++ordinal) {
					// getResourceId returns 0 for an entry that is not a resource reference, and
					// such entries are skipped.
					int resId = names.getResourceId(ordinal, 0);
					if (resId != 0) {
						String langName = res.getString(resId);
						String resName = res.getResourceEntryName(resId);
						String suffix = "trans_lang_name_";
						resName = resName.replace(suffix, "");
						String dashVariant = "_";
						// The tag is the entry name without its prefix and with underscores turned
						// into hyphens, e.g. trans_lang_name_pt_BR becomes pt-BR.
						String tag = resName.replaceAll(dashVariant, "-");
						LanguageEntry entry = new LanguageEntry(langName, tag, resId);
						this.items.add(entry);
					}
				}
				return;
			default:
				// Mode 0 and any mode not handled above load the bookmark groups.
				this.items = GroupItem.collectGroups();
				return;
		}
	}
	
	public MultiTypeAdapter(ArrayList items) {
		this.mode = 1;
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		switch (this.mode) {
			case 0:
				return this.items.size();
			case 1:
				return this.items.size();
			case 2:
				{
					ArrayList list = this.items;
					// Null-safe, so modes 2 and 3 report 0 rows before items is filled.
					int size = list != null ? list.size() : 0;
					return size;
				}
			case 3:
				{
					ArrayList list = this.items;
					int size = list != null ? list.size() : 0;
					return size;
				}
			default:
				return this.items.size();
		}
	}
	
	@Override
	public final Object getItem(int pos) {
		switch (this.mode) {
			case 0:
				return (GroupItem)this.items.get(pos);
			case 1:
				return this.items.get(pos);
			case 3:
				return (UserAgentRule)this.items.get(pos);
			default:
				// The default case covers mode 4 and any other mode, casting to LanguageEntry.
				return (LanguageEntry)this.items.get(pos);
		}
	}
	
	@Override
	public final long getItemId(int pos) {
		switch (this.mode) {
			case 0:
				GroupItem group = (GroupItem)this.items.get(pos);
				Long id = group.id;
				long itemId = id.longValue();
				return itemId;
			case 1:
				return (long)pos;
			case 3:
				UserAgentRule rule = (UserAgentRule)this.items.get(pos);
				long ruleId = rule.rowId;
				return ruleId;
			default:
				LanguageEntry lang = (LanguageEntry)this.items.get(pos);
				// Language rows use their name resource id as the stable id.
				long langCode = lang.resId;
				return langCode;
		}
	}
	
	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		switch (this.mode) {
			case 0:
				if (view == null) {
					view = BookmarkItem.inflater.inflateViewWithParent(R.layout.bookmark_group_row, parent);
				}
				TextView nameText = (TextView)view.findViewById(R.id.text_group_name);
				String currentName = ((GroupItem)this.items.get(pos)).getTitle();
				nameText.setText(currentName);
				return view;
			case 1:
				if (view == null) {
					int defaultGravity = GestureSettingsFragment.INITIAL_VALUE;
					view = SimpleFragment.appState.inflateViewWithParent(R.layout.button_row, parent);
				}
				SettingRow row = (SettingRow)this.items.get(pos);
				View checkArea = view.findViewById(R.id.div_mask);
				ImageView icon = (ImageView)view.findViewById(R.id.image_label_icon);
				TextView title = (TextView)view.findViewById(R.id.text_bookmark_title);
				TextView summary = (TextView)view.findViewById(R.id.text_setting_detail);
				View divider = view.findViewById(R.id.image_mask);
				MaterialSwitch toggle = (MaterialSwitch)view.findViewById(R.id.checkbox_bookmark_checked);
				// SettingRow fills in all six sub-views itself, so this adapter only locates them.
				row.bindView(checkArea, icon, title, summary, divider, toggle);
				return view;
			case 3:
				{
					if (view == null) {
						int sortField = RuleListFragment.initialSort;
						view = SimpleFragment.appState.inflateViewWithParent(R.layout.ua_entry, parent);
					}
					UserAgentRule rule = (UserAgentRule)this.items.get(pos);
					util.BackgroundExecutor cache;
					MultiKindHolder iconTask = null;
					
					String type = rule.type;
					String customType = "BY_CUSTOM";
					// For BY_CUSTOM rules the favicon key is the first capture group of
					// schemePattern plus "*". Without a match, iconTask stays null and
					// applyFavicon is given no task.
					if (type.equals(customType)) {
						Pattern pattern = UserAgentRule.schemePattern;
						String urlPattern = rule.urlPattern;
						Matcher matcher = pattern.matcher(urlPattern);
						if (matcher.find()) {
							int group = 1;
							String pattern_url = matcher.group(group);
							String wildcard = "*";
							String iconKey = pattern_url + wildcard;
							String[] columns = HistoryDatabase.HISTORY_COLUMNS;
							HistoryDatabase db = DatabaseHolder.database;
							cache = db.iconLoader;
							FaviconFetchCallable loader = new FaviconFetchCallable(db, iconKey, 3);
							iconTask = cache.submit(loader);
						}
					} else {
						// Other rule types look up the favicon by the raw URL pattern.
						String pattern = rule.urlPattern;
						String[] columns = HistoryDatabase.HISTORY_COLUMNS;
						HistoryDatabase db = DatabaseHolder.database;
						cache = db.iconLoader;
						FaviconFetchCallable loader = new FaviconFetchCallable(db, pattern, 3);
						iconTask = cache.submit(loader);
					}
					FilteredImageView iconView = (FilteredImageView)view.findViewById(R.id.imageIcon);
					
					HistoryItem.applyFavicon(iconView, iconTask, null, null);
					ImageView rowIcon = (ImageView)view.findViewById(R.id.image_label_icon);
					String type2 = rule.userAgent;
					// A rule with a user agent shows the built-in icon at userAgentIndex in
					// iconIds. Otherwise the icon of appPackage is shown. A null or unknown
					// package sets a null drawable, which clears the recycled image.
					if (type2 != null) {
						int index = rule.userAgentIndex();
						int iconId = UserAgentRule.iconIds[index];
						rowIcon.setImageResource(iconId);
					} else {
						Context ctx = AppUtils.appContext;
						PackageManager pm = ctx.getPackageManager();
						Drawable appIcon = null;
						try {
							String package_url = rule.appPackage;
							if (package_url != null) {
								appIcon = pm.getApplicationIcon(package_url);
							}
						} catch (PackageManager.NameNotFoundException e) {
							appIcon = null;
						}
						rowIcon.setImageDrawable(appIcon);
					}
					String normalizedPattern = UserAgentRule.stripWildcardScheme(rule.urlPattern);
					TextView patternText = (TextView)view.findViewById(R.id.text_pattern);
					patternText.setText(normalizedPattern);
					String description = rule.describe();
					TextView descText = (TextView)view.findViewById(R.id.text_description);
					descText.setText(description);
					MaterialSwitch toggleSwitch = (MaterialSwitch)view.findViewById(R.id.switch_enabled);
					// The listener is removed before setChecked, so binding a recycled row does
					// not fire the previous rule's listener with this rule's state.
					toggleSwitch.setOnCheckedChangeListener(null);
					boolean enabled = rule.enabled;
					toggleSwitch.setChecked(enabled);
					CompoundButtonListener listener = new CompoundButtonListener(4, rule);
					toggleSwitch.setOnCheckedChangeListener(listener);
					return view;
				}
			default:
				if (view == null) {
					// Language rows reuse the label row layout.
					view = ActionableType.DEFAULT_TYPE.inflateViewWithParent(R.layout.bookmark_label_row, parent);
				}
				TextView langNameText = (TextView)view.findViewById(R.id.text_label_name);
				String langName = ((LanguageEntry)this.items.get(pos)).name;
				langNameText.setText(langName);
				return view;
		}
	}
	
	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		switch (this.mode) {
			case 0:
				if (view == null) {
					view = BookmarkItem.inflater.inflateViewWithParent(R.layout.spinner_dropdown_item, parent);
				}
				TextView nameText = (TextView)view.findViewById(R.id.text_label_name);
				GroupItem group = (GroupItem)this.items.get(pos);
				String title = group.getTitle();
				nameText.setText(title);
				return view;
			case 4:
				if (view == null) {
					view = ActionableType.DEFAULT_TYPE.inflateViewWithParent(R.layout.spinner_dropdown_item, parent);
				}
				TextView langNameText = (TextView)view.findViewById(R.id.text_label_name);
				LanguageEntry entry = (LanguageEntry)this.items.get(pos);
				String langName = entry.name;
				langNameText.setText(langName);
				return view;
			default:
				// Other modes fall back to BaseAdapter, which renders the dropdown with getView.
				return super.getDropDownView(pos, view, parent);
		}
	}
}
