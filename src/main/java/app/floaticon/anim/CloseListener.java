package app.floaticon.anim;

/**
 * Answer of the close-icon confirmation: keep the icon or close it.
 */
public interface CloseListener {

    void reportCancel();

    void reportConfirm();
}
