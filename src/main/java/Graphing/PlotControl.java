/*
 * A Swing panel that draws one plot view, the LG pane tree held by plotViewState, into an
 * offscreen image and turns mouse, keyboard, timer and popup-menu input into calls on that view
 * state. Input handlers update plotViewState and then call REFRESH, which marks the cached image
 * stale and repaints, so paintComponent re-runs DrawPlot only after something changed. Zoom,
 * hand-drag and label-drag gestures run on Swing timers whose ticks all go to handleTimerTick.
 * Copying, pasting, removing, filtering and converting series change the view and then ask the
 * OPlotManager to rebuild the points table, details nodes and stats pane. The panel is its own
 * Printable and clipboard Transferable, rendering the plot again for each print or image request,
 * and it can encode its panes into a HOBOViewX for saving.
 */
package Graphing;

import Milebex.HOBOSeriesX;
import Milebex.HOBOViewX;
import Milebex.LabelFormatDialog;
import Milebex.OPlotManager;
import Milebex.OPlotParameters;
import Milebex.SeriesFilterDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;

import javax.print.event.PrintEvent;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PlotControl extends JPanel
		implements Transferable, ClipboardOwner, Printable {
	
	/**
	 * When true, the next left-button press is consumed without acting and the flag is cleared;
	 * focus gain, key release and every handled left or right press also reset it to false.
	 */
	boolean suppressMouseDown = false;
	
	/**
	 * Holds the current tool, pointer position, drag flags and the LGView being drawn; it is
	 * created in the plot-manager constructor, and almost every handler here reads or writes it.
	 */
	public PlotViewState plotViewState = null;
	
	
	/**
	 * Fires 500 ms after a zoom-tool press; if the button is still down it hands over to
	 * SlowZoomTimer, and if the button is released first, OnMouseUp finds it still running and
	 * does a single click zoom.
	 */
	private Timer ClickZoomTimer;
	/**
	 * Ticks every 50 ms while a zoom press is held, calling DoSlowZoom on each tick until mouse-up
	 * stops it.
	 */
	private Timer SlowZoomTimer;
	/**
	 * Started when a marquee drag ends and only restarts itself; while it runs, a zoom press
	 * starts no new zoom, and the following left release stops it and applies DoMarqueeZoom.
	 */
	public Timer MarqueeRedrawTimer;
	/**
	 * Graphics of offscreenImage; its antialiasing hint is switched off by most left presses and
	 * back on by every left release.
	 */
	private Graphics offscreenGraphics = null;
	private JMenuItem SelectNoneMenuItem;
	private JMenuItem RemoveCrosshairMenuItem;
	private JMenuItem RemoveSubsetStatsMenuItem;
	public JCheckBoxMenuItem ShowTitleMenuItem;
	public JCheckBoxMenuItem ShowLegendMenuItem;
	private JMenu ConvertUnitsMenu;
	private JMenuItem RemoveMenuItem;
	private JMenuItem FilterSeriesMenuItem;
	private JCheckBoxMenuItem MarkPointsMenuItem;
	public JMenuItem SaveAsBitmapMenuItem;
	public JMenuItem CopyPlotAsBitmapMenuItem;
	public JMenuItem CopyPlotAsMetaFileMenuItem;
	private JMenuItem PanePropertiesMenuItem;
	private JMenu PlotPropertiesMenu;
	private JMenuItem FullScaleMenuItem;
	private JMenuItem SmartScaleMenuItem;
	private JMenuItem BringToFrontMenuItem;
	private JMenuItem SendToBackMenuItem;
	private JMenuItem CopySeriesMenuItem;
	private JMenuItem PasteSeriesMenuItem;
	private JMenuItem AddLabelMenuItem;
	/**
	 * Static, so shared by all plots; it is read only in OnMouseUp, where it lets an uncaptured
	 * left release with the select tool still record the pointer position.
	 */
	private static boolean suppressPrintMode = false;
	/**
	 * Cached rendering of the whole plot; paintComponent copies it to the screen and redraws it
	 * only after REFRESH has set needsRedraw.
	 */
	private Image offscreenImage = null;
	/**
	 * Set by REFRESH and cleared by paintComponent before it redraws, so repaints between changes
	 * only copy the cached image.
	 */
	private boolean needsRedraw = true;
	private boolean paintSuspended = false;
	/**
	 * True from a left press that ValidStartSpot accepted until the matching left release; drag
	 * and release tool actions run only while it is set.
	 */
	private boolean mouseCaptured = false;
	public boolean popupMenuEnabled = false;
	public OPlotManager plotManager = null;
	/**
	 * getHoboFileSaved treats null as saved, and setHoboFileSaved clears it.
	 */
	public String m_strTempFileName = null;
	public int m_iTempFileNameType = -1;
	/**
	 * Set by pasteSeriesIfAvailable and cleared about one second later on the event thread; paste
	 * requests made while it is set return at once.
	 */
	public boolean m_PasteFlag = false;

	public boolean m_bUSUnits;

	protected int[] m_columnIds = null; // the ids of all the series on this plot
	protected String m_strPlotDescription = null;
	protected String m_strPlotTitle = null;

	/**
	 * Tab pane or internal frame hosting this plot; renamePlot retitles it.
	 */
	protected JComponent m_compPlotContainer = null;
	/**
	 * Points table whose series columns follow m_columnIds; scrollToCenter and reorderPointsTable
	 * work on it.
	 */
	protected JTable m_table = null;
	protected OPlotParameters m_OPlotParameters = null;
	// this indicates whether to show points details pane when the plot panel
	// is brought to front
	protected boolean m_bShowDetails = true; 
	protected boolean m_bShowPoints = true;
	/**
	 * Handed to the view as its opaque-print flag during print and reset when printPlot finishes.
	 */
	protected boolean m_bOpaquePrint = false;

	/**
	 * Chosen in the constructor; used for logging and for the filter progress dialog.
	 */
	public GraphLinker m_Linker;
	

	// constructor

	public PlotControl() {
	}

	/**
	 * Order matters here: initComponents builds the popup menu before setPopupMenu touches it, and
	 * the two popup listeners are assigned only at the end, so setPopupMenu(true) must be called
	 * after construction for the menu to appear.
	 */
	public PlotControl(OPlotManager plotMgr) {
		// The linker type depends only on whether the HOBOware.inDesktop system property exists,
		// whatever its value.
		if(System.getProperty("HOBOware.inDesktop")!=null)
		{
			m_Linker = new DesktopGraphLinker();
		}
		else
		{
			m_Linker = new AppletGraphLinker();
		}
		
		this.setPlotManager(plotMgr);

		initComponents();

		setPopupMenu(false); // don't add popup menu until needed

		setOpaque(true);
		// The view state keeps a reference back to this panel and is initialized right away,
		// before any listener can fire.
		plotViewState = new PlotViewState(this);
		plotViewState.Initialize();

		// Each time the popup opens, the Plot Properties submenu is rebuilt with new listeners and
		// item states are set from the current selection and tool.
		popupListener = new PopupMenuListener() {
			public final void popupMenuWillBecomeVisible(PopupMenuEvent event) {
				addPropertiesMenuListeners();
				updatePopupMenuState(); // will also disable some of the menu items
			}
			// updatePopupMenuState may have disabled Copy, Paste and Remove; they are enabled
			// again whenever the menu closes or is cancelled, so outside the popup they stay
			// enabled.
			public final void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
				// need to reenable some of the menu items
				CopySeriesMenuItem.setEnabled(true);
				PasteSeriesMenuItem.setEnabled(true);
				RemoveMenuItem.setEnabled(true);
			}
			public final void popupMenuCanceled(PopupMenuEvent event) {
				// need to reenable some of the menu items
				CopySeriesMenuItem.setEnabled(true);
				PasteSeriesMenuItem.setEnabled(true);
				RemoveMenuItem.setEnabled(true);
			}
		};

		// Opens the popup on press or on release, whichever the platform reports as the popup
		// trigger; it is attached only while setPopupMenu(true) is in effect.
		popupMouseListener = new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				if ( e.isPopupTrigger() ) {
					PlotControlPopupMenu.show( (Component)e.getSource(), e.getX(), e.getY() );
					return;
				}
			}
			public void mouseReleased( MouseEvent e ) {
				if ( e.isPopupTrigger() ) {
					PlotControlPopupMenu.show( (Component)e.getSource(), e.getX(), e.getY() );
					return;
				}
			}
		};
	}

	public void setPlotDescription(String description) {
		m_strPlotDescription = description;
	}

	public String getPlotDescription() {
		return m_strPlotDescription;
	}

	/**
	 * Scans panes in order and returns the name of the first LGTitle, caching it in
	 * m_strPlotTitle; with no title pane it returns null and leaves the cache unchanged.
	 */
	public String getPlotTitle() {
		LGPane pane;
		ArrayList paneList = this.plotViewState.view.getPanes();
		for(int pane_index = 0; pane_index < paneList.size(); pane_index++){
			pane = (LGPane)paneList.get(pane_index);
			if(pane instanceof LGTitle){ // about the plot now  	
				m_strPlotTitle = pane.getName();
				return m_strPlotTitle;
			}
		}
		return null;
	}

	/**
	 * True when any LGAbsTimeAxis in the view has its stats flag set; the popup uses this to
	 * enable Remove Subset Stats.
	 */
	public boolean isStatsShowing() {
		LGPane pane;
		ListIterator iter = this.plotViewState.view.getPanes().listIterator();
		while(iter.hasNext()){
			pane = (LGPane) iter.next();
			if (pane instanceof LGAbsTimeAxis) {
				LGAbsTimeAxis am = (LGAbsTimeAxis)pane;
				if (am.getStatsFlag()) {
					return true;
				}
			}		
		}
		return false;
	}
	public void clearStatsFlags() {
		this.plotViewState.view.clearStatsFlags();
	}
	// used to change the plot container name when the plot is renamed
	public void setPlotContainer(JComponent plotContainer) {
		m_compPlotContainer = plotContainer;
	}

	public JComponent getPlotContainer() {
		return m_compPlotContainer;
	}

	/**
	 * Saved state is tracked only through the temp file name, so clearing it makes
	 * getHoboFileSaved return true.
	 */
	public void setHoboFileSaved() {
		this.setTempFileName(null);	
	}

	public boolean getHoboFileSaved() {
		if(getTempFileName() == null)
			return true;
		else
			return false;
	}

	public void setColumnIds(int[] columnIds) {
		m_columnIds = columnIds;
	}

	public int[] getColumnIds() {
		return m_columnIds;
	}

	public void setTable(JTable table) {
		m_table = table;
	}

	public JTable getTable() {
		return m_table;
	}

	public void setOPlotParameters(OPlotParameters OPlotParameters) {
		m_OPlotParameters = OPlotParameters;
	}

	public OPlotParameters getOPlotParameters() {
		return m_OPlotParameters;
	}

	public void setPlotManager(OPlotManager plotMgr) {
		plotManager = plotMgr;
	}

	public void setShowDetails(boolean details) {
		m_bShowDetails = details;
	}

	public boolean getShowDetails(){
		return m_bShowDetails;
	}

	public void setShowPoints(boolean showPoints) {
		m_bShowPoints = showPoints;
	}

	public boolean getShowPoints(){
		return m_bShowPoints;
	}

	public void setOpaquePrint(boolean opaque) {
		m_bOpaquePrint = opaque;
	}

	public boolean getOpaquePrint(){
		return m_bOpaquePrint;
	}

	public String getTempFileName() {
		return m_strTempFileName;
	}
	public void setTempFileName(String strTempFileName) {
		m_strTempFileName = strTempFileName;
	}
	
	public int getTempFileNameType() {
		return m_iTempFileNameType;
	}
	public void setTempFileNameType(int iTempFileNameType) {
		m_iTempFileNameType = iTempFileNameType;
	}
	
	/**
	 * Title panes get three more than every other pane; for example newSize 10 gives the title 13
	 * and the rest 10.
	 */
	public void updateFontSize(int newSize){
		LGPane pane;
		ArrayList paneList = this.plotViewState.view.getPanes();
		ListIterator iter = paneList.listIterator();
		while(iter.hasNext()){
			pane = (LGPane) iter.next();
			if(pane instanceof LGTitle){ // about the plot now
				pane.updateFontSize(newSize + 3); 
			} else {
				pane.updateFontSize(newSize);
			}
				
		}
		this.repaint();
	}
	
	/**
	 * tabIndex is used only when the container is a JTabbedPane; an internal frame's title is set
	 * directly, any other container is left as is, and the stored description is updated in every
	 * case.
	 */
	public void renamePlot(String newDescription, int tabIndex){
		JComponent plotContainer = getPlotContainer();
		if(plotContainer instanceof JTabbedPane) {
			((JTabbedPane)plotContainer).setTitleAt(tabIndex, newDescription);
		} else if(plotContainer instanceof JInternalFrame) {
			((JInternalFrame)plotContainer).setTitle(newDescription);
		} 
		this.setPlotDescription(newDescription);
		
	}
	
	/**
	 * Create a HOBOViewX object from the panes of this plot.
	 * 
	 * @return the HOBOViewX object
	 */
	public HOBOViewX createHOBOViewX(){
		m_Linker.writeLoggingMessage("In createHOBOViewX");
		
		// The panes are walked once to encode series and collect axes, labels, legend and title;
		// finishAxes, finishSeries and labelListToArray complete the object and so must follow the
		// loop.
		HOBOViewX m_view = new HOBOViewX();
		HOBOSeriesX s;
		
		m_view.setVersion(GraphLinker.SAVE_FORMAT_VERSION);
		m_view.setVendor(GraphLinker.getVendorName());
		// A marked time of 0.0 means no crosshair, the same value RemoveCrosshairMenuItem_Click
		// stores, so only a nonzero time is saved.
		if (this.plotViewState.mMARKED_TIME != 0.0) {
			m_view.setXHair(this.plotViewState.mMARKED_TIME);
		}
		m_view.setShowBorder(this.plotViewState.view.mDrawBorder);
		
		LGPane pane;
		m_Linker.writeLoggingMessage("Start createHOBOViewX panes loop");
		
		ArrayList paneList = this.plotViewState.view.getPanes();
		for(int pane_index = 0; pane_index < paneList.size(); pane_index++){
			pane = (LGPane)paneList.get(pane_index);
			
			if(pane instanceof LGSeries){
				LGSeries s1 = (LGSeries)pane;
				SeriesChannel c1 = s1.GetChannel((short)0);
				SeriesChannel c2 = s1.GetChannel((short)1);
				
				// The second channel supplies the encoded time values unless special case 3 is
				// set, in which case the first channel is used.
				SeriesChannel cTime = c2;
				if (s1.GetSpecialCase(3))
				{ 
					cTime = c1;
				}
				
				s = m_view.encodeSeries(cTime.mPtA, s1.GetAxis(0).mUniqID, s1.GetAxis(1).mUniqID, s1.m_HOBOseries);
				
				/* Now need to store whether it's a time series */
				s.setEvent(s1.GetSpecialCase(3));
				
				// handle multiple intervals series
				if (s.getMultiIntvl() 
						|| s1.m_HOBOseries.getID() == GraphLinker.CHAN_TYPE_STATE
						|| s1.m_HOBOseries.getID() == GraphLinker.CHAN_TYPE_EVENT)
				{
					// For multi-interval series and for series whose channel ID is the state or
					// event type, the first channel's times are also encoded and stored separately
					// through setTime.
					long time;
					
					time = s.encode(c1.mPtA);
					
					s.setTime(time);
				}
			} else if (pane instanceof LGAxis){
				
				LGAxis ax = (LGAxis)pane;
				m_view.addAxis(ax);
				
			} else if (pane instanceof LGLabel){
				LGLabel lb = (LGLabel)pane;
				// The label records its series' position in the series group before being added; a
				// label with no series keeps whatever index it already had.
				if(lb.GetSeries() != null){
					lb.setSeriesIndex(lb.GetSeries().GetGroupIndex());
				}
				m_view.addLabel(lb);
			} else if (pane instanceof LGLegend){
				LGLegend lg = (LGLegend)pane;
				m_view.setLegend(lg);
			} else if (pane instanceof LGTitle){
				LGTitle lt = (LGTitle)pane;
				m_view.setTitle(lt);
				// The title's font name, size and style are stored on the view object separately
				// from the title pane itself.
				m_view.setTFont(lt.GetFont().getFontName());
				m_view.setTFontSz(lt.GetFont().getSize());
				m_view.setTFontAttr(lt.GetFont().getStyle());
			}
		}
		
		// finish building the view object
		m_view.finishAxes();
		m_view.finishSeries();
		m_view.labelListToArray();
		
		m_Linker.writeLoggingMessage("Exiting createHOBOViewX");
		
		
		return m_view;
	}

	/**
	 * The plotControl argument serves only as the parent of the error dialog; the page is printed
	 * from this panel. The printing and opaque flags set in print are cleared afterwards, also
	 * when the dialog is cancelled or printing fails.
	 */
	public void printPlot(PlotControl plotControl, PageFormat pf, PrinterJob job) {
		String os = System.getProperty("os.name").toLowerCase();

		job.setPrintable(this, pf);

		m_Linker.writeLoggingMessage("Printing with HashPrintRequestAttributeSet");

		// The attribute set lives on the plot manager and printDialog updates it with the user's
		// choices, so those choices carry into later print jobs.
		if (job.printDialog(plotManager.m_printAttributes))	{
			try	{			      
				job.print(plotManager.m_printAttributes);
			}
			catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(plotControl.getTopLevelAncestor(),
						"Printing exception:\n" +e.getMessage(), "Print Error", JOptionPane.WARNING_MESSAGE);
			}
		}
		plotViewState.view.SetPrintingFlag(false);
		plotViewState.view.SetOpaquePrintFlag(false);
	}

	/**
	 * Single-page Printable: a null Graphics or any page index of 1 or more reports NO_SUCH_PAGE,
	 * and page 0 gets the panel scaled uniformly to fit the imageable area.
	 */
	public synchronized int print(Graphics g, PageFormat pf, int pageIndex)
			throws PrinterException {

		System.out.println("-BEGIN PRINT-");
		if(g == null)  {
			return NO_SUCH_PAGE;
		}

		 if(pageIndex >= 1) {
			// only one page to print
			return NO_SUCH_PAGE;
		}
  
		// Get the print area.
		Graphics2D g2 = (Graphics2D) g;   

		System.out.println("getWidth() = "+getWidth());
		System.out.println("getHeight() = "+getHeight());
		System.out.println("format.getImageableX() = "+pf.getImageableX());
		System.out.println("format.getImageableY() = "+pf.getImageableY());		
		System.out.println("format.getImageableWidth() = "+pf.getImageableWidth());
		System.out.println("format.getImageableHeight() = "+pf.getImageableHeight());
		System.out.println("format.getWidth() = "+pf.getWidth());
		System.out.println("format.getHeight() = "+pf.getHeight());

        double scalex = pf.getImageableWidth () /getWidth(); 
        double scaley = pf.getImageableHeight() /getHeight();; 
        
		System.out.println("scalex = "+scalex);
		System.out.println("scaley = "+scaley);	

		/** Scale to the smaller of the two ratios, keeping the aspect ratio,
		 * so the plot fits in portrait or landscape
		 */
		g2.translate((int)pf.getImageableX(), (int)pf.getImageableY());
		// These flags stay set after print returns; printPlot clears them when the job ends.
		plotViewState.view.SetPrintingFlag(true);
		plotViewState.view.SetOpaquePrintFlag(m_bOpaquePrint);

		System.out.println("After translation, format.getImageableWidth() = "
				+pf.getImageableWidth());
		System.out.println("After translation, format.getImageableHeight() = "
				+pf.getImageableHeight());
		// Fitting to width is tried first and replaced by fitting to height if the plot would then
		// be too tall. Example: a 480x360 panel on a 468x648 area gives scalex 0.975 and a height
		// of 351, which fits; on a 720x468 area scalex is 1.5, the height of 540 exceeds 468, so
		// scaley 1.3 is used.
		double scale = scalex;
				
		int scaledHeight = (int) (getHeight() * scalex);		
		if( scaledHeight > pf.getImageableHeight()) {
			scale = scaley;
		} 
		
		// slightly reduce the scale on MRJ
		if(System.getProperty("mrj.version") != null){
			scale = 0.97*scale;
		}		
		g2.scale(scale, scale);
		
		// DrawPlot works in panel coordinates; the translate and scale above map them onto the
		// page.
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		DrawPlot(g2, rect);
		System.out.println("-END PRINT-");
		return Printable.PAGE_EXISTS;
}

	/**
	 * popupMenuEnabled is recorded but not consulted; each call adds or removes both listeners
	 * unconditionally.
	 */
	public void setPopupMenu(boolean enabled) {
		if (enabled){
			popupMenuEnabled = true;
			PlotControlPopupMenu.addPopupMenuListener(popupListener);
			this.addMouseListener(popupMouseListener);
		}else{
			popupMenuEnabled = false;
			PlotControlPopupMenu.removePopupMenuListener(popupListener);
			this.removeMouseListener(popupMouseListener);
		}
	}

	/**
	 * Creates every menu item, connects the mouse, motion, focus, resize and key listeners to the
	 * On* handlers, fills the popup, and creates the five gesture timers.
	 */
	private void initComponents() {
		Container container = new Container();
		PlotControlPopupMenu = new JPopupMenu();
		PanePropertiesMenuItem = new JMenuItem();
		PlotPropertiesMenu = new JMenu();
		CopyPlotAsBitmapMenuItem = new JMenuItem();
		CopyPlotAsMetaFileMenuItem = new JMenuItem();
		SaveAsBitmapMenuItem = new JMenuItem();
		ConvertUnitsMenu = new JMenu();
		RemoveMenuItem = new JMenuItem();
		FilterSeriesMenuItem = new JMenuItem();
		MarkPointsMenuItem = new JCheckBoxMenuItem();
		BringToFrontMenuItem = new JMenuItem();
		SendToBackMenuItem = new JMenuItem();
		SelectNoneMenuItem = new JMenuItem();
		RemoveCrosshairMenuItem = new JMenuItem();
		RemoveSubsetStatsMenuItem = new JMenuItem();
		FullScaleMenuItem = new JMenuItem();
		SmartScaleMenuItem = new JMenuItem();
		ShowTitleMenuItem = new JCheckBoxMenuItem();
		ShowLegendMenuItem = new JCheckBoxMenuItem();
		CopySeriesMenuItem = new JMenuItem();
		PasteSeriesMenuItem = new JMenuItem();
		AddLabelMenuItem = new JMenuItem();

		addFocusListener(new FocusAdapter() 
		{
			public final void focusGained(FocusEvent event) 
			{
				OnFocusGained(event);
			}
		});

		this.addMouseListener(new MouseAdapter() 
		{
			public final void mousePressed(MouseEvent event) 
			{
				// A press with click count 2 goes to OnDoubleClick instead of OnMouseDown, so the
				// second press of a double click starts no tool gesture, while the first press
				// already did.
				if (event.getClickCount() == 2) {
					OnDoubleClick(event);
				} else {
					// -1 tells OnMouseDown to use the current tool from plotViewState.
					OnMouseDown(event, -1);
				}
			}
			public final void mouseReleased(MouseEvent event) 
			{
				OnMouseUp(event, -1);
			}
			public final void mouseEntered(MouseEvent event) 
			{
				OnMouseEnter(event);
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() 
		{
			public final void mouseMoved(MouseEvent event) 
			{
				OnMouseMove(event);
			}
			public final void mouseDragged(MouseEvent event) 
			{
				OnMouseDrag(event);
			}
		});

		this.addComponentListener(new ComponentAdapter() 
		{
			public final void componentResized(ComponentEvent event) 
			{
				OnResize(event);
			}
		});

		this.addKeyListener(new KeyAdapter() 
		{
			public final void keyPressed(KeyEvent event) 
			{
					OnKeyDown(event);
			}
			public final void keyReleased(KeyEvent event) 
			{
					OnKeyUp(event);
			}
		});

		PanePropertiesMenuItem.setText("Pane Properties...");

		PanePropertiesMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				handlePropertiesAction(event.getSource());
			}
		});

		PlotPropertiesMenu.setText("Plot Properties");
		// One handler serves the pane item, the submenu, full scale and smart scale, telling them
		// apart by the event source.
		PlotPropertiesMenu.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				handlePropertiesAction(event.getSource());
			}
		});

		CopyPlotAsBitmapMenuItem.setText("Copy Graph to Clipboard");
		CopyPlotAsBitmapMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				CopyPlotMenuItem_Click(event.getSource(), event);
			}
		});

		CopyPlotAsMetaFileMenuItem.setText("Copy as Metafile");
		CopyPlotAsMetaFileMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				event.getSource();
			}
		});

		SaveAsBitmapMenuItem.setText("Save Plot Image...");
		SaveAsBitmapMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				event.getSource();
			}
		});

		RemoveMenuItem.setEnabled(true);
		// Delete is the item's accelerator; with the select tool, OnKeyUp also handles Delete.
		RemoveMenuItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_DELETE, 0));
		RemoveMenuItem.setText("Remove");
		RemoveMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				RemoveItem_Click(event.getSource(), event);
			}
		});

		// Starts disabled; updatePopupMenuState enables it and fills it with unit choices when the
		// selected series has two or more units.
		ConvertUnitsMenu.setEnabled(false);
		ConvertUnitsMenu.setText("Convert Series Units");

		FilterSeriesMenuItem.setText("Filter Series...");
		FilterSeriesMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				filterSeriesMenuItemClicked(event.getSource(), event);
			}
		});

		MarkPointsMenuItem.setText("Mark Points");
		MarkPointsMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				JCheckBoxMenuItem checkbox = (JCheckBoxMenuItem) event.getSource();
				markPointsMenuItemClicked(checkbox.isSelected());
			} 
		});

		BringToFrontMenuItem.setText("Bring Series to Front");
		BringToFrontMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				SendToFrontMenuItem_Click(event.getSource(), event);
			}
		});

		SendToBackMenuItem.setText("Send Series to Back");
		SendToBackMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				SendToBackMenuItem_Click(event.getSource(), event);
			}
		});

		SelectNoneMenuItem.setText("Select None");
		SelectNoneMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				DeselectAllMenuItem_Click(event.getSource(), event);
			}
		});

		RemoveCrosshairMenuItem.setText("Remove Crosshair");
		RemoveCrosshairMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				RemoveCrosshairMenuItem_Click(event.getSource(), event);
			}
		});

		RemoveSubsetStatsMenuItem.setText("Remove Subset Stats");
		RemoveSubsetStatsMenuItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) 
			{
				RemoveStatsMenuItem_Click(event.getSource(), event);
			}
		});

		FullScaleMenuItem.setText("Show Graph at Full Scale");
		FullScaleMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				handlePropertiesAction(event.getSource());
			}
		});

		SmartScaleMenuItem.setText("SmartScale Graph");
		SmartScaleMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				handlePropertiesAction(event.getSource());
			}
		});

		ShowTitleMenuItem.setText("Show Title");
		ShowTitleMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				ShowTitleMenuItem_Click(event.getSource(), event);
			}
		});

		ShowLegendMenuItem.setText("Show Legend");
		ShowLegendMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				ShowLegendMenuItem_Click(event.getSource(), event);
			}
		});

		AddLabelMenuItem.setText("Add Graph Label...");
		// addLabel runs on a mouse press over the item rather than on an action event, and it
		// places the label at the plot position last stored in plotViewState before the popup took
		// the mouse.
		AddLabelMenuItem.addMouseListener(new MouseAdapter()
		{
			public final void mousePressed(MouseEvent event) 
			{
				addLabel();
			}
		});

		CopySeriesMenuItem.setText("Copy Series");
		PasteSeriesMenuItem.setText("Paste Series");
		CopySeriesMenuItem.setEnabled(true);
		PasteSeriesMenuItem.setEnabled(true);

		// The platform menu shortcut mask gives Ctrl or Command with C and V; OnKeyUp accepts the
		// same combinations when the select tool is active.
		CopySeriesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		PasteSeriesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		CopySeriesMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				System.out.println("Copying selected series: from Plot Context Menu");
				copySeriesMenuItem_Click(event.getSource(), event);
			}
		});

		PasteSeriesMenuItem.addActionListener(new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				plotManager.updateLabelText("Pasting series...");
				pasteSeriesMenuItem_Click(event.getSource(), event);
			}
		});

		// Swing timers fire on the event thread, so each tick can use plotViewState and the Swing
		// components directly.
		ClickZoomTimer = new Timer(500, new ActionListener() 
		{
			public final void actionPerformed(ActionEvent event) 
			{
				handleTimerTick(event.getSource());
			}
		});

		// Add to menu
		PlotControlPopupMenu.add(PanePropertiesMenuItem);
		PlotControlPopupMenu.add(PlotPropertiesMenu);
		PlotControlPopupMenu.add(new JPopupMenu.Separator());
		
		PlotControlPopupMenu.add(ShowTitleMenuItem);
		PlotControlPopupMenu.add(ShowLegendMenuItem);
		PlotControlPopupMenu.add(new JPopupMenu.Separator());

		
		
		PlotControlPopupMenu.add(AddLabelMenuItem);
		PlotControlPopupMenu.add(FullScaleMenuItem);
		PlotControlPopupMenu.add(SmartScaleMenuItem);
		
		PlotControlPopupMenu.add(new JPopupMenu.Separator());
		PlotControlPopupMenu.add(ConvertUnitsMenu);
		PlotControlPopupMenu.add(MarkPointsMenuItem);
		PlotControlPopupMenu.add(FilterSeriesMenuItem);
		PlotControlPopupMenu.add(CopySeriesMenuItem);
		PlotControlPopupMenu.add(PasteSeriesMenuItem);
		PlotControlPopupMenu.add(RemoveMenuItem);

		PlotControlPopupMenu.add(new JPopupMenu.Separator());
		PlotControlPopupMenu.add(CopyPlotAsBitmapMenuItem);

		PlotControlPopupMenu.add(new JPopupMenu.Separator());
		PlotControlPopupMenu.add(SelectNoneMenuItem);
		PlotControlPopupMenu.add(RemoveCrosshairMenuItem);
		// In the lite version the Remove Subset Stats item is left out, matching handleKeyEvent,
		// which does not switch to the stats tool on S there.
		if(!GraphLinker.isLiteVersion()) {
			PlotControlPopupMenu.add(RemoveSubsetStatsMenuItem);
		}		
		PlotControlPopupMenu.add(BringToFrontMenuItem);
		PlotControlPopupMenu.add(SendToBackMenuItem);

		SlowZoomTimer =
			new javax.swing.Timer(50, new ActionListener() 
		{
				public final void actionPerformed(ActionEvent event) 
				{
					handleTimerTick(event.getSource());
				}
			});

		MarqueeRedrawTimer = 
			new javax.swing.Timer(100, new ActionListener() 
		{
				public final void actionPerformed(ActionEvent event) 
				{
					handleTimerTick(event.getSource());
				}
			});

		// All five timers share handleTimerTick, which tells them apart by source.
		HandDragTimer = 
			new javax.swing.Timer(51, new ActionListener() 
		{
				public final void actionPerformed(ActionEvent event) 
				{
					handleTimerTick(event.getSource());
				}
			});

		LabelDragTimer = 
			new javax.swing.Timer(50, new ActionListener() 
		{
				public final void actionPerformed(ActionEvent event) 
				{
					handleTimerTick(event.getSource());
				}
			});

		this.setName("PlotControl");
		// Initial size only; the enclosing layout may change it.
		this.setSize(new Dimension(480, 360));
	}

	/**
	 * Double buffering: the plot is drawn into offscreenImage only when needsRedraw is set, and
	 * each paint that is not suspended copies that image to the screen. The image is recreated
	 * only when the panel grows beyond it, so after shrinking the larger image is reused and only
	 * its top-left part is shown.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2= (Graphics2D) g;
		// While paintSuspended is set, nothing is painted, not even the cached image.
		if (paintSuspended)
			return;
		if (needsRedraw) {
			needsRedraw = false;
			if (offscreenImage != null
					&& (getSize().width > offscreenImage.getWidth(this)
							|| getSize().height > offscreenImage.getHeight(this)))
			{
				offscreenImage.flush();
				offscreenImage = null;
				offscreenGraphics.dispose();
				offscreenGraphics = null;
			}
			// A newly created image starts with antialiasing on; OnMouseDown switches it off
			// during most gestures.
			if (offscreenImage == null || offscreenGraphics == null)
			{
				offscreenImage = createImage(getWidth(), getHeight());
				offscreenGraphics = offscreenImage.getGraphics();
				Graphics2D g2d = (Graphics2D) offscreenGraphics;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			}
			DrawPlot((Graphics2D) offscreenGraphics, new Rectangle(new Point(0, 0), getSize()));
		}
		g2.drawImage(offscreenImage, 0, 0, this);
	}

	/**
	 * Gaining focus cancels any pending suppression of the next mouse press.
	 */
	protected void OnFocusGained(FocusEvent event) {
		suppressMouseDown = false;
	}

	// tools: 0 zoom, 1 hand drag, 2 crosshair, 3 select, 5 stats
	public void OnMouseDown(MouseEvent event, int tool) {
		LGPane newPaneP;
		// Left button: unless a suppressed press is pending, stores the press point and, if
		// ValidStartSpot accepts it, captures the mouse and starts the tool's gesture; a tool
		// argument other than -1 overrides the current tool.
		if (event.getButton() == MouseEvent.BUTTON1) {

			if (this.suppressMouseDown == true) {
				this.suppressMouseDown = false;
				return;
			}
			// Antialiasing stays off for every tool except select until OnMouseUp turns it back on
			// for any left release.
			if (offscreenGraphics != null && plotViewState.mCurrTool != 3) {
				Graphics2D g2d = (Graphics2D) offscreenGraphics;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);
			}
			plotViewState.mMouseDown = true;
			plotViewState.mCurrPixPt.x = event.getX();
			plotViewState.mCurrPixPt.y = event.getY();

			if (plotViewState.ValidStartSpot()) 
			{
				mouseCaptured = true;
				int currTool = (tool == -1)? plotViewState.mCurrTool: tool;
				switch(currTool)
				{
				case 2:
					plotViewState.StartCrosshair();
					break;
				case 1:
					plotViewState.StartHandDrag();
					// Hand tool: a press on a label runs DoLabelDrag on LabelDragTimer, and a
					// press anywhere else runs DoHandDrag on HandDragTimer.
					if ((newPaneP =
						plotViewState.view.GetPaneAtPoint(plotViewState.mCurrPixPt.x,
								plotViewState.mCurrPixPt.y))
								instanceof LGLabel) 
					{
						LabelDragTimer.start();
					}
					else
					{
						HandDragTimer.start();
					}
					break;

				case 0:
					// While a marquee from an earlier drag is waiting, MarqueeRedrawTimer is
					// running and the press starts no new zoom; its release applies the marquee
					// instead.
					if (MarqueeRedrawTimer.isRunning() == false) 
					{
						plotViewState.StartZoom();
						ClickZoomTimer.start();
					}
					break;
				case 3:
					plotViewState.DoSelectionInGraph();
					REFRESH();
					break;
				case 5:
					plotViewState.startStats();
					break;
				}
			}
			suppressMouseDown = false;
		}
		else if (event.getButton() == MouseEvent.BUTTON3) {
			// Right button with the zoom tool toggles mRMouseDown on each press and updates the
			// cursor; with the select tool it selects like a left press but captures nothing.
			switch (plotViewState.mCurrTool)
			{
			case 0:
				plotViewState.mRMouseDown = !plotViewState.mRMouseDown;
				plotViewState.SetCursorState();
				break;

			case 3:

				plotViewState.mMouseDown = true;
				plotViewState.mCurrPixPt.x = event.getX();
				plotViewState.mCurrPixPt.y = event.getY();
				if (plotViewState.ValidStartSpot()) 
				{
					plotViewState.DoSelectionInGraph();
					REFRESH();
				}

			}
			suppressMouseDown = false;
		}
	}

	public void OnMouseUp(MouseEvent event, int tool) {
		// A left release ends the captured gesture of the given or current tool and restores
		// antialiasing; an uncaptured release does nothing apart from the suppressPrintMode case
		// below.
		if (event.getButton() == MouseEvent.BUTTON1) {
			if (offscreenGraphics != null) {
				Graphics2D g2d = (Graphics2D) offscreenGraphics;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
			}
			plotViewState.mMouseDown = false;
			plotViewState.mCurrPixPt.x = event.getX();
			plotViewState.mCurrPixPt.y = event.getY();
			if (mouseCaptured) 
			{
				m_Linker.writeLoggingMessage("Left Click Up... mouse uncaptured");
				mouseCaptured = false;
				int currTool = (tool == -1)? plotViewState.mCurrTool: tool;
				switch(currTool) 
				{
					case 2:
						plotViewState.DoCrosshair(false);
						REFRESH();
						break;
						
					case 1:
						HandDragTimer.stop();
						LabelDragTimer.stop();
						REFRESH();
						break;
											
					// Zoom release, in order: stop slow zoom; apply a waiting marquee; after a
					// fresh marquee drag start the waiting timer instead of zooming; and if the
					// 500 ms click timer has not fired yet, do one click zoom. Example: press,
					// drag a few pixels and release starts MarqueeRedrawTimer, and the release of
					// the next click runs DoMarqueeZoom.
					case 0:
						SlowZoomTimer.stop();
					
						if (MarqueeRedrawTimer.isRunning()) 
						{
							MarqueeRedrawTimer.stop();
							plotViewState.DoMarqueeZoom();
							REFRESH();
						}
					
						if (plotViewState.mDraggingMarquee) {
							MarqueeRedrawTimer.start();
							plotViewState.mDraggingMarquee = false;
						}
						else 
						{
							REFRESH();
						}
					
						if (ClickZoomTimer.isRunning()) 
						{
							ClickZoomTimer.stop();
							plotViewState.DoClickZoom();
							REFRESH();
						}
						
						break;
					
					// A stats release does nothing unless a drag happened since the flag was last
					// reset; the first drag completes a new stats rectangle, and a drag in move
					// mode applies the last moved rectangle.
					case 5:
						
						if(!plotViewState.mDragOccured) {
							return;
						}
						// first drag
						if (plotViewState.mDrawingStats) 
						{
							// complete the initial drawing of the stats rectangle
							plotViewState.mDrawingStats = false;
							plotViewState.mDragOccured = false; // reset this
							plotViewState.mStatsAxis.setStatsFlag(true);
							plotViewState.DoMarqueeStats();
							REFRESH();
						}
						else //not first drag
						{
							REFRESH();
						}
						
						// move stats rectangle
						if (plotViewState.mMovingStats) 
						{
							try {
									// The moved rectangle replaces the stats on every time axis:
									// all LGAbsTimeAxis panes are cleared first, then only
									// mStatsAxis gets the last rectangle, y position and min/max,
									// and the stats pane is shown for it.
									if(plotViewState.lastRect != null){
										LGPane PaneP;
										ArrayList paneList = plotViewState.view.getPanes();
										ListIterator iter = paneList.listIterator();
										while(iter.hasNext()){
											PaneP = (LGPane) iter.next();
											if (PaneP instanceof LGAbsTimeAxis) {
												LGAbsTimeAxis am = (LGAbsTimeAxis)PaneP;
												am.mTempStatsRect = null;
												am.setStatsFlag(false);
											}
										}

										plotViewState.mStatsRect = plotViewState.lastRect;
										plotViewState.mStatsY = plotViewState.lastY;
										double minStats = plotViewState.lastMin;
										double maxStats = plotViewState.lastMax;
										plotViewState.mStatsAxis.setStatsFlag(true);
										plotViewState.mStatsAxis.setMinStats(minStats);
										plotViewState.mStatsAxis.setMaxStats(maxStats);
										plotViewState.mStatsAxis.setStatsYPix(plotViewState.lastY);
										plotViewState.mMovingStats = false;
										plotViewState.mDragOccured = false; // reset this
										REFRESH();
										plotManager.showStatsPane(plotViewState.mStatsAxis);
									} else {
										// Without a last rectangle the move is abandoned and both
										// flags are reset, so no refresh happens.
										plotViewState.mMovingStats = false;
										plotViewState.mDragOccured = false; // reset this
										return;
									}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
						break;
						
				}
			}
			else if (this.suppressPrintMode == true) 
			{
				// Reached only for an uncaptured left release while suppressPrintMode is set; with
				// the select tool it just records the pointer position, then returns.
				switch (plotViewState.mCurrTool) 
				{
					case 3:
						if (plotViewState.mCurrTool == 3) 
						{
							plotViewState.mCurrPixPt.x = event.getX();
							plotViewState.mCurrPixPt.y = event.getY();
						}
						break;
				}
				return;
			}
		}
		//Right click
		else if (event.getButton() == MouseEvent.BUTTON3)
		{
			// A right release with the zoom tool only refreshes the cursor for the mRMouseDown
			// state toggled on press.
			switch (plotViewState.mCurrTool) 
			{
			case 0:
				plotViewState.SetCursorState();
				break;
			}
			
		}
	}

	/**
	 * Keeps mCurrPixPt current while no button is down, and addLabel reads that position.
	 */
	public void OnMouseMove(MouseEvent event) {
		double distance;
		plotViewState.SetCursorState();
		distance =
			LGPane.Distance(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y,
					event.getX(), event.getY());

		plotViewState.mCurrPixPt.x = event.getX();
		plotViewState.mCurrPixPt.y = event.getY();
	}

	/**
	 * Measures the step from the previous pointer position to this event with LGPane.Distance
	 * before storing the new position, and sets mDragOccured for the stats release logic.
	 */
	protected void OnMouseDrag(MouseEvent event) 
	{
		double distance = 0;
		plotViewState.SetCursorState();
		plotViewState.mDragOccured = true;
		distance =
			LGPane.Distance(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y, //old x,y
					event.getX(), event.getY()); //current x,y

		plotViewState.mCurrPixPt.x = event.getX();
		plotViewState.mCurrPixPt.y = event.getY();

		if (mouseCaptured) 
		{   
			switch (plotViewState.mCurrTool) 
			{
				case 2:
					plotViewState.DoCrosshair(true);
					break;
					
				// Hand and select tools do nothing on drag; hand and label dragging happen on
				// timer ticks instead.
				case 1:
					return;
					
				// A drag of more than 1 while the 500 ms click timer is still running turns the
				// press into a marquee drag; once that timer has fired and slow zoom is running,
				// dragging no longer starts a marquee.
				case 0:
					if (distance > 1) 
					{
						if (ClickZoomTimer.isRunning())	{
							ClickZoomTimer.stop();
							plotViewState.StartMarqueeDrag();
						}
					}
					
					if (plotViewState.mDraggingMarquee) {
						plotViewState.DoMarqueeDrag(getGraphics(), getBackground());
					}
					break;
					
				case 3:
					return;
				case 5:
						// Stats drags act on the cursor ID recorded at press time: one ID draws
						// the rectangle, three others go to DoStatsRectMove, and any other ID does
						// nothing.
						if (distance > 1) {
							// draw, move or resize the stats rectangle
							if(plotViewState.mCursorIDOnDown == 150){
								plotViewState.DoMarqueeStatsDrag(getGraphics(), getBackground());
							} else if(plotViewState.mCursorIDOnDown == 151
									|| plotViewState.mCursorIDOnDown == 152
									|| plotViewState.mCursorIDOnDown == 153){
							      plotViewState.DoStatsRectMove(getGraphics(), getBackground(), plotViewState.mCursorIDOnDown);
							}
						}

					break;
			}
		}
	}

	protected void OnDoubleClick(MouseEvent event) 
	{
		LGPane clickedPaneP;
		
		// The double click uses the point stored by the first press, since the second press skips
		// OnMouseDown. With the select tool it opens properties for the top selected pane; with
		// the stats tool, a double click inside an axis's stats rectangle toggles that axis's
		// stats bars.
		if(plotViewState.ValidStartSpot()) 
		{
			if (plotViewState.mCurrTool == 3) 
			{
				clickedPaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
				plotManager.PlotPropertiesDialog(clickedPaneP, plotViewState.view);
			}
			else if (plotViewState.mCurrTool == 5) 
			{
	
				clickedPaneP = plotViewState.mClickedPaneP; 
				if (clickedPaneP instanceof LGAbsTimeAxis) 
				{
					LGAbsTimeAxis am = (LGAbsTimeAxis)clickedPaneP;
					
					if (am.getStatsFlag()) 
					{
						if (am.getStatsRect().R().contains(
									plotViewState.mCurrPixPt.getPoint())) 
						{
							am.setStatsShowBars(!am.getStatsShowBars());
							REFRESH();
						}
					}
				}
			}
		}
	}

	protected void OnResize(ComponentEvent event) 
	{
		REFRESH();
	}

	/**
	 * Keys with any modifier are ignored, except Left and Right, which pass through with their
	 * modifiers so moveStatsUpDown can see them; for example Ctrl+Z does not switch to the zoom
	 * tool.
	 */
	protected void OnKeyDown(KeyEvent event) {
		boolean okKeyToContinue = false;
		if (event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_RIGHT) {
			        okKeyToContinue = true;
		}
		if ((event.getModifiers() != 0) && (!okKeyToContinue)) {
				return;
		}
		handleKeyEvent (event.getKeyCode(), event.getModifiers());
	}

	/**
	 * A, Z, H, C and S select tools 3, 0, 1, 2 and 5 and tell the plot manager; the arrow keys
	 * move stats only when the stats tool is active; D deselects, N advances the selection, Enter
	 * opens properties, and any other key is recorded as a modifier flag.
	 */
	public void handleKeyEvent(int keyCode, int eventModifiers) {
		if (keyCode == KeyEvent.VK_A) { 
			plotViewState.SetCurrentTool(3);
			plotManager.selectPlotTool(KeyEvent.VK_A);
		} else if (keyCode == KeyEvent.VK_Z) { 
			plotViewState.SetCurrentTool(0);
			plotManager.selectPlotTool(KeyEvent.VK_Z);
		} else if (keyCode == KeyEvent.VK_H ) { 
			plotViewState.SetCurrentTool(1);
			plotManager.selectPlotTool(KeyEvent.VK_H);
		} else if (keyCode == KeyEvent.VK_C) { 
			plotViewState.SetCurrentTool(2);
			plotManager.selectPlotTool(KeyEvent.VK_C);
		} else if (keyCode == KeyEvent.VK_S && !GraphLinker.isLiteVersion()) { 
			plotViewState.SetCurrentTool(5);
			plotManager.selectPlotTool(KeyEvent.VK_S);
		} else if ((keyCode == KeyEvent.VK_UP 
					|| keyCode == KeyEvent.VK_DOWN 
					|| keyCode == KeyEvent.VK_LEFT 
					|| keyCode == KeyEvent.VK_RIGHT) 
					&&  plotViewState.getCurrentTool() == 5) {
			plotViewState.moveStatsUpDown(keyCode, eventModifiers);
		} else  if (keyCode == KeyEvent.VK_D) {
			// Deselect current series at top level and Details node
			plotViewState.deSelectInDetails(plotViewState.view.GetSelectedPaneAtIndex(0));
			plotViewState.deSelectInPoints(plotViewState.view.GetSelectedPaneAtIndex(0));
			plotViewState.view.GlobalSelect(null,false);
			REFRESH();
		} else if (keyCode == KeyEvent.VK_N) {
			LGPane selPaneP;
			
			// N moves the selection one pane forward: with nothing or the view selected, pane 0 is
			// picked; pane i picks pane i+1; the last pane selects the view. With three panes,
			// pane 1 goes to 2, pane 2 goes to the view, and the view goes back to 0. Only the
			// pane-to-pane step updates the details and points selections.
			selPaneP = plotViewState.view.IsSelected() ?
				plotViewState.view : plotViewState.view.GetSelectedPaneAtIndex(0);
			
			plotViewState.view.GlobalSelect(null, false);
			
			if (selPaneP == null) {
				plotViewState.view.GetPaneAtIndex(0).SetSelectedFlag(true);
			}
			else {
				if (selPaneP == plotViewState.view) {
					plotViewState.view.GetPaneAtIndex(0).SetSelectedFlag(true);
				}
				else {
					for(int pane_index = 0; pane_index < plotViewState.view.GetNumPanes(); pane_index++){
						if (selPaneP == plotViewState.view.GetPaneAtIndex(pane_index)) {
							if (pane_index == plotViewState.view.GetNumPanes() - 1) {
								plotViewState.view.SetSelectedFlag(true);
							}
							else {
								LGPane nextSel =
									plotViewState.view.GetPaneAtIndex(pane_index + 1);
								nextSel.SetSelectedFlag(true);
								plotViewState.deSelectInDetails(selPaneP);
								plotViewState.deSelectInPoints(selPaneP);
								plotViewState.doSelectionInPoints(nextSel);
								plotViewState.doSelectionInDetails(nextSel);
							}
							break;
						}
					}
				}
			}
			REFRESH();
		} else if (keyCode == KeyEvent.VK_ENTER) { 
			LGPane selPaneP;
			// Enter opens properties for the view when the view itself or nothing is selected,
			// otherwise for the top selected pane.
			if (plotViewState.view.IsSelected() || 
					(plotViewState.view.GetSelectedPaneAtIndex(0) == null)) {
				selPaneP = plotViewState.view;
			}
			else {
				selPaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
			}
			if (selPaneP != null) {
				plotManager.PlotPropertiesDialog(selPaneP, plotViewState.view);
			}
		}
		else {
			// Any other key goes to SetModifierFlag; OnKeyUp clears the flag for the same key
			// code.
			plotViewState.SetModifierFlag(keyCode, true);
			plotViewState.SetCursorState();
		}
	}
	
	protected void OnKeyUp(KeyEvent event) {
		plotViewState.SetModifierFlag(event.getKeyCode(), false);
		plotViewState.SetCursorState();
		this.suppressMouseDown = false;
		
		// with the select tool, copy, paste and remove are available by keyboard
		if (plotViewState.mCurrTool == 3) {
			// Modifiers must equal the shortcut mask exactly, so adding Shift or Alt blocks the
			// copy or paste.
			if(event.getKeyCode() == KeyEvent.VK_C
					&& event.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
			) {
				System.out.println("Copying selected series: from PlotControl.OnKeyUp");
				copySelectedSeries();
			} else if (event.getKeyCode() == KeyEvent.VK_V
					&& event.getModifiers() == Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()
			) {
				plotManager.updateLabelText("Pasting series...");
				pasteSeriesIfAvailable();
			} else if (event.getKeyCode() == KeyEvent.VK_DELETE) {
				System.out.println("Removing selected series: from PlotControl.OnKeyUp");
				RemoveItem_Click(null,null);
			}
		} 
	}

	/**
	 * Entering the panel requests focus, so the key handlers receive keystrokes without a click.
	 */
	protected void OnMouseEnter(MouseEvent event) {
		requestFocus();
	}

	protected void OnLoad() {
		REFRESH();
	}

	// implement scroll to center
	public void markPointInTable(Calendar m_cTime){
		scrollToCenter(m_table, m_cTime);    
	}
	public void scrollToCenter(JTable table,
			Calendar m_cTime)
	{
		// Looks for the first row whose column 1 text equals the time formatted with the plot
		// manager's medium pattern, without its time-zone characters and in the calendar's own
		// zone; that row is scrolled toward the viewport centre and selected, and with no matching
		// row nothing scrolls.
		if (table == null) return;
		if (!(table.getParent() instanceof JViewport)) 
		{
			m_Linker.writeLoggingMessage("No Viewport found");
			return;
		}
		JViewport viewport = (JViewport)(table.getParent());

		viewport.setVisible(false);

		SimpleDateFormat fmt = plotManager.getDateFormat(SimpleDateFormat.MEDIUM);
		String fmtStr = fmt.toLocalizedPattern();
		String timeStr = ULGMarker.removeTimeZoneChars(fmtStr);
		timeStr = timeStr.trim();
		fmt.applyLocalizedPattern(timeStr);

 
		fmt.setTimeZone(m_cTime.getTimeZone());
		String timeString = ULGHelp.formatSpecial(fmt, m_cTime.getTime());

		for (int i=0; i<table.getRowCount(); i++) {
			// The cast requires column 1 to hold String values.
			String curValueInTable = (String) table.getValueAt(i, 1);

			//convert m_cTime object to string and compare to currValueInTable
			if (!curValueInTable.equals(timeString)) {
				continue; //setVisible occurs after for loop 
			}

			// The cell rectangle is taken from the matching row.
			Rectangle rect = table.getCellRect(i, 0, true);

			// The location of the viewport relative to the table
			Rectangle viewRect = viewport.getViewRect();
			rect.setLocation(rect.x - viewRect.x, rect.y - viewRect.y);

			// The rectangle is shifted by half the free space, up or left when it lies before that
			// offset and down or right otherwise, so scrolling it into view leaves the row near
			// the middle. Example: a 400x300 view and an 80x16 cell 300 below the view top give
			// centerX 160 and centerY 142; x 0 is before 160 so it moves by -160, and y 300 is not
			// before 142 so it moves down by 142.
			int centerX = (viewRect.width - rect.width) / 2;
			int centerY = (viewRect.height - rect.height) / 2;
			if (rect.x < centerX)
				centerX = -centerX;
			if (rect.y < centerY)
				centerY = -centerY;
			rect.translate(centerX, centerY);

			viewport.scrollRectToVisible(rect);

			table.changeSelection(i, 0, false, false);
			break;
		}

		viewport.setVisible(true);
	}

	public void zoomIn() {
		plotViewState.view.SetSeriesBorderRealBounds(-0.5, +0.5, -0.5, +0.5);
		REFRESH();
	}

	public void zoomOut() {
		plotViewState.view.SetSeriesBorderRealBounds(-2.0, +2.0, -2.0, +2.0);
		REFRESH();
	}

	/**
	 * Base bounds of every series are recalculated before the view state's RestorePlot runs; the
	 * full-scale menu item routes here.
	 */
	public void RestorePlot() {
		LGPane pane;
		ArrayList paneList = plotViewState.view.getPanes();
		ListIterator panesIter = paneList.listIterator();
		while(panesIter.hasNext()){
			pane = (LGPane) panesIter.next();
			if (pane instanceof LGSeries) { 
				LGSeries series = (LGSeries) pane;
			  series.CalcBaseBounds();
			}
		}
		Restore();
		REFRESH();
	}

	/**
	 * Running gesture timers are stopped and selection and modifier flags cleared before the
	 * switch, so a gesture of the old tool cannot keep ticking under the new one.
	 */
	public void SetPlotTool(int tool) {
		resetInteractionState(); 
		plotViewState.SetCurrentTool(tool);
	}
	public void PrintPlot(PrintEvent printEvent) {
	}

	/**
	 * Clears the frame, draws a pending crosshair first, then draws the panes into bounds; without
	 * a view state it draws a black X across the bounds instead.
	 */
	public void DrawPlot(Graphics2D graphics, Rectangle bounds) {
		int i, labelLeft;
		SeriesGroup seriesGroup;
		LGSeries s;

		if (plotViewState != null) {
			plotViewState.SetGraphics(graphics);

			/// Clear plot frame, erase existing plot
			plotViewState.ClearPlotFrame(bounds.x, bounds.y, bounds.x + bounds.width,
					bounds.y + bounds.height);
			

			/* Draw Crosshair now */
			if (plotViewState.isXHairPending()) {
				m_Linker.writeLoggingMessage("Calling DrawCrosshair");
				plotViewState.DrawCrosshair();
			}
			
			/* Adjust for labels of signed series */
			seriesGroup = plotViewState.view.GetSeriesGroup();
			labelLeft = 0;
			boolean signed = false;
			// If any series is signed, the drawing area loses ascent + 6 pixels on the right.
			// Example: a 12-pixel ascent with bounds 480 wide at x 0 gives a right edge of 462
			// instead of 480.
			for (i = 0; i < seriesGroup.GetNumSeries(); i++) {
				s = seriesGroup.GetSeriesAtIndex(i);
				if (s.isSigned) {
					signed = true;
					break;
				}
			}
			if (signed) {
				int h = graphics.getFontMetrics().getAscent();
				labelLeft += h + 6;
			}

			// The arguments are passed as left, top, bottom and right edge values.
			plotViewState.Draw(new LGPixRect(bounds.x, bounds.y, bounds.y
					+ bounds.height, bounds.x + bounds.width - labelLeft));
		
		} else {
			Paint paint;
			paint = graphics.getPaint();
			graphics.setPaint(Color.black);
			
			graphics.draw(new Line2D.Double(bounds.x, bounds.y, bounds.x
					+ bounds.width - 1, bounds.y + bounds.height - 1));
			graphics.draw(new Line2D.Double(bounds.x, bounds.y + bounds.height
					- 1, bounds.x + bounds.width - 1, bounds.y));
			
			graphics.setPaint(paint);
		}
	}


	public void BuildView(String seriesName) {
		plotViewState.BuildView(seriesName);
	}

	public void AddRFPointToView(int numPoints, double TA, double TB,
			String seriesName) {
		plotViewState.AddRFPointToView(numPoints, TA, TB, seriesName);
	}

	public void Restore() {
		plotViewState.RestorePlot();
	}

	public void SmartScale() {		
		plotViewState.SmartScale();
		REFRESH();
	}
	
	/**
	 * The usual way to redraw after a change: it marks the cached image stale so the next paint
	 * calls DrawPlot, whereas a bare repaint only copies the old image.
	 */
	public void REFRESH() {
		needsRedraw = true;
		repaint();
	}

	/**
	 * A marquee waiting on MarqueeRedrawTimer is dropped, and the plot is refreshed only in that
	 * case.
	 */
	private void resetInteractionState() {
		boolean refresh = false;
		if (MarqueeRedrawTimer.isRunning()) {
			refresh = true;
		}

		HandDragTimer.stop();
		ClickZoomTimer.stop();
		SlowZoomTimer.stop();
		MarqueeRedrawTimer.stop();
		LabelDragTimer.stop();
		plotViewState.view.GlobalSelect(null, false);

		// be sure mouse control variables are reset
		plotViewState.mControl = false;
		plotViewState.mShift = false;
		plotViewState.mSpace = false;
		plotViewState.mXKey = false;
		plotViewState.mZKey = false;
		plotViewState.mMouseDown = false;
		plotViewState.mRMouseDown = false;

		if (refresh) {
			REFRESH();
		}
	}

	/**
	 * The click timer hands over to slow zoom at its first 500 ms tick; slow zoom, hand drag and
	 * label drag each do one step and refresh per tick, while the marquee timer only keeps itself
	 * running. Each is stopped and restarted so the next tick comes one full delay after this one.
	 */
	private void handleTimerTick(Object eventSource) {
		// ClickZoomTimer
		if (eventSource == ClickZoomTimer ) {
			ClickZoomTimer.stop();
			SlowZoomTimer.start();
		}
		
		//SlowZoomTimer
		if (eventSource == SlowZoomTimer ) {
			SlowZoomTimer.stop();
			SlowZoomTimer.start();
			plotViewState.DoSlowZoom();
			REFRESH();
		}
		
		//MarqueeRedrawTimer
		if (eventSource == MarqueeRedrawTimer ) {
			MarqueeRedrawTimer.stop();
			MarqueeRedrawTimer.start();
		}
		
		//HandDragTimer
		if (eventSource == HandDragTimer ) { 
			HandDragTimer.stop();
			HandDragTimer.start();
			plotViewState.DoHandDrag();
			REFRESH();
		}
		
		//LabelDragTimer
		if (eventSource == LabelDragTimer ) { 
			LabelDragTimer.stop();
			LabelDragTimer.start();
			plotViewState.DoLabelDrag();
			REFRESH();
		}
	}

	/**
	 * Renders a new antialiased image of the panel after clearing the selection in the view, which
	 * is not restored afterwards; the panel's own Graphics is fetched and disposed without being
	 * drawn on.
	 */
	public Image GetBitmap() {
		// create an image to render to
		Graphics2D g2 = (Graphics2D)getGraphics();
		Image img = createImage(getWidth(), getHeight());
		g2.dispose();
		g2 = (Graphics2D)img.getGraphics();
		// setting the rendering hint
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		plotViewState.view.GlobalSelect(null, false);
		// render the whole panel
		DrawPlot(g2, new Rectangle(0, 0, getWidth(), getHeight()));
		g2.dispose();
		
		return img;
	}

	/**
	 * Rescale all series that correspond to state channels after new 
	 * series pasted or previous one removed
	 */
	public void rescaleAllStateSeries() {
		LGSeries series;
		// Special-case-0 series are counted in pane order from 1, and that count is passed to
		// SemiSmartPickStateBounds, so the first such series gets 1 and the second 2. Each Y axis
		// is unlocked only while its new bounds are set, then locked again before its series are
		// updated; UnionAll runs once after the loop.
		int currSeriesIndex = 0;
        double[] TB = {0.0 , 0.0};
		ListIterator paneIter = plotViewState.view.getPanes().listIterator();
		while (paneIter.hasNext()) {	
			 LGPane pane = (LGPane) paneIter.next();
			 if (pane instanceof LGSeries) {
				series = (LGSeries) pane;
				if (series.GetSpecialCase(0)) {
					currSeriesIndex += 1;
		            LGValueAxis YAxis;
		            YAxis = (LGValueAxis) series.GetAxis(1);
		            TB = new double[] {0.0 , 0.0};
		            /* Get Smart Scale bounds */
		            	plotViewState.view.SemiSmartPickStateBounds(TB, new Integer(currSeriesIndex));
		            	YAxis.setLocked(false);
		        		YAxis.SetRealBounds(TB[0], TB[1]);
			        	YAxis.setLocked(true);
		        		plotViewState.view.UpdateSeriesToAxisBounds(YAxis);
					}
				}
		}
	 	plotViewState.view.UnionAll();
	}
	
	
    private Timer         HandDragTimer;
    private Timer         LabelDragTimer;
    /**
     * Built in initComponents and shown by popupMouseListener.
     */
    JPopupMenu    PlotControlPopupMenu;
    MouseListener popupMouseListener;
    PopupMenuListener popupListener;
    
	/**
	 * Key codes for the tool shortcuts; they match the letters handleKeyEvent maps to tools 3, 2,
	 * 1, 0 and 5, plus Left and Right for moving stats.
	 */
	public static final int ARROW = KeyEvent.VK_A;
	public static final int CROSS = KeyEvent.VK_C;
	public static final int HAND = KeyEvent.VK_H; 
	public static final int ZOOM = KeyEvent.VK_Z;
	public static final int STATS = KeyEvent.VK_S;
	public static final int STATSLEFT = KeyEvent.VK_LEFT;
	public static final int STATSRIGHT = KeyEvent.VK_RIGHT;
	
	public void copySelectedSeries() { //Ctrl+C
		setCursor(new Cursor(Cursor.WAIT_CURSOR));		
        LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);

        // Only a selected series is copied, and never in applet mode; the copy comes from
        // LGSeries's copy constructor and becomes the only entry in the plot manager's copied
        // list, which paste reads.
        if (referencePaneP instanceof LGSeries && !GraphLinker.IS_APPLET) {
	        // copy series
	        LGSeries s = new LGSeries((LGSeries)referencePaneP);
	        
	        m_Linker.writeLoggingMessage("Copying series: " + s.getName());
	        
	        plotManager.m_copiedSeries.clear();
	        plotManager.m_copiedSeries.removeAll(plotManager.m_copiedSeries);
	        plotManager.m_copiedSeries.add(s);
        }
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void pasteSeriesIfAvailable() {
		// prevent double pastes (otherwise you get two copies)
		if(m_PasteFlag)
			return;
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		m_PasteFlag = true;
		
		// A copy of the first copied series is pasted, so the same series can be pasted again. If
		// its time zone differs from the view's first time zone, it is rebuilt for the view's zone
		// using the GMT minutes of the view's first series.
		if(plotManager.m_copiedSeries.size()>0 
				&& !GraphLinker.IS_APPLET){
			LGSeries s = new LGSeries((LGSeries)plotManager.m_copiedSeries.get(0));
			String s_name = s.m_HOBOseries.getOMName();
			String s_tz = s.getTimeZoneID();
			String v_tz = plotViewState.view.getTimeZoneID(0);
			if (!s_tz.equals(v_tz)) {
				LGSeries s_ref = (LGSeries) plotViewState.view.GetSeriesGroup().getAllSeries().get(0);
				int minute = s_ref.m_HOBOseries.getGMTMinsUser(); // used for offsets

				plotManager.reBuildSeriesForTZ(s, v_tz, minute);
			}				
	        // For a special-case-0 series the view's state-series count is raised before the
	        // series is appended and all such series are rescaled.
	        if (s.GetSpecialCase(0)) {
	        		plotViewState.view.mNumStateSeries += 1;
	        }
	        
	        m_Linker.writeLoggingMessage("Pasting series: " + s.getName());
	      
	        ULGGraphMaker.AppendSeriesToView(s, plotViewState.view);

	        rescaleAllStateSeries();

	        // pastes go on end of points table
	        SeriesGroup sg = plotViewState.view.GetSeriesGroup();
	        ArrayList list = sg.getAllSeries();
	        plotManager.regeneratePointsTable(list, this);
	        plotManager.regenerateDetailsNodes(list);
	        plotManager.regenerateStatsPane(this);
	        REFRESH();
		}
		else{
			plotManager.updateLabelText("Ready.");
		}
		// for the paste flag (wait 1 sec)
		Thread paste1Sec = new Thread(new Runnable() {
		    public final void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// ignore this 
				}
				// m_PasteFlag and the status label are changed on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						m_PasteFlag = false;
						plotManager.updateLabelText("Ready.");
					}
				});
		    }
		});
		paste1Sec.start();
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void RemoveItem_Click(Object src, ActionEvent e)
	{ 
		// Only a series or a label is removed. A label goes without asking; a series needs Yes in
		// the warning dialog. When RemoveItem refuses, an error is shown and the tables are not
		// rebuilt.
		LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
		
		int result = JOptionPane.YES_OPTION;
		
		// only try to remove series or a label
		if (referencePaneP instanceof LGSeries ||
				referencePaneP instanceof LGLabel)
		{
			// confirm series removal
			if (referencePaneP instanceof LGSeries) {
				String message = "If you remove this series, it can only be recovered" +
						"\nby reopening its original datafile or a saved project" +
						"\nfile that contains it.\n\nWould you like to remove the series?";
				String option = "Remove Series?";
				result = JOptionPane.showConfirmDialog(
					this,
					message, 
					option,
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.WARNING_MESSAGE 
				);
			}
			
			if (result == JOptionPane.YES_OPTION) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				
				if (!plotViewState.RemoveItem())
				{
					JOptionPane.showMessageDialog(
						this,
						"The last series in a view cannot be removed.", 
						"Unable to Remove Series", 
						JOptionPane.ERROR_MESSAGE
					);
				} else {
					// After a series is removed, its labels are released and point indicators
					// cleared, then the points table, details and state-series scales are rebuilt
					// from the remaining series before the stats pane.
					if (referencePaneP instanceof LGSeries) {
						plotViewState.view.freeLabels((LGSeries)referencePaneP);
					}					
					plotViewState.view.ClearPointIndicators();
					SeriesGroup sg = plotViewState.view.GetSeriesGroup();
					ArrayList list = sg.getAllSeries();
					plotManager.regeneratePointsTable(list, this);
					plotManager.regenerateDetailsNodes(list);
					rescaleAllStateSeries();
					plotManager.regenerateStatsPane(this);
				}
				REFRESH();
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
    public void filterSeriesMenuItemClicked(Object src, ActionEvent e) {
		
		// bring up the dialog to get params for filters
		// apply those flags specified to the series
		
		LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
		if (referencePaneP instanceof LGSeries) {
			LGSeries s = (LGSeries)referencePaneP;

			// The dialog's result is read right after setVisible returns, so the dialog has to
			// block until closed. The progress dialog is stored on the plot manager's parent and
			// disposed after filtering, and the plot refreshes even when the dialog is cancelled.
			SeriesFilterDialog filter = plotManager.createFilterDialog(s, true);
			filter.setVisible(true);
			
			if (filter.m_bOKClicked) {
				plotManager.getParent().m_ProgressDialog = m_Linker.showGenericProgressDialog(
						plotManager.getParent(), false, "Filtering Series", 
						"Generating filtered series... please wait.");
			
	
				if (plotViewState.FilterSeries(
						s,
						filter.baseInterval,
						filter.filters,
						filter.multiplier,
						filter.m_seriesName))
				{
					plotViewState.view.ClearPointIndicators();
				}
			}
	
			REFRESH();

			if (plotManager.getParent().m_ProgressDialog != null)
			{
				plotManager.getParent().m_ProgressDialog.dispose();
				plotManager.getParent().m_ProgressDialog = null;
			}
		}
	}

    public void markPointsMenuItemClicked(boolean show) {
		LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
		if (referencePaneP instanceof LGSeries) {
			LGSeries s = (LGSeries)referencePaneP;
			s.setShowPoints(show);
		}
		REFRESH();
	}
	
    /**
     * Needs a selected series and at least two series; the series' points-table column is moved to
     * match its new drawing order and the details nodes are rebuilt.
     */
    public void SendToBackMenuItem_Click(Object src, ActionEvent e) {
		// don't send a series behind the view (return if only one series left)
		LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
		if (referencePaneP instanceof LGSeries &&
				plotViewState.view.GetSeriesGroup().GetNumSeries() > 1)
		{	
			plotViewState.MoveToBack();
			plotViewState.view.ClearPointIndicators();
			reorderPointsTable((LGSeries)referencePaneP, true);
			plotManager.regenerateDetailsNodes(
					plotViewState.view.GetSeriesGroup().getAllSeries());
			REFRESH();
		}
	}
	
    public void SendToFrontMenuItem_Click(Object src, ActionEvent e) {
		LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
		if (referencePaneP instanceof LGSeries &&
				plotViewState.view.GetSeriesGroup().GetNumSeries() > 1) 
		{
			plotViewState.MoveToFront();
			plotViewState.view.ClearPointIndicators();
			reorderPointsTable((LGSeries)referencePaneP, false);
			plotManager.regenerateDetailsNodes(
					plotViewState.view.GetSeriesGroup().getAllSeries());
			REFRESH();
		}
	}
	
    public void ShowLegendMenuItem_Click(Object src, ActionEvent e) {
		// Toggles from the view's current legend state, not from the checkbox's state.
		if(plotViewState.view.isShowLegend())
			plotViewState.view.setLegendVisible(false);
		else
			plotViewState.view.setLegendVisible(true);

		this.REFRESH();
	}
	
    public void ShowTitleMenuItem_Click(Object src, ActionEvent e) {
		// Same toggle as the legend, for the title.
		if(plotViewState.view.isShowTitle())
			plotViewState.view.setTitleVisible(false);
		else
			plotViewState.view.setTitleVisible(true);
		
		this.REFRESH();
	}
	
    public void DeselectAllMenuItem_Click(Object src, ActionEvent e) {
		LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
        
		// The top selected pane is cleared from the details and points views before the selection
		// in the graph is cleared.
		plotViewState.deSelectInDetails(referencePaneP);
		plotViewState.deSelectInPoints(referencePaneP);
        // make sure done visually as well..
		plotViewState.view.GlobalSelect(null, false);
        REFRESH();
	}
	
    public void RemoveCrosshairMenuItem_Click(Object src, ActionEvent e) {
		// Zero marks no crosshair, so createHOBOViewX saves none.
		plotViewState.mMARKED_TIME = 0;
		plotViewState.view.ClearPointIndicators();
		REFRESH();
	}
	
	public void RemoveStatsMenuItem_Click(Object src, ActionEvent e) {
		clearStatsFlags();
		REFRESH();
	}
	
    public void CopyPlotMenuItem_Click(Object src, ActionEvent e) {
		plotManager.updateLabelText("Copying plot to clipboard...");
		plotManager.getParent().repaint(); // to see status
		// The status text is set first, and the copy runs on a new thread with the tool set to 4;
		// that thread restores the original tool once setContents returns.
		final int origTool = plotViewState.getCurrentTool();
		plotViewState.SetCurrentTool(4);

    	Thread copyToClipBoard_Thread = new Thread(new Runnable() {
    		public final void run() {
    			transferPlotToClipBoard();
    			plotManager.updateLabelText("Ready.");
    			plotManager.getParent().repaint(); // to repaint status and plot
    			plotViewState.SetCurrentTool(origTool);
    		}
    	});
    	copyToClipBoard_Thread.start();
	}

	public void transferPlotToClipBoard() {
		// Puts this panel itself on the system clipboard; no image is made until a consumer calls
		// getTransferData, which renders the plot as it is at that moment.
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(this, new ClipboardOwner() {
				public void lostOwnership(Clipboard clipboard, Transferable contents) {}
		});
	}

	public void copySeriesMenuItem_Click(Object src, ActionEvent e) {
		copySelectedSeries();
	}

	public void pasteSeriesMenuItem_Click(Object src, ActionEvent e) {
		pasteSeriesIfAvailable();
	}

	public void addLabel() {
		// The label gets this default text at the last stored pointer position and is tied to the
		// series FindNearestSeries returns there; it joins the view only if the dialog asks to add
		// it and bAdded shows it is not already in, which keeps it from being added twice.
		String s = "My Label";
    	
    	LGSeries s1 =  plotViewState.view.FindNearestSeries(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y, 26);
    	
    	LGLabel newLabel = null;

        newLabel = new LGLabel(this, s,
                new LGPixPoint(new Point(plotViewState.mCurrPixPt.x, plotViewState.mCurrPixPt.y)),
                s1);
	
        LabelFormatDialog lfd =
        	plotManager.createLabelDialog (true, this, newLabel); 
    
        // display the dialog
        lfd.showWindow(false);

        if (lfd.m_bAddLabel && !newLabel.bAdded) {
        	plotViewState.view.AddPane(newLabel);
        	newLabel.bAdded = true;
        	REFRESH();
        }
	}
	
	/**
	** Returns all flavors in which this transfer data object is available.
	*/
	public DataFlavor[] getTransferDataFlavors() {
    	DataFlavor[] datafs = {DataFlavor.imageFlavor};
    	return datafs;
	}
	
	/**
	** Answers true if the flavor passed is supported.
	*/
	public boolean isDataFlavorSupported(DataFlavor flavor) {
	
	// see if this flavor is supported
    	DataFlavor[] formats = getTransferDataFlavors();
    	// Flavors are compared by identity, so only the DataFlavor.imageFlavor constant itself is
    	// accepted, not a separate flavor object equal to it.
    	for (int i=0;i<formats.length;i++) {
	        if (flavor == formats[i]) return true;
    	}
    	return false;
	}
	
	/**
	** Returns the data for the passed flavor.
	*/
	public Object getTransferData(DataFlavor flavor) {
	
		// The image is sized to the panel and drawn by DrawPlot; any other flavor gets a plain
		// Object rather than an exception.
		if (flavor == DataFlavor.imageFlavor) {
    	//render this component to an offscreen image
    	Image img_temp = createImage(getWidth(), getHeight());
    	DrawPlot((Graphics2D) img_temp.getGraphics(), new Rectangle(getWidth(), getHeight()));
    	return img_temp;
    	
            }
        return new Object();
    	}
	
    public void lostOwnership(Clipboard clip, Transferable trans) {
    	//do nothing
	}

	/**
     * Move the plot's column into the correct order
     * according to the toBack property.
     */
	protected void reorderPointsTable(LGSeries s, boolean toBack) {
    	// Event series (special case 3) stay after the others, and the first event column bounds
    	// the move. To the back, a plain series goes to position 0 and an event series to the
    	// first event position; to the front, a plain series goes just before the first event
    	// column and an event series to the end. Example: four columns with an event series at
    	// index 3 send a plain series to 2 for front and 0 for back.
    	int[] columns = getColumnIds();
    	int eventTypeIndex = columns.length;
    	
    	// If there's an event series in the view, put at the front
    	// or right before the event series
    	for (int i=0; i<columns.length; i++) {
    		LGSeries tmp = plotViewState.view.GetSeriesGroup().GetSeriesAtIndex(columns[i]);
    		if (tmp.GetSpecialCase(3)) {
    			eventTypeIndex = i;
    			break;
    		}
    	}
    	
	    int seriesPlaceInPlot = s.GetGroupIndex();
	    int actualLocation = 0;
	    
    	if (toBack) {
    		actualLocation = 0;
    		if (s.GetSpecialCase(3)) {
    			actualLocation = eventTypeIndex;
    		}
    	} else {
    		actualLocation = eventTypeIndex - 1;
    		if (s.GetSpecialCase(3)) {
    			actualLocation = getColumnIds().length-1;
    		}
    	}
  
    	// Table column numbers are offset by two from series positions, so series column 0 is
    	// table column 2.
    	getTable().moveColumn(getSeriesColumnIndex(seriesPlaceInPlot)+2, actualLocation+2);
    }

	/**
	 * Returns the series' position in m_columnIds, or 0 when it is absent, which makes
	 * reorderPointsTable move the first series column.
	 */
	protected int getSeriesColumnIndex(int seriesPlaceInPlot) {
		int[] columns = getColumnIds();
		for (int i=0; i<columns.length; i++) {
			if (columns[i]==seriesPlaceInPlot)
				return i;
		}
		return 0;
	}
	
	private void handlePropertiesAction(Object eventSource) {
		// The specific items are tested before the generic JMenuItem branch, because the
		// full-scale and smart-scale items are JMenuItems as well.
		if (eventSource.equals(PanePropertiesMenuItem)) {
			// use the selected pane with highest level
			LGPane referencePaneP = plotViewState.view.GetSelectedPaneAtIndex(0);
			plotManager.PlotPropertiesDialog(referencePaneP, plotViewState.view);
		}
		else if (eventSource == FullScaleMenuItem)
		{
			RestorePlot();
		}
		else if (eventSource == SmartScaleMenuItem)
		{
			SmartScale();
		}
		else if (eventSource instanceof JMenuItem) {
			// Maps the chosen submenu item back to its pane: item 0 is the view and item k is pane
			// k-1, except that a value axis named Event has no item, so nPane steps past such an
			// axis. Example with panes series, Event axis, time axis: items View, Series, Time
			// Axis map to the view, pane 0 and pane 2.
			LGPane referencePaneP;
			int nPane = 0;
			Component[] components = PlotPropertiesMenu.getMenuComponents();
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof JMenuItem) {
					LGView vp = this.plotViewState.view;
					if(nPane == 0)
						referencePaneP = vp;
					else
						referencePaneP = vp.GetPaneAtIndex(nPane - 1);
					if (referencePaneP instanceof LGValueAxis) {		    			
						LGValueAxis vy = (LGValueAxis)referencePaneP;
						if (vy.getName().equals("Event")) {
							if(++nPane == 0)
								referencePaneP = vp;
							else
								referencePaneP = vp.GetPaneAtIndex(nPane - 1);
						}
					}

					JMenuItem menuItem = 
						(JMenuItem) components[i];
					if (menuItem.equals(eventSource)) {
						// The submenu is emptied before the dialog opens; it is rebuilt the next
						// time the popup opens.
						PlotPropertiesMenu.removeAll();
						plotManager.PlotPropertiesDialog(
								referencePaneP,
								vp
						);
					}
					nPane++;
				}
			}
		}
	}
	
	/**
	 * Called each time the popup opens; SetupPlotPropertiesMenuItems first removes the old items,
	 * so listeners do not pile up on reused items.
	 */
	private void addPropertiesMenuListeners() {
		// subset menu handler adds submenu items to the PlotPropertiesMenu
		// corresponding to all the specific Panes contained
		SetupPlotPropertiesMenuItems(PlotPropertiesMenu, this);
		
		// handler will discover which pane submenu item was selected
		// and perform actions accordingly
		Component[] components = PlotPropertiesMenu.getMenuComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JMenuItem) {
				JMenuItem menuItem =
					(JMenuItem) components[i];
				menuItem.addActionListener(new ActionListener() {
					public final void actionPerformed(ActionEvent event) {
						handlePropertiesAction(event.getSource());
					}
				});
			}
		}
	}
	
	/**
	 * With no plot the menu holds a single disabled NONE item. Otherwise items follow pane order
	 * after a leading View Properties item; unnamed panes get a bare Properties suffix, and
	 * unknown pane types get a disabled ??? item so positions still line up with
	 * handlePropertiesAction.
	 */
	public static void SetupPlotPropertiesMenuItems(JMenu menu, PlotControl pw) {
		if (pw != null) {
			menu.removeAll();
			LGPane pane;
			LGView vp = pw.plotViewState.view;
			JMenuItem menuItem = new JMenuItem("View Properties...");
			menu.add(menuItem);
			
			for (int i = 0; i < vp.GetNumPanes(); i++) {
				pane = vp.GetPaneAtIndex(i);
				String propertiesSuffix = pane.getName().equals("") ? 
						" Properties..." :
							": \"" + pane.getName() + "\" Properties...";
				menuItem = null;
				if (pane instanceof LGSeries) {
					menuItem = new JMenuItem("Series" + propertiesSuffix);
				}
				else if (pane instanceof LGAbsTimeAxis) {
					menuItem = new JMenuItem("Time Axis" + propertiesSuffix);
				}
				else if (pane instanceof LGValueAxis) {
					LGValueAxis vy = (LGValueAxis)pane;
					// no item for the event axis
					if (!vy.getName().equals("Event")) {
						menuItem = new JMenuItem(
								"Axis" + propertiesSuffix);
					}
				}
				else if (pane instanceof LGLegend) {
					menuItem = new JMenuItem("Legend" + propertiesSuffix);
				}
				else if (pane instanceof LGView) {
					menuItem = new JMenuItem("View" + propertiesSuffix);
				}
				else if (pane instanceof LGTitle) {
					menuItem = new JMenuItem("Title" + propertiesSuffix);
				}
				else if (pane instanceof LGLabel) {
					menuItem = new JMenuItem("Label" + propertiesSuffix);
				}
				else
				{
					menuItem = new JMenuItem("???");
					menuItem.setEnabled(false);
				}

				if (menuItem != null)
					menu.add(menuItem);
			}
		} else {
			JMenuItem menuItem = new JMenuItem("NONE");
			menuItem.setEnabled(false);
			menu.removeAll();
			menu.add(menuItem);
		}
	}

	private void updatePopupMenuState() {
		// only enable certain items if the selected pane is a series
		// for instance, Pane Properties... changes name to correspond with pane
		LGPane st = plotViewState.view.GetSelectedPaneAtIndex(0);
		if (st != null) 
		{
			PanePropertiesMenuItem.setEnabled(true);
			PanePropertiesMenuItem.setVisible(true);
			PlotPropertiesMenu.setText("Other Graph Items");
			String propertiesSuffix = st.getName().equals("") ||
				st.getName() == null ?
							" Properties..." :
							": \"" + st.getName() + "\" Properties...";
			if (st instanceof LGSeries) {
				PanePropertiesMenuItem.setText("Series" + propertiesSuffix);
			}
			else if (st instanceof LGAbsTimeAxis) {
				PanePropertiesMenuItem.setText("Time Axis" + propertiesSuffix);
			}
			else if (st instanceof LGValueAxis) {
				PanePropertiesMenuItem.setText("Axis" + propertiesSuffix);
			}
			else if (st instanceof LGLegend) {
				PanePropertiesMenuItem.setText("Legend" + propertiesSuffix);
			}
			else if (st instanceof LGView) {
				PanePropertiesMenuItem.setText("View" + propertiesSuffix);
			}
			else if (st instanceof LGTitle) {
					PanePropertiesMenuItem.setText("Title" + propertiesSuffix);
			}
			else if (st instanceof LGLabel) {
				PanePropertiesMenuItem.setText("Label" + propertiesSuffix);
			}
			else
			{
				PanePropertiesMenuItem.setEnabled(false);
				PanePropertiesMenuItem.setText("???");
			}
		}
		else {

			PlotPropertiesMenu.setText("Plot Properties");
			
			PanePropertiesMenuItem.setVisible(false); 
			PanePropertiesMenuItem.setText("???");
		}
		
		// Filter, Remove and Mark Points need a selected series; Remove is set again below
		// according to the tool.
		FilterSeriesMenuItem.setEnabled(st instanceof LGSeries);
		RemoveMenuItem.setEnabled(st instanceof LGSeries);
		MarkPointsMenuItem.setEnabled(st instanceof LGSeries);
		if (st instanceof LGSeries) {
			LGSeries lgse = (LGSeries)st;
			MarkPointsMenuItem.setSelected(lgse.getShowPoints());
		} else {
			MarkPointsMenuItem.setSelected(false);
		}
		final LGPane pane = st;
		
		// Add all unit options to menu
		if (pane instanceof LGSeries) {
			// Unit choices are rebuilt as radio items in a new button group with the current unit
			// preselected; the menu stays disabled with fewer than two choices or when special
			// cases 3 and 0 are both set.
			LGSeries s = (LGSeries)pane;
			if (s.GetSpecialCase(3) && s.GetSpecialCase(0)) {
				// don't allow typed state series to be converted
				ConvertUnitsMenu.setEnabled(false);
			} else {
				String[] unitOptions = s.GetUnitOptions();
				if (unitOptions == null) {
					ConvertUnitsMenu.setEnabled(false);
				} else if (unitOptions.length < 2) {
					ConvertUnitsMenu.setEnabled(false);
				} else {
					int currentUnitIndex = s.getCurrentUnitIndex();

					ButtonGroup group = new ButtonGroup();
					ConvertUnitsMenu.removeAll();
					for (int i = 0; i < unitOptions.length; i++) {
						JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
						menuItem.setText(unitOptions[i]);
						if (i == currentUnitIndex) {
							menuItem.setSelected(true);
						}
						menuItem.addActionListener(new ActionListener() {
							public final void actionPerformed(ActionEvent event) {
								if (pane instanceof LGSeries) {
									convertSubMenuChanged(event, (LGSeries)pane);
								}
							}
						});
						ConvertUnitsMenu.add(menuItem);
					}
					ConvertUnitsMenu.setEnabled(true);
				}
			}
		} else {
			ConvertUnitsMenu.setEnabled(false);
		}

		BringToFrontMenuItem.setEnabled(pane instanceof LGSeries);
		SendToBackMenuItem.setEnabled(pane instanceof LGSeries);
		RemoveCrosshairMenuItem.setEnabled(plotViewState.view.GetPointIndicatorFlag());
		RemoveSubsetStatsMenuItem.setEnabled(this.isStatsShowing());
		SelectNoneMenuItem.setEnabled(plotViewState.view.GetSelectedPaneAtIndex(0) != null);
		ShowLegendMenuItem.setSelected(this.plotViewState.view.isShowLegend());
		ShowTitleMenuItem.setSelected(this.plotViewState.view.isShowTitle());
		
		// Copy, paste and remove are offered only with the select tool, matching OnKeyUp; with
		// other tools they stay disabled until the popup closes.
		if (plotViewState.mCurrTool == 3) {
			if (pane instanceof LGSeries) {	
				LGSeries series = (LGSeries)pane;
				CopySeriesMenuItem.setText("Copy Series: " + series.getName());
				CopySeriesMenuItem.setEnabled(true);
				RemoveMenuItem.setEnabled(true);
			}
			else if (pane instanceof LGLabel)
			{
				RemoveMenuItem.setEnabled(true);
			} 
			else {
				CopySeriesMenuItem.setText("Copy Series");
				CopySeriesMenuItem.setEnabled(false);
				RemoveMenuItem.setEnabled(false);
			}
			
			// The paste item shows the name of the copied series held by the plot manager.
			if(plotManager.m_copiedSeries.size()>0) {
				LGSeries series = (LGSeries)plotManager.m_copiedSeries.get(0);
				PasteSeriesMenuItem.setText("Paste Series: " + series.getName());
				PasteSeriesMenuItem.setEnabled(true);
			} else {
				PasteSeriesMenuItem.setText("Paste Series");
				PasteSeriesMenuItem.setEnabled(false);
				
			}
		} else {
			CopySeriesMenuItem.setEnabled(false);
			PasteSeriesMenuItem.setEnabled(false);
			RemoveMenuItem.setEnabled(false);
		}

		
	}
	

	public void convertSubMenuChanged(ActionEvent event,
		LGSeries pane)
	{	
		JRadioButtonMenuItem jRadioButtonMenuItem = 
			(JRadioButtonMenuItem)event.getSource();
		// Only the newly selected radio item acts. The unit index is found by matching the item's
		// text against the series' unit options and falls back to 0 when nothing matches.
		if (jRadioButtonMenuItem.isSelected()) 
		{

			String strUnit = jRadioButtonMenuItem.getText();
			int desiredUnitIndex = 0;
			for (int i = 0; i < pane.GetUnitOptions().length; i++) {
				if (pane.GetUnitOptions()[i].equals(strUnit)) {
					desiredUnitIndex = i;
					break;
				}
			}
			// remove series from register list
			SeriesGroup sg = plotViewState.view.GetSeriesGroup();
			// A cloned list with the converted series removed goes to changeUnitsInSeries, so the
			// group's own list is not edited here; afterwards the list is fetched again to rebuild
			// the tables from whatever the view now holds.
			ArrayList allSeries = (ArrayList)sg.getAllSeries().clone();
			for (int i = 0; i < allSeries.size(); i++) {
				LGSeries tempPane = (LGSeries)allSeries.get(i);
				if (tempPane == pane) {
					allSeries.remove(i);
					break;
				}
			}
			
			plotManager.changeUnitsInSeries(pane, desiredUnitIndex, plotViewState.view, allSeries);

			sg = plotViewState.view.GetSeriesGroup();
			allSeries = sg.getAllSeries();
			plotManager.regeneratePointsTable(allSeries, this);
			plotManager.regenerateDetailsNodes(allSeries);
			plotManager.regenerateStatsPane(this);
			REFRESH();
		}
	}
}
