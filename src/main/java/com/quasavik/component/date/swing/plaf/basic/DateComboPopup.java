package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.swing.JDatePicker;
import com.quasavik.component.date.swing.JMonthView;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;

import javax.swing.AbstractListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Helper class that assists the <code>UI</code> class for
 * <code>JDatePicker</code> instances in managing the pop-up behavior of the
 * internal combo box.
 */
final class DateComboPopup implements ComboPopup {
  /** The combo box. */
  private JComboBox comboBox;

  /** The popup window for the combo box. */
  private MonthPopupWindow popupWindow;

  /** The month view. */
  private JMonthView monthView;

  /** The date picker component. */
  private JDatePicker datePicker;

  /** A list for the combo box. */
  private JList list;

  /**
   * Creates a new date combo box popup container for the specified
   * combo box.
   *
   * @param comboBox   the combo box.
   * @param datePicker the date picker component.
   * @param monthView  the month view.
   */
  public DateComboPopup(JComboBox comboBox, JDatePicker datePicker,
                        JMonthView monthView) {
    this.comboBox = comboBox;
    this.datePicker = datePicker;
    this.monthView = monthView;
    // Every visibility change of the window is mirrored into the picker's calendarVisible
    // property.
    this.popupWindow = new MonthPopupWindow(monthView, this.datePicker);
    this.popupWindow.addChangeListener(new ChangeListener() {
      public final void stateChanged(ChangeEvent event) {
        DateComboPopup.this.datePicker.setCalendarVisible(popupWindow.isVisible());
      }
    });
    // getList always returns this same empty list, never null.
    list = createEmptyList();
  }

  /** Creates an empty list. */
  private JList createEmptyList() {
    // The list is effectively an empty list.
    AbstractListModel model = new AbstractListModel() {
      public final int getSize() {
        return 0;
      }

      public final Object getElementAt(int index) {
        return null;
      }
    };
    return new JList(model);
  }

  /**
   * Shows the popup.
   */
  public final void show() {
    // Typed text is committed before the popup opens. "Today" is set again at every opening, so a
    // long-lived picker still marks the current day.
    datePicker.commitEdit();
    monthView.getMonthModel().setToday(new Date(System.currentTimeMillis()));
    // The popup's right edge lines up with the combo's right edge, and its top with the combo's
    // bottom. For example, a combo 150 wide with a view 200 wide gives x = -50. The coordinates
    // are relative to the combo box.
    Rectangle bounds = computeBounds(comboBox.getWidth() -
        monthView.getPreferredSize().width, comboBox.getHeight(),
        monthView.getPreferredSize().width,
        monthView.getPreferredSize().height);
    popupWindow.show(comboBox, bounds.x, bounds.y);
  }

  /**
   * Computes the bounds for a rectangle of specific <code>width</code>
   * and <code>height</code> at the desired location, moved so that it
   * fits on the invoker's screen.
   *
   * @param x      the desired x-coordinate.
   * @param y      the desired y-coordinate.
   * @param width  the desired width.
   * @param height the desired height.
   * @return the desired rectangle, moved where it does not fit on the
   *         screen.
   */
  private Rectangle computeBounds(int x, int y, int width, int height) {
    // The raster screen that contains the combo's top-left corner is chosen. If there is none, the
    // combo's own configuration is used.
    GraphicsConfiguration graphicsConfiguration = null;
    Point corner = comboBox.getLocationOnScreen();
    GraphicsEnvironment graphicsEnvironment =
        GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] devices = graphicsEnvironment.getScreenDevices();
    for (int i = 0; i < devices.length; i++) {
      if (devices[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
        GraphicsConfiguration current =
            devices[i].getDefaultConfiguration();
        if (current.getBounds().contains(corner)) {
          graphicsConfiguration = current;
          break;
        }
      }
    }
    if (graphicsConfiguration == null) {
      graphicsConfiguration = comboBox.getGraphicsConfiguration();
    }
    // The screen origin converted into combo coordinates shifts the screen bounds into the same
    // space as the requested rectangle. For example, a combo at screen (400, 300) gives point
    // (-400, -300).
    Point point = new Point();
    SwingUtilities.convertPointFromScreen(point, comboBox);
    // With all insets zero, the whole screen area counts as usable.
    Insets screenInsets = new Insets(0, 0, 0, 0);
    Rectangle screenBounds = new Rectangle();
    if (graphicsConfiguration != null) {
      screenBounds =
          graphicsConfiguration.getBounds();
      screenBounds.width -= (screenInsets.left + screenInsets.right);
      screenBounds.height -= (screenInsets.top + screenInsets.bottom);
      screenBounds.x += point.x + screenInsets.left;
      screenBounds.y += point.y + screenInsets.top;
    }
    else {
      Rectangle parentBounds = new Rectangle(point,
          Toolkit.getDefaultToolkit().getScreenSize());
      screenBounds = parentBounds;
    }
    Rectangle rectangle = new Rectangle(x, y, width, height);
    if (SwingUtilities.isRectangleContainingRectangle(screenBounds,
        rectangle)) {
      return rectangle;
    }
    Rectangle intersection =
        new Rectangle(rectangle);
    // Horizontally the rectangle is moved left so it ends at the screen's right edge, or right so
    // it starts at the screen's left edge.
    if ((rectangle.x + rectangle.width) >
        (screenBounds.x + screenBounds.width)) {
      intersection.x =
          screenBounds.x + screenBounds.width -
          rectangle.width;
    }
    else if (rectangle.x < screenBounds.x) {
      intersection.x = screenBounds.x;
    }
    // A y of -height puts the popup's bottom edge on the combo's top edge.
    if ((rectangle.y + rectangle.height) >
        (screenBounds.y + screenBounds.height)) {
      // Show the popup above the combo box.
      intersection.y =
          -rectangle.height;
    }
    return intersection;
  }

  /**
   * Hides the popup.
   */
  public final void hide() {
    if (isVisible()) {
      popupWindow.hide();
      comboBox.repaint();
    }
  }

  protected final void togglePopup() {
    if (isVisible()) {
      hide();
    }
    else {
      show();
    }
  }

  /**
   * Returns <code>true</code> if the popup is visible.
   *
   * @return <code>true</code> if the popup is visible, <code>false</code>
   *         otherwise.
   */
  public final boolean isVisible() {
    return popupWindow.isVisible();
  }

  /**
   * Returns an empty list.  The combo box popup container
   * does not use the list for any purpose.
   *
   * @return an empty list.
   */
  public final JList getList() {
    return list;
  }

  /**
   * Returns the mouse listener for the popup.
   *
   * @return the mouse listener adapter.
   */
  public final MouseListener getMouseListener() {
    return new MouseAdapter() {
      public final void mouseClicked(MouseEvent event) {
        // Only left clicks on an enabled combo act. Focus moves to the editor component, or to the
        // combo itself, before the popup toggles.
        if (!SwingUtilities.isLeftMouseButton(event)) {
          return;
        }
        if (!comboBox.isEnabled()) {
          return;
        }
        if (comboBox.isEditable()) {
          Component component = comboBox.getEditor().getEditorComponent();
          if ((!(component instanceof JComponent))
              || ((JComponent)component).isRequestFocusEnabled()) {
            component.requestFocus();
          }
        }
        else if (comboBox.isRequestFocusEnabled()) {
          comboBox.requestFocus();
        }
        togglePopup();
      }
    };
  }

  /**
   * The popup has no mouse motion listener.
   *
   * @return <code>null</code>.
   */
  public final MouseMotionListener getMouseMotionListener() {
    // Both listeners are null, so nothing is installed for motion or key events.
    return null;
  }

  /**
   * The popup has no key listener.
   *
   * @return <code>null</code>.
   */
  public final KeyListener getKeyListener() {
    return null;
  }

  /**
   * Nothing is uninstalled for this popup.
   */
  public final void uninstallingUI() {
  }
}
