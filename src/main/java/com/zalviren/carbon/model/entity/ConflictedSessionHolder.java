/*
 * Holds a list of ConflictedSession. The field has no setter here and starts as null.
 */
package com.zalviren.carbon.model.entity;

import java.util.ArrayList;

public class ConflictedSessionHolder {

    private ArrayList<ConflictedSession> conflictedSessionList;

    public ArrayList<ConflictedSession> getConflictedSessionList() {
        return conflictedSessionList;
    }
}
