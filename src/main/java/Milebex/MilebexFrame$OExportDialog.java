package Milebex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.AbstractDocument;

/**
*   Options panel for logger data export function.  Allows user to make logical decisions about
*   exporting to a single file vs. multiple files, row limits, and paging.
*/
public class MilebexFrame$OExportDialog extends ODialog {
	/**
	 * Only the single-file and multiple-file buttons are added to one ButtonGroup, so exactly one
	 * stays selected after initComponents.
	 */
	JRadioButton singleFileButton; 
	JRadioButton multipleFilesButton;
	OSpinner rowsSpinner;
	JLabel rowsLabel;
	JTextField folderField;
	JTextField prefixField;
	JLabel samplePage0Label;
	JLabel samplePage1Label;
	JButton chooseFolderButton;
	JButton exportButton;
	JButton cancelButton;
	JButton helpButton;
	/**
	 * Remains true until Export passes its checks, so closing the dialog any other way reports a
	 * cancel.
	 */
	boolean cancelled;
	int rowsPerFile;
	int maxRows;
	public String m_strExportLocation;
	String suggestedFilename;
	String fileExtension;
	private final MilebexFrame appFrame;
	
	
	/**
	 * appFrame is the frame used for preferences and help; frame is only passed to super as the
	 * owner. initComponents must run before updateComponents or any button action, because
	 * rowsSpinner is created there.
	 */
	public MilebexFrame$OExportDialog(MilebexFrame appFrame, 
				MilebexFrame frame, int maxRows, String filename, String extension) {
		super(frame, "Export Options", true); 
		singleFileButton = new JRadioButton("Export to a single file");
		String oeString = "Export to multiple files (for files that exceed Excel's maximum row limit)";
		multipleFilesButton = new JRadioButton(oeString);
		rowsLabel = new JLabel("Number of rows per file:");
		folderField = new JTextField();
		new JLabel("Filename prefix:");
		prefixField = new JTextField();
		samplePage0Label = new JLabel();
		samplePage1Label = new JLabel();
		chooseFolderButton = new JButton("Choose...");
		exportButton = new JButton("Export");
		cancelButton = new JButton("Cancel"); 
		helpButton = new JButton("Help");
		cancelled = true;
		this.appFrame = appFrame;
		this.maxRows = maxRows;
		suggestedFilename = filename;
		fileExtension = extension;
	}
	
	
	public void initComponents() {
		// Spinner range is 0 to maxRows in steps of 1 and it starts at maxRows. For example,
		// maxRows 1000 allows 0 to 1000. SpinnerNumberModel throws IllegalArgumentException if
		// maxRows is negative.
		SpinnerNumberModel snm = new SpinnerNumberModel(maxRows, 0, maxRows, 1);
		rowsSpinner = new OSpinner(snm);
		
		
		getRootPane().setDefaultButton(exportButton);
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(singleFileButton);
		bg.add(multipleFilesButton);
		singleFileButton.setSelected(true);
		singleFileButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				updateComponents();
			}
		});
		multipleFilesButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				updateComponents();
			}
		});
		
		folderField.setColumns(30);
		
		FontMetrics fontMetrics = prefixField.getFontMetrics(prefixField.getFont());
		
		//Size the prefix field to fit a prefix of wide characters plus the page suffix.
		int width = fontMetrics.stringWidth("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW_Page0.csv__");
		// Only the width is fixed; the height stays at the field's own preferred height.
		prefixField.setPreferredSize(new Dimension(width, prefixField.getPreferredSize().height));
		
		AbstractDocument doc = (AbstractDocument)(prefixField.getDocument());
		// Installed before setText on the next line, so the suggested name goes through the same
		// filter as typed text.
		doc.setDocumentFilter(new DocumentSizeFilter(40));
		prefixField.setText(suggestedFilename);
		// For example, prefix "data" and extension "csv" give "data_Page0.csv" and
		// "data_Page1.csv".
		samplePage0Label.setText(suggestedFilename + "_Page0." + fileExtension);
		samplePage1Label.setText(suggestedFilename + "_Page1." + fileExtension);
		StringBuffer newExportDirectory = new StringBuffer(appFrame.m_UserPrefs.get("xls_directory", PreferencesDialog.strXLS_DIRECTORY));
		
		// Put the current date/time onto the end of the default folder name
		Calendar today = Calendar.getInstance();
		// No separator is inserted between the stored directory and this name, so the result is a
		// subfolder only if the stored directory ends with one.
		String name = new String("Export" + 
				OSwingUtilities.replaceTimeChars(application.getDateFormat(3).format(today.getTime()), '_').replaceAll(" ", "_"));
		m_strExportLocation = newExportDirectory + name;
		
		System.out.println(new StringBuffer().append("New directory name: ").append(m_strExportLocation));
		folderField.setText(m_strExportLocation);
		
		// Runs after singleFileButton is selected, so the multiple-file fields start disabled.
		updateComponents();
		
		//Indicate the default or recommended option.
		singleFileButton.setSelected(true);
		exportButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				jButtonExportActionPerformed(ae);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				// Reset explicitly because an earlier Export may have cleared it before the dialog
				// is shown again.
				cancelled = true;
				setVisible(false);
			}
		});
		
		helpButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				getAppFrame(MilebexFrame$OExportDialog.this).showWebHelp(getHelpWebPage());
			}
		});
		helpButton.setToolTipText(UIMessageLibrary.getMessage(829));
		
		
		// On the Mac the button shows only icons, so the tooltip set above is its only text.
		if (appFrame.m_bOnMac) {
			// remove the text from the button, set the mac icon
			helpButton.setText("");
			helpButton.setIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PNG))));
			helpButton.setRolloverIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_HOVER_PNG))));
			helpButton.setPressedIcon(new ImageIcon(getToolkit().getImage(ClassLoader.getSystemResource(MilebexFrame.HELP_PRESSED_PNG))));
			helpButton.setBorderPainted(false);
		} else {
			//pc
			helpButton.setText(UIMessageLibrary.getMessage(828));
			
		}
			
		prefixField.addKeyListener(new ExportFileNameKeyAdapter(this));
		chooseFolderButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				String location = MilebexFrame.chooseExportFolder(getAppFrame(MilebexFrame$OExportDialog.this), folderField.getText());
				if (location != null) {
					folderField.setText(location);
				}
			}
		});
		
		// Layout the components.
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.add(singleFileButton, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 18, 0, new Insets(topMargin, leftMargin, spacing, rightMargin), 0, 0));
		mainPanel.add(multipleFilesButton, makeGridBagConstraints(0, 1, 0, 1, 0.0, 0.0, 18, 0, new Insets(spacing, leftMargin, spacing, rightMargin), 0, 0));
		mainPanel.add(rowsLabel, makeGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 13, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		mainPanel.add(rowsSpinner, makeGridBagConstraints(1, 2, 0, 1, 0.0, 0.0, 17, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(new JLabel("Export Folder:"), makeGridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 13, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		mainPanel.add(folderField, makeGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, 17, 2, new Insets(spacing, spacing, spacing, spacing), 0, 0));
		mainPanel.add(chooseFolderButton, makeGridBagConstraints(2, 3, 0, 1, 0.0, 0.0, 18, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(new JLabel("Filename Prefix:"), makeGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 13, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		mainPanel.add(prefixField, makeGridBagConstraints(1, 4, 1, 1, 0.0, 0.0, 17, 2, new Insets(spacing, spacing, spacing, spacing), 0, 0));

		mainPanel.add(new JLabel("Sample:"), makeGridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 12, 0, new Insets(spacing, leftMargin, spacing, spacing), 0, 0));
		mainPanel.add(samplePage0Label, makeGridBagConstraints(1, 5, 0, 1, 0.0, 0.0, 17, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(samplePage1Label, makeGridBagConstraints(1, 6, 0, 1, 0.0, 0.0, 17, 0, new Insets(spacing, spacing, spacing, rightMargin), 0, 0));
		mainPanel.add(helpButton, makeGridBagConstraints(0, 7, 1, 1, 0.0, 0.0, 18, 0, new Insets(spacing, leftMargin, bottomMargin, spacing), 0, 0));
		mainPanel.add(cancelButton, makeGridBagConstraints(2, 7, 1, 1, 0.0, 0.0, 12, 0, new Insets(spacing, spacing, bottomMargin, spacing), 0, 0));
		mainPanel.add(exportButton, makeGridBagConstraints(3, 7, 1, 1, 0.0, 0.0, 18, 0, new Insets(spacing, spacing, bottomMargin, rightMargin), 0, 0));
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(mainPanel, makeGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 18, 0, new Insets(0, 0, 0, 0), 0, 0));
		
		
	}
	
	
	/**
	 * Stays 0 until Export succeeds.
	 */
	public int getNumRowsPerFile() {
		return rowsPerFile;
	}
	
	
	public boolean getSingleFileExport() {
		if (singleFileButton.isSelected()) {
			return true;	 
		}
		return false;
	}
	
	
	public boolean isCanceled() {
		return cancelled;
	}
	
	
	public String getExportLocation() {
		return m_strExportLocation;
	}
	
	
	public String getSuggestedFilename() {
		return suggestedFilename;
	}
	
	
	/** Update components that depend on state of sibling components.
	*/
	public void updateComponents() {
		/*
		*  Enable the multiple-file options only when multiple-file export is selected.
		*/
		if (singleFileButton.isSelected()) {
			rowsSpinner.setEnabled(false);
			folderField.setEnabled(false);
			prefixField.setEnabled(false);
			chooseFolderButton.setEnabled(false);
		} else {
			rowsSpinner.setEnabled(true);
			folderField.setEnabled(true);
			prefixField.setEnabled(true);
			chooseFolderButton.setEnabled(true);
		}
	}
	
	
	/** Set member fields based on the current component values.
	*   Close the dialog.
	*/
	public void jButtonExportActionPerformed(ActionEvent evt) {
		//if the spinner holds a bad value, don't let the dialog go away
		if (multipleFilesButton.isSelected() && rowsSpinner.getBadSpinnerValue()) {
			application.getOnsetSystem().writeLoggingMessage("Bad Spinner value, not closing");
			return;
		}
		// Checked only in multiple-file mode. Text made only of spaces passes this check.
		if (!singleFileButton.isSelected() && folderField.getText().equals("")) {
			JOptionPane.showMessageDialog(this, "You must choose a folder to export to before exporting.", "Export Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		cancelled = false;
		// Read in both modes, so single-file export also reports the spinner value.
		rowsPerFile = ((Number)rowsSpinner.getValue()).intValue();
		// Field values are copied back only on Export. After a cancel, getExportLocation returns
		// the default built in initComponents.
		m_strExportLocation = folderField.getText();
		suggestedFilename = prefixField.getText();
		setVisible(false);
	}
	
	
	public String getHelpWebPage() {
		return "export_points.htm";
	}
	
	
	static MilebexFrame getAppFrame(MilebexFrame$OExportDialog dialog) {
		return dialog.appFrame;
	}
	
	
};
