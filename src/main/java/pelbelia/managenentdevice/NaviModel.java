/*
 * Holds the label text of one navigation entry through a plain getter and setter.
 */
package pelbelia.managenentdevice;

/**
 * One drawer item.
 */
public class NaviModel {
    String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
