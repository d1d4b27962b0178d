/*
 * Shows a single borderless splash window, centered on screen, whose whole picture is rendered
 * once into an offscreen image at construction and then copied to the screen on each repaint.
 * splash() creates and shows the shared instance and may wait on its monitor until the loaded flag
 * is set. The constructor's error path, the end of paintMe() and a click on a dismissable window
 * each set that flag and notify waiters. disposeSplash() tears the window down and clears the
 * instance so splash() can build a new one, while invokeMain() separately calls a named class's
 * static main(String[]) by reflection.
 */
package Milebex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class SplashWindow extends Window {
  /**
   * The one shown window; splash() builds a new one only while this is null, and disposeSplash()
   * resets it.
   */
  private static SplashWindow instance;
  /**
   * Offscreen image of size width by height, filled once by paintMe() in the constructor and only
   * copied by paint().
   */
  private BufferedImage buffer = null;
  private int width;
  private int height;
  /**
   * Point size of titleFont; the window's width is derived from the title drawn in this font, so
   * changing it rescales the whole splash.
   */
  private static int fontSize = 80;
  private static Font titleFont = new Font("Impact", Font.PLAIN, fontSize);
  /**
   * Set once the picture is ready, loading failed or a click dismissed the window; splash() waits
   * on the instance monitor until it is true.
   */
  private boolean loaded = false;
  /**
   * When true, a mouse click closes the splash and paintMe() adds a hint saying so.
   */
  private boolean dismissable = false;
  // Cached class object for String[]
  static Class stringArrayClass;

  /**
   * Sizes the window from the title text and prerenders it. Example: a title 400 px wide in
   * titleFont gives width 600 and height 300, placed at (660, 390) on a 1920×1080 screen.
   */
  private SplashWindow(Frame owner, boolean dismissable) {
    super(owner);
    this.dismissable = dismissable;
    MediaTracker tracker = new MediaTracker(this);

    try {
      tracker.waitForID(0);
    } catch(InterruptedException e) {
      ;
    }

    // On this path the window still marks itself loaded and notifies, so a thread waiting in
    // splash() is woken instead of blocking.
    if(tracker.isErrorID(0)) {
      // If an error occurred while loading (like the image can't be
      // found), we will exit this SplashWindow gracefully.
      this.setSize(0, 0);
      System.err.println("Warning: SplashWindow couldn\'t load splash image.");
      synchronized(this) {
        this.loaded = true;
        this.notifyAll();
        return;
      }
    }

    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    JLabel label = new JLabel();
    double SPLASH_SCALE = 1.5;
    label.setFont(titleFont);
    width = (int)(SPLASH_SCALE * label.getFontMetrics(titleFont).stringWidth(HOBOware.getFullApplicationName()));
    height = (int)((double)width * 0.5);

    this.setSize(width, height);
    this.setLocation((dim.width - width) / 2, (dim.height - height) / 2);
    // Clicks are ignored unless the window was made dismissable; otherwise the flag is set and
    // waiters are notified before disposeSplash() removes the window.
    this.addMouseListener(new MouseAdapter() {
      public final void mouseClicked(MouseEvent event) {
        if(!SplashWindow.isDismissable(SplashWindow.this)) return;
        synchronized(SplashWindow.this) {
          SplashWindow.setLoaded(SplashWindow.this, true);
          SplashWindow.this.notifyAll();
        }

        SplashWindow.disposeSplash();
      }
    });

    // The buffer is created with the default screen's configuration, so paint() copies it in a
    // compatible pixel layout.
    GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice device = environment.getDefaultScreenDevice();
    GraphicsConfiguration configuration = device.getDefaultConfiguration();
    buffer = configuration.createCompatibleImage(width, height);
    paintMe(buffer.getGraphics());
  }

  /**
   * Copies the prerendered buffer; no drawing happens here, so every repaint shows the same
   * picture.
   */
  public void paint(Graphics graphics) {
    Graphics2D g2 = (Graphics2D)graphics;
    g2.drawImage(buffer, 0, 0, this);
  }

  /**
   * Draws the full splash onto the given graphics, normally the buffer, then sets loaded and wakes
   * any waiter. Positions are relative to width, height and the title ascent, so they scale with
   * the title size.
   */
  public void paintMe(Graphics graphics) {
    Color olColor = Milebex.getApplicationColor().darker();
    Color white = new Color(225, 225, 225);
    Graphics2D g2 = (Graphics2D)graphics;
    
    // Enable anti-aliasing
    ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    
    // Fill background with lighter application color and a gradient color
    g2.setPaint(new GradientPaint(0f, 0f, olColor.brighter().brighter(), 0f, height/2, olColor));
    // The gradient runs from two steps brighter than the darkened application color at the top to
    // that color at half height; GradientPaint keeps the end color below that.
    g2.fillRect(0, 0, width, height);
    
    // Lay out the splash window stuff
    g2.setFont(titleFont);
    

    // Compute title/icon layout
    Dimension     limits       = new Dimension(width, height);
    // These title metrics are kept so the trademark offset can still measure in the title font
    // after the font has been switched.
    FontMetrics titleMetrics = g2.getFontMetrics();
    int titleStringHeight = titleMetrics.getAscent();
    ImageIcon icon;
    ImageIcon iconReflection;
    
    // Get the appropriate icon (HOBOwarePro vs. HOBOwareLite)
    if (Milebex.isLiteVersion()) {
      // Each icon is scaled to a square whose side is the title ascent, so the logo matches the
      // lettering height.
      icon = new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/HOBOworld_Icons/HOBOwareLite.png"))
      .getScaledInstance(titleStringHeight, titleStringHeight, Image.SCALE_SMOOTH));
      iconReflection = new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/HOBOworld_Icons/HOBOwareLiteReflection.png"))
      .getScaledInstance(titleStringHeight, titleStringHeight, Image.SCALE_SMOOTH));
    }
    else {
      icon = new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/HOBOworld_Icons/HOBOwarePro.png"))
      .getScaledInstance(titleStringHeight, titleStringHeight, Image.SCALE_SMOOTH));
      iconReflection = new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource("Milebex/Images/HOBOworld_Icons/HOBOwareProReflection.png"))
      .getScaledInstance(titleStringHeight, titleStringHeight, Image.SCALE_SMOOTH));
    }
    // The title is centered on a point shifted right by half the icon width, so icon and title
    // together sit near the middle. Example: width 600 and a 60 px icon give center 330, and a 400
    // px title then starts at xTitle 130.
    int center = (int)(limits.getWidth() * 0.5) + (int)(icon.getImage().getWidth(null) * 0.5);

    
    int xTitle = center - g2.getFontMetrics().stringWidth(HOBOware.getFullApplicationName())/2;
    // The baseline sits at 45% of the height plus half the ascent, e.g. 135 + 30 = 165 for height
    // 300 and ascent 60.
    int yTitle = (int)(limits.getHeight() * 0.45) + titleStringHeight / 2;

    
    // HOBOware Title
    GradientPaint textPaint = new GradientPaint(0f, yTitle-titleStringHeight, white, 0f, yTitle, white.darker().darker());
    g2.setPaint(textPaint);
    g2.drawString(HOBOware.getFullApplicationName(), xTitle, yTitle);

    // Draw (r) trademark symbol
    g2.setFont(new Font("Impact", Font.PLAIN, 14));
    String theRegisteredTrademarkSymbol = "®";
    // The mark is centered on the end of the getApplicationName() part of the title, measured with
    // the title metrics, and raised 60% of the ascent above the baseline.
    g2.drawString(theRegisteredTrademarkSymbol,
                  xTitle + titleMetrics.stringWidth(HOBOware.getApplicationName()) - g2.getFontMetrics().stringWidth(theRegisteredTrademarkSymbol) / 2,
                  yTitle - (int)(0.6*titleStringHeight));

    // Draw reflection of HOBOwarePro (mirror image)
    g2.setFont(titleFont);
    // Flipping the y axis mirrors the text, and drawing at -yTitle-4 puts the mirrored baseline 4
    // px below the real one. The gradient, given in flipped coordinates, fades over half the
    // ascent toward the background color, and the second scale() restores normal orientation
    // before anything else is drawn.
    g2.scale(1.0, -1.0);
    GradientPaint textPaint2 = new GradientPaint(center, -yTitle, olColor.brighter().brighter(), center, -yTitle - (int)(0.5 * titleStringHeight), olColor);
    g2.setPaint(textPaint2);
    g2.drawString(HOBOware.getFullApplicationName(), xTitle, -yTitle-4);
    g2.scale(1.0, -1.0);
    
    // Draw the company name
    if (System.getProperty("mrj.version") == null) {
      g2.setFont(new Font("Impact", Font.BOLD, 24));
    }
    else {
      g2.setFont(new Font("Impact", Font.PLAIN, 24));      
    }
    // The fixed company line sits one title ascent above the title baseline, left-aligned with the
    // title.
    int yCompany = yTitle - titleStringHeight;
    GradientPaint textPaint3 = new GradientPaint(0f, yCompany-g2.getFontMetrics().getAscent(), white, 0f, yCompany, white.darker().darker());
    g2.setPaint(textPaint3);
    g2.drawString("sample", xTitle, yCompany);
    
    // Draw HOBO Data Loggers & Devices Text
    int yDevices = yTitle + (int)(0.5 * titleStringHeight);
    // This line is drawn in the 24 pt font set for the company line, with its baseline half a
    // title ascent below the title and centered on the same point.
    String dataLoggersAndDevices = "Software for HOBO Data Loggers & Devices";
    int xDevices = center - g2.getFontMetrics().stringWidth(dataLoggersAndDevices) / 2;
    GradientPaint textPaint4 = new GradientPaint(0f, yDevices-g2.getFontMetrics().getAscent(), white, 0f, yDevices, white.darker().darker());
    g2.setPaint(textPaint4);
    g2.drawString(dataLoggersAndDevices, xDevices, yDevices);
    
    // Draw reflection of HOBO Data Loggers & Devices Text (mirror image)
    g2.scale(1.0, -1.0);
    // Same mirror technique as the title reflection, fading over three quarters of this font's
    // ascent.
    GradientPaint textPaint5 = new GradientPaint(center, -yDevices, olColor.brighter().brighter(), center, -yDevices - (int)(g2.getFontMetrics().getAscent() * 0.75), olColor);
    g2.setPaint(textPaint5);
    g2.drawString(dataLoggersAndDevices, xDevices, -yDevices-4);
    g2.scale(1.0, -1.0);
    
    // Draw the application logo left of the title
    int xLogo = xTitle - (int)(icon.getImage().getWidth(null) * 1.2);
    g2.drawImage(icon.getImage(), xLogo, yTitle - icon.getImage().getHeight(null) + 4, null);
    g2.drawImage(iconReflection.getImage(), xLogo, yTitle, null);

    // Draw general information
    String version = "Version "+Milebex.getApplicationVersion();
    // The build label is the version plus the platform descriptor, with the build number appended
    // unless HOBOware.isRC() is true.
    String buildType = null;  
    if (System.getProperty("mrj.version") != null) {
      buildType = version + Milebex.getMacBuildDescriptor(); 
    }
    else {
    	buildType = version + Milebex.getPCBuildDescriptor(); 
    }
    if (!HOBOware.isRC()) {
    	buildType += Milebex.getBuildNumber();
    }
    // Draw the build type
  	g2.setFont(new Font("Tahoma", Font.BOLD, 16));
  	g2.setPaint(white);
    int xOffset = 15;
    int yOffset = 15 + g2.getFontMetrics().getAscent();
    g2.drawString(buildType, xOffset, yOffset);
    
    // Draw the copyright
  	String copyright = "©2002-2008 Sample Devices Inc.";
    g2.drawString( copyright, width - g2.getFontMetrics().stringWidth(copyright) - 15, yOffset );

    // Draw the click anywhere to dismiss (if shown on dialog)
    if (dismissable) {
      String dismissText = "Click anywhere in window to dismiss.";
      // The hint baseline is placed one ascent plus 15 px above the bottom edge.
      yOffset = height - 15 - g2.getFontMetrics().getAscent();
      g2.setPaint( white.darker().darker() );
      g2.drawString( dismissText, xOffset, yOffset );
    }

    // Setting loaded here releases a caller blocked in splash(); notifyAll() needs the monitor,
    // hence the synchronized block.
    if(!this.loaded) {
      this.loaded = true;
      synchronized(this) {
        this.notifyAll();
      }
    }
  }

  /**
   * Creates and shows the splash only if none exists, so repeated calls are ignored. A missing
   * owner is replaced by a fresh Frame, which disposeSplash() later disposes.
   */
  public static void splash( Frame owner, boolean dismissable ) {
    if(instance == null) {
      if(owner == null) {
        owner = new Frame();
      }

      instance = new SplashWindow(owner, dismissable);
      instance.setVisible(true);
      // The caller blocks until loaded only when it is not the event dispatch thread and the
      // runtime reports one processor; interrupts are swallowed and the wait resumes.
      if(!EventQueue.isDispatchThread() && Runtime.getRuntime().availableProcessors() == 1) {
        synchronized(instance) {
          while(!instance.loaded) {
            try {
              instance.wait();
            } catch(InterruptedException e) {
              ;
            }
          }

        }
      }
    }
  }

  /**
   * With a JFrame owner only the splash is disposed; any other owner, such as the Frame made in
   * splash(), is itself disposed, which also disposes the windows it owns. Does nothing when no
   * splash exists.
   */
  public static void disposeSplash() {
    if(instance != null) {
      if(instance.getOwner() instanceof JFrame) {
        instance.dispose();

      } else {
        instance.getOwner().dispose();
      }

      instance = null;
    }
  }

  /**
   * Looks up the public main(String[]) of the named class and invokes it statically with args. Any
   * failure, including an exception thrown by main itself, surfaces as an InternalError carrying
   * the original as its cause.
   */
  public static void invokeMain( String className, String[] args ) {
    try {
      Class mainClass = Class.forName( className );
      // The String[] class object is resolved once by its binary name and cached in
      // stringArrayClass.
      Class[] parameterTypes = new Class[] { stringArrayClass == null ? (stringArrayClass = classForName( "[Ljava.lang.String;" )) : stringArrayClass };
      Method mainMethod = mainClass.getMethod( "main", parameterTypes );
      Object[] arguments = new Object[] { args };
      mainMethod.invoke( (Object)null, arguments );
    } catch(Exception e) {
      InternalError error;
      (error = new InternalError( "Failed to invoke main method" )).initCause( e );
      throw error;
    }
  }
  
  /**
   * These static accessors let the anonymous mouse listener read and set private state; setLoaded
   * returns the value it stores.
   */
  static boolean isDismissable(SplashWindow window) {
    return window.dismissable;
  }

  static boolean setLoaded(SplashWindow window, boolean loaded) {
    return (window.loaded = loaded);
  }

  /**
   * A ClassNotFoundException becomes a NoClassDefFoundError with it as cause, and every Throwable
   * is rethrown through unchain().
   */
  private static Class classForName(String name) {
    try {
      try {
        return Class.forName(name);
      } catch (ClassNotFoundException e) {
        throw unchain(new NoClassDefFoundError().initCause(e));
      }
    } catch(Throwable thrown) {
      throw unchain(thrown);  // Java compiler does not know that we always throw
    }
  }

  /**
   * Erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown without
   * being declared; the RuntimeException return type only lets callers write throw unchain(...).
   */
  private static <T extends Throwable>
  RuntimeException unchain(Throwable thrown) throws T {
    throw (T)thrown;
  }
}
