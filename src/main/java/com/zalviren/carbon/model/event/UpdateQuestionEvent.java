/*
 * Update event carrying a Question; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Question;

public class UpdateQuestionEvent extends BaseUpdateEvent<Question> {

    public UpdateQuestionEvent(Question object) {
        super(object);
    }

    public UpdateQuestionEvent(Question object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
