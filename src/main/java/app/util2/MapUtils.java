/*
 * Builds maps from lists of Pair. mapCapacity sizes a hash table so the expected count fits under
 * the 0.75 load factor, and toMap picks the lightest map for the list's size.
 */
package app.util2;

import app.checks.NullChecks;
import app.tuple.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils
{
    public static int mapCapacity(int i)
    {
        if(i >= 0) {
            // Counts 0 to 2 get one extra slot. From 3 up to 2^30, the count is divided by 0.75
            // and one is added, so 12 becomes 17. Larger counts cap at Integer.MAX_VALUE, and
            // negative counts are returned unchanged.
            if(i < 3)
                ++i;
            else if(i < 1073741824)
                i = (int)(i / 0.75F + 1.0F);
            else
                i = Integer.MAX_VALUE;
        }
        return i;
    }

    public static Map toMap(ArrayList list)
    {
        // An empty list returns the shared EmptyMap instance and a single pair returns a singleton
        // map, so neither needs a table.
        Map result = EmptyMap.INSTANCE;
        int i = list.size();
        if(i != 0) {
            if(i != 1) {
                // LinkedHashMap keeps the pairs in list order; a repeated key keeps its first
                // position but takes the later value.
                result = new LinkedHashMap(mapCapacity(list.size()));
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Pair pair = (Pair)iterator.next();
                    result.put(pair.first, pair.second);
                }
            } else {
                Pair pair = (Pair)list.get(0);
                NullChecks.checkParameter(pair, "pair");
                result = Collections.singletonMap(pair.first, pair.second);
                NullChecks.checkResult(result, "singletonMap(pair.first, pair.second)");
            }
        }
        return result;
    }
}
