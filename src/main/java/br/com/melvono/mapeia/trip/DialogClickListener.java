package br.com.melvono.mapeia.trip;

/**
 * Allow an activity to be notified about the user's choice when interacting with
 * a dialog box.
 */
public interface DialogClickListener {
	
	/**
	 * Notifies the activity that the user clicked in the positive button
	 * (Yes, Ok, etc.) of a dialog box.
	 * 
	 * @param tryAgain Indicates that the user wants to try again an
	 * 		action that failed, i.e., execute the same task one more time.  
	 */
	abstract void onDialogPositiveClick(boolean tryAgain);
}
