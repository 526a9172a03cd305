// Stand-in for NoHttp's Headers, written for this app.
package com.yanzhenjie.nohttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Response headers, names compared without case. */
public class Headers {

    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers(Map<String, List<String>> source) {
        if (source == null) return;
        for (Map.Entry<String, List<String>> e : source.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                values.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    /** The first Content-Type value, or null. */
    public String getContentType() {
        List<String> list = values.get("Content-Type");
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
