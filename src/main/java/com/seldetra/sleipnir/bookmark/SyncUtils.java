/*
 * Merges and checks bookmark JSON documents and starts a sync from the UI. nativeMerge parses the
 * base, local and server texts, reads each tree into parent and child-order maps with readTree and
 * readChildren, chooses each element with same and updateTime, then rebuilds TreeStructures from
 * the two fixed roots with writeTree. nativeValidate reuses the parser and readTree to grade a
 * document before import. syncIfPossible sends the user to a settings pane when login or the sync
 * preference is missing, and otherwise runs SyncTaskRunner with the given callback.
 */
package com.seldetra.sleipnir.bookmark;

import app.bookmark.SyncTaskRunner;

import com.seldetra.sleipnir.R;
import com.seldetra.sleipnir.settings.SettingsActivity;

import app.http.AppUtils;
import app.http.BooleanPreference;
import app.http.Environment2;
import app.http.SyncClient;

import app.sync.SyncSession;

import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.json.DictString;
import app.json.JsonEntry;
import app.json.ParseException;
import app.parser.JsonParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

import app.sync.SyncPassResult;

import app.media.AppController;

public abstract class SyncUtils {

    /**
     * Guid of the root of the folder tree; elements that lose their parent and are not labels or
     * groups go here.
     */
    private static final String ROOT_FOLDER = "{00000000-0000-0000-1000-000000000001}";
    /**
     * Guid of the root of the label tree; labels and groups that lose their parent go here.
     */
    private static final String LABEL_ROOT = "{00000000-0000-0000-2000-000000000001}";

    /**
     * Three-way merge of bookmark documents (META, Items, TreeStructures): base is the copy of the
     * last sync, local and server the two sides now. An element changed on one side only takes
     * that side; changed on both, the later lastupdatetime wins (local on a tie). An element
     * removed on one side stays removed unless the other side changed it. Each element keeps the
     * parent and place of the side that moved it; one whose parent is gone goes under its root.
     * Label references to removed elements are dropped. Text that does not parse counts as empty.
     */
    public static String nativeMerge(String base, String local, String server) {
        // A null or unparsable text becomes an empty Dict, and so do missing sections, so the
        // later steps never meet null sections.
        Dict baseDoc = parseDocument(base), localDoc = parseDocument(local), serverDoc = parseDocument(server);
        Dict baseItems = section(baseDoc, "Items"), localItems = section(localDoc, "Items"), serverItems = section(serverDoc, "Items");
        HashMap<String, String> baseParents = new HashMap<>(), localParents = new HashMap<>(), serverParents = new HashMap<>();
        HashMap<String, ArrayList<String>> baseOrder = new HashMap<>(), localOrder = new HashMap<>(), serverOrder = new HashMap<>();
        readTree(section(baseDoc, "TreeStructures"), baseParents, baseOrder);
        readTree(section(localDoc, "TreeStructures"), localParents, localOrder);
        readTree(section(serverDoc, "TreeStructures"), serverParents, serverOrder);

        Dict items = new Dict();
        // Local guids come first in local order, then server-only ones; this order becomes the
        // order of Items. A guid present only in base is never visited, so an element removed on
        // both sides is dropped.
        LinkedHashSet<String> guids = new LinkedHashSet<>(localItems.map.keySet());
        guids.addAll(serverItems.map.keySet());
        for (String guid : guids) {
            JsonEntry was = baseItems.get(guid), mine = localItems.get(guid), theirs = serverItems.get(guid);
            JsonEntry chosen;
            // Example: base {a:1}, local lacks a, server {a:1} gives null, so a stays removed; had
            // server held {a:2}, the changed server copy would be kept.
            if (mine == null || theirs == null) {
                JsonEntry present = mine != null ? mine : theirs;
                chosen = was == null || !same(was, present) ? present : null;
            } else if (same(theirs, was) || same(mine, theirs)) {
                chosen = mine;
            } else if (same(mine, was)) {
                chosen = theirs;
            } else {
                // The comparison is strict, so equal times, including both missing and read as 0,
                // keep local.
                chosen = updateTime(theirs) > updateTime(mine) ? theirs : mine;
            }
            if (chosen != null) {
                items.put(guid, chosen);
            }
        }
        // Pruning runs after every element is chosen, so it sees the final Items; it edits the
        // chosen entries in place, which belong to the documents parsed in this call.
        for (JsonEntry entry : items.map.values()) {
            JsonEntry labels = entry.asDict().get("label");
            if (labels instanceof DictArray) {
                Iterator<JsonEntry> it = ((DictArray) labels).items.iterator();
                while (it.hasNext()) {
                    if (!items.map.containsKey(it.next().asString())) {
                        it.remove();
                    }
                }
            }
        }

        // Parents: the side that moved the element (or holds it alone) decides.
        LinkedHashMap<String, ArrayList<String>> children = new LinkedHashMap<>();
        for (String guid : items.map.keySet()) {
            if (guid.equals(ROOT_FOLDER) || guid.equals(LABEL_ROOT)) {
                continue;
            }
            // Example: base parent F1, local F2, server F1 gives F2 because local moved it; base
            // F1, local F1, server F3 gives F3. If both moved it, local wins.
            String parent = serverParents.get(guid);
            if (parent == null || !serverItems.map.containsKey(guid)
                    || (localParents.containsKey(guid) && !Objects.equals(localParents.get(guid), baseParents.get(guid)))) {
                parent = localParents.get(guid);
            }
            if (parent == null) {
                // Outside the tree on both sides, as the fixed labels are.
                continue;
            }
            // An element whose parent did not survive the merge goes under LABEL_ROOT when its
            // type is label or group, otherwise under ROOT_FOLDER.
            if (!items.map.containsKey(parent)) {
                String type = ViewUtils2.getString(items.get(guid).asDict(), "type", null);
                parent = "label".equals(type) || "group".equals(type) ? LABEL_ROOT : ROOT_FOLDER;
            }
            if (!children.containsKey(parent)) {
                children.put(parent, new ArrayList<String>());
            }
            children.get(parent).add(guid);
        }
        // Order: the side whose list changed since the base, then the other side, then the rest.
        for (Map.Entry<String, ArrayList<String>> entry : children.entrySet()) {
            String parent = entry.getKey();
            ArrayList<String> mine = localOrder.get(parent), theirs = serverOrder.get(parent), was = baseOrder.get(parent);
            // Example: base [a,b], local [b,a], server [a,b,c]: local changed so it comes first,
            // then server adds c, giving [b,a,c]. Guids not among this parent's merged children
            // are skipped, and a guid keeps its first position.
            ArrayList<String> first = mine != null && !mine.equals(was) ? mine : theirs;
            LinkedHashSet<String> ordered = new LinkedHashSet<>();
            // The third list, the collected children in Items order, places any child neither side
            // listed; null lists are skipped.
            for (ArrayList<String> list : Arrays.asList(first, first == mine ? theirs : mine, entry.getValue())) {
                if (list != null) {
                    for (String guid : list) {
                        if (entry.getValue().contains(guid)) {
                            ordered.add(guid);
                        }
                    }
                }
            }
            entry.setValue(new ArrayList<>(ordered));
        }

        Dict tree = new Dict();
        HashSet<String> written = new HashSet<>();
        // Only the two roots start the walk, so an element whose parent chain never reaches a root
        // present in Items stays in Items but is left out of TreeStructures.
        for (String root : new String[] {ROOT_FOLDER, LABEL_ROOT}) {
            if (items.map.containsKey(root)) {
                written.add(root);
                tree.put(root, writeTree(root, items, children, written));
            }
        }
        Dict merged = new Dict();
        // Local META is preferred and server META is the fallback; base META is never used.
        JsonEntry meta = localDoc.get("META");
        merged.put("META", meta != null ? meta : serverDoc.get("META"));
        merged.put("Items", items);
        merged.put("TreeStructures", tree);
        return merged.toString();
    }

    /**
     * 0 when the document can be imported; otherwise 1: not a JSON object, 2: Items or
     * TreeStructures or one of the two roots missing, 3: the tree names an element missing from
     * Items or names one twice, 4: a reference field listed in META.CHECK_REF names a missing
     * element.
     */
    public static int nativeValidate(String items) {
        Dict doc;
        try {
            // The text is parsed the same way as in the merge, but here a parse failure is
            // reported as 1 instead of counting as empty.
            doc = JsonParser.create(new StringReader(items)).parseObject();
        } catch (ParseException e) {
            return 1;
        }
        JsonEntry elements = doc.get("Items"), tree = doc.get("TreeStructures");
        if (!(elements instanceof Dict) || !(tree instanceof Dict)) {
            return 2;
        }
        Dict itemDict = (Dict) elements, treeDict = (Dict) tree;
        for (String root : new String[] {ROOT_FOLDER, LABEL_ROOT}) {
            if (!(itemDict.get(root) instanceof Dict) || !(treeDict.get(root) instanceof DictArray)) {
                return 2;
            }
        }
        HashMap<String, String> parents = new HashMap<>();
        try {
            // A nested value that is not an array makes readChildren's cast throw, which counts as
            // 3 just like a guid listed twice.
            if (!readTree(treeDict, parents, new HashMap<String, ArrayList<String>>())) {
                return 3;
            }
        } catch (RuntimeException e) {
            return 3;
        }
        // Only guids listed inside the tree are checked here; the roots themselves were checked
        // above.
        for (String guid : parents.keySet()) {
            if (!(itemDict.get(guid) instanceof Dict)) {
                return 3;
            }
        }
        JsonEntry meta = doc.get("META");
        JsonEntry refs = meta instanceof Dict ? ((Dict) meta).get("CHECK_REF") : null;
        // Each field named in CHECK_REF is checked on every element: an array value must hold only
        // strings naming existing elements, and a string value must name one. Values of any other
        // kind, or absent ones, pass. Example: CHECK_REF ["label"] with an element whose label is
        // ["x"] and no element x returns 4.
        if (refs instanceof DictArray) {
            for (JsonEntry ref : ((DictArray) refs).items) {
                for (JsonEntry element : itemDict.map.values()) {
                    JsonEntry value = element instanceof Dict ? ((Dict) element).get(ref.asString()) : null;
                    if (value instanceof DictArray) {
                        for (JsonEntry target : ((DictArray) value).items) {
                            if (!(target instanceof DictString) || !itemDict.map.containsKey(target.asString())) {
                                return 4;
                            }
                        }
                    } else if (value instanceof DictString && !itemDict.map.containsKey(value.asString())) {
                        return 4;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * new StringReader(null) throws NullPointerException, so a null text also yields an empty
     * Dict.
     */
    private static Dict parseDocument(String text) {
        try {
            return JsonParser.create(new StringReader(text)).parseObject();
        } catch (ParseException | NullPointerException e) {
            return new Dict();
        }
    }

    private static Dict section(Dict doc, String name) {
        // A missing or non-object section yields an empty Dict, so callers can read its map
        // without null checks.
        JsonEntry entry = doc.get(name);
        return entry instanceof Dict ? (Dict) entry : new Dict();
    }

    /**
     * Reads TreeStructures, where a child is a guid or an object {guid: [its children]}, into
     * each element's parent and each parent's child order. False when an element is listed twice.
     */
    private static boolean readTree(Dict tree, HashMap<String, String> parents, HashMap<String, ArrayList<String>> order) {
        boolean unique = true;
        for (Map.Entry<String, JsonEntry> entry : tree.map.entrySet()) {
            if (entry.getValue() instanceof DictArray) {
                unique &= readChildren(entry.getKey(), (DictArray) entry.getValue(), parents, order);
            }
        }
        return unique;
    }

    /**
     * Child order is appended to any list already recorded for parent, so a parent listed twice
     * collects both lists.
     */
    private static boolean readChildren(String parent, DictArray list, HashMap<String, String> parents, HashMap<String, ArrayList<String>> order) {
        boolean unique = true;
        ArrayList<String> names = order.get(parent);
        if (names == null) {
            order.put(parent, names = new ArrayList<>());
        }
        for (JsonEntry child : list.items) {
            if (child instanceof Dict) {
                for (Map.Entry<String, JsonEntry> sub : ((Dict) child).map.entrySet()) {
                    // put returns the earlier parent when the guid was seen before, which clears
                    // unique; the later parent replaces it, and &= still runs the recursion. The
                    // merge ignores this result, so there the last listing wins.
                    unique &= parents.put(sub.getKey(), parent) == null;
                    names.add(sub.getKey());
                    unique &= readChildren(sub.getKey(), (DictArray) sub.getValue(), parents, order);
                }
            } else {
                unique &= parents.put(child.asString(), parent) == null;
                names.add(child.asString());
            }
        }
        return unique;
    }

    /** The children of parent in export form: folders and groups as {guid: [...]}, others as guid. */
    private static DictArray writeTree(String parent, Dict items, HashMap<String, ArrayList<String>> children, HashSet<String> written) {
        DictArray list = new DictArray();
        ArrayList<String> guids = children.get(parent);
        if (guids != null) {
            for (String guid : guids) {
                // Each guid is written at most once, which keeps an element out of a second place
                // and ends the walk if parents form a loop.
                if (!written.add(guid)) {
                    continue;
                }
                String type = ViewUtils2.getString(items.get(guid).asDict(), "type", null);
                // Folders and groups are always written as objects, even with no children, for
                // example {guid: []}.
                if ("folder".equals(type) || "group".equals(type)) {
                    Dict node = new Dict();
                    node.put(guid, writeTree(guid, items, children, written));
                    list.add(node);
                } else {
                    list.add(new DictString(guid));
                }
            }
        }
        return list;
    }

    private static boolean same(JsonEntry a, JsonEntry b) {
        // Objects match when their key sets match and every value matches; key order does not
        // matter.
        if (a instanceof Dict && b instanceof Dict) {
            Dict x = (Dict) a, y = (Dict) b;
            if (!x.map.keySet().equals(y.map.keySet())) {
                return false;
            }
            for (String key : x.map.keySet()) {
                if (!same(x.get(key), y.get(key))) {
                    return false;
                }
            }
            return true;
        }
        // Arrays match element by element, so the same items in another order differ.
        if (a instanceof DictArray && b instanceof DictArray) {
            ArrayList<JsonEntry> x = ((DictArray) a).items, y = ((DictArray) b).items;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!same(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // null matches only null; all other values compare by their toString text.
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    private static long updateTime(JsonEntry element) {
        JsonEntry time = element.asDict().get("lastupdatetime");
        try {
            // A missing or non-numeric lastupdatetime reads as 0, so an element with any positive
            // time beats one without.
            return time == null ? 0L : time.asNumber().longValue();
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    public static final AppController appState = AppController.INSTANCE;

    public static void syncIfPossible(Runnable end){
        // The callback end is only handed to SyncTaskRunner; on both early returns it is never
        // run.
        SyncClient client = SyncSession.client;
        if(!client.isLoggedIn()){
            SyncPassResult pane;
            if(client.isLoggedIn()){
                pane = SyncPassResult.PASS_POSTLOGIN;
            }else{
                pane = SyncPassResult.PASS_PRELOGIN;
            }
            // Opens settings at a login pane and returns without starting a sync.
            SettingsActivity.startWithPane(pane);
            return;
        }
        if(!((BooleanPreference) Environment2.INSTANCE.syncEnabled).getValue()){
            // Sync is skipped while the syncEnabled preference is false; the user is sent to the
            // sync settings pane instead.
            SettingsActivity.startWithPane(SyncPassResult.PASS_SYNC);
            return;
        }
        (new SyncTaskRunner(end)).execute(2);
    }

    /**
     * Example: title "x" gives the SyncBookmark string followed by "(x)".
     */
    public static String wrapWithTitle(String title){
        return AppUtils.appContext.getString(R.string.SyncBookmark) + "(" + title + ")";
    }
}
