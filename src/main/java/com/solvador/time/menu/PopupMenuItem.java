/*
 * Holds one popup menu entry: a caption, an icon resource id and an item id. Each starts unset, as
 * null or -1, until its setter runs.
 */
package com.solvador.time.menu;

public class PopupMenuItem {
    
    private String caption = null;

    private int iconResId = -1;
    private int itemId = -1;
    

    private int tag = -1;

    public String getCaption() {
        return caption;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setItemId(int value) {
        itemId = value;
    }
    
    public int getItemId() {
        return itemId;
    }

    

}
