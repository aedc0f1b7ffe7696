package com.zalviren.carbon.view.home.pages.events.agendadetail.people;

/**
 * Writes the fragment's injectable fields from outside its package.
 */
public final class SessionParticipantsFragment_MembersInjector {

  public static void injectSessionParticipantsPresenter(SessionParticipantsFragment instance, SessionParticipantsPresenter sessionParticipantsPresenter) {
    instance.sessionParticipantsPresenter = sessionParticipantsPresenter;
  }
}
