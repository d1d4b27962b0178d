/*
 * Swing combo box that picks its UI delegate class by the current look-and-feel class name from a
 * static registry and hands the popup stored by setPopup to that delegate. The static block
 * registers delegates for Metal and Motif always, for Windows only when the OS name contains
 * "windows", and one of two Aqua delegates on Mac OS depending on whether the OS version starts
 * with "10.5". When no delegate is registered or one cannot be created, a DefaultComboBoxUIExt is
 * installed instead.
 */
package com.quasavik.component.util.swing;

import java.util.Hashtable;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class JComboBoxExt extends JComboBox {
   /**
    * Keyed by look-and-feel class name; as a Hashtable it rejects a null name or class with
    * NullPointerException.
    */
   private static Map uiClassMap = new Hashtable();
   private ComboPopup popup;
   
   public JComboBoxExt() {
      
   }
   
   /**
    * Reinstalls the UI so a popup set after construction reaches the delegate.
    */
   public void setPopup(ComboPopup popup) {
      this.popup = popup;
      this.updateUI();
   }
   
   public void updateUI() {
      LookAndFeel lf = UIManager.getLookAndFeel();
      Class uiClass;
      
      if ((uiClass = getComboBoxUI(lf.getClass().getName())) != null) {
         try {
            // A registered class needs a public no-argument constructor and must implement
            // ComboBoxUIExt; otherwise the exception is swallowed and the default delegate below
            // is used.
            ComboBoxUI cui = (ComboBoxUI)uiClass.newInstance();
            ((ComboBoxUIExt)cui).setComboPopup(popup);
            
            setUI(cui);
            return;
         } catch (Exception e) {}
      }
      
      // No registered UI for the current look and feel, or it could not be created
      DefaultComboBoxUIExt ui = new DefaultComboBoxUIExt();
      ui.setComboPopup(popup);
      
      setUI(ui);
   }
   
   public static void addComboBoxUI(String lnfName, Class uiClass) {
      uiClassMap.put(lnfName, uiClass);
   }
   
   public static void removeComboBoxUI(String lnfName) {
      uiClassMap.remove(lnfName);
   }
   
   public static Class getComboBoxUI(String lnfName) {
      return (Class)uiClassMap.get(lnfName);
   }
   
   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, so a missing delegate class makes
    * this class's static initialization fail instead of being skipped.
    */
   private static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   static Class metalComboBoxUIClass;
   static Class motifComboBoxUIClass;
   static Class windowsComboBoxUIClass;
   static Class aquaLeopardComboBoxUIClass;
   static Class aquaComboBoxUIClass;
   
   static {
      // Each ternary loads the class only when its cached field is still null and stores the
      // result there.
      addComboBoxUI("javax.swing.plaf.metal.MetalLookAndFeel", (
         metalComboBoxUIClass == null ?
            (metalComboBoxUIClass =
               loadClass(
                  "com.quasavik.component.util.swing.MetalComboBoxUIExt"
               )
            ) : metalComboBoxUIClass
      ));
      
      addComboBoxUI("com.sun.java.swing.plaf.motif.MotifLookAndFeel", (
         motifComboBoxUIClass == null ?
            (motifComboBoxUIClass =
               loadClass(
                  "com.quasavik.component.util.swing.MotifComboBoxUIExt"
               )
            ) : motifComboBoxUIClass
      ));
      
      if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
         addComboBoxUI("com.sun.java.swing.plaf.windows.WindowsLookAndFeel", (
            windowsComboBoxUIClass == null ?
               (windowsComboBoxUIClass =
                  loadClass(
                     "com.quasavik.component.util.swing.WindowsComboBoxUIExt"
                  )
               ) : windowsComboBoxUIClass
         ));
      }
      
      if (System.getProperty("os.name").startsWith("Mac OS")) {
         if (System.getProperty("os.version").startsWith("10.5")) {
            addComboBoxUI("apple.laf.AquaLookAndFeel", (
               aquaLeopardComboBoxUIClass == null ?
                  (aquaLeopardComboBoxUIClass =
                     loadClass(
                        "com.quasavik.component.util.swing.CUIAquaComboBoxExt"
                     )
                  ) : aquaLeopardComboBoxUIClass
            ));
         } else {
            addComboBoxUI("apple.laf.AquaLookAndFeel", (
               aquaComboBoxUIClass == null ?
                  (aquaComboBoxUIClass =
                     loadClass(
                        "com.quasavik.component.util.swing.AquaComboBoxUIExt"
                     )
                  ) : aquaComboBoxUIClass
            ));
         }
      }
   }
}
