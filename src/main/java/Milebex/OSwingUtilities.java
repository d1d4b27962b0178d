package Milebex;

import RalreVan.OIO;
import RalreVan.OnsetSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Label;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * This class provides common Swing utility methods.
 */
public class OSwingUtilities
{
   /**
    * These hold the application classes for the preferences lookup. Each is loaded on first use.
    */
   static Class liteClass;
   static Class milebexClass;

   /**
    * This is the label font's name and style at 11 points.
    */
   public static Font getAppFont()
   {
      JLabel lab = new JLabel();
      Font f = lab.getFont();
      final Font APP_FONT = new Font(f.getName(), f.getStyle(), 11);
      return APP_FONT;
   }

   /**
    * This static method show the border of a JButton when the mouse pointer rolls over it.
    * @param b    the JButton object whose border is to be displayed and hidden.
    */
   public static void showBorders(JButton b)
   {
      // The border and background are painted only while the pointer is over the button. The
      // listener assumes it is attached to a JButton.
      b.addMouseListener
            (
                  new MouseAdapter()
                  {
                     @Override
                     public final void mouseEntered(MouseEvent event)
                     {
                        JButton button = (JButton)event.getComponent();
                        button.setBorderPainted(true);
                        button.setOpaque(true);
                     }
                     @Override
                     public final void mouseExited(MouseEvent event)
                     {
                        JButton button = (JButton)event.getComponent();
                        button.setBorderPainted(false);
                        button.setOpaque(false);
                     }
                  }
            );
   }

   /**
    * This static method selects a JButton while the mouse pointer rolls over it.
    * @param b    the JButton object which is to be selected and deselected.
    */
   public static void highlightBorder(JButton b)
   {
      // The button shows as selected while hovered. updateUI reinstalls its UI delegate on entry.
      b.addMouseListener
            (
                  new MouseAdapter()
                  {
                     @Override
                     public final void mouseEntered(MouseEvent e)
                     {
                        JButton button = (JButton)e.getComponent();
                        button.setSelected(true);
                        button.updateUI();
                     }
                     @Override
                     public final void mouseExited(MouseEvent e)
                     {
                        JButton button = (JButton)e.getComponent();
                        button.setSelected(false);
                        button.repaint();
                     }
                  }
            );
   }

   public static JToolBar[] getToolBars(JFrame frame)
   {
      Container cp = frame.getContentPane();
      int cnt = cp.getComponentCount();
      Component[] components = cp.getComponents();

      //find all of the JToolBars
      Vector v = new Vector();
      for (int n = 0; n < components.length; n++)
      {
         // Only an exact JToolBar class name matches, so subclasses and nested toolbars are
         // skipped.
         if (components[n].getClass().getName().equals("javax.swing.JToolBar"))
         {
            v.add(components[n]);
         }
      }

      JToolBar[] bars = new JToolBar[v.size()];
      for (int n = 0; n < v.size(); n++)
      {
         bars[n] = (JToolBar)v.elementAt(n);
      }
      return bars;
   }

   public static JComponent[] getJComponents(JToolBar toolbar)
   {
      Component[] c = toolbar.getComponents();
      JComponent[] jcom = new JComponent[c.length];
      for (int n = 0; n < c.length; n++)
      {
         // Every toolbar child must be a JComponent, or this throws ClassCastException.
         jcom[n] = (JComponent)c[n];
      }

      return jcom;
   }

   public static void setComponentsState(JFrame frame, boolean trueFalse)
   {
      JToolBar[] toolbars = OSwingUtilities.getToolBars(frame);
      for (int n = 0; n < toolbars.length; n++)
      {
         JComponent[] jcom = OSwingUtilities.getJComponents(toolbars[n]);
         for (int k = 0; k < jcom.length; k++)
         {
            jcom[k].setEnabled(trueFalse);
         }
      }
      frame.repaint();
   }

   public static void setMenusState(JFrame frame, boolean trueFalse)
   {
      JMenuBar menubar = frame.getJMenuBar();
      menubar.setEnabled(trueFalse);
      for (int n = 0; n < menubar.getMenuCount(); n++)
      {
         JMenu menu = menubar.getMenu(n);
         // Menus are hidden, not disabled. The frame must have a menu bar.
         menu.setVisible(trueFalse);
      }
   }

   public static void centerWindow(Window win)
   {
      //Center the window
      Dimension frameSize = win.getSize();

      Dimension screenSize = win.getToolkit().getScreenSize();
      // For example, a 400x300 window on a 1920x1080 screen is placed at (760, 390). The size must
      // be set first.
      final int x = screenSize.width / 2 - frameSize.width / 2;
      final int y = screenSize.height / 2 - frameSize.height / 2;

      win.setLocation(new Point(x, y));
   }

   /**
    * This method finds the first level files and one directory level down in the specified directory path.
    * It only finds those files with the specified suffix.
    * @param strDirectory	directory string
    * @param strSuffix		suffix string - just the file suffix, no periods
    * @return an ArrayList of the found files
    */
   public static ArrayList findFirstLevelFiles(String strDirectory, String strSuffix)
   {
      File directory = new File(strDirectory);

      final String suffix = new String(strSuffix);

      // get just files
      File[] files = directory.listFiles
            (
                  new FileFilter()
                  {
                     public final boolean accept(File pathname)
                     {
                        if (pathname.isFile())
                        {
                           String strName = pathname.getName();
                           // A name with no dot compares in full. For example "data.csv" gives
                           // "csv", and a file named "csv" also matches. The match is
                           // case-sensitive.
                           int suffixIndex = strName.lastIndexOf('.') + 1;
                           String suf = strName.substring(suffixIndex, strName.length());
                           if (suf.equals(suffix))
                           {
                              return true;
                           }
                        }
                        return false;
                     }
                  }
            );

      // get just directories
      File[] firstlevelDirs = directory.listFiles
            (
                  new FileFilter()
                  {
                     public final boolean accept(File pathname)
                     {
                        if (pathname.isDirectory())
                        {
                           return true;
                        }
                        return false;
                     }
                  }
            );

      ArrayList filesFound = new ArrayList();
      // listFiles returns null when the path is not a readable directory, so the result is then an
      // empty list.
      if (firstlevelDirs != null)
      {
         // one level down
         for (int n = 0; n < firstlevelDirs.length; n++)
         {
            // Only one level down is searched. Files in subdirectories come before the top-level
            // files in the result.
            File directory1 = firstlevelDirs[n];
            File[] files1 = directory1.listFiles
                  (
                        new FileFilter()
                        {
                           public final boolean accept(File pathname)
                           {
                              if (pathname.isFile())
                              {
                                 String strName = pathname.getName();
                                 int suffixIndex = strName.lastIndexOf('.') + 1;
                                 String suf = strName.substring(suffixIndex, strName.length());
                                 if (suf.equals(suffix))
                                 {
                                    return true;
                                 }
                              }
                              return false;
                           }
                        }
                  );

            if (files1 != null)
            {
               for (int k = 0; k < files1.length; k++)
               {
                  filesFound.add(files1[k]);
               }
            }
         }
      }
      if (files != null)
      {
         for (int n = 0; n < files.length; n++)
         {
            filesFound.add(files[n]);
         }
      }

      return filesFound;
   }

   /**
    * This method returns a filename that should be unique within the selected directory.
    * @param strDirectory     a directory path string.
    * @param strFilename      a filename string.
    * @return the unique filename string.
    */
   public static String findUniqueFilename(String strDirectory, String strFilename)
   {
      String filename = "";
      // strDirectory must end with a separator, because the two strings are joined directly.
      File dataFile = new File(strDirectory + strFilename);
      String suffix = strFilename.substring(strFilename.lastIndexOf(".") + 1, strFilename.length());
      String newFilename;

      if (dataFile.exists())
      {
         int i = 0;
         File file = null;

         String strSuffix = strFilename.replace("." + suffix, "");
         do
         {
            // With "log.txt" taken, this tries "log_0.txt", "log_1.txt", and so on, and returns
            // only the name.
            newFilename = strSuffix + "_" + Integer.toString(i++) + "." + suffix;
            file = new File(strDirectory + newFilename);
         } while (file.exists());

         filename = newFilename;
      }
      else
      {
         filename = strFilename;
      }

      return filename;
   }

   /**
    * This method prompts for the export file of the specified type and returns the selected File.
    * On success the chosen directory is stored in dir.
    */
   protected static File saveExportFile(Frame parent, String strFilename, StringBuffer dir, String suffix)
   {
      //Save file to an export file
      String st = strFilename;

      // Ensure some kind of filename
      if (st == null)
      {
         st = "Export File";
      }
      st = st.trim();
      if (st.length() == 0)
      {
         st = "Export File";
      }

      // Trim suffix
      final String strSuffix = ".hobo";
      // Any ".hobo", ".hproj" or ".dtf" in the name is removed before the export suffix is added.
      if (st.indexOf(strSuffix) > -1)
      {
         st = st.replace(strSuffix, "");
      }

      final String st2 = ".hproj";
      if (st.indexOf(st2) > -1)
      {
         st = st.replace(st2, "");
      }

      final String st3 = ".dtf";
      if (st.indexOf(st3) > -1)
      {
         st = st.replace(st3, "");
      }

      // A leading '*' causes every '*' in the name to be removed.
      if (st.indexOf("*") == 0)
      {
         st = st.replace("*", "");
      }
      st.trim();

      String message = "Save to " + suffix + " file";
      if (st.indexOf("." + suffix) == -1)
      {
         st += "." + suffix;
      }
      st = st.trim();

      st = st.replaceAll(" ", "_");

      //our filename chooser, frame and file
      FileDialog fdlg;
      JFileChooser jfc;
      String dirStr = null;
      String fname = null;

      File file = null;
      boolean assureReplaceOccurs = false;

      File fi = null;
      // dir must end with a separator. On success it is replaced with the chosen directory; on
      // cancel it is left unchanged.
      file = new File(dir + st);
      if (file.exists())
      {
         int n = 0;
         String f = null;

         String sf = st.replace("." + suffix, "");
         do
         {
            f = sf + "_" + Integer.toString(n++) + "." + suffix;
            fi = new File(dir + f);
         } while (fi.exists());

         st = f;
      }

      if (System.getProperty("mrj.version") != null)
      {
         //choose file
         fdlg = new FileDialog(parent, message, FileDialog.SAVE);
         fdlg.setFilenameFilter(new HoboFilenameFilter(null)); //no need for a filter
         fdlg.setDirectory(dir.toString());
         fdlg.setFile(st);

         fdlg.setVisible(true);

         try
         {
            fname = fdlg.getFile();

            // bail out if cancel was pressed
            if (fname == null)
            {
               return null;
            }
         }
         catch (NullPointerException e)
         {
         }

         dirStr = fdlg.getDirectory();
      }
      else
      {
         jfc = new JFileChooser(dir.toString());
         jfc.setFileFilter(new HoboFileFilter(new String[]{suffix},
               '.' + suffix + " Files"));
         jfc.setSelectedFile(new File(st));

         //bail out if cancel was pressed
         int returnVal = jfc.showSaveDialog(parent);
         if (returnVal != JFileChooser.APPROVE_OPTION)
         {
            return null;
         }

         dirStr = jfc.getCurrentDirectory().toString() + System.getProperty("file.separator");
         fname = jfc.getName(jfc.getSelectedFile());
         // The chooser branch always confirms an overwrite. The macOS branch confirms only when
         // the suffix had to be added.
         assureReplaceOccurs = true;
      }

      if (fname.indexOf(suffix) == -1)
      {
         fname += "." + suffix;
         assureReplaceOccurs = true;
      }

      try
      {
         fi = new File(dirStr + fname);
      }
      catch (Exception e)
      {
         ((MilebexFrame)parent).getOnsetSystem().writeLoggingMessage("Failed to write " + dirStr + fname);
         JOptionPane.showMessageDialog(null,
               UIMessageLibrary.getMessage(UIMessageLibrary.ERROR_RENAMING_TEMPFILE),
               "Write Error",
               JOptionPane.ERROR_MESSAGE);
         return null;
      }

      // check to make sure the file may be written
      if (OSwingUtilities.replaceExistingFile(fi, assureReplaceOccurs) == false)
      {
         //return without saving
         return null;
      }

      // append file separator char if needed
      String fileSep = System.getProperty("file.separator");
      if (!dirStr.substring(dirStr.length() - 1, dirStr.length()).equals(fileSep))
      {
         dirStr += fileSep;
      }

      // The caller's buffer now holds the chosen directory with a trailing separator.
      dir.delete(0, dir.length());
      dir.append(dirStr);

      return fi;
   }

   /**
    * This method prompts for the .csv or .txt file to export to and returns the selected File.
    */
   protected static File saveExcelFile(String strFilename, Frame parent,
                                       Preferences prefs)
   {
      //Save file to an export file
      final Preferences preferences = (prefs == null) ?
            (HOBOware.isLiteVersion() ?
                  Preferences.userNodeForPackage(
                        (liteClass == null ? (liteClass = loadClass("MilebexLite.MilebexLite")) : liteClass))
                        .node(PreferencesDialog.GENERAL) :
                  Preferences.userNodeForPackage(
                        (milebexClass == null ? (milebexClass = loadClass("Milebex.Milebex")) : milebexClass))
                        .node(PreferencesDialog.GENERAL)) :
            prefs;

      // preferences is the caller's node, or when that is null, the application's GENERAL node.
      String st = strFilename;

      // Ensure some kind of filename
      if (st == null)
      {
         st = "Data_Table";
      }
      st = st.trim();
      if (st.length() == 0)
      {
         st = "Data_Table";
      }

      // Trim suffix
      final String strSuffix = ".hobo";
      if (st.indexOf(strSuffix) > -1)
      {
         st = st.replace(strSuffix, "");
      }

      final String strHProj = ".hproj";
      if (st.indexOf(strHProj) > -1)
      {
         st = st.replace(strHProj, "");
      }

      if (st.indexOf("*") == 0)
      {
         st = st.replace("*", "");
      }
      st.trim();

      String suffix; //get character delimiter
      // The default of 44 is ','. A ',' delimiter gives "csv"; any other delimiter gives "txt".
      final char delim = (char)preferences.getInt("export_separator", 44); //ascii value of ","
      if (delim == ',')
      {
         suffix = "csv";
      }
      else
      {
         suffix = "txt";
      }

      String message = "Save to " + suffix + " file";
      if (st.indexOf("." + suffix) == -1)
      {
         st += "." + suffix;
      }
      st = st.trim();

      st = st.replaceAll(" ", "_");

      //our filename chooser, frame and file
      FileDialog fdlg;
      JFileChooser jfc;
      String dirStr = null;
      String fname = null;

      File file = null;
      boolean assureReplaceOccurs = false;

      File fi;
      String xlsDir = preferences.get("xls_directory", PreferencesDialog.strXLS_DIRECTORY);
      file = new File(xlsDir + st);
      if (file.exists())
      {
         int n = 0;
         String f = null;

         String sf = st.replace("." + suffix, "");
         do
         {
            f = sf + "_" + Integer.toString(n++) + "." + suffix;
            fi = new File(xlsDir + f);
         } while (fi.exists());

         st = f;
      }

      if (System.getProperty("mrj.version") != null)
      {
         //choose file
         fdlg = new FileDialog(parent, message, FileDialog.SAVE);
         fdlg.setFilenameFilter(new HoboFilenameFilter(null)); //no need for a filter
         fdlg.setDirectory(xlsDir);
         fdlg.setFile(st);

         fdlg.setVisible(true);

         try
         {
            fname = fdlg.getFile();

            // bail out if cancel was pressed
            if (fname == null)
            {
               return null;
            }
         }
         catch (NullPointerException e)
         {
         }

         dirStr = fdlg.getDirectory();
      }
      else
      {
         jfc = new JFileChooser(xlsDir);
         jfc.setFileFilter(new HoboFileFilter(new String[]{suffix}, "Spreadsheet Files"));
         jfc.setSelectedFile(new File(st));

         //bail out if cancel was pressed
         int returnVal = jfc.showSaveDialog(parent);
         if (returnVal != JFileChooser.APPROVE_OPTION)
         {
            return null;
         }

         dirStr = jfc.getCurrentDirectory().toString() + System.getProperty("file.separator");
         fname = jfc.getName(jfc.getSelectedFile());
         assureReplaceOccurs = true;
      }

      if (fname.indexOf(suffix) == -1)
      {
         fname += "." + suffix;
         assureReplaceOccurs = true;
      }

      fi = new File(dirStr + fname);
      // check to make sure the file may be written
      if (OSwingUtilities.replaceExistingFile(fi, assureReplaceOccurs) == false)
      {
         //return without saving
         return null;
      }

      // append file separator char if needed
      String fileSep = System.getProperty("file.separator");
      if (!dirStr.substring(dirStr.length() - 1, dirStr.length()).equals(fileSep))
      {
         dirStr += fileSep;
      }

      // Only a successful choice updates xls_directory, and always with a trailing separator.
      preferences.put("xls_directory", dirStr);

      return fi;
   }

   /**
    * This method saves a temporary data file.
    * @return a String name of the file
    * @param m_data	byte buffer containing the data
    * @param length    number of bytes to save to the file
    */
   protected static String saveTempFile(byte m_data[], int length, MilebexFrame parent)
   {
      OIO oio = new OIO(parent.getOnsetSystem());

      //Create a temporary file, then rename it later
      OnsetSystem onsetSystem = parent.getOnsetSystem();

      //Create a temp file
      File tempFile = null;

      // Null data is logged and returns null without creating a file.
      if (m_data != null)
      {
         try
         {
            // The file uses the prefix "onset" with the default temp suffix. It is removed when
            // the JVM exits unless it has been renamed first.
            tempFile = File.createTempFile("onset", null);
            tempFile.deleteOnExit(); //mark file to be deleted on exit
         }
         catch (Exception e)
         {
            JOptionPane.showMessageDialog(null,
                  e.getMessage(),
                  "Temp File Creation Error",
                  JOptionPane.ERROR_MESSAGE);
            OSwingUtilities.printStackTrace(e, onsetSystem);
            return null;
         }

         try
         {
            parent.getOnsetSystem().writeLoggingMessage("Writing temp file");
            int numBytes = oio.write(tempFile, m_data, length);

            onsetSystem.writeLoggingMessage("Wrote " + numBytes + " bytes to " + tempFile.getName());
         }
         catch (Exception e)
         {
            JOptionPane.showMessageDialog(null,
                  e.getMessage(),
                  "Temp File Write Error",
                  JOptionPane.ERROR_MESSAGE);
            OSwingUtilities.printStackTrace(e, onsetSystem);
            return null;
         }
      } //end if(m_data != null)
      else
      {
         parent.getOnsetSystem().writeLoggingMessage("OLogger is null, cannot save temp file!!!");
         return null;
      }
      // The absolute path is returned so that renameTempFile can find the file later.
      return tempFile.getAbsolutePath();
   }

   /**
    * This method renames the given temporary file.
    */
   public static String renameTempFile(String strTemp, MilebexFrame parent, String saveName, boolean bSecurity)
   {
      //Rename the file, keep the directory, keep track of if a cancel occurs
      int bOnMac = (System.getProperty("mrj.version") != null) ? 1 : 0;

      // If the frame has no preferences node, the GENERAL node under the package of the Lite or
      // full application class is used instead. Each class is loaded once and cached.
      Preferences preferences = parent.getPreferences();
      preferences = (preferences == null) ?
            (HOBOware.isLiteVersion() ?
                  Preferences.userNodeForPackage(
                        (liteClass == null ? (liteClass = loadClass("MilebexLite.MilebexLite")) : liteClass))
                        .node(PreferencesDialog.GENERAL) :
                  Preferences.userNodeForPackage(
                        (milebexClass == null ? (milebexClass = loadClass("Milebex.Milebex")) : milebexClass))
                        .node(PreferencesDialog.GENERAL)) :
            preferences;

      // Signed data uses "hsec" and the default name "Signed Datafile". Otherwise the suffix is
      // "hobo" and the name "Datafile".
      String suffix = bSecurity ? "hsec" : "hobo";
      String strPrompt2 = "Datafile";
      if (bSecurity)
      {
         strPrompt2 = "Signed " + strPrompt2;
      }

      String s = null;

      // Names are joined to strDir with no separator added, so the stored directory must end with
      // one.
      String strDir = preferences.get("data_directory", PreferencesDialog.strDATA_DIRECTORY);

      final String strSep = System.getProperty("file.separator");
      String fileName = null;

      if (saveName == null)
      {
         saveName = strPrompt2;
      }

      s = saveName.trim();
      if (s.length() == 0)
      {
         s = strPrompt2;
      }
      s = s.trim();
      // Spaces become underscores. For example "Run 1" becomes "Run_1.hobo".
      s = s.replaceAll(" ", "_");

      if (s.indexOf("." + suffix) == -1)
      {
         s += "." + suffix;
      }

      File file = null;
      File fi = null;

      file = new File(strDir + s);

      // If the suggested name exists, a numbered one is offered instead: "Run_1.hobo", then
      // "Run_1_0.hobo", "Run_1_1.hobo", and so on. Only the first free one is used.
      if (file.exists())
      {
         //create a unique file name
         int n = 0;
         String f = null;

         String sf = s.replace("." + suffix, "");
         do
         {
            f = sf + "_" + Integer.toString(n++) + "." + suffix;
            fi = new File(strDir + f);
         } while (fi.exists());

         fileName = f;
      }
      else //no other file exists with that name in dir
      {
         fileName = s;
      }

      String strBypassSave = "You are about to bypass saving this dataset to disk.";
      if (parent.m_bOnMac)
      {
         strBypassSave += "\nHow would you like to proceed?";
      }
      else
      {
         strBypassSave += "\n\nHow would you like to proceed?";
      }
      final Object bypassOptions[] = {"Don't Save", "Save"};

      String saveFileName = null;
      String dir = null;

      OnsetSystem onsetSystem = parent.getOnsetSystem();
      // Cleared after a rename throws, so the user is then asked for a name instead of the same
      // preset name being tried again without end.
      boolean bAutoSave = preferences.getBoolean("auto_save_on_readout", false);
      // The loop ends in one of three ways: a rename succeeds, the user picks "Don't Save", or
      // the overwrite check returns null. Choosing "Save", or closing the bypass dialog
      // (result -1), shows the save dialog again.
      while (true)
      {
         try
         {
            // There is a 250 ms pause before the save dialog is shown and after it closes, on
            // every pass.
            Thread.sleep(250); //in millisecs
         }
         catch (InterruptedException e)
         {
            OSwingUtilities.printStackTrace(e, onsetSystem);
         }

         boolean bCancel;
         // On Windows-type platforms saveFile returns a full path, or null on cancel. On macOS the
         // path can lack the suffix, which is added below.
         if ((saveFileName = OSwingUtilities.saveFile(parent, strDir, fileName, suffix,
               bAutoSave)) == null)
         {
            bCancel = true;
            dir = strDir;
         }
         else
         {
            bCancel = false;
            // dir is the chosen path up to its last separator and has no trailing separator. For
            // "/data/run.hobo" it is "/data".
            dir = saveFileName.substring(0, saveFileName.lastIndexOf(strSep));
         }

         try
         {
            Thread.sleep(250);
         }
         catch (InterruptedException e)
         {
            OSwingUtilities.printStackTrace(e, onsetSystem);
         }

         try
         {
            if (!bCancel)
            {
               // From here on saveFileName holds only the bare file name, and that is what this
               // method returns on success.
               saveFileName = saveFileName.substring(saveFileName.lastIndexOf(strSep) + 1, saveFileName.length());
            }
            else
            {
               bCancel = true;
            }

            if (bCancel)
            {
               //Cancel occurred
               int result = -1;
               try
               {
                  result = JOptionPane.showOptionDialog(parent,
                        strBypassSave,
                        "Cancel Save?",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        bypassOptions,
                        bypassOptions[0]); //the titles of buttons
               }
               catch (HeadlessException e)
               {
                  result = JOptionPane.showOptionDialog(parent,
                        strBypassSave,
                        "Cancel Save?",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        bypassOptions,
                        bypassOptions[0]); //the titles of buttons
               }

               // Result 0 is "Don't Save". saveFileName stays null and dir stays the starting
               // directory, which is then stored again below.
               if (result == 0) //Don't Save
               {
                  break;
               }
               try
               {
                  Thread.sleep(300); //in millisecs
               }
               catch (InterruptedException e)
               {
                  OSwingUtilities.printStackTrace(e, onsetSystem);
               }
               continue;
            } //end if(bCancel)

            //rename strTemp to be filename
            boolean bAssureReplaceOccurs = false;
            //always confirm replacement when not on a Mac
            if (bOnMac == 0)
            {
               // On platforms other than macOS, replacing an existing file always asks first. On
               // macOS it asks only when a suffix had to be added.
               bAssureReplaceOccurs = true;
            }

            // check to make sure the file may be written
            if (saveFileName.indexOf("." + suffix) == -1)
            {
               saveFileName = saveFileName + "." + suffix;
               bAssureReplaceOccurs = true;

            }

            File newFile = new File(dir + strSep + saveFileName);
            // If the user declines to overwrite, the method returns null at once. The
            // data_directory preference is not updated.
            if (OSwingUtilities.replaceExistingFile(newFile, bAssureReplaceOccurs))
            {
               boolean success;

               OIO oio = new OIO(parent.getOnsetSystem());

               try
               {
                  parent.getOnsetSystem().writeLoggingMessage("Creating HOBO or hwrap File");
                  success = oio.rename(newFile, new File(strTemp));

                  // Check for success
                  if (success)
                  {
                     onsetSystem.writeLoggingMessage("Renamed " + strTemp + " to: " + newFile.getName());

                     //Add this file to the recent files menu in the preferences
                     final String strFullPathName = dir + strSep + saveFileName;
                     parent.addRecentFile(strFullPathName);
                     // On success the full path is added to the recent files list, and the loop
                     // exits to store dir.
                     break;
                  }

                  onsetSystem.writeLoggingMessage("Failed to rename " + strTemp + " to: " + newFile.getName());
                  JOptionPane.showMessageDialog(null,
                        UIMessageLibrary.getMessage(UIMessageLibrary.ERROR_RENAMING_TEMPFILE) + "<BR>Please choose another file or directory.",
                        "Write Error",
                        JOptionPane.ERROR_MESSAGE);

                  //don't exit, rather prompt for new name
                  continue;
               }
               catch (Exception e)
               {
                  JOptionPane.showMessageDialog(null,
                        e.getMessage(),
                        "Write Error",
                        JOptionPane.ERROR_MESSAGE);
                  OSwingUtilities.printStackTrace(e, onsetSystem);
                  // If the rename throws, the error is shown and the user is asked for another
                  // name.
                  bAutoSave = false;
                  continue;
               }
            }

            //return without saving
            return null;
         } //end try
         catch (NullPointerException e)
         {
            //Cancel occurred
            int result = JOptionPane.showOptionDialog(parent,
                  strBypassSave,
                  "Cancel Save?",
                  JOptionPane.DEFAULT_OPTION,
                  JOptionPane.QUESTION_MESSAGE,
                  null,
                  bypassOptions,
                  bypassOptions[0]); //the titles of buttons

            // A NullPointerException anywhere in the body is treated as a cancel and offers the
            // same bypass choice.
            if (result == 0) //Don't Save
            {
               break;
            }
         }
      } //end while(true)

      // append file separator char if needed
      String fileSep = System.getProperty("file.separator");
      // The stored data_directory always ends with the separator, so later "strDir + name" joins
      // form valid paths.
      if (!dir.substring(dir.length() - 1, dir.length()).equals(fileSep))
      {
         dir += fileSep;
      }
      preferences.put("data_directory", dir);

      return saveFileName;
   }

   /**
    * This method returns the default directory location for saving data files.
    * @param parent
    * @return the location of the directory
    */
   public static String getDefaultDataDirectory(MilebexFrame parent)
   {
      Preferences preferences = parent.getPreferences();
      String strDir = preferences.get("data_directory", PreferencesDialog.strDATA_DIRECTORY);
      final String strSep = System.getProperty("file.separator");
      // This needs a stored path at least two characters long. A doubled trailing separator is
      // reduced, for example "/data//" becomes "/data/".
      String s = strDir.substring(strDir.length() - 2, strDir.length());
      if (s.equals(strSep + strSep))
      {
         strDir = strDir.substring(0, strDir.length() - 1);
      }

      //check existence of directory
      File dir = new File(strDir);
      // A directory that no longer exists falls back to the default data directory.
      if (!dir.exists())
      {
         strDir = PreferencesDialog.strDATA_DIRECTORY;
      }

      return strDir;
   }

   /**
    * This method renames the given temporary file.
    */
   public static String renameTempFileDTF(String strTemp, MilebexFrame parent, String saveName, boolean bSecurity)
   {
      //Rename the file, keep the directory, keep track of if a cancel occurs
      int bOnMac = (System.getProperty("mrj.version") != null) ? 1 : 0;

      // The logic matches renameTempFile, but the suffix is "dtf", or "dsec" when signed.
      Preferences preferences = parent.getPreferences();
      preferences = (preferences == null) ?
            ((HOBOware.isLiteVersion()) ? Preferences.userNodeForPackage(
                  (liteClass == null ? (liteClass = loadClass("MilebexLite.MilebexLite")) : liteClass))
                  .node(PreferencesDialog.GENERAL) :
                  Preferences.userNodeForPackage(
                        (milebexClass == null ? (milebexClass = loadClass("Milebex.Milebex")) : milebexClass))
                        .node(PreferencesDialog.GENERAL)) : preferences;

      String suffix = bSecurity ? "dsec" : "dtf";
      String strPrompt2 = "Datafile";
      if (bSecurity)
      {
         strPrompt2 = "Signed " + strPrompt2;
      }

      String s = null;

      String strDir = preferences.get("data_directory", PreferencesDialog.strDATA_DIRECTORY);

      final String strSep = System.getProperty("file.separator");
      String fileName = null;

      if (saveName == null)
      {
         saveName = strPrompt2;
      }

      s = saveName.trim();
      if (s.length() == 0)
      {
         s = strPrompt2;
      }
      s = s.trim();
      s = s.replaceAll(" ", "_");

      if (s.indexOf("." + suffix) == -1)
      {
         s += "." + suffix;
      }

      File file = null;
      File fi = null;

      file = new File(strDir + s);

      if (file.exists())
      {
         //create a unique file name
         int n = 0;
         String f = null;

         String sf = s.replace("." + suffix, "");
         do
         {
            f = sf + "_" + Integer.toString(n++) + "." + suffix;
            fi = new File(strDir + f);
         } while (fi.exists());

         fileName = f;
      }
      else //no other file exists with that name in dir
      {
         fileName = s;
      }

      String strBypassSave = "You are about to bypass saving this dataset to disk.";
      if (parent.m_bOnMac)
      {
         strBypassSave += "\nHow would you like to proceed?";
      }
      else
      {
         strBypassSave += "\n\nHow would you like to proceed?";
      }
      final Object bypassOptions[] = {"Don't Save", "Save"};

      String saveFileName = null;
      String dir = null;

      OnsetSystem osys = parent.getOnsetSystem();
      boolean bAutoSave = preferences.getBoolean("auto_save_on_readout", false);
      while (true)
      {
         try
         {
            Thread.sleep(250); //in millisecs
         }
         catch (InterruptedException e)
         {
            OSwingUtilities.printStackTrace(e, osys);
         }

         boolean bCancel;
         if ((saveFileName = OSwingUtilities.saveFile(parent, strDir, fileName, suffix,
               bAutoSave)) == null)
         {
            bCancel = true;
            dir = strDir;
         }
         else
         {
            bCancel = false;
            dir = saveFileName.substring(0, saveFileName.lastIndexOf(strSep));
         }

         try
         {
            Thread.sleep(250);
         }
         catch (InterruptedException e)
         {
            OSwingUtilities.printStackTrace(e, osys);
         }

         try
         {
            if (!bCancel)
            {
               saveFileName = saveFileName.substring(saveFileName.lastIndexOf(strSep) + 1, saveFileName.length());
            }
            else
            {
               bCancel = true;
            }

            if (bCancel)
            {
               //Cancel occurred
               int result = -1;
               try
               {
                  result = JOptionPane.showOptionDialog(parent,
                        strBypassSave,
                        "Cancel Save?",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        bypassOptions,
                        bypassOptions[0]); //the titles of buttons
               }
               catch (HeadlessException e)
               {
                  result = JOptionPane.showOptionDialog(parent,
                        strBypassSave,
                        "Cancel Save?",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        bypassOptions,
                        bypassOptions[0]); //the titles of buttons
               }

               if (result == 0) //Don't Save
               {
                  break;
               }
               try
               {
                  Thread.sleep(300); //in millisecs
               }
               catch (InterruptedException e)
               {
                  OSwingUtilities.printStackTrace(e, osys);
               }
               continue;
            } //end if(bCancel)

            //rename strTemp to be filename
            boolean bAssureReplaceOccurs = false;
            //always confirm replacement when not on a Mac
            if (bOnMac == 0)
            {
               bAssureReplaceOccurs = true;
            }

            // check to make sure the file may be written
            if (saveFileName.indexOf("." + suffix) == -1)
            {
               saveFileName = saveFileName + "." + suffix;
               bAssureReplaceOccurs = true;

            }

            File newFile = new File(dir + strSep + saveFileName);
            if (OSwingUtilities.replaceExistingFile(newFile, bAssureReplaceOccurs))
            {
               boolean isSuccessful;

               OIO oio = new OIO(parent.getOnsetSystem());

               try
               {
                  parent.getOnsetSystem().writeLoggingMessage("Creating DTF or DSEC File");
                  isSuccessful = oio.rename(newFile, new File(strTemp));

                  // Check for success
                  if (isSuccessful)
                  {
                     osys.writeLoggingMessage("Renamed " + strTemp + " to: " + newFile.getName());

                     //Add this file to the recent files menu in the preferences
                     final String strFullPathName = dir + strSep + saveFileName;
                     parent.addRecentFile(strFullPathName);
                     break;
                  }

                  osys.writeLoggingMessage("Failed to rename " + strTemp + " to: " + newFile.getName());
                  JOptionPane.showMessageDialog(null,
                        UIMessageLibrary.getMessage(UIMessageLibrary.ERROR_RENAMING_TEMPFILE) + "<BR>Please choose another file or directory.",
                        "Write Error",
                        JOptionPane.ERROR_MESSAGE);

                  //don't exit, rather prompt for new name
                  continue;
               }
               catch (Exception e)
               {
                  JOptionPane.showMessageDialog(null,
                        e.getMessage(),
                        "Write Error",
                        JOptionPane.ERROR_MESSAGE);
                  OSwingUtilities.printStackTrace(e, osys);
                  bAutoSave = false;
                  continue;
               }
            }

            //return without saving
            return null;
         } //end try
         catch (NullPointerException e)
         {
            //Cancel occurred
            int result = JOptionPane.showOptionDialog(parent,
                  strBypassSave,
                  "Cancel Save?",
                  JOptionPane.DEFAULT_OPTION,
                  JOptionPane.QUESTION_MESSAGE,
                  null,
                  bypassOptions,
                  bypassOptions[0]); //the titles of buttons

            if (result == 0) //Don't Save
            {
               break;
            }
         }
      } //end while(true)

      // append file separator char if needed
      String fileSep = System.getProperty("file.separator");
      if (!dir.substring(dir.length() - 1, dir.length()).equals(fileSep))
      {
         dir += fileSep;
      }
      preferences.put("data_directory", dir);

      return saveFileName;
   }

   /**
    * This method displays a save dialog for manual file saving
    * @return true if okay to replace existing file, false if not
    * @param file	File object to check for existence
    * @param bAssureDialogOccurs   boolean to set most stringent requirement for printing dialog
    */
   public static boolean replaceExistingFile(File file, boolean bAssureDialogOccurs)
   {
      String strFileName = file.getPath();
      if (strFileName == null)
      {
         JOptionPane.showMessageDialog(null,
               "No filename selected.",
               "Cannot Save",
               JOptionPane.ERROR_MESSAGE);
         return false;
      }

      // Without bAssureDialogOccurs this returns true without checking whether the file exists.
      boolean bDialogShown = false;

      //in the case where we're not replacing a file, this var holds whether or not we'd like a JOptionPane to print up
      if (bAssureDialogOccurs)
      {
         bDialogShown = true;
      }

      //only want to print up a JoptionPane dialog if required
      if (bDialogShown)
      {
         if (file.exists())
         {
            int bOverwriteFile = JOptionPane.showConfirmDialog(
                  null,
                  "The file\n" + file.getPath() + "\n" +
                        "already exists.  Replace it?",
                  "Warning",
                  JOptionPane.OK_CANCEL_OPTION,
                  JOptionPane.WARNING_MESSAGE);

            // Only OK (0) allows the overwrite. Cancel, or closing the dialog (-1), returns false.
            if (bOverwriteFile == 0)
            {
               //user clicked OK
               return true;
            }
            else
            {
               //user clicked Cancel
               return false;
            }
         }
         else
         {
            //file doesn't exist currently
            return true;
         }
      }
      else
      {
         return true;
      }
   }

   /**
    * This function replaces the time separator characters colon (:), slash (/), and hyphen (-) in a time string
    * with the specified charReplace char so that they don't interfere with the file system.  Illegal file name
    * characters are then removed from the result.
    * @param strSrc   the original source string
    * @param charReplace   the character to replace bad characters with
    * @return the modified string with replaced characters
    */
   public static String replaceTimeChars(String strSrc, char charReplace)
   {
      final char[] charArrShortBadChars = {':', '/', '-'};
      char[] charArrSrc = strSrc.toCharArray(); //our input string
      char[] dst = new char[charArrSrc.length]; //our output string

      for (int index = 0; index < dst.length; index++)
      {
         // Unused output slots stay as spaces so the final trim removes them. The trim also strips
         // whitespace at either end of the source.
         dst[index] = ' ';
      }

      int bInSet = 0;
      int dstindex = 0;
      for (int srcindex = 0; srcindex < charArrSrc.length; srcindex++)
      {
         for (int bci = 0; bci < charArrShortBadChars.length; bci++)
         {
            if (!(charArrSrc[srcindex] != charArrShortBadChars[bci]))
            {
               bInSet = 1;
               break;
            }
         }
         //char in valid set?
         if (bInSet == 0)
         {
            //yes, copy from src to dst
            dst[dstindex++] = charArrSrc[srcindex];
         }
         else
         {
            //no, copy replacement char and reset boolean
            dst[dstindex++] = charReplace;
            bInSet = 0;
         }
      }

      // For "12:30-05" with '_', this gives "12_30_05". Characters illegal on the current platform
      // are then removed.
      return OSwingUtilities.removeIllegalChars(String.valueOf(dst).trim());
   }

   /**
    * This method presents a Save dialog and returns the filename and path of the selected file.  If the bAutoSave
    * parameter is set to 'true', then no dialog will be shown, and the actual String-built name and path
    * will be returned.
    */
   public static String saveFile(MilebexFrame parent, String strDir, String fileName,
                                 String strSuffix, boolean bAutoSave)
   {
      String strFilename = null;
      JFileChooser jfc = null;
      FileDialog fdlg = null;

      // Decode the incoming suffix
      boolean bOnMacos = (System.getProperty("mrj.version") != null);
      String title;
      if (strSuffix.equals("hobo"))
      {
         title = new String(".hobo Files");
      }
      else if (strSuffix.equals("hproj"))
      {
         title = new String(".hproj Files");
      }
      else if (strSuffix.equals("dtf"))
      {
         title = new String(".dtf Files");
      }
      else
      {
         title = '.' + strSuffix + " Files";
      }

      //infinite loop
      while (true)
      {
         if (bOnMacos)
         {
            // Prompt for file save
            fdlg = new FileDialog(parent, "Save File", FileDialog.SAVE);
            fdlg.setFilenameFilter(new HoboFilenameFilter(new String[]{strSuffix}));
            fdlg.setDirectory(strDir);
            fdlg.setFile(fileName);
            // With auto-save on, the dialog is never shown. getFile then returns the name set just
            // above, so the preset name is used.
            if (bAutoSave == false)
            {
               fdlg.setVisible(true);
            }

            if (fdlg.getFile() != null)
            {
               strDir = fdlg.getDirectory();
               String strFile = fdlg.getFile();
               strFilename = fdlg.getDirectory() + fdlg.getFile();

               if (strFile.indexOf("." + strSuffix) == -1)
               {
                  strFile += "." + strSuffix;
               }
               // An illegal name causes a warning and a retry with the illegal characters removed.
               // When auto-saving, that retry succeeds without any prompt.
               if (hasIllegalChars(strFile))
               {
                  String strLegalFile = removeIllegalChars(strFile);
                  final String s0 = "The file name\n" + strFile + "\n" +
                        "contains illegal characters.";
                  final String s1 = "\n\nA file name cannot contain any of the following characters,\n"
                        + OSwingUtilities.getIllegalChars() + "\n";
                  String strMessage = s0 + s1;
                  JOptionPane.showMessageDialog(
                        null,
                        strMessage,
                        "Save Warning",
                        JOptionPane.WARNING_MESSAGE);

                  fileName = strLegalFile;
                  continue;
               }
               else
               {
                  // The returned macOS path is built from the dialog values and may not carry the
                  // suffix added to strFile.
                  strFilename = fdlg.getDirectory() + fdlg.getFile();
                  return strFilename;
               }
            } //end if (fdlg.getFile() != null)
            else
            {
               return null; //canceled, hopefully
            }
         } //end if (bOnMacos)
         else
         {
            jfc = new JFileChooser(strDir);
            jfc.setFileFilter(new HoboFileFilter(new String[]{strSuffix},
                  title));
            jfc.setSelectedFile(new File(fileName));
            jfc.setCurrentDirectory(new File(strDir));

            if (bAutoSave == true)
            {
               if (hasIllegalChars(fileName))
               {
                  // The auto-save path is strDir plus the name, with no separator added, so strDir
                  // must end with one.
                  strFilename = strDir + removeIllegalChars(fileName);
               }
               else
               {
                  strFilename = strDir + fileName;
               }

               if (strFilename.indexOf("." + strSuffix) == -1)
               {
                  strFilename = strFilename + "." + strSuffix;
               }
               return strFilename;
            }
            else
            {
               //bAutoSave == false;
               int returnVal = jfc.showSaveDialog(parent);
               // An ERROR_OPTION result matches neither branch, so the loop shows the chooser
               // again.
               if (returnVal == JFileChooser.APPROVE_OPTION)
               {
                  String strDirectory = jfc.getCurrentDirectory().toString();
                  String strName = jfc.getName(jfc.getSelectedFile());

                  if (strName.indexOf("." + strSuffix) == -1)
                  {
                     strName += "." + strSuffix;
                  }

                  // If the chosen file is not directly in the current directory, the name becomes
                  // its path relative to that directory before the illegal-character check.
                  if ((strDirectory + System.getProperty("file.separator") + strName).length()
                        != (jfc.getSelectedFile().toString()).length())
                  {
                     strName = jfc.getSelectedFile().toString();
                     strName = strName.substring(strDirectory.length() + 1);
                  }

                  if (hasIllegalChars(strName))
                  {
                     removeIllegalChars(strName);
                     final String s0 = "The file name\n" + strName + "\n" +
                           "contains illegal characters.";
                     final String s1 = "\n\nA file name cannot contain any of the following characters,\n"
                           + OSwingUtilities.getIllegalChars() + "\n";
                     String strMessage = s0 + s1;
                     JOptionPane.showMessageDialog(
                           null,
                           strMessage,
                           "Save Warning",
                           JOptionPane.WARNING_MESSAGE);
                     // On Windows-type platforms an illegal name is only reported. The method
                     // returns null, which callers treat like a cancel.
                     return null;
                  }
                  else
                  {
                     return jfc.getSelectedFile().toString();
                  }
               }
               else if (returnVal == JFileChooser.CANCEL_OPTION)
               {
                  return null;
               }
            }
         } //end else for if (bOnMacos)
      } //end while(true)
   }


   /**
    * This method returns a long string containing the illegal characters.
    * @return a long string containing the illegal characters.
    */
   public static String getIllegalChars()
   {
      String s;
      final char[] charArrExtremelyBadChars = {':'};
      final char[] charArrExtremelyBadChars2 = {'/', '\\', ':', '*', '?', '\"', '<', '>', '|'};
      // The macOS runtime sets mrj.version. There only ':' is illegal. Elsewhere the nine
      // characters below are.
      if (System.getProperty("mrj.version") != null)
      {
         s = String.valueOf(charArrExtremelyBadChars);
      }
      else
      {
         s = String.valueOf(charArrExtremelyBadChars2);
      }

      return s;
   }

   /**
    * This method removes illegal characters from the given string and returns a clean String containing only good
    * characters.
    * @param strSrc	source String
    * @return the legalized String
    */
   public static String removeIllegalChars(String strSrc)
   {
      final String strCharSet = getIllegalChars();
      final char[] charArrBadChars = strCharSet.toCharArray();

      char[] charArrSrc = strSrc.toCharArray(); //our input string
      char[] dst = new char[charArrSrc.length]; //our output string
      //blank the dst char arr out
      for (int n = 0; n < dst.length; n++)
      {
         dst[n] = ' ';
      }
      int bInSet = 0;
      int j = 0;
      for (int i = 0; i < charArrSrc.length; i++)
      {
         for (int bci = 0; bci < charArrBadChars.length; bci++)
         {
            if (!(charArrSrc[i] != charArrBadChars[bci]))
            {
               bInSet = 1;
               break;
            }
         }
         //char in valid set?
         if (bInSet == 0)
         {
            //yes, copy from src to dst
            dst[j++] = charArrSrc[i];
         }
         else
         {
            //no, skip bad char and reset boolean
            bInSet = 0;
         }
      }

      // Illegal characters are dropped, not replaced. For example "a:b?.txt" becomes "ab.txt" on
      // Windows-type platforms and "ab?.txt" on macOS.
      return String.valueOf(dst).trim();
   } // end removeIllegalChars

   /**
    * This method checks the passed string and returns true if it contains any illegal characters.
    * @param strSrc	String to check for bad characters
    * @return true if the string contains an illegal character
    */
   public static boolean hasIllegalChars(String strSrc)
   {
      final String strCharSet = getIllegalChars();
      final char[] charArrBadChars = strCharSet.toCharArray();

      for (int n = 0; n < charArrBadChars.length; n++)
      {
         if (strSrc.indexOf(charArrBadChars[n]) > -1)
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Not implemented; always returns null.
    */
   protected static String selectFileToOpen(
         int filetype,
         Frame parent)
   {
      return null;
   }

   /**
    * A null os is caught and the trace goes to standard error instead. A separate overload exists
    * because OutOfMemoryError is not an Exception.
    */
   public static void printStackTrace(Exception e, OnsetSystem os)
   {
      try
      {
         os.writeLoggingMessage(e.getMessage());

         StackTraceElement[] ste = e.getStackTrace();
         for (int n = 0; n < ste.length; n++)
         {
            os.writeLoggingMessage(ste[n].toString());
         }
      }
      catch (NullPointerException ex)
      {
         ex.printStackTrace();
      }
   }

   public static void printStackTrace(OutOfMemoryError e, OnsetSystem os)
   {
      try
      {
         os.writeLoggingMessage(e.getMessage());

         StackTraceElement[] ste = e.getStackTrace();
         for (int n = 0; n < ste.length; n++)
         {
            os.writeLoggingMessage(ste[n].toString());
         }
      }
      catch (NullPointerException ex)
      {
         ex.printStackTrace();
      }
   }

   public static void displayThreadData(String strLabel, Thread t, OnsetSystem os)
   {
      try
      {
         // For a thread that has ended, getThreadGroup returns null. The NullPointerException that
         // follows is caught below.
         ThreadGroup tg = t.getThreadGroup();

         os.writeLoggingMessage(strLabel + " THREAD DATA:");
         os.writeLoggingMessage("Number of active threads: " + Thread.activeCount());
         os.writeLoggingMessage("Active thread name: " + t.getName());

         // activeCount is only an estimate, so enumerate can leave trailing null slots. The inner
         // catch covers those.
         Thread[] ta = new Thread[tg.activeCount()];
         tg.enumerate(ta);
         for (int n = 0; n < ta.length; n++)
         {
            Thread thread = ta[n];
            try
            {
               String sName = thread.getName();
               os.writeLoggingMessage("Thread name: " + sName);
            }
            catch (NullPointerException npe)
            {
               os.writeLoggingMessage("No Thread name.");
            }
         }
      }
      catch (NullPointerException npe)
      {
         npe.printStackTrace();
      }
   }

   public static Calendar getPrintableCalendar(Calendar c, int iOffset)
   {
      // Both offsets are in milliseconds. With iOffset 3600000 and a default raw offset of 0, the
      // copy moves forward one hour. Daylight saving is not part of the raw offset.
      int s = iOffset - TimeZone.getDefault().getRawOffset();
      Calendar cc;
      if (s != 0)
      {
         cc = (Calendar)c.clone();
         cc.add(Calendar.MILLISECOND, s);
      }
      else
      {
         // With no offset difference the same Calendar instance is returned, so changing the
         // result also changes the caller's calendar.
         cc = c;
      }

      return cc;
   }

   /**
    * This function fixes a text String so that it appears multi-line rather than a single long line.
    * The string is returned in HTML, so it's acceptable for use with Label-based components.
    * @param strIn
    * @param nLineLength
    * @return
    */
   public static String reformatUIString(String strIn, int nLineLength)
   {
      int i = 0;
      int j = 0;
      String s = "<HTML>";
      while (j < strIn.length())
      {
         j += nLineLength;
         if (j > strIn.length())
         {
            j = strIn.length();
         }
         else if (j < strIn.length())
         {
            // Entries equal to -888.88 are never part of a line: the scan moves back from the
            // width limit to the nearest space. For "hello world foo" and 8, the output is
            // "hello", " world", " foo". The space stays at the start of the next line.
            int k = j;
            while (k > i && strIn.charAt(k) != ' ')
            {
               k--;
            }
            if (k > i)
            {
               j = k;
            }
         }
         String ss = strIn.substring(i, j);
         s += ss + "<br>";
         i = j;
      }
      // This drops the "<br>" added after the last piece. An empty input returns "<HTML>".
      return s.endsWith("<br>") ? s.substring(0, s.length() - 4) : s;
   }

   public static String reformatUIStringInPixels(String strIn, FontMetrics metrics, int nTargetSize)
   {
      // Text that already fits is returned unchanged and without an "<html>" wrapper.
      if (metrics.stringWidth(strIn) <= nTargetSize)
      {
         //no need to reformat
         return strIn;
      }

      String strOut = "";
      int i = 0;
      int j = 0;
      // The pattern removes lowercase "<html>" and "</html>" only, so the width is measured on the
      // plain text.
      String s1 = strIn.replaceAll("<.?html>", ""); //so we don't have to deal with HTML tags
      while (j < s1.length())
      {
         j++;

         // The substring width is measured again after each added character. When it passes
         // nTargetSize, the break moves back to the last space and a "<br>" is added.
         if (metrics.stringWidth(s1.substring(i, j)) > nTargetSize)
         {
            //need to wrap
            int k = Math.min(j, s1.length() - 1);
            while (k > i && s1.charAt(k) != ' ')
            {
               k--;
            }
            j = (k > i) ? k : Math.max(j - 1, i + 1);

            String s2 = s1.substring(i, j);
            strOut += s2 + "<br>";
            i = j;
         }
      }
      // Any text after the last break is added as the final line. Otherwise the trailing "<br>" is
      // dropped.
      if (j > i)
      {
         strOut += s1.substring(i, j);
      }
      else
      {
         //drop the trailing line break
         strOut = strOut.substring(0, strOut.length() - 4);
      }

      return "<html>" + strOut + "</html>";
   }

   /**
    * This method removes leading zeros from a string; a string of just zeros becomes "0".
    */
   public static String removeLeadingZeros(String strIn)
   {
      if (strIn == null)
      {
         return strIn;
      }

      int nLen = strIn.length();
      boolean bAllZeros = true;
      char ch;

      for (int i = 0; i < nLen; i++)
      {
         ch = strIn.charAt(i);
         if (ch != '0')
         {
            bAllZeros = false;
            break;
         }
      }

      if (bAllZeros)
      {
         //string is just zeros, so completely knock the zeros out
         return "0";
      }

      //string does contain non-zero chars
      String s = "";
      for (int i = 0; i < nLen; i++)
      {
         ch = strIn.charAt(i);
         if (ch != '0')
         {
            s = strIn.substring(i);
            break;
         }
      }

      return s;
   }

   /**
    * This method parses and returns a human-readable version String
    */
   public static String parseFWVersion(short nVers)
   {
      // Each 4-bit nibble becomes one number. For 0x1234 this gives "12.3.4", and for 0x0234 it
      // gives "2.3.4".
      byte b0 = (byte)((nVers >> 12) & 0xF);
      byte b1 = (byte)((nVers >> 8) & 0xF);
      byte b2 = (byte)((nVers >> 4) & 0xF);
      byte b3 = (byte)(nVers & 0xF);

      String s = "";

      DecimalFormat dformat = new DecimalFormat("0");
      String bb0 = dformat.format(b0);
      String bb1 = null;
      // A zero top nibble is dropped, and a non-zero one is joined to the second digit with no dot
      // between them.
      if (bb0.equals("0"))
      {
         bb1 = dformat.format(b1); //first digit is zero, so toss it
      }
      else
      {
         bb1 = dformat.format(b0) + dformat.format(b1);
      }

      String bb2 = dformat.format(b2);
      String bb3 = dformat.format(b3);

      s = bb1 + "." + bb2 + "." + bb3;
      return s;
   } // end parseFWVersion

   public static double[] getStatistics(double[] temperature)
   {
      return getStatistics(temperature, temperature.length);
   }

   /**
    * The result is {min, max, mean, sample std dev} over the first length entries, skipping any
    * equal to -888.88. For {1, 3, -888.88} it is {1, 3, 2, 1.414}.
    */
   public static double[] getStatistics(double[] temperature, int length)
   {
      // When every entry is skipped, min stays +Infinity, max stays -Infinity, and mean and std
      // dev are 0.
      double min = Double.POSITIVE_INFINITY;
      double max = Double.NEGATIVE_INFINITY;
      double mean = 0;
      double stdDev = 0;

      //min and max
      int n = length;
      for (int i = 0; i < length; i++)
      {
         if (temperature[i] == -888.88)
         {
            n--;
            continue;
         }

         if (temperature[i] < min)
         {
            min = temperature[i];
         }
         if (temperature[i] > max)
         {
            max = temperature[i];
         }

         mean += temperature[i];
      }
      if (n == 0)
      {
         mean = 0;
      } //check for divide-by-zero
      else
      {
         mean /= n;
      }

      //std dev
      for (int i = 0; i < length; i++)
      {
         if (temperature[i] == -888.88)
         {
            continue;
         }
         stdDev += Math.pow(temperature[i] - mean, 2);
      }
      // The divisor is n-1 (sample standard deviation). With fewer than two counted values the
      // result is 0 rather than a division by zero.
      if (n < 2)
      {
         stdDev = 0;
      } //check for divide-by-zero
      else
      {
         stdDev /= (n - 1);
         stdDev = Math.sqrt(stdDev);
      }

      double[] d = new double[4];
      d[0] = min;
      d[1] = max;
      d[2] = mean;
      d[3] = stdDev;

      return d;
   }

   public static double getMaxValue(double[] data)
   {
      // Entries equal to -888.88 are skipped. An empty or fully skipped array returns -Infinity.
      double dMaxValue = Double.NEGATIVE_INFINITY;
      for (int i = 0; i < data.length; i++)
      {
         if (data[i] != -888.88 && data[i] > dMaxValue)
         {
            dMaxValue = data[i];
         }
      }
      return dMaxValue;
   }

   public static double getMinValue(double[] data)
   {
      // Entries equal to -888.88 are skipped. An empty or fully skipped array returns +Infinity.
      double dMinValue = Double.POSITIVE_INFINITY;
      for (int i = 0; i < data.length; i++)
      {
         if (data[i] != -888.88 && data[i] < dMinValue)
         {
            dMinValue = data[i];
         }
      }
      return dMinValue;
   }

   public static double getAvgValue(double[] data)
   {
      double dAvgValue = 0;
      int numValidData = data.length;
      //find average
      for (int i = 0; i < data.length; i++)
      {
         if (data[i] == -888.88)
         {
            numValidData--;
            continue;
         }

         dAvgValue += data[i];
      }
      // This returns 0 when every entry is -888.88 or the array is empty.
      if (numValidData == 0)
      {
         dAvgValue = 0;
      } //check for divide-by-zero
      else
      {
         dAvgValue /= numValidData;
      }

      return dAvgValue;
   }

   public static String getDocsDirectoryName()
   {
      String returnValue;
      // Without mrj.version, this returns "My Documents".
      if (System.getProperty("mrj.version") == null)
      {
         returnValue = "My Documents";
      }
      else
      {
         returnValue = "Documents";
      }
      return returnValue;
   }

   /* Creates, centers and shows a simple progress dialog */
   public static JDialog showGenericProgressDialog(Frame parent, boolean isModal, String text1, String text2)
   {
      JDialog dlog = new JDialog(parent, isModal);
      dlog.setTitle(text1);
      FlowLayout fl = new FlowLayout(FlowLayout.CENTER, 10, 10);
      dlog.getContentPane().setLayout(fl);
      Label lb = new java.awt.Label(text2);
      dlog.getContentPane().add(lb);
      dlog.setResizable(false);
      // The dialog is packed before centering so that its size is known.
      dlog.pack();
      OSwingUtilities.centerWindow(dlog);
      // For a modal dialog this call blocks until the dialog closes.
      dlog.setVisible(true);
      return dlog;
   }

   // Methods to simplify creating normal looking titled borders

   public static TitledBorder createTitledBorder(String s)
   {
      return new TitledBorder(new LineBorder(Color.black, 1, true), s);
   }

   public static TitledBorder createTitledBorder(String s, Color c)
   {
      return new TitledBorder(new LineBorder(c, 1, true), s);
   }

   public static TitledBorder createTitledBorder(String s, Color c, int i)
   {
      // The int arguments are not used. The line is 1 pixel with rounded corners.
      return new TitledBorder(new LineBorder(c, 1, true), s);
   }

   public static TitledBorder createTitledBorder(String s, Color c, int i, int j)
   {
      // This variant draws square corners, unlike the rounded ones above.
      return new TitledBorder(BorderFactory.createLineBorder(c, 1), s);
   }

   public static void printMirrorString(String str, Color textColor, double dx, double dy, Dimension background, Graphics2D g2)
   {
      Paint origPaint = g2.getPaint();
      g2.setPaint(textColor);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      Font fon = new Font("Impact", Font.PLAIN, 82);
      g2.setFont(fon);

      FontMetrics metrics = g2.getFontMetrics();
      // dx and dy are fractions of the background size. At width 400 and dx 0.5, text 100 wide
      // starts at x 150.
      int nAverage = (int)(background.getWidth() * dx);
      int x = nAverage - metrics.stringWidth(str) / 2;
      int y = (int)(background.getHeight() * dy) + metrics.getHeight() / 2;
      GradientPaint gp = new GradientPaint(0, y - metrics.getHeight(), textColor, 0, y, textColor.darker().darker());
      g2.setPaint(gp);
      g2.drawString(str, x, y);

      //draw the mirrored reflection below the text
      g2.scale(1, -1);
      // After the y flip, -y mirrors the baseline. The reflection is drawn 4 pixels below the
      // text.
      gp = new GradientPaint(nAverage, -y, Milebex.getApplicationColor().brighter(), nAverage, -y - metrics.getHeight() / 2, Milebex.getApplicationColor());
      g2.setPaint(gp);
      g2.drawString(str, x, -y - 4);

      g2.setPaint(origPaint);
      // The second flip undoes the first. The font and antialiasing hint stay changed on g2.
      g2.scale(1, -1);
   } //end printMirrorString

   public static boolean isPointVisibleOnScreens(double x, double y)
   {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gd = ge.getScreenDevices();
      System.out.println("Found " + gd.length + " monitors");

      //test against all screens
      for (int i = 0; i < gd.length; i++)
      {
         Rectangle bounds = gd[i].getDefaultConfiguration().getBounds();
         System.out.println("Graphics Device " + i + " bounds = " + bounds);
         // Screen edges count as inside the bounds.
         if(x >= bounds.getX() && x <= bounds.getX() + bounds.getWidth() &&
               y >= bounds.getY() && y <= bounds.getY() + bounds.getHeight() )
         {
            System.out.println("Point is on screen " + i);
            return true;
         }
         // For platform 3, each screen is widened by 4 pixels on every side. For bounds 0..1920, x
         // from -4 to 1924 is accepted.
         if(OnsetSystem.getPlatform() == 3) //Windows
         {
            //for windows
            Rectangle newBounds = new Rectangle((int)bounds.getX() - 4, (int)bounds.getY() - 4,
                  (int)bounds.getWidth() + 8, (int)bounds.getHeight() + 8);
            if(x >= newBounds.getX() && x <= newBounds.getX() + newBounds.getWidth() &&
                  y >= newBounds.getY() && y <= newBounds.getY() + newBounds.getHeight() )
            {
               System.out.println("Point is on screen (accounting for windows coordinate system) " + i);
               return true;
            } //end if
         }
      } //end for i
      return false;
   } //end isPointVisibleOnScreens(double, double)

   public static String byteArrayToString(byte[] b, int iNumBytes, int iNewLineBytes)
   {
      String strOut = "";
      try
      {
         for (int i = 0; i < iNumBytes; i++)
         {
            // A newline comes before every iNewLineBytes-th byte. An iNewLineBytes of 0 throws at
            // the second byte, and the output ends after the first byte.
            if (i != 0 && (i % iNewLineBytes) == 0)
            {
               strOut += "\n";
            }
            // Each byte becomes two uppercase hex digits. For example 10 gives "0x0A " and -1
            // gives "0xFF ".
            String s = Integer.toHexString(b[i] & 0xFF).toUpperCase();
            if (s.length() > 1)
            {
               strOut += "0x" + s + " ";
            }
            else
            {
               strOut += "0x0" + s + " ";
            }

            //stop after a 0xFD byte
            if (b[i] == (byte)0xFD)
            {
               // Output stops after the first 0xFD byte, and that byte is included.
               break;
            }
         }
      }
      catch (Exception e)
      {
      }
      // A count past the end of the array stops the output at the last byte and returns what was
      // built so far.
      return strOut;
   }

   public static String byteArrayToString(byte[] b, int iNumBytes)
   {
      String strOut = "";
      try
      {
         for (int i = 0; i < iNumBytes; i++)
         {
            String s = Integer.toHexString(b[i] & 0xFF).toUpperCase();
            if (s.length() > 1)
            {
               strOut += "0x" + s + " ";
            }
            else
            {
               strOut += "0x0" + s + " ";
            }
         }
      }
      catch (Exception e)
      {
      }
      return strOut;
   }

   public static byte[] arrayCopyAndGrow(byte src[], int srcPos, byte dst[], int dstPos, int iNumBytesToCopy)
         throws Exception
   {
      try
      {
         //check if buffer needs to grow
         if (dstPos + iNumBytesToCopy > dst.length)
         {
            //grow buffer by 10% of original size, or more if needed to fit the copy
            int nNewLength = Math.max(dst.length + (int)(dst.length * 0.1), dstPos + iNumBytesToCopy);
            // For example, with length 100 and a need of 103, the new buffer is 110. With a need
            // of 115, it is 115.
            byte[] newBuffer = new byte[nNewLength];
            System.arraycopy(dst, 0, newBuffer, 0, dst.length);
            dst = newBuffer;
         }
         System.arraycopy(src, srcPos, dst, dstPos, iNumBytesToCopy);
      }
      catch (Exception e)
      {
         throw e;
      }
      // The result can be a new array, so callers must use it in place of dst. The old array is
      // left unchanged.
      return dst;
   }

   // Loads a class by name for the preferences node lookup
   private static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // A missing application class becomes an error, not a checked exception, with the
         // original cause attached.
         throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
      }
   }
}
