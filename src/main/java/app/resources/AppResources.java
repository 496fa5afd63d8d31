/*
 * Holds string resource ids from the app's R class as int fields, one field per string. Nothing
 * here reads or formats a string: a caller still resolves each id through a Context or Resources.
 * The private constructor leaves the class with no instances.
 */
package app.resources;

import com.ralsavik.TCLive.R;

/**
 * Resource ids read by the settings code.
 */
public final class AppResources {

    /**
     * This is the only field whose name differs from its resource. It resolves to
     * now_start_live_casting_message, so searching the string resources for moiMessageDefault
     * finds nothing.
     */
    public static final int moiMessageDefault = R.string.now_start_live_casting_message;

    /**
     * From here to the end, each field bears exactly the name of its R.string entry. The fields
     * run in code-point order of their names, with capitals sorting before underscores, so
     * clearHistoryTitle comes before clear_data_confirm_message. A new field should keep both
     * patterns.
     */
    public static final int accountActionDelete = R.string.accountActionDelete;
    public static final int accountActionDetails = R.string.accountActionDetails;
    public static final int accountUpdated = R.string.accountUpdated;
    public static final int background_live_alert_message = R.string.background_live_alert_message;
    public static final int background_live_alert_title = R.string.background_live_alert_title;
    public static final int category_desc = R.string.category_desc;
    public static final int category_load_error = R.string.category_load_error;
    public static final int category_title = R.string.category_title;
    public static final int category_unselectable_while_live = R.string.category_unselectable_while_live;
    /**
     * clearHistoryMessage/clearHistoryTitle and
     * clear_data_confirm_message/clear_data_confirm_title are two separate pairs of strings, each
     * pair with its own ids.
     */
    public static final int clearHistoryMessage = R.string.clearHistoryMessage;
    public static final int clearHistoryTitle = R.string.clearHistoryTitle;
    public static final int clear_data_confirm_message = R.string.clear_data_confirm_message;
    public static final int clear_data_confirm_title = R.string.clear_data_confirm_title;
    public static final int confirm = R.string.confirm;
    public static final int connectionErrorMessage = R.string.connectionErrorMessage;
    public static final int currentPasswordLabel = R.string.currentPasswordLabel;
    public static final int default_name = R.string.default_name;
    public static final int deleteAccountConfirm = R.string.deleteAccountConfirm;
    public static final int emailLabel = R.string.emailLabel;
    public static final int emailOrUserIdLabel = R.string.emailOrUserIdLabel;
    public static final int emptyFieldErrorFormat = R.string.emptyFieldErrorFormat;
    public static final int error_image_load = R.string.error_image_load;
    /**
     * error_network here and network_error further down are two distinct resources, not one id
     * under two names.
     */
    public static final int error_network = R.string.error_network;
    public static final int genderLabel = R.string.genderLabel;
    public static final int group_disabled_on_live = R.string.group_disabled_on_live;
    public static final int hint_display_user_id = R.string.hint_display_user_id;
    public static final int hint_email = R.string.hint_email;
    public static final int hint_name = R.string.hint_name;
    public static final int label_dialog_title = R.string.label_dialog_title;
    /**
     * languageDialogTitle and language_dialog_title on the next line are also two distinct
     * resources. Which field a screen reads decides which string it shows.
     */
    public static final int languageDialogTitle = R.string.languageDialogTitle;
    public static final int language_dialog_title = R.string.language_dialog_title;
    public static final int language_disabled_on_live = R.string.language_disabled_on_live;
    public static final int levelLabel = R.string.levelLabel;
    public static final int linkedAccountErrorFormat = R.string.linkedAccountErrorFormat;
    public static final int loading_message = R.string.loading_message;
    public static final int login_id_empty = R.string.login_id_empty;
    public static final int mail_body = R.string.mail_body;
    public static final int mail_subject = R.string.mail_subject;
    public static final int mismatchErrorFormat = R.string.mismatchErrorFormat;
    public static final int nameLabel = R.string.nameLabel;
    /**
     * name_dialog_title and nickname_dialog_title below point at separate strings.
     */
    public static final int name_dialog_title = R.string.name_dialog_title;
    public static final int name_hint = R.string.name_hint;
    public static final int network_error = R.string.network_error;
    public static final int newPasswordLabel = R.string.newPasswordLabel;
    public static final int nickname_dialog_title = R.string.nickname_dialog_title;
    public static final int no_category = R.string.no_category;
    public static final int notLoggedIn = R.string.notLoggedIn;
    public static final int notice_message = R.string.notice_message;
    public static final int notice_title = R.string.notice_title;
    public static final int passwordLabel = R.string.passwordLabel;
    public static final int postTwitterSubtitle = R.string.postTwitterSubtitle;
    public static final int postTwitterTitle = R.string.postTwitterTitle;
    public static final int profileLabel = R.string.profileLabel;
    /**
     * progressMessage and progress_message are separate resources as well, each with its own R id.
     */
    public static final int progressMessage = R.string.progressMessage;
    public static final int progress_message = R.string.progress_message;
    public static final int purchaseDialogTitle = R.string.purchaseDialogTitle;
    public static final int purchaseErrorFormat = R.string.purchaseErrorFormat;
    public static final int purchaseFailed = R.string.purchaseFailed;
    /**
     * qualityOffTitle, qualityOnTitle and quality_dialog_title are three separate strings.
     */
    public static final int qualityOffTitle = R.string.qualityOffTitle;
    public static final int qualityOnTitle = R.string.qualityOnTitle;
    public static final int quality_dialog_title = R.string.quality_dialog_title;
    public static final int refresh_account_message = R.string.refresh_account_message;
    public static final int refresh_account_title = R.string.refresh_account_title;
    public static final int remove_account_message = R.string.remove_account_message;
    public static final int requestFailed = R.string.requestFailed;
    public static final int reset_confirm_message = R.string.reset_confirm_message;
    public static final int reset_confirm_title = R.string.reset_confirm_title;
    public static final int retypePasswordLabel = R.string.retypePasswordLabel;
    /**
     * The four review fields here and the four review_dialog fields below point at eight separate
     * strings. Changing one set leaves the other as it was.
     */
    public static final int reviewMessage = R.string.reviewMessage;
    public static final int reviewNegative = R.string.reviewNegative;
    public static final int reviewPositive = R.string.reviewPositive;
    public static final int reviewTitle = R.string.reviewTitle;
    public static final int review_dialog_message = R.string.review_dialog_message;
    public static final int review_dialog_negative = R.string.review_dialog_negative;
    public static final int review_dialog_positive = R.string.review_dialog_positive;
    public static final int review_dialog_title = R.string.review_dialog_title;
    public static final int save_complete = R.string.save_complete;
    public static final int secretWordsConfirmMessage = R.string.secretWordsConfirmMessage;
    public static final int secretWordsConfirmTitle = R.string.secretWordsConfirmTitle;
    public static final int serviceErrorFormat = R.string.serviceErrorFormat;
    public static final int serviceErrorPrefix = R.string.serviceErrorPrefix;
    public static final int serviceName = R.string.serviceName;
    public static final int status_empty = R.string.status_empty;
    public static final int ttsInitFailed = R.string.ttsInitFailed;
    public static final int unadjust_angle_confirm_message = R.string.unadjust_angle_confirm_message;
    public static final int unadjust_angle_confirm_title = R.string.unadjust_angle_confirm_title;
    public static final int unlink_confirm_message = R.string.unlink_confirm_message;
    public static final int unlink_confirm_title = R.string.unlink_confirm_title;
    public static final int userIdLabel = R.string.userIdLabel;
    /**
     * versionSuffix and version_suffix are two separate resources, like the other camel-case and
     * underscore pairs in this class.
     */
    public static final int versionSuffix = R.string.versionSuffix;
    public static final int version_suffix = R.string.version_suffix;
    public static final int wordsAndUsersLabel = R.string.wordsAndUsersLabel;

    /**
     * The constructor is private so the class cannot be instantiated; it only carries static ids.
     */
    private AppResources() {
    }
}
