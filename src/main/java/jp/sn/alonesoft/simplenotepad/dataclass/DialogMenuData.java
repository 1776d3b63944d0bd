/*
 * Holds one entry of a menu dialog: its title, an icon resource id and a summary text. The
 * dialog's list keeps these as its items, and the tests find an entry by its title.
 */
package jp.sn.alonesoft.simplenotepad.dataclass;

/**
 * ダイアログメニューの1項目のデータ. iconResId is -1 when the item has no icon.
 */
public class DialogMenuData {

    private String menuTitle;
    private String summary;
    private int iconResId;

    public DialogMenuData(String menuTitle) {
        this(menuTitle, -1);
    }

    public DialogMenuData(String menuTitle, int iconResId) {
        this.menuTitle = menuTitle;
        this.iconResId = iconResId;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public String getSummary() {
        return summary;
    }

    public int getIconResId() {
        return iconResId;
    }
}
