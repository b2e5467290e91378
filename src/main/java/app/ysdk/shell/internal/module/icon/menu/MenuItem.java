/*
 * Holds one menu entry's texts, red-dot flag and timestamp string, filled through setters and read
 * back only through hasRed and toString.
 */
package app.ysdk.shell.internal.module.icon.menu;

/**
 * One entry of the immersive game menu (cmd=get_game_menu).
 */
public class MenuItem {
    /**
     * Strings start empty, so toString prints '' rather than null unless a setter is given null.
     */
    private String desc = "";
    private String name = "";
    /**
     * False until setHasRed(true) is called.
     */
    private boolean hasRed;
    private String redPointText = "";
    private String lastTs = "";

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHasRed(boolean hasRed) {
        this.hasRed = hasRed;
    }

    public boolean hasRed() {
        return hasRed;
    }

    public void setRedPointText(String redPointText) {
        this.redPointText = redPointText;
    }

    public void setLastTs(String lastTs) {
        this.lastTs = lastTs;
    }

    @Override
    public String toString() {
        return "MenuItem{name='" + name + "', desc='" + desc + "', hasRed=" + hasRed + ", redPointText='"
                + redPointText + "', lastTs='" + lastTs + "'}";
    }
}
