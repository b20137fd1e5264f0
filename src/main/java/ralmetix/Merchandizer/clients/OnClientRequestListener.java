/*
 * Callback that receives a request's result once it finishes.
 */
package ralmetix.Merchandizer.clients;

public interface OnClientRequestListener<T> {
	void onFinishRequest(T result);
}
