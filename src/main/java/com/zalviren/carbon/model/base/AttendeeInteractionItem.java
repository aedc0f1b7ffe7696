/*
 * Contract for items exposing an interactor's ids and title and its chat, Q&A and poll flags.
 */
package com.zalviren.carbon.model.base;

public interface AttendeeInteractionItem {

    long getInteractorId();

    String getInteractorTitle();

    long getInteractorComponentId();

    boolean isChatActive();

    boolean isQandAActive();

    boolean isPollActive();
}
