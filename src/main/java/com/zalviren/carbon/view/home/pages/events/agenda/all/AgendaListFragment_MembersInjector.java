package com.zalviren.carbon.view.home.pages.events.agenda.all;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class AgendaListFragment_MembersInjector {

  public static void injectAgendaListPresenter(AgendaListFragment instance, AgendaListPresenter agendaListPresenter) {
    instance.agendaListPresenter = agendaListPresenter;
  }
}
