package app.adblock;

/**
 * The blocked host set: root is a TrieNode holding every host reversed, so a lookup walks a
 * request host from its last character (callers lock the set around the lookup). Built with a
 * kind, the same class only carries a payload for BackgroundTask (kind 2: the autofill entry
 * listener whose list is refreshed).
 */
public final class ScrollWebView {
    public final Object root;

    public ScrollWebView(String[] hosts) {
        TrieNode trie = new TrieNode();
        for (String host : hosts) {
            trie.insert(host, host.length() - 1);
        }
        this.root = trie;
    }

    public ScrollWebView(int kind, Object payload) {
        this.root = payload;
    }
}
