/*
 * Stores host names as a character trie built from the last character backwards, with a child
 * keyed by char 0 marking where a name ends. matchesSuffix accepts a key that equals a stored name
 * or ends in a dot followed by one.
 */
package app.adblock;

import java.util.HashMap;

public final class TrieNode {
    public final HashMap<Character, TrieNode> children = new HashMap<>();

    public final void insert(String key, int index) {
        char ch = (index < 0) ? (char) 0 : key.charAt(index);
        TrieNode child = children.get(ch);
        if (child == null) {
            child = new TrieNode();
            children.put(ch, child);
        }
        if (ch != 0) {
            child.insert(key, index - 1);
        }
    }

    /**
     * Walks the key from index down to -1. For a stored doubleclick.net, ad.doubleclick.net
     * matches at its dot, while xdoubleclick.net fails at x.
     */
    public final boolean matchesSuffix(String key, int index) {
        char ch = (index < 0) ? (char) 0 : key.charAt(index);
        TrieNode child = children.get(ch);
        if (child == null) {
            return ch == '.' && children.containsKey((char) 0);
        }
        return (ch == 0) || (ch == '.' && children.containsKey((char) 0))
                || child.matchesSuffix(key, index - 1);
    }
}
