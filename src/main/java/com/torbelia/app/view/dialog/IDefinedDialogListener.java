/*
 * Receives the stored code when AppViewDefineDialog's positive or negative button is clicked.
 */
package com.torbelia.app.view.dialog;

public interface IDefinedDialogListener {

	void onPositiveClick(int positiveCode);
	void onNegativeClick(int negativeCode);
}
