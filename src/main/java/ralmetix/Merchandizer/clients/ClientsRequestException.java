/*
 * Checked exception that carries an integer error code beside the usual message and cause; the
 * licence check throws it for service codes 90 and 103 so callers can choose a message by code.
 */
package ralmetix.Merchandizer.clients;

public class ClientsRequestException extends Exception{

	private static final long serialVersionUID = 1359707592148327540L;
	
	/**
	 * Set only by the constructors and never changed afterwards.
	 */
	private int errorCode;

	public ClientsRequestException(int errorCode) {
		this.errorCode = errorCode;
	}

	public ClientsRequestException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public ClientsRequestException(int errorCode, Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
	}

	public ClientsRequestException(int errorCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	
}
