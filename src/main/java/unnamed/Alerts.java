package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Utility class for displaying alert dialogs.
 * <p>
 * Provides a static method to create and show a timed alert with an OK button,
 * returning to a specified displayable screen after dismissal or timeout.
 */
public final class Alerts {

    // Declare 'OK' command
    private static Command okCommand = new Command("OK", Command.OK, 1);

    // Prevent instantiation
    private Alerts() {
    }

    /**
     * Displays an informational alert with the specified message.
     * After 5 seconds or when OK is pressed, returns to the previous displayable.
     *
     * @param previous the Displayable to return to after alert dismissal
     * @param display  the Display instance to use for showing the alert
     * @param message  the text message to display in the alert
     */
    public static void showAlert(final Displayable previous,
                                 final Display display,
                                 final String message) {
        // The alert uses the default listener, so OK and the timeout both lead to the screen
        // passed as previous.
        Alert alert = new Alert("Ma'lumot");
        // The timeout is in milliseconds, so 5000 keeps the alert up for five seconds.
        alert.setTimeout(5000);
        alert.setType(AlertType.INFO);
        String imagePath = "/images/PaynetMobile.png";
        try {
            // A missing or unreadable image only drops the icon. The alert is still shown with its
            // text.
            alert.setImage(Image.createImage(imagePath));
        } catch (Exception err) {
            // ignore image loading errors
        }
        alert.setString(message);
        // Add OK command (default listener handles dismissal)
        alert.addCommand(okCommand);
        // Passing previous as the next displayable is what returns the user there after dismissal
        // or timeout.
        display.setCurrent(alert, previous);
    }
}
