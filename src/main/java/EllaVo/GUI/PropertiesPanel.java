/*
 * Builds a Swing form for viewing and editing a SystemProperties object: a source file, five log
 * file paths, four log on/off switches and an ordered list of path folders. Values come in through
 * getPropertyValues, which calls load on the properties and copies each one into its control. They
 * go back out through setPropertyValues, which copies every control into the properties and calls
 * save. Typing, toggling a box, or adding or deleting a path calls changed, which enables Update
 * and Cancel; loading or saving calls unchanged, which disables them again. Browse fills whichever
 * text field last lost focus, tracked in jLastTextField, from a file chooser.
 */
package EllaVo.GUI;

import EllaVo.SystemProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;

public class PropertiesPanel extends JPanel {

    /**
     * Object that every load, Update, Cancel and saveProperties acts on; the constructor loads
     * this default one, and setSystemProperties replaces it.
     */
    private SystemProperties systemProps = new SystemProperties();

    /**
     * Text field that Browse fills, set by each field's focus listener; it stays null until some
     * field first loses focus, and Browse then falls back to the Source field.
     */
    private JTextField jLastTextField = null;
    private JCheckBox jCheckBoxError = new JCheckBox();
    private JCheckBox jCheckBoxExec = new JCheckBox();
    private JCheckBox jCheckBoxSystem = new JCheckBox();
    private JCheckBox jCheckBoxUser = new JCheckBox();
    /**
     * Folder the file chooser opens in, starting at the working directory and updated after every
     * Browse whether or not a file was picked, so the next dialog reopens where the last one
     * ended.
     */
    private File lastDirectory = new File(".");
    TitledBorder titledBorder1;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jInnerSourcePanel = new JPanel();
    private JLabel jSourceLabel = new JLabel();
    private JTextField jTextFieldSource = new JTextField();
    private BorderLayout borderLayoutInnerSource = new BorderLayout();
    private JPanel jPanelError = new JPanel();
    private JPanel jPathPanel = new JPanel();
    private JLabel jPathLabel = new JLabel();
    private JScrollPane jListScrollPane = new JScrollPane();
    private BorderLayout borderLayoutPath = new BorderLayout();
    /**
     * jbInit and each load give this list a DefaultListModel, and setPropertyValues, the Enter
     * handler and the Delete handler all cast the model to that class, so any other model type
     * would make them throw ClassCastException.
     */
    private JList jListPath = new JList();
    private JPanel jOuterLogPanel = new JPanel();
    private JPanel jInnerLogPanel = new JPanel();
    private BorderLayout borderLayoutOuterLog = new BorderLayout();
    private BorderLayout borderLayoutInnerLog = new BorderLayout();
    private JPanel jLogPanel = new JPanel();
    private JTextField jTextFieldError = new JTextField();
    private BorderLayout borderLayoutError = new BorderLayout();
    private JLabel jErrorLabel = new JLabel();
    private JTextField jTextFieldUser = new JTextField();
    private BorderLayout borderLayoutUser = new BorderLayout();
    private JLabel jUserOutputLabel = new JLabel();
    private JPanel jPanelUser = new JPanel();
    private JTextField jTextFieldExec = new JTextField();
    private BorderLayout borderLayoutExecution = new BorderLayout();
    private JLabel jExecutionLabel = new JLabel();
    private JPanel jPanelExecution = new JPanel();
    private JTextField jTextFieldMaster = new JTextField();
    private BorderLayout borderLayoutMaster = new BorderLayout();
    private JLabel jMasterLabel = new JLabel();
    private JPanel jPanelMaster = new JPanel();
    /**
     * Five rows by one column, set in jbInit, stacking the Master, System, Execution, User and
     * Error log rows in that order.
     */
    private GridLayout gridLayoutLog = new GridLayout();
    private JPanel jButtonSpacerPanel = new JPanel();
    private JPanel jButtonPanel = new JPanel();
    private BorderLayout borderLayoutButtons = new BorderLayout();
    private JButton jButtonUpdate = new JButton();
    private JButton jButtonCancel = new JButton();
    private JButton jButtonBrowse = new JButton();
    private JPanel jMoreButtonSpacerPanel = new JPanel();
    private JTextField jTextFieldPath = new JTextField();
    private JSplitPane jSplitPane = new JSplitPane();
    private JPanel jCenterSpacerPanel = new JPanel();
    private JPanel jLeftSpacerPanel = new JPanel();
    private JPanel jRightSpacePanel = new JPanel();
    private JPanel jOuterSourcePanel = new JPanel();
    private JPanel jBottomSpacerPanel = new JPanel();
    private JPanel jLeftSourcePanel = new JPanel();
    private JPanel jTopSpacerPanel = new JPanel();
    private JPanel jRightSourcePanel = new JPanel();
    private BorderLayout borderLayoutOuterSource = new BorderLayout();
    private BorderLayout borderLayoutSystem = new BorderLayout();
    private JLabel jSystemLabel = new JLabel();
    private JTextField jTextFieldSystem = new JTextField();
    private JPanel jPanelSystem = new JPanel();

    /**
     * jbInit must run first so the listeners exist and the path list has a DefaultListModel before
     * any values are loaded; a failure while building the layout is only printed, and loading
     * still goes ahead.
     */
    public PropertiesPanel() {
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        setSystemProperties(systemProps);  //Load the stored properties into the controls
    }

    /**
     * Later Update, Cancel and saveProperties act on sys, not on the previous object; the controls
     * are refilled at once, which calls load on sys and discards any unsaved edits in the form.
     */
    public void setSystemProperties(SystemProperties sys) {
        systemProps = sys;
        getPropertyValues(sys);
    }

    public SystemProperties getSystemProperties() {
        return systemProps;
    }

    /**
     * Fills every control from sys after calling its load method; Cancel reuses this to throw away
     * edits.
     */
    private void getPropertyValues(SystemProperties sys) {
        sys.load();

        jTextFieldSource.setText(sys.getProperty("SOURCE"));
        jTextFieldMaster.setText(sys.getProperty("MASTER_LOG_FILE"));
        jTextFieldUser.setText(sys.getProperty("USER_LOG_FILE"));
        jTextFieldExec.setText(sys.getProperty("EXECUTION_LOG_FILE"));
        jTextFieldSystem.setText(sys.getProperty("SYSTEM_LOG_FILE"));
        jTextFieldError.setText(sys.getProperty("ERROR_LOG_FILE"));

        // A box is ticked only when its property reads TRUE in any letter case, so true or True
        // also count and any other text leaves it clear; setPropertyValues writes back exactly
        // TRUE or FALSE.
        jCheckBoxUser.setSelected(sys.getProperty("USER_LOG").equalsIgnoreCase("TRUE"));
        jCheckBoxExec.setSelected(sys.getProperty("EXECUTION_LOG").equalsIgnoreCase("TRUE"));
        jCheckBoxSystem.setSelected(sys.getProperty("SYSTEM_LOG").equalsIgnoreCase("TRUE"));
        jCheckBoxError.setSelected(sys.getProperty("ERROR_LOG").equalsIgnoreCase("TRUE"));

        ArrayList paths = sys.getPaths();
        // A new model built from getPaths replaces the old one and keeps the order the list holds,
        // so paths [a, b] give list rows a then b.
        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < paths.size(); i++) {
            model.addElement(paths.get(i));
        }
        jListPath.setModel(model);

        // Setting the texts above fires the document listeners, and setting a box to a new state
        // fires its item listener, both of which call changed; this call undoes that so a fresh
        // load leaves Update and Cancel disabled.
        unchanged();
    }

    /**
     * Copies every control back into sys and saves it; no field is checked or trimmed, so an empty
     * text field is passed to setProperty as an empty string.
     */
    private void setPropertyValues(SystemProperties sys) {

        sys.setProperty("SOURCE", jTextFieldSource.getText());
        sys.setProperty("MASTER_LOG_FILE", jTextFieldMaster.getText());
        sys.setProperty("USER_LOG_FILE", jTextFieldUser.getText());
        sys.setProperty("EXECUTION_LOG_FILE", jTextFieldExec.getText());
        sys.setProperty("SYSTEM_LOG_FILE", jTextFieldSystem.getText());
        sys.setProperty("ERROR_LOG_FILE", jTextFieldError.getText());

        sys.setProperty("USER_LOG", (jCheckBoxUser.isSelected() ? "TRUE" : "FALSE"));
        sys.setProperty("EXECUTION_LOG", (jCheckBoxExec.isSelected() ? "TRUE" : "FALSE"));
        sys.setProperty("SYSTEM_LOG", (jCheckBoxSystem.isSelected() ? "TRUE" : "FALSE"));
        sys.setProperty("ERROR_LOG", (jCheckBoxError.isSelected() ? "TRUE" : "FALSE"));

        // The list rows go to setPaths as an Object array in display order, including paths added
        // by Enter or Browse and leaving out ones removed with Delete.
        DefaultListModel model = (DefaultListModel) jListPath.getModel();
        sys.setPaths(model.toArray());

        // save runs before unchanged, so if save throws, unchanged is never reached and Update and
        // Cancel stay enabled.
        sys.save();

        unchanged();
    }

    /**
     * Public way to store the form's current values; it does the same as clicking Update, even
     * when nothing was marked changed.
     */
    public void saveProperties() {
        setPropertyValues(systemProps);
    }

    /**
     * Update and Cancel share one enabled state: both are off when the form matches what was last
     * loaded or saved.
     */
    private void unchanged() {
        jButtonCancel.setEnabled(false);
        jButtonUpdate.setEnabled(false);
    }

    /**
     * Calling this again while the buttons are already enabled has no further effect, so a field
     * reported by more than one listener ends in the same state.
     */
    private void changed() {
        jButtonCancel.setEnabled(true);
        jButtonUpdate.setEnabled(true);
    }

    // User Interface Handling

    private void jbInit() throws Exception {
        // Builds the layout and wires every listener; nothing here reads systemProps, which the
        // constructor loads afterwards.
        titledBorder1 = new TitledBorder("");
        this.setMinimumSize(new Dimension(370, 400));
        this.setPreferredSize(new Dimension(370, 400));
        this.setLayout(borderLayout1);

        jSourceLabel.setText("Source");
        jInnerSourcePanel.setLayout(borderLayoutInnerSource);
        jPathLabel.setText("Path");

        jPathPanel.setLayout(borderLayoutPath);
        // The path list asks for 150 by 132 pixels; jPathPanel's minimum width of 150, set later,
        // keeps the split pane divider from squeezing the list narrower than that.
        jListScrollPane.setPreferredSize(new Dimension(150, 132));
        jListScrollPane.setToolTipText("");

        jInnerLogPanel.setLayout(borderLayoutInnerLog);
        jOuterLogPanel.setLayout(borderLayoutOuterLog);
        jCheckBoxError.setVerticalAlignment(SwingConstants.BOTTOM);
        jCheckBoxError.setText("Active");
        jCheckBoxError.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxError.setHorizontalAlignment(SwingConstants.CENTER);
        // Each box reports every toggle, whether from the user or from setSelected during a load,
        // through changed.
        jCheckBoxError.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                jCheckBoxError_itemStateChanged(e);
            }
        });

        jErrorLabel.setText("Error Log");
        jErrorLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        jPanelError.setLayout(borderLayoutError);
        jCheckBoxUser.setHorizontalAlignment(SwingConstants.CENTER);
        jCheckBoxUser.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                jCheckBoxUser_itemStateChanged(e);
            }
        });

        jCheckBoxUser.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxUser.setText("Active");
        jCheckBoxUser.setVerticalAlignment(SwingConstants.BOTTOM);
        jUserOutputLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        jUserOutputLabel.setText("User Output Log");
        jPanelUser.setLayout(borderLayoutUser);
        jCheckBoxExec.setHorizontalAlignment(SwingConstants.CENTER);
        jCheckBoxExec.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                jCheckBoxExec_itemStateChanged(e);
            }
        });

        jCheckBoxExec.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxExec.setText("Active");
        jCheckBoxExec.setVerticalAlignment(SwingConstants.BOTTOM);
        jExecutionLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        jExecutionLabel.setText("Execution Log");
        jPanelExecution.setLayout(borderLayoutExecution);
        jMasterLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        jMasterLabel.setText("Master Log");
        jPanelMaster.setLayout(borderLayoutMaster);
        jLogPanel.setLayout(gridLayoutLog);
        gridLayoutLog.setRows(5);
        gridLayoutLog.setColumns(1);
        jButtonSpacerPanel.setLayout(borderLayoutButtons);
        jButtonUpdate.setBackground(Color.lightGray);
        // Both action buttons start disabled; only changed enables them.
        jButtonUpdate.setEnabled(false);
        jButtonUpdate.setText("Update");
        jButtonUpdate.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonUpdate_actionPerformed(e);
            }
        });

        jButtonCancel.setBackground(Color.lightGray);
        jButtonCancel.setEnabled(false);
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });

        jButtonBrowse.setBackground(Color.lightGray);
        jButtonBrowse.setToolTipText("");
        jButtonBrowse.setText("Browse");
        jButtonBrowse.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonBrowse_actionPerformed(e);
            }
        });

        // These focus listeners record which field Browse will fill; clicking Browse takes focus
        // off the field, so the field just left is the one remembered.
        jTextFieldMaster.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent e) {
                jTextFieldMaster_focusLost(e);
            }
        });

        jTextFieldExec.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent e) {
                jTextFieldExec_focusLost(e);
            }
        });

        jTextFieldUser.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent e) {
                jTextFieldUser_focusLost(e);
            }
        });

        jTextFieldError.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent e) {
                jTextFieldError_focusLost(e);
            }
        });

        jTextFieldSource.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent e) {
                jTextFieldSource_focusLost(e);
            }
        });

        jTextFieldPath.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent e) {
                jTextFieldPath_focusLost(e);
            }
        });

        // Enter in the Path field adds its text to the list.
        jTextFieldPath.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jTextFieldPath_actionPerformed(e);
            }
        });

        // Delete pressed on the list removes the selected rows.
        jListPath.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyReleased(KeyEvent e) {
                jListPath_keyReleased(e);
            }
        });

        // Any edit of a field's text, typed or from an input method, marks the panel changed; Path
        // has none, as its text only counts once Enter adds it to the list.
        for (JTextField field : new JTextField[] {jTextFieldMaster, jTextFieldExec, jTextFieldUser, jTextFieldError, jTextFieldSource, jTextFieldSystem})
            field.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    changed();
                }

                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                // Attribute-only changes leave the text as it is, so they are not counted as
                // edits.
                public void changedUpdate(DocumentEvent e) {
                }
            });

        // Input method text changes call changed as well, alongside the document listeners;
        // because changed only enables two buttons, reports from both end in the same state.
        jTextFieldMaster.addInputMethodListener(new java.awt.event.InputMethodListener() {

            public void inputMethodTextChanged(InputMethodEvent e) {
                jTextFieldMaster_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
            }
        });

        jTextFieldExec.addInputMethodListener(new java.awt.event.InputMethodListener() {

            public void inputMethodTextChanged(InputMethodEvent e) {
                jTextFieldExec_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
            }
        });

        jTextFieldUser.addInputMethodListener(new java.awt.event.InputMethodListener() {

            public void inputMethodTextChanged(InputMethodEvent e) {
                jTextFieldUser_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
            }
        });

        jTextFieldError.addInputMethodListener(new java.awt.event.InputMethodListener() {

            public void inputMethodTextChanged(InputMethodEvent e) {
                jTextFieldError_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
            }
        });

        jTextFieldSource.addInputMethodListener(new java.awt.event.InputMethodListener() {

            public void inputMethodTextChanged(InputMethodEvent e) {
                jTextFieldSource_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
            }
        });

        jOuterSourcePanel.setLayout(borderLayoutOuterSource);
        jCheckBoxSystem.setVerticalAlignment(SwingConstants.BOTTOM);
        jCheckBoxSystem.setText("Active");
        jCheckBoxSystem.setHorizontalTextPosition(SwingConstants.LEADING);
        jCheckBoxSystem.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                jCheckBoxSystem_itemStateChanged(e);
            }
        });

        jCheckBoxSystem.setHorizontalAlignment(SwingConstants.CENTER);
        jSystemLabel.setText("System Log");
        jSystemLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        jTextFieldSystem.addInputMethodListener(new java.awt.event.InputMethodListener() {

            public void inputMethodTextChanged(InputMethodEvent e) {
                jTextFieldSystem_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
            }
        });

        jTextFieldSystem.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(FocusEvent e) {
                jTextFieldSystem_focusLost(e);
            }
        });
        jPanelSystem.setLayout(borderLayoutSystem);
        jPathPanel.setMinimumSize(new Dimension(150, 62));
        jSplitPane.setBorder(null);
        jOuterSourcePanel.add(jInnerSourcePanel, BorderLayout.CENTER);
        jInnerSourcePanel.add(jSourceLabel, BorderLayout.CENTER);
        jInnerSourcePanel.add(jTextFieldSource, BorderLayout.SOUTH);
        // The left side of the split holds the path label, list and entry field; the right side
        // holds the log rows and buttons.
        jSplitPane.add(jPathPanel, JSplitPane.LEFT);
        jPathPanel.add(jPathLabel, BorderLayout.NORTH);
        jPathPanel.add(jListScrollPane, BorderLayout.CENTER);
        jPathPanel.add(jTextFieldPath, BorderLayout.SOUTH);
        jSplitPane.add(jOuterLogPanel, JSplitPane.RIGHT);
        jOuterLogPanel.add(jInnerLogPanel, BorderLayout.CENTER);
        jInnerLogPanel.add(jLogPanel, BorderLayout.NORTH);
        // Rows are added in grid order, Master, System, Execution, User, Error; Master is the only
        // row with no Active box, so no switch is stored for it.
        jLogPanel.add(jPanelMaster, null);
        jPanelMaster.add(jMasterLabel, BorderLayout.CENTER);
        jPanelMaster.add(jTextFieldMaster, BorderLayout.SOUTH);
        jLogPanel.add(jPanelSystem, null);
        jPanelSystem.add(jSystemLabel, BorderLayout.CENTER);
        jPanelSystem.add(jTextFieldSystem, BorderLayout.SOUTH);
        jPanelSystem.add(jCheckBoxSystem, BorderLayout.EAST);
        jLogPanel.add(jPanelExecution, null);
        jPanelExecution.add(jExecutionLabel, BorderLayout.CENTER);
        jPanelExecution.add(jTextFieldExec, BorderLayout.SOUTH);
        jPanelExecution.add(jCheckBoxExec, BorderLayout.EAST);
        jLogPanel.add(jPanelUser, null);
        jPanelUser.add(jUserOutputLabel, BorderLayout.CENTER);
        jPanelUser.add(jTextFieldUser, BorderLayout.SOUTH);
        jPanelUser.add(jCheckBoxUser, BorderLayout.EAST);
        jLogPanel.add(jPanelError, null);
        jPanelError.add(jErrorLabel, BorderLayout.CENTER);
        jPanelError.add(jTextFieldError, BorderLayout.SOUTH);
        jPanelError.add(jCheckBoxError, BorderLayout.EAST);
        // The buttons sit below the log rows: Browse fills the middle of jButtonSpacerPanel, with
        // Update and Cancel in a row beneath it.
        jInnerLogPanel.add(jButtonSpacerPanel, BorderLayout.CENTER);
        jButtonSpacerPanel.add(jButtonPanel, BorderLayout.SOUTH);
        jButtonPanel.add(jButtonUpdate, null);
        jButtonPanel.add(jButtonCancel, null);
        jButtonSpacerPanel.add(jButtonBrowse, BorderLayout.CENTER);
        jButtonSpacerPanel.add(jMoreButtonSpacerPanel, BorderLayout.NORTH);
        jOuterLogPanel.add(jCenterSpacerPanel, BorderLayout.WEST);
        // The empty spacer panels on the south, west and east sides pad the form's edges.
        this.add(jBottomSpacerPanel, BorderLayout.SOUTH);
        this.add(jLeftSpacerPanel, BorderLayout.WEST);
        this.add(jRightSpacePanel, BorderLayout.EAST);
        this.add(jOuterSourcePanel, BorderLayout.NORTH);
        jOuterSourcePanel.add(jRightSourcePanel, BorderLayout.EAST);
        jOuterSourcePanel.add(jTopSpacerPanel, BorderLayout.NORTH);
        jOuterSourcePanel.add(jLeftSourcePanel, BorderLayout.WEST);
        this.add(jSplitPane, BorderLayout.CENTER);
        jListScrollPane.getViewport().add(jListPath, null);
        // An empty DefaultListModel here lets the list be cast and used before the first load
        // replaces it.
        jListPath.setModel(new DefaultListModel());
    }

    final void jButtonBrowse_actionPerformed(ActionEvent e) {
        // Opens a chooser in lastDirectory with a mode and filter chosen by the target field, then
        // writes the absolute path of the pick into that field.
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(lastDirectory);

        // Browse acts on whichever text field last lost focus, not on the one now focused;
        // clicking the button itself moves focus off a field, so the field the user was in is the
        // target. If no field has lost focus yet, Browse fills the Source field.
        if (jLastTextField == null) jLastTextField = jTextFieldSource;
        if (jLastTextField == jTextFieldPath) {
            // The Path field takes folders only; approval puts the folder's path in the field and
            // runs the Enter handler, which adds it to the list unless it is already there and
            // clears the field again.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            // getParentFrame may return null, and the chooser then opens without an owner frame.
            int returnVal = chooser.showOpenDialog(getParentFrame());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                jLastTextField.setText(chooser.getSelectedFile().getAbsolutePath());
                jTextFieldPath_actionPerformed(null);
            }
        }
        else {
            if (jLastTextField == jTextFieldSource) {
                // The Source field accepts files whose extension is exactly xml in lower case, and
                // folders so the user can move through them.
                chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

                    public boolean accept(File fn) {
                        // The extension is the text after the last dot, taken only when that dot
                        // is not the first character: build.xml has its dot at 5 and yields xml,
                        // while .xml has its dot at 0 and yields an empty string, so it is hidden.
                        String file = fn.getName();
                        int index = file.lastIndexOf('.');
                        if (index > 0)
                            file = file.substring(index + 1);
                        else
                            file = "";
                        // The match is case sensitive, so Build.XML is not shown.
                        return (file.equals("xml") || fn.isDirectory());
                    }

                    public String getDescription() {
                        return "Compilation description files (*.xml files)";
                    }
                }

                        );
            }
            else {
                // Every other field, including the five log fields, is filtered to txt files in
                // the same way.
                chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

                    public boolean accept(File fn) {
                        String file = fn.getName();
                        int index = file.lastIndexOf('.');
                        if (index > 0)
                            file = file.substring(index + 1);
                        else
                            file = "";
                        return (file.equals("txt") || fn.isDirectory());
                    }

                    public String getDescription() {
                        return "Logical name files (*.txt files)";
                    }
                }

                        );
            }
            // showOpenDialog is modal and returns only once the user approves or cancels.
            int returnVal = chooser.showOpenDialog(getParentFrame());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Compare before setText so that picking the same file again leaves Update and
                // Cancel disabled; setting a new text marks the panel changed.
                if (!chooser.getSelectedFile().getAbsolutePath().equals(jLastTextField.getText()))
                    jLastTextField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        }
        // Recorded even on cancel, so browsing without picking still moves the next dialog's start
        // folder.
        lastDirectory = chooser.getCurrentDirectory();
    }

    /**
     * Each focusLost handler here overwrites jLastTextField with its own field, so the most recent
     * one to fire decides what Browse fills.
     */
    final void jTextFieldMaster_focusLost(FocusEvent e) {
        jLastTextField = jTextFieldMaster;
    }

    final void jTextFieldExec_focusLost(FocusEvent e) {
        jLastTextField = jTextFieldExec;
    }

    final void jTextFieldUser_focusLost(FocusEvent e) {
        jLastTextField = jTextFieldUser;
    }

    final void jTextFieldError_focusLost(FocusEvent e) {
        jLastTextField = jTextFieldError;
    }

    final void jTextFieldSource_focusLost(FocusEvent e) {
        jLastTextField = jTextFieldSource;
    }

    final void jTextFieldSystem_focusLost(FocusEvent e) {
        jLastTextField = jTextFieldSystem;
    }

    /**
     * Once Path was the last field left, Browse switches to folder mode and adds the pick to the
     * list.
     */
    final void jTextFieldPath_focusLost(FocusEvent e) {
        jLastTextField = jTextFieldPath;
    }

    /**
     * Walks up the containment chain to the first Frame; returns null if the panel sits in no
     * Frame.
     */
    private Frame getParentFrame() {
        Component c = getParent();
        while ((c != null) && !(c instanceof Frame)) c = c.getParent();
        return (Frame) c;
    }

    final void jTextFieldPath_actionPerformed(ActionEvent e) {
        // contains uses equals, so only an exact match is rejected: with /src in the list,
        // entering /src again adds nothing and leaves Update and Cancel as they were, while /src/
        // is added as a new row.
        if (!((DefaultListModel) jListPath.getModel()).contains(jTextFieldPath.getText())) {
            ((DefaultListModel) jListPath.getModel()).addElement(jTextFieldPath.getText());
            changed();
        }
        // The field is cleared whether or not the text was added; Path has no document listener,
        // so clearing it does not mark the form changed.
        jTextFieldPath.setText("");
    }

    final void jListPath_keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // The selection is copied out before any removal, because each removal shifts the rows
            // and would change what the list reports as selected.
            Object[] sel = jListPath.getSelectedValues();
            int count = sel.length;
            DefaultListModel model = (DefaultListModel) jListPath.getModel();
            // removeElement deletes the first row equal to each selected value.
            for (int i = 0; i < count; i++) model.removeElement(sel[i]);
            if (count > 0) changed(); // avoid doing a change method call unless necessary
        }
    }

    /**
     * Each input method handler only marks the form changed; the text itself is read when Update
     * saves.
     */
    final void jTextFieldMaster_inputMethodTextChanged(InputMethodEvent e) {
        changed();
    }

    final void jTextFieldExec_inputMethodTextChanged(InputMethodEvent e) {
        changed();
    }

    final void jTextFieldUser_inputMethodTextChanged(InputMethodEvent e) {
        changed();
    }

    final void jTextFieldError_inputMethodTextChanged(InputMethodEvent e) {
        changed();
    }

    final void jTextFieldSource_inputMethodTextChanged(InputMethodEvent e) {
        changed();
    }

    /**
     * Each checkbox handler marks the form changed on any toggle, including one back to the stored
     * value, so Update and Cancel stay enabled after the user undoes a click.
     */
    final void jCheckBoxSystem_itemStateChanged(ItemEvent e) {
        changed();
    }

    final void jCheckBoxExec_itemStateChanged(ItemEvent e) {
        changed();
    }

    final void jCheckBoxUser_itemStateChanged(ItemEvent e) {
        changed();
    }

    final void jCheckBoxError_itemStateChanged(ItemEvent e) {
        changed();
    }

    /**
     * Writes the form into systemProps, saves it, then disables both buttons.
     */
    final void jButtonUpdate_actionPerformed(ActionEvent e) {
        setPropertyValues(systemProps);
    }

    /**
     * Discards edits by calling getPropertyValues, which calls load on systemProps again and
     * refills every control from it.
     */
    final void jButtonCancel_actionPerformed(ActionEvent e) {
        getPropertyValues(systemProps);
    }

    /**
     * Same as the other input method handlers, for the System Log field.
     */
    final void jTextFieldSystem_inputMethodTextChanged(InputMethodEvent e) {
        changed();
    }

}
