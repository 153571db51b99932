package com.lorrilor.fareport.billing;

/**
 * Checked exception that carries an IabResult; its message is always taken from that result, so
 * the result must not be null.
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IabResult (and status code) that was involved in this error. */
	@SuppressWarnings("unused")
    public IabResult getResult() { return mResult; }
}
