/*
 * Handles clicks for several unrelated views, choosing the behaviour by kind and reading the three
 * untyped fields differently for each kind. Kind 0 removes a Dict from a DictArray and hides its
 * row. Kind 1 toggles a label checkbox and records the change against the adapter's initial
 * selection. Kind 2 opens a URL from an overlay, and kind 3 starts an account task from two text
 * fields. Any other kind, including the 4 set by the third constructor, opens the alternate-action
 * handling for a Dict. Callers must pass objects of the types each branch casts to, or onClick
 * throws ClassCastException.
 */
package app.autofill;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.actionable.ActionRunnable;
import app.actionable.ActionableFactory;
import app.actionable.ActionableFragment;
import app.actionable.PanelBase;
import app.bookmark.AccountSyncTask;
import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkLabel;
import app.bookmark.ItemListAdapter;
import app.browser.overlay.OverlayLayer;
import app.favicon.GroupedActionRunnable;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.font.ActionMenuDialog;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.media.BaseActivity;
import app.ui.DispatchRunnable;

import com.seldetra.sleipnir.tab.TabManager;

public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Selects the branch in onClick; what target, holder and payload mean depends on it.
     */
    public final int kind;
    public final Object target;
    public final Object holder;
    public final Object payload;

    public ActionClickListener(
            Object target, TextView holder, Object payload, int kind)
    {
        this.kind=kind;
        this.target=target;
        this.holder=holder;
        this.payload=payload;
    }

    /**
     * UrlEntryFragment uses this form with kind 0: holder is the entries DictArray, payload is the
     * row's Dict and target is the row View.
     */
    public ActionClickListener(
            Object holder, Object payload, View target, int kind)
    {
        this.kind=kind;
        this.holder=holder;
        this.payload=payload;
        this.target=target;
    }

    /** show alt action */
    public ActionClickListener(
            Dict action, ActionableFragment fragment, Runnable callback)
    {
        // Kind 4 has no case of its own, so it falls into the default branch of onClick.
        this.kind=4;
        this.payload=action;
        this.holder=fragment;
        this.target=callback;
    }


    @Override
    public final void onClick(View ignored)
    {
        switch(kind)
        {
            case 0:{
                final
                DictArray list=(DictArray)holder;
                // remove(Object) drops the first element equal to the Dict; the row is not removed
                // from the layout, only set to GONE.
                list.items.remove((Dict)payload);

                final
                View container=(View)target;
                container.setVisibility(View.GONE);
                break;
            }
            case 1:{
                final
                CheckBox checkBox=(CheckBox)holder;
                // The checkbox is flipped by hand here, so its new state is read back afterwards.
                checkBox.setChecked(!checkBox.isChecked());

                boolean checked=checkBox.isChecked();
                BookmarkItem w=(BookmarkLabel)payload;
                ItemListAdapter adapter=(ItemListAdapter)target;
                // pendingAdds and pendingRemoves hold only changes relative to initialCheckedIds.
                // For example, a label that started checked and is then unchecked goes into
                // pendingRemoves; checking it again takes it out, and because it was initially
                // checked nothing is added to pendingAdds.
                if(checked)
                {
                    adapter.checkedIds.add(w.id);
                    adapter.pendingRemoves.remove(w.id);
                    if(adapter.initialCheckedIds.contains(w.id))
                        break;
                    adapter.pendingAdds.add(w.id);
                }
                else
                {
                    adapter.checkedIds.remove(w.id);
                    adapter.pendingAdds.remove(w.id);
                    if(!adapter.initialCheckedIds.contains(w.id))
                        break;
                    adapter.pendingRemoves.add(w.id);
                }
                break;
            }
            case 2:{
                final
                OverlayLayer layer=(OverlayLayer)holder;
                // Nothing happens when the touch has moved (a scroll).
                if(!layer.host.contentsFrame.touchMoved)
                {
                    TabManager.instance.openUrlInCurrentOrNewTab((String)payload).select();
                    final
                    FeedManager feedManager=FeedManagerHolder.instance;
                    // After the URL is opened and its tab selected, DispatchRunnable kind 13 for
                    // the same URL is queued on the feed manager's I/O queue, and then the clicked
                    // text is set to a fixed colour.
                    feedManager.ioQueue.execute(new DispatchRunnable(feedManager, (String)payload, 13, false));
                    ((TextView)target).setTextColor(0xFF710971);
                }
                break;
            }
            case 3:{
                // Both fields are trimmed, so leading and trailing spaces are not passed to
                // AccountSyncTask.
                final
                String email=((TextView)holder).getText().toString().trim();
                final
                String password=((TextView)payload).getText().toString().trim();
                final
                GroupedActionRunnable listener=new GroupedActionRunnable(8, this);
                AccountSyncTask task=new AccountSyncTask(email, password, listener);
                task.execute(2);
                break;
            }
            default:{
                final Object defaultType=PanelBase.DEFAULT_TYPE;
                final Dict entry=(Dict)payload;
                Dict actionDict=ViewUtils2.getDict("AA_ALT_ACTION", entry);
                // A missing alternate action gets an empty Dict stored back into the entry, so
                // changes made through PanelBase land in the entry. With a null entry, PanelBase
                // receives null.
                if(actionDict==null&&null!=entry)
                {
                    actionDict=new Dict();
                    entry.put("AA_ALT_ACTION", actionDict);
                }
                PanelBase altAction=new PanelBase(actionDict);
                // When a type is set, a menu titled by that type offers two choices handled by
                // ActionRunnable kinds 1 and 0 on this listener. Without a type, the fragment's
                // add dialog opens with the Runnable held in target.
                if(altAction.hasType())
                {
                    BaseActivity activity=PanelBase.DEFAULT_TYPE.currentActivity();
                    int style=altAction.type.getTitleResId(false);
                    ActionMenuDialog dialog=new ActionMenuDialog(activity, activity.getString(style));
                    dialog.addItem(2131820680, new ActionRunnable(this, 1), true);
                    dialog.addItem(2131820765, new ActionRunnable(this, 0), true);
                    dialog.show();
                }
                else
                {
                    final
                    ActionableFactory generator=new ActionableFactory(0);
                    final
                    Runnable adder=(Runnable)target;
                    ((ActionableFragment)holder).showAddDialog(generator, adder);
                }
            }
        }
    }
}
