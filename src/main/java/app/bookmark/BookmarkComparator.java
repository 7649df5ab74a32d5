/*
 * Orders bookmark items in two tiers. typeRank first puts two fixed guids ahead of folders, and
 * folders ahead of everything else. Only items of equal rank reach compareByKey, which applies the
 * field and direction chosen by the sortKey given at construction. A sorted list therefore groups
 * items by rank whatever key is chosen. Arguments are cast to BookmarkItem, so the comparator only
 * works on lists of that type.
 */
package app.bookmark;

import java.util.Comparator;

public final class BookmarkComparator implements Comparator {
    /**
     * Fixed for the comparator's lifetime and used only to break ties between items of the same
     * rank.
     */
    public final int sortKey;

    public BookmarkComparator(final int sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Returns 1 to 4, and lower values sort earlier. The guid is tested against the two fixed
     * values before the type name, so a matching item ranks 1 or 2 even if it is a folder. The
     * guid must not be null, since equals is called on it.
     */
    public static int typeRank(final BookmarkItem bookmarkItem) {
        if (bookmarkItem.guid.equals("{00000000-0000-0000-1000-000000000003}")) {
            return 1;
        }
        if (bookmarkItem.guid.equals("{00000000-0000-0000-1000-000000000004}")) {
            return 2;
        }
        if (bookmarkItem.getTypeName().equals("folder")) {
            return 3;
        }
        return 4;
    }

    /**
     * Subtracting ranks cannot overflow because both lie in 1..4, so the result stays within
     * -3..3. A folder (3) against a plain item (4) gives -1, so the folder comes first, while two
     * folders give 0 and are ordered by key.
     */
    @Override
    public final int compare(final Object o, final Object o2) {
        final BookmarkItem bookmarkItem = (BookmarkItem) o;
        final BookmarkItem bookmarkItem2 = (BookmarkItem) o2;
        final int n = typeRank(bookmarkItem) - typeRank(bookmarkItem2);
        if (n == 0) {
            return this.compareByKey(bookmarkItem, bookmarkItem2);
        }
        return n;
    }

    /**
     * Keys 1/2 sort by name, 3/4 by url and 5/6 by visit time (kept in visitCount), ascending then
     * descending. 0 sorts by position (the visit count) descending and any other key by position
     * ascending. Nulls compare as 0 or the empty string.
     */
    public final int compareByKey(final BookmarkItem bookmarkItem, final BookmarkItem bookmarkItem2) {
        // Each branch compares a null field as 0, 0L or "". Descending cases negate the ascending
        // result, so names "b" and "a" give 1 under key 1 and -1 under key 2. The default branch
        // catches any key outside 0..6, negative keys included.
        switch (this.sortKey) {
            default:
                Integer position;
                if (bookmarkItem.position == null) {
                    position = 0;
                } else {
                    position = bookmarkItem.position;
                }
                Integer position2;
                if (bookmarkItem2.position == null) {
                    position2 = 0;
                } else {
                    position2 = bookmarkItem2.position;
                }
                return position.compareTo(position2);
            case 0:
                Integer position3;
                if (bookmarkItem.position == null) {
                    position3 = 0;
                } else {
                    position3 = bookmarkItem.position;
                }
                Integer position4;
                if (bookmarkItem2.position == null) {
                    position4 = 0;
                } else {
                    position4 = bookmarkItem2.position;
                }
                // Positions 2 and 5 compare as -1 ascending, so this returns 1 and position 5
                // comes first.
                return -position3.compareTo(position4);
            case 1:
                String name;
                if (bookmarkItem.name == null) {
                    name = "";
                } else {
                    name = bookmarkItem.name;
                }
                String name2;
                if (bookmarkItem2.name == null) {
                    name2 = "";
                } else {
                    name2 = bookmarkItem2.name;
                }
                return name.compareTo(name2);
            case 2:
                String name3;
                if (bookmarkItem.name == null) {
                    name3 = "";
                } else {
                    name3 = bookmarkItem.name;
                }
                String name4;
                if (bookmarkItem2.name == null) {
                    name4 = "";
                } else {
                    name4 = bookmarkItem2.name;
                }
                return -name3.compareTo(name4);
            case 3:
                String url;
                if (bookmarkItem.url == null) {
                    url = "";
                } else {
                    url = bookmarkItem.url;
                }
                String url2;
                if (bookmarkItem2.url == null) {
                    url2 = "";
                } else {
                    url2 = bookmarkItem2.url;
                }
                return url.compareTo(url2);
            case 4:
                String url3;
                if (bookmarkItem.url == null) {
                    url3 = "";
                } else {
                    url3 = bookmarkItem.url;
                }
                String url4;
                if (bookmarkItem2.url == null) {
                    url4 = "";
                } else {
                    url4 = bookmarkItem2.url;
                }
                return -url3.compareTo(url4);
            case 5:
                // Keys 5 and 6 read visitCount as a Long, and a null count ranks level with zero.
                Long visitCount;
                if (bookmarkItem.visitCount == null) {
                    visitCount = 0L;
                } else {
                    visitCount = bookmarkItem.visitCount;
                }
                Long visitCount2;
                if (bookmarkItem2.visitCount == null) {
                    visitCount2 = 0L;
                } else {
                    visitCount2 = bookmarkItem2.visitCount;
                }
                return visitCount.compareTo(visitCount2);
            case 6:
                Long visitCount3;
                if (bookmarkItem.visitCount == null) {
                    visitCount3 = 0L;
                } else {
                    visitCount3 = bookmarkItem.visitCount;
                }
                Long visitCount4;
                if (bookmarkItem2.visitCount == null) {
                    visitCount4 = 0L;
                } else {
                    visitCount4 = bookmarkItem2.visitCount;
                }
                return -visitCount3.compareTo(visitCount4);
        }
    }
}
