package support.ui;

/**
 * A no-argument callback: the rewarded-video outcome callbacks and a dialog's OK button.
 */
public interface Callback {
    /**
     * No argument and no result, so the outcome is told only by which callback runs.
     */
    void callBack();
}
