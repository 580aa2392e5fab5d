package dalberix;

/**
 * Error while processing a JMF message; the code selects the JMF ReturnCode of the response
 * (see DalbeRixHelper.getRCcodeJMF), the message becomes its Comment.
 */
public class DalbeRixException extends Exception {

	/**
	 * The code is set only in the constructors and has no setter.
	 */
	private int code;

	public DalbeRixException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DalbeRixException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
