package EllaVo;

import EllaVo.GUIApplication.LogViewer;
import EllaVo.GUIApplication.SystemLaunch;

import javax.swing.SwingUtilities;

public class EllaVoLaunch {

  public static void main( String[] args ) throws Exception {
   
    // Did the user ask for help (or invoke command line usage)
    if ( (args.length) == 0 ) {

    	// User invoked the GUI startup 
    	new SystemLaunch();
    }
    else if (args.length == 1 && args[0].equalsIgnoreCase("-?")) {

      // Displays usage for the user
      System.out.println("usage: EllaVoLaunch [-g] [-l] [{filename}]");
      System.out.println("   -g : Starts the GUI launch system");
      System.out.println("   -l : Starts and attaches the log viewer");
      System.out.println("   filename : name of properties file to use");
    }
    else if ((args.length >= 1)) {

    	// Temporary variables
      int paramoffset = 0;
    	int porder = 0;
      boolean dashG = false;
      boolean dashL = false;
      String fname = null;

      // Loop around and get parameters
      while (paramoffset < args.length) {
  
      	// Only the first -g or -l counts as a flag. A repeated one is treated as an untagged
      	// parameter and so becomes the file name, or is rejected as invalid.
      	if (args[paramoffset].equalsIgnoreCase("-g") && !dashG) {
      		dashG = true;
      		paramoffset += 1;
      		continue;
      	}
      	if (args[paramoffset].equalsIgnoreCase("-l") && !dashL) {
      		dashL = true;
      		paramoffset += 1;
      		continue;
      	}    
  
      	// We use the relative parameter order for supplying the
      	// filename to read.  This is allowed in case that the user
      	// simply passes in a filename without pre-aggregating the
      	// flag action
        switch(porder) {	
      		// Only one untagged argument is allowed. A second one prints the error and ends the
      		// program with status 0.
      		case 0:
      			fname = args[paramoffset];
      			break;
      		default:
      			System.out.println("Invalid untagged parameter.  Use the -? parameter for help.");
      			System.exit(0);       		
        } // End of switch
      	
      	// Increase the parameter order
      	// This doesn't have a great deal of value at the moment
      	porder++;
      	paramoffset++;
        
      } // End of while 
      
      // Start depending on the input
      SystemProperties s;
      if (dashG) {
      	
      	// User wants the GUI (possibly with a log viewer). It is built and filled on the event
      	// thread: filling the shown window's fields from this thread can deadlock with its painting.
      	final String file = fname;
      	final boolean log = dashL;
      	SwingUtilities.invokeAndWait(new Runnable() {
      		public void run() {
      			SystemLaunch sys = new SystemLaunch();
      			sys.setProperties(file);
      			if (log) {
      				sys.startLog();
      			}
      		}
      	});
      }
      else {
      	
      	// User only wants the console (possibly with the
      	// log viewer)
      	if (dashL) {
        	// The viewer is started before the properties are loaded, and is always given the
        	// -localhost argument.
        	LogViewer.main(new String[]{"-localhost"});
      	}
        // With no file name the default-named properties file is loaded. If that file is missing,
        // the built-in defaults are used.
        s = new SystemProperties();
        if (fname != null) {
        	s = new SystemProperties(fname);
        }
        s.load();
      	SystemLaunch.runEllaVo(s);
      }
    } // End of else if
  } // Main method
} // Class end
