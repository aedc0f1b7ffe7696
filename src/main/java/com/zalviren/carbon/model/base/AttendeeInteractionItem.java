package com.zalviren.carbon.model.base;

public interface AttendeeInteractionItem {
    long getInteractorComponentId();
}
