package sdk.internal.shell.impl.feature.message;

/**
 * The message side's red points, by id. No message view shows red points, so a change has no
 * one to go to.
 */
public class RedPointCache {

    public static void setRedPoint(String id, boolean show) {
    }
}
