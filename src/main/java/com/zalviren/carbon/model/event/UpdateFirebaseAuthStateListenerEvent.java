/*
 * Event message carrying one flag that says whether to enable, set at construction.
 */
package com.zalviren.carbon.model.event;

public class UpdateFirebaseAuthStateListenerEvent {

    private boolean isEnable;

    public UpdateFirebaseAuthStateListenerEvent(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isEnable() {
        return isEnable;
    }
}
