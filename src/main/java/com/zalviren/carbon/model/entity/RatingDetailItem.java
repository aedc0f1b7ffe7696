/*
 * Holds the state of one rating form in memory: the user's score, review text and anonymity
 * choice, plus whether review and anonymous rating are offered. It is not a Realm object. Every
 * field starts at 0, null or false until set.
 */
package com.zalviren.carbon.model.entity;

public class RatingDetailItem {

    private float userRating;
    private String userReview;
    private boolean rateAnonymously;
    private boolean isReviewEnabled;
    private boolean isRateAnonymouslyEnabled;

    public float getUserRating() {
        return userRating;
    }

    public void setUserRating(float userRating) {
        this.userRating = userRating;
    }

    public String getUserReview() {
        return userReview;
    }

    public void setUserReview(String userReview) {
        this.userReview = userReview;
    }

    public boolean isRateAnonymously() {
        return rateAnonymously;
    }

    public void setRateAnonymously(boolean rateAnonymously) {
        this.rateAnonymously = rateAnonymously;
    }

    public boolean isReviewEnabled() {
        return isReviewEnabled;
    }

    public boolean isRateAnonymouslyEnabled() {
        return isRateAnonymouslyEnabled;
    }

    public void setReviewEnabled(boolean isReviewEnabled) {
        this.isReviewEnabled = isReviewEnabled;
    }

    public void setRateAnonymouslyEnabled(boolean isRateAnonymouslyEnabled) {
        this.isRateAnonymouslyEnabled = isRateAnonymouslyEnabled;
    }
}
