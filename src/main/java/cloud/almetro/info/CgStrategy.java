package cloud.almetro.info;

/**
 * A way to log in for one cloud login mode (see CgHandlerRegistry).
 */
public interface CgStrategy {
    /**
     * Reports its result through callback rather than a return value.
     */
    void handle(CgInfo info, LoginCallback callback);
}
