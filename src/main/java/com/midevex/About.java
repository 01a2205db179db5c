/*
 * Builds an information alert from a fixed text plus the device's microedition.platform system
 * property, adds the application icon when it can be loaded, and makes it the current screen until
 * the user dismisses it.
 */
package com.midevex;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * This class displays the About Screen for <code>PaynetMobile</code>.
 */
public final class About {
    private static String aboutText = "Dastur tarjimoni: SampleUser";

    /** Private to prohibit instantiation.
     *
     */
     private About() {
       //empty constructor
     }


    /**
     * Shows the <code>PaynetMobile</code> about information.
     */
    public static void showAbout(Display display) {
        String aboutIcon = "/images/PaynetMobile.png";
        Image aboutImage = null;

        try {
            // A missing or unreadable icon only produces an IOException here, so the alert is
            // still shown, just without an image.
            aboutImage = javax.microedition.lcdui.Image.createImage(aboutIcon);
        } catch (IOException e) {
            //ignore error - no image
        }

        String text = aboutText + "\n\n" + System.getProperty("microedition.platform");

        Alert about = new Alert("About PaynetMobile", text, aboutImage,
                                AlertType.INFO);
        about.setTimeout(Alert.FOREVER);
        display.setCurrent(about);
    }
}
