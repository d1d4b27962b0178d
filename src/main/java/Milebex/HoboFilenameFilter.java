package Milebex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File dialog filter that accepts the names with one of the given extensions (without the dot,
 * ignoring case); with no extensions it accepts every name.
 */
public class HoboFilenameFilter implements FilenameFilter
{
    String[] extensions;

    public HoboFilenameFilter(String[] extensions)
    {
        this.extensions = extensions;
    }

    public boolean accept(File dir, String name)
    {
        return extensions == null || hasExtension(name, extensions);
    }

    /** True when name ends in "." and one of the extensions. */
    static boolean hasExtension(String name, String[] extensions)
    {
        String lower = name.toLowerCase();
        for (int i = 0; i < extensions.length; i++)
        {
            if (lower.endsWith("." + extensions[i].toLowerCase()))
                return true;
        }
        return false;
    }
}
