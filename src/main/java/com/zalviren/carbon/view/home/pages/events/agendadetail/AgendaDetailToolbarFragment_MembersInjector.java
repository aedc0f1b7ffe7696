package com.zalviren.carbon.view.home.pages.events.agendadetail;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class AgendaDetailToolbarFragment_MembersInjector {

  public static void injectAgendaDetailToolbarPresenter(AgendaDetailToolbarFragment instance, AgendaDetailToolbarPresenter agendaDetailToolbarPresenter) {
    instance.agendaDetailToolbarPresenter = agendaDetailToolbarPresenter;
  }
}
