/*
 * Keeps hashtag names as a string set under "pref_hashes" and exposes them as Observables of
 * HashTag lists. loadHashes reads nothing until subscription, and each subscriber gets the set as
 * it is then. addHash and saveHashes write synchronously with commit() and then return loadHashes,
 * so a subscriber sees the updated set. Because storage is a set, duplicates collapse and list
 * order follows set iteration, not insertion.
 */
package app.settings.store;

import android.content.SharedPreferences;

import com.ralsavik.domainmodule.model.HashTag;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HashPreferences implements HashRepository {

    private final SharedPreferences prefs;

    public HashPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private void emitHashes(ObservableEmitter<List<HashTag>> emitter) throws Exception {
        Set<String> hashTags = prefs.getStringSet("pref_hashes", Collections.<String>emptySet());
        // Emits an empty list when nothing is stored, never null.
        List<HashTag> hashlist = new ArrayList<>(hashTags.size());
        for (String s : hashTags) {
            hashlist.add(new HashTag(s));
        }
        emitter.onNext(hashlist);
        emitter.onComplete();
    }

    @Override
    public Observable<List<HashTag>> loadHashes() {
        // Deferring the read to subscribe means an Observable obtained earlier still reports the
        // current set.
        return Observable.create(new ObservableOnSubscribe<List<HashTag>>() {
            @Override
            public void subscribe(ObservableEmitter<List<HashTag>> emitter) throws Exception {
                emitHashes(emitter);
            }
        });
    }

    @Override
    public Observable<List<HashTag>> addHash(String hashtag) {
        SharedPreferences.Editor edit = prefs.edit();
        Set<String> hashTags = prefs.getStringSet("pref_hashes", Collections.<String>emptySet());
        // Copies into a new set because the set from getStringSet must not be modified in place.
        Set<String> newHashTags = new HashSet<>();
        for (String h : hashTags) {
            newHashTags.add(h);
        }
        newHashTags.add(hashtag);
        // commit() writes synchronously before the reload is returned.
        edit.putStringSet("pref_hashes", newHashTags).commit();
        return loadHashes();
    }

    @Override
    public Observable<List<HashTag>> saveHashes(List<HashTag> hashTags) {
        // A null list leaves storage untouched but still emits the current set; an empty list
        // clears it.
        if (hashTags != null) {
            SharedPreferences.Editor edit = prefs.edit();
            Set<String> hashStrings = new HashSet<>();
            for (HashTag h : hashTags) {
                hashStrings.add(h.getName());
            }
            edit.putStringSet("pref_hashes", hashStrings).commit();
        }

        return loadHashes();
    }
}
