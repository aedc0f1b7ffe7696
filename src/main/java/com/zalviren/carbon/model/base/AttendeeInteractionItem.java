package com.zalviren.carbon.model.base;

public interface AttendeeInteractionItem {

    String getInteractorTitle();

    long getInteractorComponentId();

    boolean isChatActive();

    boolean isQandAActive();

    boolean isPollActive();
}
