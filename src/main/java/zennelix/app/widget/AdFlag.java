/*
 * Plain mutable holder with no behaviour; fields start as an empty string and false.
 */
package zennelix.app.widget;

/**
 * One slide of the home banner: the CRC of the ad's content and whether its view has been reported.
 */
public class AdFlag {
    public String crc = "";
    public boolean isSubmit = false;
}
