package cloud.almetro.info;

/**
 * The outcome of a CgStrategy: a login session, or an error code with its message.
 */
public interface LoginCallback {
    void onSuccess(CgLoginContext context);

    /**
     * code and msg describe why no login session came.
     */
    void onError(int code, String msg);
}
