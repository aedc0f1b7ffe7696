package com.drarerex.frame.model.event;

import com.drarerex.frame.view.activity.nest.NestActivityView;

/**
 * Posted when a NestActivity has attached its presenter and can take its fragment.
 */
public class NestActivityReadyEvent {

    private final NestActivityView nestActivityView;

    public NestActivityReadyEvent(NestActivityView nestActivityView) {
        this.nestActivityView = nestActivityView;
    }

    public NestActivityView getNestActivityView() {
        return nestActivityView;
    }
}
