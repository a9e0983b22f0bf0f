/*
 * Holds the icon and the title for one menu row; OthersTabFragment fills it and OtherAdapter reads
 * it.
 */
package elnenia.com.fxmobile.others;

import android.graphics.drawable.Drawable;

public class ItemBeanOther {
    private Drawable menuImage;
    private String menuTitle;

    public void setMenuImage(Drawable image) {
        menuImage = image;
    }

    public Drawable getMenuImage() {
        return menuImage;
    }

    public void setMenuTitle(String title) {
        menuTitle = title;
    }

    public String getMenuTitle() {
        return menuTitle;
    }
}
