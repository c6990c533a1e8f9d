// Stand-in for the PickImage library, written for this project: only the members the app calls.
package com.vansuita.pickimage.bundle;

import com.vansuita.pickimage.enums.EPickType;

/** Only the title and its color are used: the chosen file is returned as it is, from the gallery. */
public class PickSetup {
    private String title;
    private int titleColor;

    public PickSetup setWidth(int width) { return this; }
    public PickSetup setHeight(int height) { return this; }
    public PickSetup setPickTypes(EPickType... pickTypes) { return this; }

    public PickSetup setTitle(String title) {
        this.title = title;
        return this;
    }

    /** @param titleColor a color resource id (the app passes one); 0 keeps the default color. */
    public PickSetup setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public String getTitle() { return title; }
    public int getTitleColor() { return titleColor; }
}
