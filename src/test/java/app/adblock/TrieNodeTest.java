/*
 * Checks host suffix matching in the trie. Hosts are inserted and matched from their last
 * character backwards, so a listed host matches itself and any subdomain of it, but not another
 * host that only shares its tail.
 */
package app.adblock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrieNodeTest {
    private static TrieNode hosts(String... names) {
        TrieNode root = new TrieNode();
        for (String name : names) {
            // Inserting from the last index stores each name end first, which makes matching a
            // suffix walk from the root.
            root.insert(name, name.length() - 1);
        }
        return root;
    }

    private static boolean blocked(TrieNode root, String host) {
        return root.matchesSuffix(host, host.length() - 1);
    }

    @Test
    public void matchesTheHostAndItsSubdomainsOnly() {
        TrieNode root = hosts("ad.jp", "tracker.example");
        assertTrue(blocked(root, "ad.jp"));
        assertTrue(blocked(root, "x.ad.jp"));
        assertTrue(blocked(root, "a.b.tracker.example"));
        // bad.jp shares the tail ad.jp, but there is no dot before that tail, so it is not a
        // subdomain.
        assertFalse(blocked(root, "bad.jp"));
        assertFalse(blocked(root, "jp"));
        assertFalse(blocked(root, "ad.jp.evil"));
        // a listed subdomain beside the domain does not hide the domain's other subdomains
        assertTrue(blocked(hosts("ad.jp", "x.ad.jp"), "y.ad.jp"));
    }
}
