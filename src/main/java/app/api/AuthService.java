package app.api;

import com.ralsavik.domainmodule.model.AccountHolder;
import com.ralsavik.domainmodule.model.ApiResponse;

import io.reactivex.Observable;

/**
 * The sign-in calls of the v3 API. Each Observable runs its request when subscribed, so callers
 * subscribe on a background scheduler. A response carrying an "error" object arrives as an
 * ApiResponse (or AccountHolder) holding that error; only a failed request or an unreadable body
 * ends in onError.
 */
public interface AuthService {

    /**
     * Whether the address is already registered: the holder's flag is true when it is taken.
     */
    Observable<AccountHolder> checkEmail(String email);

    Observable<ApiResponse> register(String email, String password, String name, String username);

    Observable<ApiResponse> loginWithEmail(String username, String password);

    Observable<ApiResponse> forgetPassword(String usernameOrEmail);

    Observable<ApiResponse> loginWithCode(String loginCode);

    /**
     * @param expiresAt the token's expiry in epoch milliseconds, or null
     */
    Observable<ApiResponse> loginWithFacebook(String accessToken, Long expiresAt);

    Observable<ApiResponse> loginWithTwitter(String token, String secret);

    Observable<ApiResponse> loginWithInstagram(String accessToken);
}
