package EllaVo.System;

import EllaVo.Debug;
import EllaVo.Parser;

import java.io.File;
import java.util.ArrayList;

/**
 *  Static registry of the loaded script files.  The main script and every
 * file it imports are parsed once; their models are kept in load order, so
 * imported functions can be found and every START block run at startup.
 *
 */
public class AllImports {
	private static ArrayList vPaths = new ArrayList(); //search folders
	private static ArrayList vFiles = new ArrayList(); //absolute names of the loaded files
	private static ArrayList vModels = new ArrayList(); //their models, same order

	/**
	 *  Adds search folders; null entries are ignored.
	 *@param paths folder names (PATH1..n)
	 */
	public static void addPaths(ArrayList paths) {
		if (paths == null)
			return;
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i) != null)
				vPaths.add(paths.get(i));
		}
	}

	/**
	 *  Finds a file: the name itself if it exists, else in the first search
	 * folder that holds it.
	 *@param name file name
	 *@return the path to use, or null when it is nowhere
	 */
	public static String resolvePath(String name) {
		// A name that exists as given, relative to the working directory, wins over every search
		// folder.
		if (new File(name).exists())
			return name;
		for (int i = 0; i < vPaths.size(); i++) {
			File f = new File((String) vPaths.get(i), name);
			if (f.exists())
				return f.getPath();
		}
		return null;
	}

	/**
	 *  Parses a script file and, in turn, each file it imports.  A file is
	 * loaded only once; loading it again gives the model already made.
	 *@param name file name
	 *@return the model, or null when the file cannot be found
	 */
	public static SystemModel loadImport(String name) {
		String path = resolvePath(name);
		if (path == null)
			return null;
		// Keyed by absolute path, so one file reached through different names or folders is parsed
		// only once.
		String key = new File(path).getAbsolutePath();
		int index = vFiles.indexOf(key);
		if (index >= 0)
			return (SystemModel) vModels.get(index);
		Parser parser = new Parser();
		parser.setInputFile(path);
		SystemModel model = parser.productionEllaVo();
		// The file is recorded before its imports load, so an import that leads back here gets
		// this model instead of recursing without end.
		vFiles.add(key);
		vModels.add(model);
		ArrayList imports = model.getImports();
		for (int i = 0; i < imports.size(); i++) {
			String imp = (String) imports.get(i);
			// A missing import is logged, but loading goes on and this model is still returned.
			if (loadImport(imp) == null)
				Debug.error("Unable to access import " + imp + " of " + name + ".");
		}
		return model;
	}

	/**
	 *  Finds the model loaded for a file name.
	 *@param name file name as written in the imports
	 *@return the model, or null when that file was not loaded
	 */
	static SystemModel findImport(String name) {
		String path = resolvePath(name);
		if (path == null)
			return null;
		int i = vFiles.indexOf(new File(path).getAbsolutePath());
		if (i < 0)
			return null;
		return (SystemModel) vModels.get(i);
	}

	/**
	 *  Runs the START block of every loaded model, in load order.
	 */
	public static void startupAll() {
		// Each file is added before its imports, so the main script's START runs first, then its
		// imports depth-first.
		for (int i = 0; i < vModels.size(); i++)
			((SystemModel) vModels.get(i)).startInitCommands();
	}
}
