package com.ralsavik.settingsmodule.utils.iab;

/** Exception thrown when something went wrong with in-app billing. */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause) {
        // r must be non-null; its message becomes the exception message.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /**
     * Wraps the response code and message into a new IabResult.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
