package app.settings.repository;

import app.settings.store.HashRepository;
import app.settings.store.SettingsStore;

import com.ralsavik.domainmodule.model.HashTag;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The hashtag list of the live settings: the tags kept on the device (HashRepository) and the one
 * picked for the live (SettingsStore).
 */
public class SettingsRepository {
    private final HashRepository hashRepository;
    private final SettingsStore store;

    public SettingsRepository(HashRepository hashRepository, SettingsStore store) {
        this.hashRepository = hashRepository;
        this.store = store;
    }

    public Observable<List<HashTag>> loadAll() {
        return hashRepository.loadHashes();
    }

    /**
     * Adds the entered tag to the list.
     */
    public Observable<List<HashTag>> addHashtag(String name) {
        return hashRepository.addHash(name);
    }

    /**
     * Keeps the list less the given tag (the row's menu removes it).
     */
    public void removeHashtag(HashTag removed, List<HashTag> hashTags) {
        List<HashTag> kept = new ArrayList<>(hashTags);
        kept.remove(removed);
        hashRepository.saveHashes(kept);
    }

    /**
     * Picks the tapped tag for the live.
     */
    public void selectHashtag(HashTag hashTag) {
        store.setHashtags(hashTag.getName());
    }
}
