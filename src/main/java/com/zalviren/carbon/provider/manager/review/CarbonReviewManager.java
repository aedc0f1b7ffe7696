/*
 * Records the context of an in-app review and runs a two-step dialog flow. Showing the prompt sets
 * the event id and trigger at once, before the user answers, so they stay set even if the dialog
 * is dismissed. A positive answer stamps the submit time, calls onPositive and then opens the
 * Google Play store page. A negative answer opens a second dialog that requires text; sending it
 * stamps the time and hands the text to onNegative. The getters expose these values to whoever
 * sends the review, and clearReviewInstanceAsync resets all three.
 */
package com.zalviren.carbon.provider.manager.review;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.manager.FrameReviewManager;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;

/**
 * The in-app review prompt and what the review sent after it carries: the event the user is in,
 * what opened the prompt and when it was answered.
 */
public class CarbonReviewManager {

    private static final String TRIGGER_SETTINGS = "settings";
    /**
     * Marks "no event". A real id from EventHelper never needs to take this value, because
     * getEventId returns -1 when no inside event was found.
     */
    private static final long NO_EVENT = -1L;

    private long eventId = NO_EVENT;
    private String triggerType;
    private long submitTime;

    public long getEventId() {
        return eventId;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    /**
     * A liked app opens the store after onPositive.onVoid(); otherwise the user's feedback goes to
     * onNegative.onStringResult.
     */
    public void showAppReviewPrompt(DialogManager dialogManager, OnAsyncSetter onPositive, OnAsyncSetter onNegative) {
        Event insideEvent = EventHelper.getInsideEvent();
        // Taken when the prompt opens, not when it is answered, so a later change of event does
        // not alter what the review reports.
        eventId = insideEvent != null ? insideEvent.getId() : NO_EVENT;
        triggerType = TRIGGER_SETTINGS;
        dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.review_prompt_title)
                .setMessage(R.string.review_prompt_message)
                .setPositiveText(R.string.review_prompt_positive)
                .setNegativeText(R.string.review_prompt_negative)
                .setPositiveListener((dialog, which) -> {
                    // In seconds. This is set before onPositive runs, so the callback can already
                    // read getSubmitTime.
                    submitTime = DateHelper.currentTimeSeconds();
                    onPositive.onVoid();
                    FrameReviewManager.openGooglePlayStore();
                })
                .setNegativeListener((dialog, which) -> dialogManager.showDialog(new AlertDialogBuilder()
                        .setTitle(R.string.review_feedback_title)
                        .setEditTextVisible(true)
                        .setEditTextRequired(true)
                        .setInputConfirmText(R.string.review_feedback_send)
                        .setOnInputListener(feedback -> {
                            // Stamped only when the required feedback is sent. Cancelling the
                            // second dialog leaves submitTime at its previous value.
                            submitTime = DateHelper.currentTimeSeconds();
                            onNegative.onStringResult(feedback);
                        }))));
    }

    /**
     * Nothing is reset until the Completable is subscribed. After that, the fields read NO_EVENT,
     * null and 0, and 0 means not answered.
     */
    public Completable clearReviewInstanceAsync() {
        return Completable.fromAction(() -> {
            eventId = NO_EVENT;
            triggerType = null;
            submitTime = 0L;
        });
    }
}
