package EllaVo.Native;

import EllaVo.Debug;

public class WindowsAPI {
  static {
    // A missing library is only reported here, not rethrown, so the class still loads and the
    // failure shows up later as an UnsatisfiedLinkError on the first native call.
    try {
      // this looks for a library named EllaVoNative.dll or EllaVoNative.so
      // on linux, use LD_LIBRARY_PATH, on windows, use PATH
      System.loadLibrary("X10GimliNative");
    } catch (UnsatisfiedLinkError e) {
      Debug.error(300, "Unable to load 'EllaVoNative.DLL'.");
    }
  }
  /**
   * Window handles are passed as Java ints throughout, so every handle returned here must fit in
   * 32 bits.
   */
  public native static int findWindow(String lpClassName, String lpWindowName);
  public native static int findChildWindow(int hWndParent, int hWndAfterChild, String lpClassName, String lpWindowName);
  public native static void setFocus(int hWnd);
  public native static void returnFocus();
  public native static void simulateKeyDown(int nVirtKey);
  public native static void simulateKeyUp(int nVirtKey);
  public native static void postMessage(int hWnd, int msg, int wParam, int lParam);
  public native static void createProcess(String cp);
}
