/*
 * Receives a cancel flag; it is handed to an OnCommandHandlingProgressListener through
 * setOnCancelListener.
 */
package ralmetix.Merchandizer;

public interface OnCancelPrefetchListener {
	void cancel(boolean value);
}
