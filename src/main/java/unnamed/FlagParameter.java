/*
 * Holds one boolean setting that crypto code can take as a CipherKey, and also offers a static
 * helper that formats the current local date and time as text.
 */
package unnamed;

import java.util.Calendar;

/**
 * Parameter object for boolean property. Used by crypto algorithms.
 */
public class FlagParameter implements CipherKey {

    /**
     * Parameter value.
     */
    private boolean enabled;

    /**
     * Returns parameter value.
     * 
     * @return parameter value
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * @param value
     *            parameter value
     */
    public FlagParameter(final boolean value) {
        this.enabled = value;
    }

    public FlagParameter() {
    }
    
    public static String currentTimestamp()
    {
        StringBuffer key = new StringBuffer();
        
        Calendar c = Calendar.getInstance();
        

        // Only day and month get a leading zero, so a 5th day of month index 2 gives "05.03.";
        // hour, minute and second stay unpadded.
        final int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, hence the +1.
        final int month = c.get(Calendar.MONTH) + 1;
        final int year = c.get(Calendar.YEAR);
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int min = c.get(Calendar.MINUTE);
        final int sec = c.get(Calendar.SECOND);
        
        if (day < 10)
        {
            key.append(0);
        }
        key.append(day).append(".");
        
        if (month < 10)
        {
            key.append(0);
        }
        key.append(month).append(".");
        key.append(year).append("         ");
        
        // Nine spaces separate the date from the time, and 9:07:03 is written as "9:7:3".
        key.append(hour).append(":");
        key.append(min).append(":");
        key.append(sec);
        
        return key.toString();
    }
}
