/*
 * Reactive contract for a stored hashtag list; each method returns an Observable of HashTag lists.
 */
package app.settings.store;

import com.ralsavik.domainmodule.model.HashTag;

import io.reactivex.Observable;

import java.util.List;

public interface HashRepository {
    Observable<List<HashTag>> loadHashes();

    Observable<List<HashTag>> addHash(String hash);

    Observable<List<HashTag>> saveHashes(List<HashTag> hashTags);
}
