/*
 * Holds one assistive-menu row, a label and an icon resource id.
 */
package zennelix.app.entity;

/**
 * One row of the assistive menu: its label and drawable resource id.
 */
public class MenuBean {
    public String itemName;
    public int itemIcon;

    public MenuBean(String itemName, int itemIcon) {
        this.itemName = itemName;
        this.itemIcon = itemIcon;
    }
}
