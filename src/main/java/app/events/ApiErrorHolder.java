package app.events;

import com.ralsavik.domainmodule.model.ApiError;

public class ApiErrorHolder {

    public ApiError getError() {
        throw null;
    }
}
