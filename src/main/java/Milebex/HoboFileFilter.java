package Milebex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one of the given extensions
 * (given without the dot, matched ignoring case).
 */
public class HoboFileFilter extends FileFilter
{
    String[] extensions;
    String description;

    public HoboFileFilter(String[] extensions, String description)
    {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f)
    {
        return f.isDirectory() || HoboFilenameFilter.hasExtension(f.getName(), extensions);
    }

    public String getDescription()
    {
        return description;
    }
}
