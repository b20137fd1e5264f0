package ralmetix.Merchandizer;

public interface OnCommandHandlingProgressListener {
	/**
	 * Fired when command handling is complete
	 */
	public void onHandlingCompleted();
	
	/**
	 * Set a listener for cancelling the prefetch
	 * @param listener The Handler for the onCancel event occurred
	 */
	public void setOnCancelListener(OnCancelPrefetchListener listener);
	
	/**
	 * The value to set to the visual progress display
	 * @param progressValue The new step of the progress.
	 * @param message Head text of the Dialog.
	 * @param dialogID Unique identifier for the UI control.
	 * @param addRemoveUI indicates if a UI control will be create if it does not exist
	 */
	public void onProgressChanged(int progressValue, CharSequence message, long dialogID, boolean addRemoveUI);
	
	/**
	 * The value to set to the secondary progress display
	 * @param progressValue The new step of the progress.
	 * @param message Head text of the Dialog.
	 * @param dialogID Unique identifier for the UI control.
	 * @param addRemoveUI indicates if a UI control will be create if it does not exist
	 */
	public void onSecondaryProgressChanged(int progressValue, CharSequence message, long dialogID, boolean addRemoveUI);
	
	/**
	 * Adds a new progress control
	 * @param dlgID The specific identifier of the progress control
	 */
	public void addView(long dlgID);
	
	/**
	 * Removes the current progress UI controls.
	 */
	public void removeUIelements();
	
	/**
	 * Reports the progress of saving the merchandising info
	 * @param progressValue The new step of the progress.
	 * @param message The message to show.
	 */
	public void onMerchInfoSaveProgressUpdate(int progressValue, String message);
}
