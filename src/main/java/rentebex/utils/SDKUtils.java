/*
 * Copies a map's keys into a new, modifiable list in the map's own iteration order, so callers can
 * change the list without touching the map.
 */
package rentebex.utils;

import java.util.ArrayList;
import java.util.Map;

public class SDKUtils {

    /**
     * Map 的键列表，map 为 null 时返回空列表
     */
    public static ArrayList<String> mapToArrayList(Map<String, ?> map) {
        ArrayList<String> list = new ArrayList<>();
        if (map != null) {
            list.addAll(map.keySet());
        }
        return list;
    }
}
