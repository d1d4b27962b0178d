/*
 * Shows a dialog that lists the configurable sensors attached to the frame's logger as a tree of
 * sensors and their channels, and lets the user enable, disable or configure one channel at a
 * time. The constructor builds the widgets and starts refreshSensors, which reads the logger's
 * serial number and sensor list on a background thread and hands the result to rebuildTree on the
 * event thread. Tree selection drives updateToolsPanel, which turns the Enable/Disable and
 * Configure buttons on only for configurable channels. Those buttons call enableDisableSensor and
 * configureSensors, and both rebuild the tree after a successful change. Closing, by button or by
 * window, unblocks the frame and closes the logger connection.
 */
package Milebex;

import RalreVan.OLoggerOSER;
import RalreVan.OLoggerSF22;
import RalreVan.OLoggerUF769;
import RalreVan.OMessageLibrary;
import RalreVan.OParameters;
import RalreVan.OSensor;
import RalreVan.OSensorChannel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class SelectSensorDialog
        extends ODialog
{
  /**
   * The frame's logger, cast to OLoggerOSER in the constructor; it is used for the serial-number
   * check, sensor enumeration, channel enabling and closing the connection.
   */
  OLoggerOSER logger;
  MilebexFrame frame;

  /**
   * Gap used for the non-zero insets in this dialog, copied from the inherited spacing value.
   */
  int ai = spacing;
  /**
   * Read only for its m_bOnMac flag when the help button is set up.
   */
  MilebexFrame ad = parentFrame;
  /**
   * Sensor list last handed to rebuildTree; it is replaced on each rebuild with a matching logger
   * and left as it was when the serial number does not match.
   */
  ArrayList sensors;

  JScrollPane scrollPane = new JScrollPane();
  /**
   * Starts as a placeholder tree; rebuildTree swaps in a new JTree, with new listeners, on each
   * rebuild with a matching logger, and the button handlers read the selection through this field.
   */
  JTree sensorTree = new JTree();
  /**
   * Created in initializeComponents and placed in the waiting panel that each refresh builds.
   */
  JProgressBar progressBar;

  JPanel toolsPanel = new JPanel();
  /**
   * Labelled with the disable text at first; updateToolsPanel relabels it to match the selected
   * channel's enabled state.
   */
  JButton enableButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_DISABLE_BUTTON));
  JButton configureButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_CONFIGURE_BUTTON));
  JButton refreshButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_REFRESH_BUTTON));

  JPanel footerPanel = new JPanel();
  JButton helpButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_BUTTON));
  JButton closeButton = new JButton(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_CLOSE_BUTTON));

  /**
   * When stopLogger is true the logger is stopped before anything queries it. The frame's wait
   * cursor is reset at the end of this constructor, which runs once the background sensor read has
   * been started, not once it has finished.
   */
  public SelectSensorDialog(MilebexFrame frame, final boolean modal, boolean stopLogger)
          throws HeadlessException
  {
    super(frame, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_TITLE), modal);
    this.frame = frame;
    frame.getPreferences();
    this.logger = (OLoggerOSER) frame.getOLogger();
    this.frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    if (stopLogger) this.logger.stopLogger();
  
    // A failure while building components is printed and not rethrown, so the dialog is still laid
    // out with whatever was built.
    try
    {
      initializeComponents();
    }
    catch(Exception e)
    {
      OSwingUtilities.printStackTrace(e, this.frame.m_OSystem);
    }
    // The scroll pane holds column 0 across two rows, the tools panel sits to its right in row 0,
    // and the help and close buttons share row 2 at the left and right.
    getContentPane().add(  scrollPane, makeGridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(ai, ai, ai, ai), 0, 0));
    // The three tool buttons stack in one column; only the top one has a top inset and only the
    // bottom one has a bottom inset, so they sit close together inside the titled border.
    toolsPanel.add(enableButton, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(ai, ai, 0, ai), 0, 0));
    toolsPanel.add(configureButton, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, ai, 0, ai), 0, 0));
    toolsPanel.add(refreshButton, makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(0, ai, ai, ai), 0, 0));
    getContentPane().add(  toolsPanel, makeGridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(ai, ai, ai, ai), 0, 0));
    getContentPane().add(  helpButton, makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(ai, ai, ai, ai), 0, 0));
    getContentPane().add(  closeButton, makeGridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.EAST, GridBagConstraints.NONE,
        new Insets(ai, ai, ai, ai), 0, 0));

      this.frame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Sizes the scroll pane and progress bar from the screen, styles and labels the buttons, wires
   * their listeners and finally starts the first refresh.
   */
  private void initializeComponents()  throws Exception {
    Dimension screenSize = getToolkit().getScreenSize();       

    // Screens wider than 4:3 get a smaller share of the width
    double ratio =(double)screenSize.width/(double)screenSize.height;
    // For example, 1920x1080 gives a ratio of about 1.78, so 20% is used and the pane is 384 by
    // 162 pixels; 1024x768 gives exactly 4:3, which fails the strict test, so 40% is used and the
    // pane is 409 by 115.
    double widthPercent=.40;
    if(ratio>1.3333333333333333)
        widthPercent=.20;

    scrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() *  widthPercent),
                                              (int) (screenSize.getHeight() * .15)));

//Create GridBagLayout layouts
    getContentPane().setLayout(new GridBagLayout());
    toolsPanel.setLayout(new GridBagLayout());
    footerPanel.setLayout(new GridBagLayout());

    TitledBorder titledBorder = OSwingUtilities.createTitledBorder(UIMessageLibrary.getMessage(UIMessageLibrary.TOOLS_PANEL_TITLE), Color.LIGHT_GRAY);
    // The title font is the border's own font made bold and one point smaller.
    titledBorder.setTitleFont(titledBorder.getTitleFont().deriveFont(Font.BOLD, titledBorder.getTitleFont().getSize() - 1.0F));
    toolsPanel.setBorder(titledBorder);

    // Enable and Refresh copy Configure's preferred size so the three stacked buttons have the
    // same width and height.
    enableButton.setPreferredSize(configureButton.getPreferredSize());
    refreshButton.setPreferredSize(configureButton.getPreferredSize());

    enableButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_DISABLE_BUTTON_TOOLTIP));
    configureButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_CONFIGURE_BUTTON_TOOLTIP));
    refreshButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_REFRESH_BUTTON_TOOLTIP));

    closeButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_CLOSE_BUTTON_TOOLTIP));
    helpButton.setToolTipText(UIMessageLibrary.getMessage(UIMessageLibrary.HELP_TOOLTIP));

    // Enable and Configure stay off until updateToolsPanel sees a configurable channel selected.
    enableButton.setEnabled(false);
    configureButton.setEnabled(false);

    progressBar = new JProgressBar();
    progressBar.setOrientation(SwingConstants.HORIZONTAL);
    // Indeterminate because the sensor read reports no progress; the bar is 50 pixels narrower
    // than the scroll pane and 7 pixels tall.
    progressBar.setIndeterminate(true);
    progressBar.setVisible(true);
      
    progressBar.setForeground(MilebexFrame.PROGRESS_COLOR);
    progressBar.setBackground(java.awt.Color.gray);
    progressBar.setPreferredSize(new Dimension((int) (screenSize.getWidth() * widthPercent) - 50, 7));

    //On the Mac the help button shows icons instead of the 'Help' text.
    if (ad.m_bOnMac)
    {
        helpButton.setText("");
        helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
        helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
        helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
        helpButton.setBorderPainted(false);
    }
      
      
    // Pressing Enter in the dialog triggers Close.
    getRootPane().setDefaultButton(closeButton);

    //Add listeners
    enableButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        enableDisableSensor();
      }
    });
    configureButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        configureSensors();
      }
    });
    closeButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        // Marks the frame ready and unblocked, closes the logger connection, then hides and
        // disposes the dialog.
        frame.setReady();
        frame.setAllBlocked(false);
        logger.closeLoggerConnection();
        setVisible(false);
        dispose();
      }
    });
    refreshButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        refreshSensors();
        repaint();
      }
    });

    helpButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        jButtonHelpActionPerformed(e);
      }
    });
    // First load of the tree; it returns as soon as the background read is started, leaving the
    // progress panel in the scroll pane.
    refreshSensors();
   }

  public void refreshSensors()
  {
    // All three tool buttons are disabled and a message with the running progress bar takes the
    // tree's place in the scroll pane before the read starts.
    refreshButton.setEnabled(false);
    enableButton.setEnabled(false);
    configureButton.setEnabled(false);

    JPanel panel = new JPanel();
    panel.setBackground(Color.white);
    panel.setLayout(new GridBagLayout());
    panel.add(  new JLabel("<HTML><B>Finding Attached Configurable Modules/Ports"), makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(ai, ai, 0, ai), 0, 0));
    panel.add(  progressBar, makeGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(ai, ai, 0, ai), 0, 0));
    scrollPane.setViewportView(panel);

    // The logger is read on a separate thread so the dialog can show the indeterminate progress
    // panel meanwhile; the tree is then rebuilt on the event thread. Refresh is re-enabled after
    // rebuildTree returns; Enable and Configure wait for a selection.
    Thread t = new Thread(new Runnable() {
      public final void run()
      {
        // The serial number is read from the device and compared with the one the logger object
        // holds; sensors are enumerated only when the read succeeded and the two strings are
        // equal, and otherwise found stays null.
        OParameters params=logger.readSerialNumber();
        final boolean bSameLogger = params.m_bReturnValue
            && ((logger.getSerialNumber()).compareTo(params.m_strLoggerSerialNumber) == 0);
        final ArrayList found = bSameLogger ? logger.enumerateAvailableSensors(null) : null;
        SwingUtilities.invokeLater(new Runnable() {
          public final void run()
          {
            rebuildTree(bSameLogger, found);
            // Refresh is turned back on even when the serial number did not match, so the user can
            // retry after reconnecting.
            refreshButton.setEnabled(true);
            enableButton.setEnabled(false);
            configureButton.setEnabled(false);
            if(isVisible())
              repaint();
          }
        });
      }
    });
    t.start();
  }

  /** Runs on the event thread with what refreshSensors read from the logger. */
  public void rebuildTree(boolean bSameLogger, ArrayList found)
  {
      // With a matching logger the tree is rebuilt from found; otherwise a message and a reconnect
      // prompt replace the tree view, and sensors and sensorTree are left unchanged.
      if(bSameLogger)
      {       
        boolean missConfiguredChannel=false;
        Enumeration expandedNodes = null;

        if (sensorTree != null)
        {
          // Records the paths expanded below the row at the top-left corner of the old tree,
          // normally the root, so they can be reopened in the new tree.
          expandedNodes = sensorTree.getExpandedDescendants(sensorTree.getPathForLocation(0, 0));
        }

        DefaultMutableTreeNode rootNode;
        rootNode = new DefaultMutableTreeNode(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_TREE_ROOT));


        sensors = found;
        // Only configurable sensors become nodes. Each of their channels becomes a child whether
        // valid or not, and a single invalid channel is enough to raise the warning after the tree
        // is shown.
        for (int i = 0; i < sensors.size(); i++)
        {
          if (  ( (OSensor) sensors.get(i)).isConfigurable())
          {
            DefaultMutableTreeNode sensorNode;

            // Add the sensors to the root node
            sensorNode = new DefaultMutableTreeNode( (OSensor) sensors.get(i));
            ArrayList channels = ( (OSensor) sensors.get(i)).getChannels();

            for (int j = 0; j < channels.size(); j++)
            {
              DefaultMutableTreeNode channelNode;
              // Add the sensor channels
              OSensorChannel channel=(OSensorChannel) channels.get(j);
              if(!channel.isValid())
                  missConfiguredChannel=true;
              channelNode = new DefaultMutableTreeNode(channel);
              sensorNode.add(channelNode);
            }
            rootNode.add(sensorNode);
          }
        }
        // A new JTree replaces the old one each time, so selection and expansion start fresh apart
        // from the reopening below.
        sensorTree = new JTree(rootNode);
        Image image = frame.getToolkit().getImage(ClassLoader.getSystemResource(
            "Milebex/Images/newschenkcons/channel.png"));
        // Single selection makes getLastSelectedPathComponent, which the buttons and listeners
        // here rely on, name exactly one chosen node.
        sensorTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        HWSTreeRenderer renderer=new HWSTreeRenderer(new ImageIcon(image));
     
        
        sensorTree.setCellRenderer(renderer);

        sensorTree.putClientProperty("JTree.lineStyle", "Angled");
        if (sensorTree != null && expandedNodes != null)
        {
          // reexpand previously expanded nodes
          Enumeration m = expandedNodes;
          // Old and new nodes are matched only by their text: for each old expanded path, the
          // first node in preorder whose toString equals the old last node's is expanded. If two
          // sensors show the same text, both old paths reopen the earlier one.
          while (m.hasMoreElements())
          {
            TreePath treePath = (TreePath) m.nextElement();
            Object[] objects = treePath.getPath();
            int length = objects.length;

            if (length > 0)
            {
              DefaultMutableTreeNode expandedNode = (DefaultMutableTreeNode) objects[length
                  - 1];
              String expandedName = expandedNode.toString();
              System.out.println(expandedName);
              TreeModel treeModel = sensorTree.getModel();
              DefaultMutableTreeNode newRootNode
                  = (DefaultMutableTreeNode) treeModel.getRoot();
              Enumeration enumeration = newRootNode.preorderEnumeration();
              while (enumeration.hasMoreElements())
              {
                DefaultMutableTreeNode candidateNode = (DefaultMutableTreeNode)
                    enumeration.nextElement();
                String oldName = expandedNode.toString();
                String newName = candidateNode.toString();
                boolean sameName = oldName.equals(newName);
                if (sameName)
                {
                  sensorTree.expandPath(new TreePath(candidateNode.getPath()));
                  break;
                }
              }
            }
          }
        }

        // The new tree replaces the progress panel only after its expansion state has been
        // restored.
        scrollPane.setViewportView(sensorTree);
        scrollPane.getViewport().setBackground(java.awt.Color.white);

        // Each selection change re-evaluates the tool buttons; a cleared selection gives a null
        // node and leaves them as they were.
        sensorTree.addTreeSelectionListener(new TreeSelectionListener() {
          public final void valueChanged(TreeSelectionEvent e)
          {
            DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) sensorTree.
                getLastSelectedPathComponent();
            if (tempNode != null)
              updateToolsPanel(tempNode.getUserObject());
              
          }
        });

        sensorTree.addTreeWillExpandListener(new TreeWillExpandListener() {
          public final void treeWillExpand(TreeExpansionEvent e)
          {
          }

          // Any collapse is vetoed while the selected node is the root, whichever path is
          // collapsing; with another node selected, or nothing selected, collapsing goes ahead.
          public final void treeWillCollapse(TreeExpansionEvent e) throws ExpandVetoException
          {
            DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) sensorTree.
            getLastSelectedPathComponent();
            if(tempNode != null && tempNode.isRoot())
                throw new ExpandVetoException(e);
          }
        });

        sensorTree.addMouseListener(new MouseListener() {
          // This ensures that double clicking on a configurable sensor channel will open the configure
          // dialog.
          public final void mouseClicked(MouseEvent e)
          {
            DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) sensorTree.
                getLastSelectedPathComponent();
            OSensorChannel tempChannel;

            // Bring up the configuration dialog for this sensor on double click
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() > 1 && tempNode != null &&
                !(tempNode.getUserObject() instanceof OSensor) && tempNode.isRoot() == false &&
                (tempChannel = (OSensorChannel)tempNode.getUserObject()).isConfigurable())
            {
                configureSensors();
            }
             
          }

          public final void mouseEntered(MouseEvent e)
          {
          }

          public final void mouseExited(MouseEvent e)
          {
          }

          public final void mousePressed(MouseEvent e)
          {
          }

          public final void mouseReleased(MouseEvent e)
          {
          }
        });

        // The warning appears after the tree is in place, so the channels it refers to are already
        // visible.
        if(missConfiguredChannel)
            JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_CONFIGURATION_ERRORS_FOUND),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_CONFIGURATION_ERRORS_FOUND_TITLE),JOptionPane.WARNING_MESSAGE);
        repaint();
      }
      else
      {
          // The user is told about the serial number mismatch, then the scroll pane shows a prompt
          // naming the serial number the logger object expects.
          JOptionPane.showMessageDialog(this, UIMessageLibrary.getMessage(151,logger.getSerialNumber()));
          // Ask the user to reconnect the logger with the expected serial number
          {
            JPanel panel = new JPanel();
            panel.setBackground(Color.white);
            panel.setLayout(new GridBagLayout());
            panel.add(  new JLabel("<HTML><B>Please reconnect logger with serial number: "+logger.getSerialNumber()), makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(ai, ai, 0, ai), 0, 0));
            scrollPane.setViewportView(panel);
          }
      }

  }

  /**
   * Works on the current selection: with no selection or a sensor node it shows an error message,
   * and with the root it does nothing.
   */
  public void configureSensors()
  {
    DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) sensorTree.
        getLastSelectedPathComponent();

    if (tempNode == null)
    {
      // Bring up a dialog asking the user to select a node before attempting to configure one.
      JOptionPane.showMessageDialog(frame, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_NO_CHANNEL_SELECTED),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_SELECTION_ERROR),JOptionPane.ERROR_MESSAGE);
    }
    else if (tempNode.getUserObject() instanceof OSensor)
    {
      // User is trying to configure a sensor instead of a sensor channel. Bring up dialog.
      JOptionPane.showMessageDialog(frame, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_MODULE_SELECTED),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_SELECTION_ERROR),JOptionPane.ERROR_MESSAGE);
    }
    else if (!tempNode.isRoot())
    {
      
      // This code will bring up the configuration dialog for a sensor channel
      OSensorChannel tempChannel = (OSensorChannel) tempNode.getUserObject();
      OSensorChannel oChannel;
      // The cloned list keeps the parent sensor's own list untouched. The first entry with the
      // selected channel's number, at index i, is removed along with everything before it. With
      // channels 1 to 4 and channel 2 selected, i is 1, two entries are removed and [3, 4]
      // remains; if no number matches, every channel stays in the list.
      ArrayList cArray = (ArrayList) (tempChannel.getParentSensor().getChannels().clone());
      for (int i = 0; i < cArray.size(); i++)
      {
        oChannel = (OSensorChannel) cArray.get(i);                                   
        // Keep only the channels that follow the selected one.
        if (oChannel.getChannelNum()==tempChannel.getChannelNum())             
        {
            for (int j = 0; j < i+1; j++)           
                cArray.remove(0);            
            break;
        }        
      }

      // The selected channel and the channels after it go to the configurator. Once its
      // constructor returns, the tree is refreshed unless the dialog's closed field is set.
      HWSConfiguratorDialog cDialog = new HWSConfiguratorDialog(frame,this,true,tempChannel,cArray);
      
      if(!cDialog.closed)
        refreshSensors();

    }

  }

  /**
   * Toggles the selected channel's enabled flag through the logger, refusing when the change would
   * leave its sensor with no enabled channel.
   */
  public void enableDisableSensor()
  {
    DefaultMutableTreeNode tempNode = (DefaultMutableTreeNode) sensorTree.
        getLastSelectedPathComponent();

    if (tempNode == null)
    {
      // Bring up a dialog asking the user to select a node before attempting to configure one.
      JOptionPane.showMessageDialog(frame, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_NO_CHANNEL_SELECTED),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_SELECTION_ERROR),JOptionPane.ERROR_MESSAGE);
    }
    else if (tempNode.getUserObject() instanceof OSensor)
    {
      // User is trying to configure a sensor instead of a sensor channel. Bring up dialog.
      JOptionPane.showMessageDialog(frame, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_MODULE_SELECTED),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_SELECTION_ERROR),JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      // Toggle the enabled state of the selected sensor channel
      OSensorChannel tempChannel = (OSensorChannel) tempNode.getUserObject();
     
      if (tempChannel.isConfigurable())
      {
        int enabledChannels = 0;
        ArrayList channels = tempChannel.getParentSensor().getChannels();
        for (int j=0; j<channels.size(); j++)
        {
          if ( ( (OSensorChannel) channels.get(j)).isEnabled())
            enabledChannels++;
        }
        // You can only disable a channel if there is another channel that is enabled
        if (enabledChannels >= 2 || tempChannel.isEnabled() == false)
        {
          // Starts non-zero, so a logger that is neither OLoggerSF22 nor OLoggerUF769 reaches the
          // error branch without any call being made.
          int status=1058;
          if ((Object) logger instanceof OLoggerSF22)
          {
            status = ((OLoggerSF22) (Object) logger).setSensorChannelEnabled(tempChannel, (tempChannel.isEnabled())?false:true);
          }
          else if ((Object) logger instanceof OLoggerUF769)
          {
            status = ((OLoggerUF769) (Object) logger).setSensorChannelEnabled(tempChannel, (tempChannel.isEnabled())?false:true);
          }
          // Zero means success and triggers a refresh, which shows the new state in the tree. Any
          // other value is turned into text by OMessageLibrary.
          if( status!= 0)
          {
              
             JOptionPane.showMessageDialog(frame,OMessageLibrary.getMessage(status),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_ENABLE_ERROR),JOptionPane.ERROR_MESSAGE);
          }
          else
          {          
            refreshSensors();
          }
        }
        else
        {
          JOptionPane.showMessageDialog(frame, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_CANNOT_DISABLE_ALL),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_SELECTION_ERROR),JOptionPane.ERROR_MESSAGE);
        }
      }
      else
      {
        JOptionPane.showMessageDialog(frame, UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DISABLE_UNAVAILABLE),UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_SELECTION_ERROR),JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  public void updateToolsPanel(Object tempObject)
  {
    // Because both buttons are switched off first, sensor nodes, the root and non-configurable
    // channels leave them off. A configurable channel turns both on and labels Enable with the
    // action a click would take.
    enableButton.setEnabled(false); // Disables the enable/disable button until a valid selection is made.
    configureButton.setEnabled(false);
    if (tempObject instanceof OSensorChannel)
    {
      OSensorChannel o = (OSensorChannel) tempObject;
      if (o.isConfigurable())
      {
        enableButton.setEnabled(true);
        configureButton.setEnabled(true);
        if (o.isEnabled())
          enableButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_DISABLE_BUTTON));
        else
          enableButton.setText(UIMessageLibrary.getMessage(UIMessageLibrary.SELECT_DIALOG_ENABLE_BUTTON));
      }
    }
  }

    /**
     * Unblocks the frame and closes the logger connection like the Close button, but does not call
     * setReady on the frame.
     */
    public void thisWindowClosing(WindowEvent e)
    {
        frame.setAllBlocked(false);
        logger.closeLoggerConnection();
        dispose();
    }

    /**
     * Page name that the help button passes to the frame's showWebHelp.
     */
    public String getHelpWebPage()
    {
        return "select_module.htm";
    }

    public void jButtonHelpActionPerformed(ActionEvent e)
    {
        this.frame.showWebHelp(getHelpWebPage());

    }
}
