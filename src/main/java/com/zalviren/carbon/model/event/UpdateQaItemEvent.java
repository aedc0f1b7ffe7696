/*
 * Update event carrying a QuestionAndAnswer; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.QuestionAndAnswer;

public class UpdateQaItemEvent extends BaseUpdateEvent<QuestionAndAnswer> {

    public UpdateQaItemEvent(QuestionAndAnswer object) {
        super(object);
    }

    public UpdateQaItemEvent(QuestionAndAnswer object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
