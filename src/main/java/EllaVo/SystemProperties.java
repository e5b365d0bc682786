package EllaVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class SystemProperties {

	private String sFilename; // Filename of properties to read when
                       		  // ELLAVO initially starts
	private Properties props;   // Raw properties set

	// Construct a new SysProps object
	// When it comes time to save properties, use 'default.ELLAVO'
	// as the name of the file to load
	public SystemProperties() {
		this.sFilename = "default.ELLAVO";
		props = new Properties();
		setDefaultProperties();
	}

	// Construct a new SysProps object using a user-supplied name
	// for the properties file to use
	public SystemProperties(String fname) {
		// Starts from the default name so a null argument leaves the file name at
		// default.ELLAVO.
		this.sFilename = "default.ELLAVO";	
		props = new Properties();
		if (fname != null) {
			// The extension check ignores case, so "conf.ellavo" is kept as given while "conf"
			// becomes "conf.ELLAVO".
			if (!(fname.toUpperCase().endsWith(".ELLAVO"))) {
				this.sFilename = fname + ".ELLAVO";
			} else {
				this.sFilename = fname;
			}
		}
		setDefaultProperties();
	}

	// This sets default properties to make certain that
	// important properties are set up -- even if
	// properties are not being loaded from a file
	private void setDefaultProperties() {
	
		// Each default is written only when the key is absent, so calling this again after values
		// are set keeps those values.
		if (props.getProperty("SOURCE") == null) {
			props.setProperty ("SOURCE", "EllaVo.GIM");
		}
		if (props.getProperty("NUM_PATHS") == null) {
			props.setProperty ("NUM_PATHS", "0");
		}
		if (props.getProperty("MASTER_LOG_FILE") == null) {
			props.setProperty ("MASTER_LOG_FILE", "master.log");
		}
		if (props.getProperty("EXECUTION_LOG_FILE") == null) {
			props.setProperty ("EXECUTION_LOG_FILE", "exec.log");
		}
		if (props.getProperty("SYSTEM_LOG_FILE") == null) {
			props.setProperty ("SYSTEM_LOG_FILE", "system.log");
		}
		if (props.getProperty("USER_LOG_FILE") == null) {
			props.setProperty ("USER_LOG_FILE", "user.log");
		}
		if (props.getProperty("ERROR_LOG_FILE") == null) {
			props.setProperty ("ERROR_LOG_FILE", "error.log");
		}
		if (props.getProperty("EXECUTION_LOG") == null) {
			props.setProperty ("EXECUTION_LOG", "FALSE");
		}
		if (props.getProperty("SYSTEM_LOG") == null) {
			props.setProperty ("SYSTEM_LOG", "TRUE");
		}
		if (props.getProperty("USER_LOG") == null) {
			props.setProperty ("USER_LOG", "FALSE");
		}
		if (props.getProperty("ERROR_LOG") == null) {
			props.setProperty ("ERROR_LOG", "FALSE");
		}
	}
	
	// Save all system properties to a file
  public void save() {
	  
    try {
      Debug.log(1, "\"Saving properties file \"" + sFilename + "\"...\"");
      File outFile = new File(sFilename);
      FileOutputStream outStream = new FileOutputStream(outFile);
      props.store(outStream, "ELLAVO startup properties");
    } catch (Exception e) {
      Debug.printCallStack( "Exception saving startup properties.", e );
    } // End of try-catch block
  } // End of save() method
	  
  // Load properties from a file
  public void load() {
	  
  	try {
  		Debug.log(1, "\"Loading properties file \"" + sFilename + "\"...\"");
  		File inFile = new File(sFilename);
  		if (!inFile.exists()) {
  			// A missing file is not an error: the defaults stay in place and the method returns
  			// without loading anything.
  			setDefaultProperties();
  			Debug.log(2, "\"Unable to find file \"" + sFilename + "\"...\"");
  			return;
  		}
  		FileInputStream inStream = new FileInputStream(inFile);
  		// Keys read from the file replace the defaults, and any default key the file does not name
  		// keeps its default value.
  		props.load(inStream);
  	} catch (Exception e) {
  		Debug.printCallStack( "Exception loading startup properties.", e );
  	}
  } // End of load() method
  	  
  // This will get the PATH1, PATH2, PATH3, etc. properties and return
  // them as an ArrayList
  public ArrayList getPaths() {
	  
  	// NUM_PATHS always has a value from the defaults, but parseInt throws if it was loaded or set
  	// as a non-number.
  	int numPaths = Integer.parseInt(props.getProperty("NUM_PATHS"));
    ArrayList list = new ArrayList();
    for (int i=0; i<numPaths; i++) {
    	// Path keys are numbered from 1, so with NUM_PATHS=2 this reads PATH1 and PATH2. An absent
    	// key adds null to the list.
    	list.add(props.getProperty("PATH" + (i + 1)));
    }
    return (list);
  } // End of getPaths() method
  	  
  // Set the paths in the properties
  public void setPaths(Object[] list) {

    if (list != null) {
    	int numPaths = list.length;
    	// Only PATH1 to PATHn are written. Higher PATH keys from an earlier, longer list stay in
    	// the set and are still saved.
    	props.setProperty( "NUM_PATHS", "" + numPaths );
    	for (int i=0; i<numPaths; i++) {
    		// Every element has to be a String, or the cast throws ClassCastException.
    		props.setProperty( "PATH" + (i + 1), (String) list[i]);
    	}
    } // End of if
  } // End of setPaths() method
  	  
  // Set the paths in the properties
  public void setPaths(ArrayList list) {

  	if (list != null) {setPaths(list.toArray());}
  } // End of setPaths() method
  	  
  // This will add a new path property to the set
  public void addPath( String path ) {
	  
  	// The new count is also the new key's index. With NUM_PATHS=3 the path is stored as PATH4 and
  	// the count becomes 4.
  	int numPaths = Integer.parseInt( props.getProperty("NUM_PATHS") ) + 1;
    props.setProperty( "NUM_PATHS", "" + numPaths );
    props.setProperty( "PATH" + numPaths, path );
  } // End of addPath() method
 
  // Returns a property using the Properties getProperty() method
  public String getProperty( String prop ) {
	  
    return( props.getProperty( prop ) );
  }
  	   
  // Sets a property using the Properties setProperty() method
  public void setProperty( String prop, String val ) {
	  
      props.setProperty( prop, val );
  }

} // End of SystemProperties class
