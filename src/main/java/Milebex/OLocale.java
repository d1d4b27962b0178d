package Milebex;

import java.util.Locale;

/**
 * The country of the user's system locale, used at start to set the default locale on the Mac.
 */
public class OLocale
{
    public OLocale()
    {
    }

    /** The two-letter country code, e.g. "US"; empty when the system names none. */
    public String getCountryCode()
    {
        String country = System.getProperty("user.country");
        if (country == null)
            country = Locale.getDefault().getCountry();
        return country;
    }
}
