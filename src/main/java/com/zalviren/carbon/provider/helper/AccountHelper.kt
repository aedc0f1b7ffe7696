/*
 * Maps the integer account type ids used across the app to dialog texts, icons, sort weights,
 * display names, validation patterns and link prefixes, each through its own when table keyed by
 * the same ids. User input flows through getRealDetail, which trims it in getMatcher, matches it
 * against the pattern from getRegex, takes the capture group named by getRegexGroup and adds a
 * missing leading hash in transformUserInput. Stored details become links either through
 * getFullDetail, which prepends a plain web prefix, or through getListItemOpenUrl, which passes an
 * app-scheme prefix and a web prefix to OpenUriProvider.checkUri. A new type id has to be added to
 * every table, since each table sends unlisted ids to its own else branch. The object holds no
 * mutable state.
 */
package com.zalviren.carbon.provider.helper

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.provider.enums.AccountTypeVisibleName
import com.drarerex.frame.model.StaticFields
import com.drarerex.frame.provider.helper.BreadcrumbHelper
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.OpenUriProvider
import com.drarerex.frame.provider.utils.TextUtilsFrame
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.regex.Matcher
import java.util.regex.Pattern

object AccountHelper {
    /**
     * Log tag passed to Logger.error in the app-link branches of getListItemOpenUrl.
     */
    private const val TAG = "AccountHelper"

    /**
     * Returns the hint text for the add-account dialog. Types 2, 3, 6, 9, 11, 16 and 21 share one
     * format string filled with getVisibleName for the same id, and 22 uses its own hashtag format
     * filled the same way. Types 10 and 20, and any unlisted id, get the website hint.
     */
    @JvmStatic
    fun getDialogHint(typeId: Int): String {
        return when (typeId) {
            2 -> ResourceHelper.getFormattedString(R.string.account_hint_add_username, getVisibleName(typeId))
            1, 25 -> ResourceHelper.getString(R.string.account_hint_add_facebook)
            27 -> ResourceHelper.getString(R.string.account_hint_add_facebook_events)
            26 -> ResourceHelper.getString(R.string.account_hint_add_facebook_groups)
            9 -> ResourceHelper.getFormattedString(R.string.account_hint_add_username, getVisibleName(typeId))
            3, 6, 11, 16, 21 -> ResourceHelper.getFormattedString(R.string.account_hint_add_username, getVisibleName(typeId))
            18 -> ResourceHelper.getString(R.string.account_hint_add_youtube_channel)
            28 -> ResourceHelper.getString(R.string.account_hint_add_youtube_custom_channel)
            7 -> ResourceHelper.getString(R.string.account_hint_add_linked_in)
            15 -> ResourceHelper.getString(R.string.account_hint_add_linked_in_company)
            17 -> ResourceHelper.getString(R.string.account_hint_add_linked_in_group)
            10, 20 -> ResourceHelper.getString(R.string.account_hint_website)
            22 -> ResourceHelper.getFormattedString(R.string.account_hint_add_twitter_hashtag, getVisibleName(typeId))
            23 -> ResourceHelper.getString(R.string.account_hint_add_linked_in_hashtag)
            24 -> ResourceHelper.getString(R.string.account_hint_add_linked_in_showcase)
            5 -> ResourceHelper.getString(R.string.account_email)
            8 -> ResourceHelper.getString(R.string.account_phone)
            19 -> ResourceHelper.getString(R.string.account_address)
            else -> ResourceHelper.getString(R.string.account_hint_website)
        }
    }

    /**
     * Returns a string resource id, not text. Ids that share a message are grouped in one branch,
     * and any unlisted id, including 0 or a negative value, gets the same generic add-info message
     * as types 1, 7 and 10.
     */
    @StringRes
    @JvmStatic
    fun getDialogMessage(typeId: Int): Int {
        return when (typeId) {
            1, 7, 10, 15, 17, 18, 22, 23, 24, 25, 26, 27, 28 -> R.string.account_please_add_info_below
            3, 2, 6, 9, 11, 16 -> R.string.account_please_enter_your_username
            5 -> R.string.account_please_enter_your_email
            8 -> R.string.account_please_enter_your_phone_number
            20 -> R.string.account_please_enter_your_slack_url
            19 -> R.string.account_please_enter_your_address
            21 -> R.string.account_please_enter_your_wechat_id
            else -> R.string.account_please_add_info_below
        }
    }

    /**
     * The same title resource serves every type, so this takes no type id.
     */
    @StringRes
    @JvmStatic
    fun getDialogTitle(): Int {
        return R.string.account_add_new_handle
    }

    /**
     * Variants of one service share an icon; for example 7, 15, 17, 23 and 24 all map to
     * ic_linkedin. Type 10 and any unknown id use ic_website.
     */
    @DrawableRes
    @JvmStatic
    fun getDrawableResource(typeId: Int): Int {
        return when (typeId) {
            1, 26, 27, 25 -> R.drawable.ic_facebook
            2, 22 -> R.drawable.ic_twitter
            3 -> R.drawable.ic_instagram
            6 -> R.drawable.ic_snapchat
            7, 15, 17, 23, 24 -> R.drawable.ic_linkedin
            10 -> R.drawable.ic_website
            9 -> R.drawable.ic_skype
            11 -> R.drawable.ic_pinterest
            16, 18, 28 -> R.drawable.ic_youtube
            19 -> R.drawable.ic_address
            5 -> R.drawable.ic_email
            8 -> R.drawable.ic_phone
            20 -> R.drawable.ic_slack
            21 -> R.drawable.ic_wechat
            else -> R.drawable.ic_website
        }
    }

    /**
     * Reads the installed version code of com.facebook.katana through the application context from
     * CarbonApp.getInstance(). PackageManager throws NameNotFoundException when that package is
     * absent, and both callers in getListItemOpenUrl catch it.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getFacebookAppVersionCode(): Long {
        val context: Context = CarbonApp.getInstance()
        val manager = context.packageManager
        val packageInfo = manager.getPackageInfo("com.facebook.katana", 0)
        // longVersionCode exists only from API 28 (P); older releases expose the int versionCode,
        // which is widened so both paths return Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else packageInfo.versionCode.toLong()
    }

    @JvmStatic
    fun getFullDetail(typeId: Int, detail: String?): String {
        val prefix: String
        prefix = when (typeId) {
            1, 25 -> """https://www.facebook.com/"""
            2 -> """https://twitter.com/"""
            3 -> """https://instagram.com/"""
            // Types 9, 21, 8 and 5 get an empty prefix, so the detail comes back as it is.
            9, 21, 8, 5 -> ""
            6 -> """https://snapchat.com/add/"""
            7 -> """https://linkedin.com/in/"""
            11 -> """https://pinterest.com/"""
            28 -> """https://www.youtube.com/c/"""
            18 -> """https://www.youtube.com/channel/"""
            16 -> """https://www.youtube.com/user/"""
            17 -> """https://linkedin.com/groups/"""
            15 -> """https://linkedin.com/company/"""
            19 -> """https://www.google.com/maps/search/?api=1&query="""
            22 -> """https://twitter.com/search?q="""
            23 -> """https://linkedin.com/feed/hashtag/"""
            24 -> """https://linkedin.com/showcase/"""
            26 -> """https://www.facebook.com/groups/"""
            27 -> """https://www.facebook.com/events/"""
            else -> "http://"
        }
        return prefix + detail
    }

    /**
     * Overload with followUs set to false, so type 1 is treated as a profile link rather than a
     * follow link.
     */
    @JvmStatic
    fun getListItemOpenUrl(typeId: Int, detail: String?): String {
        return getListItemOpenUrl(typeId, detail, false)
    }

    @JvmStatic
    fun getListItemOpenUrl(typeId: Int, detail: String?, followUs: Boolean): String {
        var prefix: String
        // Working copy of the detail that some branches replace before the shared append: type 22
        // URL-encodes it, type 23 strips a leading hash and encodes it, and type 21 clears it.
        var accountDetail = detail
        prefix = when (typeId) {
            1 -> {
                var facebookUrl = ""
                // The href differs only when followUs is false and the detail is all digits:
                // "12345" gives the profile.php?id= form, while "some.user" or any followUs call
                // gives the bare base.
                if (followUs) {
                    facebookUrl += """fb://facewebmodal/f?href=${"https://www.facebook.com/"}"""
                } else if (TextUtilsFrame.isNotEmpty(detail) && TextUtils.isDigitsOnly(detail)) {
                    /**
                     * Format Ref: https://www.facebook.com/$userId
                     */
                    facebookUrl += """fb://facewebmodal/f?href=${"https://www.facebook.com/"}profile.php?id="""
                } else {
                    /**
                     * Format Ref: https://www.facebook.com/$userName
                     */
                    facebookUrl += """fb://facewebmodal/f?href=${"https://www.facebook.com/"}"""
                }
                // The version check runs after the href is built and may overwrite it entirely. If
                // the package is missing, the exception skips the override and the facewebmodal
                // link stays.
                try {
                    val versionCode = getFacebookAppVersionCode()
                    // older versions of the Facebook app
                    if (versionCode < 3002850) {
                        facebookUrl = if (!followUs) {
                            "fb://profile?app_scoped_user_id="
                        } else {
                            "fb://page/"
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Logger.error(TAG, "getListItemOpenUrl: ", e)
                }
                // The type 1 app link and the web base go to checkUri; the detail is appended
                // after the when expression.
                OpenUriProvider.checkUri(facebookUrl, """https://www.facebook.com/""")
            }
            2 -> OpenUriProvider.checkUri("twitter://user?screen_name=", "https://twitter.com/")
            3 -> OpenUriProvider.checkUri("instagram://user?username=", "https://instagram.com/")
            9 -> "skype:"
            6 -> OpenUriProvider.checkUri("snapchat://add/", "https://snapchat.com/add/")
            7 -> OpenUriProvider.checkUri("linkedin://add/", "https://linkedin.com/in/")
            11 -> OpenUriProvider.checkUri("pinterest://user/", "https://pinterest.com/")
            28 -> OpenUriProvider.checkUri("youtube://channel/", "https://www.youtube.com/c/")
            18 -> OpenUriProvider.checkUri("youtube://channel/", "https://www.youtube.com/channel/")
            16 -> OpenUriProvider.checkUri("youtube://user/", "https://www.youtube.com/user/")
            17 -> OpenUriProvider.checkUri("linkedin://groups/", "https://linkedin.com/groups/")
            15 -> OpenUriProvider.checkUri("linkedin://company/", "https://linkedin.com/company/")
            // Type 25 ignores followUs and whether the detail is numeric; it chooses by installed
            // version only.
            25 -> {
                var facebookPageUrl = ""
                try {
                    val versionCode = getFacebookAppVersionCode()
                    facebookPageUrl = if (versionCode >= 3002850) {
                        """fb://facewebmodal/f?href=${"https://www.facebook.com/"}"""
                    } else {
                        "fb://page/"
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Logger.error(TAG, "getListItemOpenUrl: ", e)
                    facebookPageUrl += """fb://facewebmodal/f?href=${"https://www.facebook.com/"}"""
                }
                OpenUriProvider.checkUri(facebookPageUrl, """https://www.facebook.com/""")
            }
            26 -> OpenUriProvider.checkUri("fb://group/", "https://www.facebook.com/groups/")
            27 -> OpenUriProvider.checkUri("fb://event/", "https://www.facebook.com/events/")
            // The address is appended raw after query=, with no URL encoding in this branch.
            19 -> "https://www.google.com/maps/search/?api=1&query="
            22 -> {
                try {
                    // URLEncoder turns the leading hash added by transformUserInput into %23 and
                    // spaces into +, so "#kotlin" is appended as "%23kotlin". If the charset is
                    // rejected, a warning is logged and the unencoded detail is used.
                    accountDetail = URLEncoder.encode(accountDetail, OpenUriProvider.ENCODE_CHAR_SET)
                } catch (e: UnsupportedEncodingException) {
                    BreadcrumbHelper.logWarning(OpenUriProvider.TAG, "UTF-8 is not supported", e)
                }
                OpenUriProvider.checkUri(
                        "twitter://search?query=", "https://twitter.com/search?q=")
            }
            23 -> {
                var realDetail = accountDetail
                // Stored type 23 details start with the hash added by transformUserInput, and it
                // is removed before encoding, so "#kotlin" is appended as "kotlin" after
                // feed/hashtag/. Index 0 is read, so a non-null detail has to be non-empty here.
                if (realDetail != null && realDetail[0] == StaticFields.HASH) {
                    realDetail = realDetail!!.removePrefix(StaticFields.HASH!!.toString())
                }
                try {
                    realDetail = URLEncoder.encode(realDetail, OpenUriProvider.ENCODE_CHAR_SET)
                } catch (e: UnsupportedEncodingException) {
                    BreadcrumbHelper.logWarning(OpenUriProvider.TAG, "UTF-8 is not supported", e)
                }
                // Writes the stripped, encoded tag back so the shared append at the end uses it.
                accountDetail = realDetail
                OpenUriProvider.checkUri("linkedin://feed/hashtag/", "https://linkedin.com/feed/hashtag/")
            }
            24 -> OpenUriProvider.checkUri("linkedin://showcase/", "https://linkedin.com/showcase/")
            21 -> {
                accountDetail = ""
                "weixin://"
            }
            // Phone numbers pass tel: as the app prefix and sms: as the second prefix to checkUri,
            // instead of a web address.
            8 -> OpenUriProvider.checkUri("tel:", "sms:")
            5 -> "mailto:"
            else -> "http://"
        }
        // Shared last step for every branch: the prefix plus the possibly rewritten detail. A null
        // detail becomes the text null.
        prefix += accountDetail
        return prefix
    }

    /**
     * Returns a weight per type. Related types get adjacent values, such as 20 to 23 for types 1,
     * 26, 27 and 25, and 10 to 14 for 7, 15, 17, 23 and 24. Email 1, phone 2 and address 4 are the
     * lowest, and type 10 and every unknown id share 3.
     */
    @JvmStatic
    fun getOrderValue(typeId: Int): Int {
        return when (typeId) {
            1 -> 20
            2 -> 30
            3 -> 40
            5 -> 1
            6 -> 41
            7 -> 10
            11 -> 63
            15 -> 11
            17 -> 12
            18 -> 51
            28 -> 52
            20 -> 61
            16 -> 50
            19 -> 4
            9 -> 60
            8 -> 2
            27 -> 23
            26 -> 22
            22 -> 31
            23 -> 13
            24 -> 14
            25 -> 21
            21 -> 62
            else -> 3
        }
    }

    /**
     * The full regex string validates the format of the user input; the real detail
     * (such as username, user id) is taken from one of its groups.
     */
    @JvmStatic
    private fun getRegex(typeId: Int): String {
        // Each pattern has to keep its detail at the group number that getRegexGroup returns for
        // the same id. Adding or removing a parenthesised group shifts that number and changes
        // what is stored.
        return when (typeId) {
            9 -> "^([^\\s]+)$"
            8 -> "^([\\+\\d#]+)$"
            // Groups here are: 1 the optional URL head, 2 the scheme, 3 and 4 the subdomain, 5 the
            // host, 6 the path word, 7 the name and 8 an optional trailing slash.
            // "m.facebook.com/groups/somegroup/" yields group 7 "somegroup".
            26 -> "^((https?:\\/\\/)?((www|m|touch|mbasic)\\.)?(fb|facebook)\\.com\\/(groups)\\/)?([^\\s\\/]+)(\\/)?$"
            27 -> "^((https?:\\/\\/)?((www|m|touch|mbasic)\\.)?(fb|facebook)\\.com\\/(events)\\/)?([^\\s\\/]+)(\\/)?$"
            1, 25 ->                 // User name/page name and user id, might contain a period
                "^((https?:\\/\\/)?((www|m|touch|mbasic)\\.)?(fb|facebook)\\.com\\/)?([^\\s\\/]+)(\\/)?$"
            2 -> "^((https?:\\/\\/)?((www|mobile)\\.)?(twitter)\\.com\\/)?@?([^\\s\\/]+)(\\/)?$"
            3 -> "^((https?:\\/\\/)?(www\\.)?(instagram)\\.com\\/)?([^\\s\\/]+)(\\/)?$"
            // Only letters, numbers, underscore and symbol - are allowed for Snapchat
            6 -> "^([\\w-]+)$"
            28 -> "^((https?:\\/\\/)?((www|m)\\.)?(youtube)\\.com\\/(c)\\/)?([^\\s\\/]+)(\\/)?$"
            18 -> "^((https?:\\/\\/)?((www|m)\\.)?(youtube)\\.com\\/(channel)\\/)?([^\\s\\/]+)(\\/)?$"
            // Unlike 18 and 28, the user path word is not captured, so the name here is group 6
            // rather than 7.
            16 -> "^((https?:\\/\\/)?((www|m)\\.)?(youtube)\\.com\\/user\\/)?([^\\s\\/]+)(\\/)?$"
            7 -> "^((https?:\\/\\/)?(www\\.)?(linkedin)\\.com\\/in\\/)?([^\\s\\/]+)(\\/)?$"
            17 -> "^((https?:\\/\\/)?(www\\.)?(linkedin)\\.com\\/(groups)\\/)?([^\\s\\/]+)(\\/)?$"
            15 -> "^((https?:\\/\\/)?(www\\.)?(linkedin)\\.com\\/(company)\\/)?([^\\s\\/]+)(\\/)?$"
            // Group 5 allows one optional leading hash and rejects any later hash, so "#tag" and
            // "tag" match and "a#b" does not.
            23 -> "^((https?:\\/\\/)?(www\\.)?(linkedin)\\.com\\/feed\\/hashtag\\/)?(#?[^\\s\\/#]+)(\\/)?$"
            24 -> "^((https?:\\/\\/)?(www\\.)?(linkedin)\\.com\\/showcase\\/)?([^\\s\\/]+)(\\/)?$"
            11 -> "^((https?:\\/\\/)?(www\\.)?(pinterest)\\.com\\/)?([^\\s\\/]+)(\\/)?$"
            5 -> "^([^\\s]+\\@[^\\s]+\\.[^\\s]+)$"
            // Any non-empty trimmed text is accepted as an address, and group 0 stores it whole.
            19 -> ".+"
            20 ->                 /* http/https is optional */
                "^(https?:\\/\\/?)?((www\\.)?[^\\s]+\\.[^\\s]+)$"
            10 -> "^(https?:\\/\\/?)?((www\\.)?[^\\s]+\\.[^\\s]+)$"
            // Group 1 includes the optional hash, so "#tag" is stored as is, and "tag" gets its
            // hash later in transformUserInput.
            22 -> "^((#)?[\\w-]+)$"
            // matches() is used, so the whole trimmed input must consist of letters, digits,
            // hyphens and underscores.
            21 -> "^([A-Za-z0-9\\-\\_]+)"
            else ->                 /* http/https is optional */
                "^(https?:\\/\\/?)?((www\\.)?[^\\s]+\\.[^\\s]+)$"
        }
    }

    /**
     * Get the group number of the real detail
     */
    @JvmStatic
    private fun getRegexGroup(typeId: Int): Int {
        // Index into the match produced with getRegex; group 0 stores the whole trimmed input,
        // used where the pattern is the value itself. Any unlisted id, including 10 and 20, uses
        // 2, the host-and-path group of the website pattern.
        return when (typeId) {
            9 -> 0

            // Input is the real detail
            8 -> 0
            1, 25 -> 6
            3, 11, 23, 24, 7 -> 5
            2, 15, 17, 16 -> 6
            // These patterns capture a path word such as groups, events, c or channel, so the name
            // sits one group later, at 7.
            26, 27, 28, 18 -> 7
            6 -> 0
            // Group 1 keeps an optional leading hash in the stored value.
            22 -> 1
            21 -> 0
            5 -> 0
            19 -> 0
            else -> 2
        }
    }

    /**
     * Prefixes LinkedIn input with the LinkedIn hint text.
     */
    @JvmStatic
    fun getPreFilledText(inputDetail: String, typeId: Int): String {
        var inputDetail = inputDetail
        // Only type 7 is prefixed, and the hint string and the input are joined with no separator.
        if (typeId == 7) {
            inputDetail = ResourceHelper.getString(R.string.account_hint_add_linked_in) + inputDetail
        }
        return inputDetail
    }

    /**
     * Get account info from the user input URL.
     * @return An empty string if the format is invalid.
     */
    @JvmStatic
    fun getRealDetail(userInput: String, accountTypeId: Int): String? {
        // The empty default is what isRealDetailValid treats as invalid input.
        var accountDetail = ""
        // Blank or whitespace-only input returns early, before getMatcher or any pattern runs.
        if (!TextUtilsFrame.hasText(userInput)) {
            return accountDetail
        }
        val regex = getRegex(accountTypeId)
        // Separators are removed from phone numbers in getMatcher.
        val matcher = getMatcher(userInput, accountTypeId, regex)
        // A failed match keeps the empty default; for type 5, "name@host" has no dot after the @
        // and yields "".
        if (matcher.matches()) {
            // For type 8, group 0 stores the number as getMatcher stripped it, so it has no plus
            // sign or separators.
            accountDetail = matcher.group(getRegexGroup(accountTypeId))
        }
        // transformUserInput runs only on a non-empty value, since it reads index 0.
        if (TextUtilsFrame.isNotEmpty(accountDetail)) {
            accountDetail = transformUserInput(accountDetail, accountTypeId)
        }
        return accountDetail
    }

    /**
     * Returns the type ids of every AccountTypeVisibleName whose typeName contains the query,
     * ignoring case, in enum declaration order. An empty query matches every entry, because any
     * string contains the empty string.
     */
    @JvmStatic
    fun getTypeIdsByTypeName(query: String): Array<Int> {
        val accountTypeVisibleNames = AccountTypeVisibleName.values()
        val filteredAccountTypeVisibleNames: MutableList<AccountTypeVisibleName> = ArrayList()
        for (accountTypeVisibleName in accountTypeVisibleNames) {
            if (accountTypeVisibleName.typeNameContains(query)) {
                filteredAccountTypeVisibleNames.add(accountTypeVisibleName)
            }
        }
        val filteredNums = ArrayList<Int>(filteredAccountTypeVisibleNames.size)
        for (accountTypeVisibleName in filteredAccountTypeVisibleNames) {
            filteredNums.add(accountTypeVisibleName.typeId)
        }
        return filteredNums.toTypedArray()
    }

    /**
     * Display name per type; 18 and 28 share YOUTUBE_CHANNEL, and type 10 and any unknown id show
     * WEBSITE.
     */
    @JvmStatic
    fun getVisibleName(typeId: Int): String {
        return when (typeId) {
            1 -> AccountTypeVisibleName.FACEBOOK.typeName
            2 -> AccountTypeVisibleName.TWITTER.typeName
            3 -> AccountTypeVisibleName.INSTAGRAM.typeName
            5 -> AccountTypeVisibleName.EMAIL.typeName
            6 -> AccountTypeVisibleName.SNAPCHAT.typeName
            7 -> AccountTypeVisibleName.LINKEDIN.typeName
            11 -> AccountTypeVisibleName.PINTEREST.typeName
            15 -> AccountTypeVisibleName.LINKEDIN_COMPANY.typeName
            17 -> AccountTypeVisibleName.LINKEDIN_GROUP.typeName
            18, 28 -> AccountTypeVisibleName.YOUTUBE_CHANNEL.typeName
            20 -> AccountTypeVisibleName.SLACK.typeName
            16 -> AccountTypeVisibleName.YOUTUBE.typeName
            19 -> AccountTypeVisibleName.ADDRESS.typeName
            9 -> AccountTypeVisibleName.SKYPE.typeName
            8 -> AccountTypeVisibleName.PHONE.typeName
            27 -> AccountTypeVisibleName.FACEBOOK_EVENTS.typeName
            26 -> AccountTypeVisibleName.FACEBOOK_GROUPS.typeName
            22 -> AccountTypeVisibleName.TWITTER_HASHTAG.typeName
            23 -> AccountTypeVisibleName.LINKEDIN_HASHTAG.typeName
            24 -> AccountTypeVisibleName.LINKEDIN_SHOWCASE.typeName
            25 -> AccountTypeVisibleName.FACEBOOK_PAGE.typeName
            21 -> AccountTypeVisibleName.WECHAT.typeName
            10 -> AccountTypeVisibleName.WEBSITE.typeName
            else -> AccountTypeVisibleName.WEBSITE.typeName
        }
    }

    /**
     * True when getRealDetail yields a non-blank detail, so it runs the full trim, match and
     * transform.
     */
    @JvmStatic
    fun isRealDetailValid(userInput: String, accountTypeId: Int): Boolean {
        val realDetail = getRealDetail(userInput, accountTypeId)
        return TextUtilsFrame.hasText(realDetail)
    }

    /**
     * Prefixes hashtag details with the hash character when it is missing.
     */
    @JvmStatic
    private fun transformUserInput(userInput: String, accountTypeId: Int): String {
        // Affects types 22 and 23 only; every other id passes through unchanged. Index 0 is read,
        // so the input has to be non-empty, which getRealDetail checks before calling. Type 22
        // "kotlin" becomes "#kotlin", and "#kotlin" stays as it is.
        var transformedInput = userInput
        if (accountTypeId == 22 || accountTypeId == 23) {
            if (userInput[0] != StaticFields.HASH) {
                transformedInput = StaticFields.HASH.toString() + userInput
            }
        }
        return transformedInput
    }

    /**
     * Used by getTypeIdsByTypeName; passing true makes contains ignore case, so a lower-case query
     * matches capitals in typeName.
     */
    private fun AccountTypeVisibleName.typeNameContains(query: String): Boolean {
        return typeName.contains(query, true)
    }

    /**
     * Trims the user input and matches it against the given regex.
     * Separators are removed from phone numbers first.
     */
    @JvmStatic
    private fun getMatcher(userInput: String, accountTypeId: Int, regex: String): Matcher {
        // Trims from both ends by hand, treating every character at or below the space code point
        // as blank, the same rule java.lang.String.trim uses.
        var accountDetail = userInput
        var startPosition = 0
        var endPosition = userInput.length - 1
        var started = false
        // First the loop moves startPosition past leading blanks until a non-blank character sets
        // started, then it moves endPosition back over trailing blanks and stops at the first
        // non-blank. For "  ab " it ends with start 2 and end 3, giving "ab".
        while (startPosition <= endPosition) {
            val ch = if (!started) userInput[startPosition] else userInput[endPosition]
            val isEmpty = ch <= ' '
            if (!started) {
                if (!isEmpty) {
                    started = true
                } else {
                    startPosition++
                }
            } else {
                if (!isEmpty) {
                    break
                }
                endPosition--
            }
        }
        // For type 8 only, whitespace, parentheses, hyphens, plus signs and periods are removed
        // after trimming, so "+1 (555) 010-0000" becomes "15550100000" before matching.
        if (accountTypeId == 8) {
            accountDetail = accountDetail.substring(startPosition, endPosition + 1).replace("[\\s()\\-+.]+".toRegex(), "")
        } else {
            accountDetail = accountDetail.substring(startPosition, endPosition + 1)
        }
        // The pattern is compiled on each call. The returned Matcher has not been run yet, and
        // getRealDetail calls matches(), which must fit the whole string.
        val pattern = Pattern.compile(regex)
        return pattern.matcher(accountDetail)
    }
}
