package com.ralsavik.domainmodule.model;

/**
 * Holds either an {@link ApiError} or a flag.
 */
public class AccountHolder {
    /**
     * Each constructor sets only one field and leaves the other null. Check hasError() first; it
     * is also false when a null ApiError was passed.
     */
    private ApiError error;
    private Boolean registered;

    /**
     * Constructor of the AccountHolder using a flag.
     *
     * @param registered The flag value.
     */
    public AccountHolder(Boolean registered) {
        this.registered = registered;
    }

    /**
     * Get the {@link ApiError} information.
     *
     * @return The {@link ApiError} information.
     */
    public ApiError getError() {
        return error;
    }

    /**
     * Get the flag value.
     *
     * @return The flag value.
     */
    public Boolean isRegistered() {
        return registered;
    }

    /**
     * Check if this object holds an {@link ApiError}.
     *
     * @return True if this object holds an {@link ApiError}.
     */
    public boolean hasError() {
        return error != null;
    }

    /**
     * Constructor of the AccountHolder using {@link ApiError}.
     *
     * @param error The {@link ApiError} holding information.
     */
    public AccountHolder(ApiError error) {
        this.error = error;
    }
}
