/*
 * Callback for a dialog's confirm (ensure) and cancel button presses.
 */
package com.belbevel.jiaodu.dialog;

public interface DialogOK {
	public void ensure();
	public void cancel();
}
