/*
 * Fills the presenter and interactor fields of an AmazonPlayerActivity from two providers. Each
 * call to injectMembers asks both providers for a value, the presenter first and then the
 * interactor. The static inject methods each set one field and need no injector instance.
 */
package com.zalviren.carbon.view.amazon;

import com.zalviren.carbon.provider.manager.amazonplayer.AmazonPlayerInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AmazonPlayerActivity_MembersInjector implements MembersInjector<AmazonPlayerActivity> {
  private final Provider<AmazonPlayerActivityPresenter> presenterAmazonPlayerProvider;

  private final Provider<AmazonPlayerInteractor> amazonPlayerInteractorProvider;

  /**
   * Only keeps the providers; nothing is fetched until injectMembers runs.
   */
  public AmazonPlayerActivity_MembersInjector(
      Provider<AmazonPlayerActivityPresenter> presenterAmazonPlayerProvider,
      Provider<AmazonPlayerInteractor> amazonPlayerInteractorProvider) {
    this.presenterAmazonPlayerProvider = presenterAmazonPlayerProvider;
    this.amazonPlayerInteractorProvider = amazonPlayerInteractorProvider;
  }

  public static MembersInjector<AmazonPlayerActivity> create(
      Provider<AmazonPlayerActivityPresenter> presenterAmazonPlayerProvider,
      Provider<AmazonPlayerInteractor> amazonPlayerInteractorProvider) {
    return new AmazonPlayerActivity_MembersInjector(
        presenterAmazonPlayerProvider, amazonPlayerInteractorProvider);
  }

  @Override
  public void injectMembers(AmazonPlayerActivity instance) {
    // Whether get returns a new or a shared instance depends on how that provider is bound.
    injectPresenterAmazonPlayer(instance, presenterAmazonPlayerProvider.get());
    injectAmazonPlayerInteractor(instance, amazonPlayerInteractorProvider.get());
  }

  public static void injectPresenterAmazonPlayer(
      AmazonPlayerActivity instance, AmazonPlayerActivityPresenter presenterAmazonPlayer) {
    instance.presenterAmazonPlayer = presenterAmazonPlayer;
  }

  public static void injectAmazonPlayerInteractor(
      AmazonPlayerActivity instance, AmazonPlayerInteractor amazonPlayerInteractor) {
    instance.amazonPlayerInteractor = amazonPlayerInteractor;
  }
}
