/*
 * Remembers one native window handle, given as a number in text, and later asks the Windows user32
 * library through JNA to bring that window to the foreground. The handle is static and shared by
 * all callers, and "0" clears it.
 */
package com.lanlabex.gh_everyware;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;

public class FocusReturnWindow {

	private static WinDef.HWND focusWindow;
	
	private static String activeFocus = "";

	public interface User32 extends Library {
	    // Extend User32 to provide static references to the Win32 API methods
		User32 INSTANCE = Native.loadLibrary("user32", User32.class);
	    int GetForegroundWindow();
	    boolean SetForegroundWindow(WinDef.HWND hWnd);
	    int GetWindowText(int hWnd, String lpString, int nMaxCount);
	}
	
	
	static {
		focusWindow = null;
		
	}
	
	public static void SetFocusHandle(String str) {
		

		if (str.equals("0")) {
			
		focusWindow= null;
			
		}
		else {
		WinDef.HWND temp = new WinDef.HWND();
		// Long.decode accepts decimal, 0x hex or leading-zero octal, e.g. "0x1A2B" gives 6699;
		// text that is not a number throws NumberFormatException.
		temp.setPointer(new Pointer(Long.decode(str)));
		focusWindow = temp;
		
		}
	}
	
	public static void FocusReturn() {
		if (focusWindow != null) {
			
			User32.INSTANCE.SetForegroundWindow(focusWindow);
		} else {
			System.out.println("focus = null");
		}

	}
}
