package app.events;

import com.ralsavik.domainmodule.model.ApiError;

/**
 * An API error posted on the EventBus for the screen that is showing.
 */
public class ApiErrorHolder {

    private final ApiError error;

    public ApiErrorHolder(ApiError error) {
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }
}
