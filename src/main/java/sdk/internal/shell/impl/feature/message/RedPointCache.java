package sdk.internal.shell.impl.feature.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message side's red points, by id.
 */
public class RedPointCache {
    private static final Map<String, Boolean> redPoints = new ConcurrentHashMap<>();

    public static void setRedPoint(String id, boolean show) {
        redPoints.put(id, show);
    }
}
