/*
 * Builds GroupLiveRepository: get() resolves a GroupLiveWebService, hands it to
 * AppModule2.provideGroupLiveApi, which wraps it in a new GroupLiveRepositoryImpl, and null-checks
 * the result.
 */
package app.di.settings;

import com.ralsavik.apiv3.grouplive.GroupLiveRepository;
import com.ralsavik.apiv3.grouplive.GroupLiveWebService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GroupLiveApiFactory implements Factory<GroupLiveRepository> {
  private final AppModule2 module;

  /**
   * Resolved again on every get(); whether successive repositories share one web service depends
   * on how this provider is bound.
   */
  private final Provider<GroupLiveWebService> groupLiveWebServiceProvider;

  public GroupLiveApiFactory(
      AppModule2 module, Provider<GroupLiveWebService> groupLiveWebServiceProvider) {
    this.module = module;
    this.groupLiveWebServiceProvider = groupLiveWebServiceProvider;
  }

  @Override
  public GroupLiveRepository get() {
    return Preconditions.checkNotNull(
        module.provideGroupLiveApi(groupLiveWebServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GroupLiveRepository> create(
      AppModule2 module, Provider<GroupLiveWebService> groupLiveWebServiceProvider) {
    return new GroupLiveApiFactory(module, groupLiveWebServiceProvider);
  }
}
