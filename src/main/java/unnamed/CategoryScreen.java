package unnamed;

import com.midevex.PaynetMobile;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Category selection screen.
 */
public final class CategoryScreen implements CommandListener {

    /**
     * Back link screen.
     */
    private Displayable sourceScreen;

    /**
     * Current device display.
     */
    private Display display;

    /**
     * List of categories.
     */
    private List categoryList;

    /**
     * Command for returning back.
     */
    private Command backCommand;

    /**
     * Creates the category selection screen.
     * 
     * @param source
     *            previous screen
     * @param bindDisplay
     *            current device display
     */
    public CategoryScreen(final Displayable source, final Display bindDisplay) {
        this.sourceScreen = null;
        this.display = null;
        this.categoryList = new List("Kategoriya", List.IMPLICIT);
        this.backCommand = new Command("Orqaga", Command.BACK, 1);

        this.sourceScreen = source;
        this.display = bindDisplay;
    }

    /**
     * Shows category selection form.
     */
    public final void show() {
        // List position i matches the position in PaynetMobile.categoryList, and commandAction
        // relies on this.
        for (int i = 0; i < PaynetMobile.categoryList.size(); i++) {
            Category tmpCat = (Category) PaynetMobile.categoryList.elementAt(i);

            categoryList.append(tmpCat.getName(), null);
        }

        categoryList.addCommand(backCommand);
        categoryList.setCommandListener(this);

        display.setCurrent(categoryList);
    }

    /**
     * Event handler: returns to the previous screen or opens the vendor list of the selected
     * category.
     * 
     * @param command
     *            list-specific command
     * @param screen
     *            parent displayable
     */
    public final void commandAction(final Command command, final Displayable screen) {
        // An IMPLICIT list reports a selection as List.SELECT_COMMAND.
        if (command == backCommand) {
            display.setCurrent(sourceScreen);
        } else if (command == List.SELECT_COMMAND) {
            Category currentCategory;

            // The selected index is used directly on the global vector, so that vector must not
            // change while this list is shown.
            currentCategory = (Category) PaynetMobile.categoryList
                    .elementAt(((List) screen).getSelectedIndex());

            VendorListScreen vlScreen;
            // The category list becomes the back screen of the vendor list.
            vlScreen = new VendorListScreen(categoryList, display, currentCategory.getId());

            vlScreen.show();
        }
    }
}
