package com.ralsavik.domainmodule.model;

/**
 * Holds either an {@link ApiError} or a flag.
 */
public class AccountHolder {
    /**
     * Each constructor sets only one field and leaves the other null. Check hasTarget() first; it
     * is also false when a null ApiError was passed.
     */
    private ApiError target;
    private Boolean flag;

    /**
     * Constructor of the AccountHolder using a flag.
     *
     * @param flag The flag value.
     */
    public AccountHolder(Boolean flag) {
        this.flag = flag;
    }

    /**
     * Get the {@link ApiError} information.
     *
     * @return The {@link ApiError} information.
     */
    public ApiError getTarget() {
        return target;
    }

    /**
     * Get the flag value.
     *
     * @return The flag value.
     */
    public Boolean getFlag() {
        return flag;
    }

    /**
     * Check if this object holds an {@link ApiError}.
     *
     * @return True if this object holds an {@link ApiError}.
     */
    public boolean hasTarget() {
        return target != null;
    }

    /**
     * Constructor of the AccountHolder using {@link ApiError}.
     *
     * @param target The {@link ApiError} holding information.
     */
    public AccountHolder(ApiError target) {
        this.target = target;
    }
}
