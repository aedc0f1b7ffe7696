/*
 * Pairs each account kind with a numeric typeId and display text; no lookup by id is defined here.
 */
package com.zalviren.carbon.provider.enums

/**
 * The social account types as shown to the user, with their ids.
 */
enum class AccountTypeVisibleName(val typeId: Int, val typeName: String) {
    FACEBOOK(1, "Facebook"),
    TWITTER(2, "Twitter"),
    INSTAGRAM(3, "Instagram"),
    /**
     * Id 4 is skipped, so from here on ordinal and typeId differ: EMAIL has ordinal 3 but typeId
     * 5.
     */
    EMAIL(5, "E-mail"),
    SNAPCHAT(6, "Snapchat"),
    LINKEDIN(7, "LinkedIn"),
    PHONE(8, "Phone"),
    SKYPE(9, "Skype"),
    WEBSITE(10, "Website"),
    PINTEREST(11, "Pinterest"),
    /**
     * Ids 12 to 14 are skipped before this entry.
     */
    LINKEDIN_COMPANY(15, "LinkedIn Company"),
    YOUTUBE(16, "YouTube"),
    LINKEDIN_GROUP(17, "LinkedIn Group"),
    YOUTUBE_CHANNEL(18, "YouTube Channel"),
    ADDRESS(19, "Address"),
    SLACK(20, "Slack"),
    WECHAT(21, "WeChat"),
    TWITTER_HASHTAG(22, "Twitter Hashtag"),
    LINKEDIN_HASHTAG(23, "LinkedIn Hashtag"),
    LINKEDIN_SHOWCASE(24, "LinkedIn Showcase"),
    FACEBOOK_PAGE(25, "Facebook Page"),
    FACEBOOK_GROUPS(26, "Facebook Groups"),
    FACEBOOK_EVENTS(27, "Facebook Events")
}
