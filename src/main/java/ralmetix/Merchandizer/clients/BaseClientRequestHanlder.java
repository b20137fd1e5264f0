/*
 * Base for requests that run in handleRequest and report to the stored listener.
 */
package ralmetix.Merchandizer.clients;

abstract public class BaseClientRequestHanlder {
	
	protected OnClientRequestListener listener;
	
	public BaseClientRequestHanlder(OnClientRequestListener listener)
	{
		this.listener = listener;
	}
	
	
	protected abstract void handleRequest();
}
