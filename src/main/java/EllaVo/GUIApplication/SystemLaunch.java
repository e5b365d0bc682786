/*
 * Shows a launcher window where the user edits system properties, and on Execute starts the system
 * from them on a separate thread. The constructor builds the layout through jbInit, then sets up
 * and shows the frame. The Execute handler saves the panel's properties, passes them to runEllaVo
 * and disposes the window. runEllaVo's thread sets log levels and files, loads the SOURCE model
 * and starts it. Debug log levels and AllImports are static state shared by the window and that
 * thread.
 */
package EllaVo.GUIApplication;

import EllaVo.Debug;
import EllaVo.GUI.PropertiesPanel;
import EllaVo.System.AllImports;
import EllaVo.System.SystemModel;
import EllaVo.SystemProperties;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Launcher window: the properties panel on the right, Execute and Log Viewer buttons on the left.
 * Execute hands the saved properties to runEllaVo and closes the window.
 */
public class SystemLaunch extends JFrame
{
	private JPanel jPanel1 = new JPanel();
	private JPanel jPanel2 = new JPanel();
	private PropertiesPanel properties1 = new PropertiesPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel jPanel7 = new JPanel();
	/**
	 * jPanel9, jPanel10 and jPanel12 hold nothing; jbInit places them on the south, west and north
	 * of jPanel1, where they only pad the button column.
	 */
	private JPanel jPanel9 = new JPanel();
	private JPanel jPanel10 = new JPanel();
	private JPanel jPanel12 = new JPanel();
	private JPanel jPanel8 = new JPanel();
	private JButton jButtonLog = new JButton();
	private JButton jButtonExe = new JButton();
	private GridLayout gridLayout1 = new GridLayout();

	public SystemLaunch() 
	{
		// log levels: 0 master, 1 system, 2 error, 3 user, 4 execution
		Debug.onYesLevel(1);
		Debug.onYesLevel(2);
		
	        try 
	        {
	            jbInit();
	            // This runs after jbInit, so it replaces the DISPOSE_ON_CLOSE set there: closing
	            // the window ends the whole program.
	            setDefaultCloseOperation(EXIT_ON_CLOSE);
	            // Places the window at a random x and y, each from 0 to 599.
	            this.setLocation(new Random().nextInt(600),new Random().nextInt(600));
	            setSize(500,500);
	            setVisible(true);
	            show();
            
	        }
	        catch(Exception e) 
	        {
	            // Any failure while building or showing the window is only printed; the
	            // constructor still returns.
	            e.printStackTrace();
	        }
	}

	public static void main(String[] args) 
	{
	    new SystemLaunch();
	}
	
	/**
	 * Returns at once because the setup runs on a new thread, so the Execute handler does not wait
	 * for the model to load.
	 */
	public static void runEllaVo(SystemProperties s)
	{
		class StartX10 implements Runnable
		{
			private SystemProperties s;
			public StartX10(SystemProperties s)
			{
				this.s = s;
			}
			
			
			/**
			 * Each of the four flags turns its log level on only when the property equals "true"
			 * ignoring case; any other value turns it off. No flag here sets level 0.
			 */
			public void run()
			{
				// log levels: 0 master, 1 system, 2 error, 3 user, 4 execution
				if(s.getProperty("ERROR_LOG").equalsIgnoreCase("true"))
				{
					Debug.onYesLevel(2);
				}
				else
				{
					Debug.offYesLevel(2);
				}
					
				if(s.getProperty("EXECUTION_LOG").equalsIgnoreCase("true"))
				{                    
					Debug.onYesLevel(4);
				}
				else
				{
					Debug.offYesLevel(4);
				}
	
				if(s.getProperty("SYSTEM_LOG").equalsIgnoreCase("true"))
				{
					Debug.onYesLevel(1);
				}
				else
				{
					Debug.offYesLevel(1);
				}
	
				if(s.getProperty("USER_LOG").equalsIgnoreCase("true"))
				{
					Debug.onYesLevel(3);
				}
				else
				{
					Debug.offYesLevel(3);
				}
	
				Debug.setLogFile(0,s.getProperty("MASTER_LOG_FILE"));
				Debug.setLogFile(2,s.getProperty("ERROR_LOG_FILE"));
				Debug.setLogFile(4,s.getProperty("EXECUTION_LOG_FILE"));
				Debug.setLogFile(1,s.getProperty("SYSTEM_LOG_FILE"));
				Debug.setLogFile(3,s.getProperty("USER_LOG_FILE"));
	
				AllImports.addPaths(s.getPaths());
				SystemModel model = AllImports.loadImport(s.getProperty("SOURCE"));
				
				// A missing model prints a message and exits with status 0, so startThreads is
				// never called on null.
				if(model == null)
				{
					System.out.println("Unable to access " + s.getProperty("SOURCE") + ".  Exiting.");
					System.exit(0);
				}
		
				model.startThreads();
				AllImports.startupAll();
			}
		}
		
		Thread t = new Thread(new StartX10(s));
		t.start();
	}
	
	/**
	 * Opens the log viewer as the Log Viewer button does, passing a null event, which the handler
	 * does not read.
	 */
	public void startLog()
	{
		jButtonLog_actionPerformed(null);
	}
    
	public void setProperties(String fileName)
	{		
		properties1.setSystemProperties(new SystemProperties(fileName));
		setTitle("ELLAVO Launcher : " + fileName);
	}
    
	private void jbInit() throws Exception 
	{
		jPanel2.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jPanel7.setLayout(gridLayout1);

		jButtonLog.setText("Log Viewer");
		jButtonLog.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				jButtonLog_actionPerformed(e);
			}
		});
        
		jButtonExe.setText("Execute");
		jButtonExe.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				jButtonExe_actionPerformed(e);
			}
		});

		// Two rows by one column stack Execute above Log Viewer, with 15 pixels between them.
		gridLayout1.setRows(2);
		gridLayout1.setColumns(1);
		gridLayout1.setVgap(15);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("ELLAVO Launcher");
		
		getContentPane().add(jPanel1, BorderLayout.WEST);
		jPanel1.add(jPanel7,  BorderLayout.CENTER);
		jPanel7.add(jButtonExe, null);
		jPanel7.add(jButtonLog, null);
		jPanel1.add(jPanel9, BorderLayout.SOUTH);
		jPanel1.add(jPanel10, BorderLayout.WEST);
		jPanel1.add(jPanel12, BorderLayout.NORTH);

		getContentPane().add(jPanel2,  BorderLayout.CENTER);
		jPanel2.add(properties1, BorderLayout.CENTER);
	}//end of jbInit

	/**
	 * The panel's edits are saved first so that runEllaVo reads the saved values; the window is
	 * then disposed while the started thread keeps running.
	 */
	final void jButtonExe_actionPerformed(ActionEvent e) 
	{
		properties1.saveProperties();
		runEllaVo(properties1.getSystemProperties());
		this.setVisible(false);
		this.hide();
		this.dispose();
		System.runFinalization();
		System.gc();
	}

	final void jButtonLog_actionPerformed(ActionEvent e) 
	{	
		// Disabling the button stops a second click from opening another viewer, but startLog
		// calls this handler directly and is not blocked by it.
		LogViewer.main(new String[] {"-localhost"});
		jButtonLog.setEnabled(false);
	}
}
