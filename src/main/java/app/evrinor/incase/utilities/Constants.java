/*
 * Collects the app's shared constants: keys for Intent extras and shared preferences,
 * question-type names, fixed message texts, attachment labels, size limits, request codes and
 * environment keys. None of it has behaviour. The String and int fields are compile-time
 * constants, so Java copies their values into each class that reads them. The two tag arrays are
 * ordinary objects read at runtime.
 */
package app.evrinor.incase.utilities;

public class Constants {

    //Intent extras
    public static final String STEP_TITLE = "STEP_TITLE";
    /**
     * Most keys here use their own name as their value, so a key is unique as long as its name is.
     * A new key that reused an existing value would overwrite that entry in the same Intent.
     */
    public static final String STEP_MESSAGE = "STEP_MESSAGE";
    public static final String STEP_ICON = "STEP_ICON";
    public static final String STEP_STAGE = "STEP_STAGE";
    public static final String USER_NAME = "USER_NAME";
    public static final String DOCUMENT_ID = "DOCUMENT_ID";
    public static final String SIGNATORY_UUID = "SIGNATORY_UUID";
    public static final String SELECTED_OPTION = "SELECTED_OPTION";
    public static final String QUESTION = "QUESTION";

    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
    public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    /**
     * This is a value to compare against, not a key name, and it is lower-case. An equals check
     * against the upper-case SIGNATURE_TYPE_QUESTIONNAIRE spelling would therefore fail.
     */
    public static final String MESSAGE_TYPE_QUESTIONNAIRE = "questionnaire";
    public static final String SHOW_MESSAGE_ACTIONS = "SHOW_MESSAGE_ACTIONS";

    public static final String QUESTIONNAIRE_SIGNATORY_ID = "QUESTIONNAIRE_SIGNATORY_ID";

    public static final String OTP_CODE = "OTP_CODE";
    public static final String QUESTIONNAIRE_ID = "QUESTIONNAIRE_ID";

    public static final String QUESTION_LIST = "QUESTION_LIST";

    public static final String SIGNATURE_TYPE = "SIGNATURE_TYPE";
    /**
     * These two are upper-case values rather than key names, so they are not interchangeable with
     * the lower-case MESSAGE_TYPE_QUESTIONNAIRE in a case-sensitive comparison.
     */
    public static final String SIGNATURE_TYPE_DOCUMENT = "DOCUMENT";
    public static final String SIGNATURE_TYPE_QUESTIONNAIRE = "QUESTIONNAIRE";

    public static final String IS_NEW_ACCOUNT = "IS_NEW_ACCOUNT";
    public static final String NUMBER_OF_REQUIRED_SIGNATURES = "NUMBER_OF_REQUIRED_SIGNATURES";
    public static final String NUMBER_OF_SIGNATURES_LEFT = "NUMBER_OF_SIGNATURES_LEFT";
    public static final String IS_FULLY_SIGNED = "IS_FULLY_SIGNED";

    public static final String OPTION_SELECTED_BY = "OPTION_SELECTED_BY";
    public static final String OPTION_SELECTED_AT = "OPTION_SELECTED_AT";
    public static final String SELECTED_PARTY_NAME = "SELECTED_PARTY_NAME";
    public static final String PARTY_IS_ANONYMOUS = "PARTY_IS_ANONYMOUS";

    public static final String IS_QUESTIONNAIRE_OPEN = "IS_QUESTIONNAIRE_OPEN";
    public static final String QUESTION_NUMBER_DONE = "QUESTION_NUMBER_DONE";
    public static final String OTP_COUNTDOWN_START_TIME = "OTP_COUNTDOWN_START_TIME";
    public static final String EMAIL = "EMAIL";
    /**
     * The number in this display text repeats MAX_EDIT_TEXT_LENGTH (80) as a separate literal, so
     * changing the limit leaves this text unchanged.
     */
    public static final String CHARS_LEFT_TEXT = "80 characters left";
    public static final String TEMP_EMAIL = "TEMP_EMAIL";
    public static final String RESEND_EMAIL = "RESEND_EMAIL";

    public static final String IS_ATTACHMENT = "IS_ATTACHMENT";

    //Shared Preferences
    public static final String LOGGED_IN = "LOGGED_IN";
    /**
     * From LOGGED_IN onward these are shared preference keys. The value is the stored key name, so
     * changing a value makes entries saved under the old value unreachable.
     */
    public static final String IS_NFC_COMPLETED = "IS_NFC_COMPLETED";
    public static final String IS_SWITCH_CASE_BUTTON_SELECTED = "IS_SWITCH_CASE_BUTTON_SELECTED";
    public static final String IS_ONLY_ONE_CASE = "IS_ONLY_ONE_CASE";
    public static final String ISNEWTAFORMVALIDATION = "ISNEWTAFORMVALIDATION";
    public static final String USER_ID = "USER_ID";
    public static final String HAS_SKIPPED_NFC_CHECK = "HAS_SKIPPED_NFC_CHECK";
    public static final String NFC_ATTEMPTS = "NFC_ATTEMPTS";
    public static final String IS_ALREADY_LOGGED_IN = "IS_ALREADY_LOGGED_IN";
    public static final String HAS_ORG_QUESTIONNAIRE_NAMES = "HAS_ORG_QUESTIONNAIRE_NAMES";
    public static final String IS_FINGERPRINT_ENABLED = "IS_FINGERPRINT_ENABLED";
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";

    public static final String KEY_PASSPORT_EXPIRY_DATE = "KEY_PASSPORT_EXPIRY_DATE";
    public static final String KEY_PASSPORT_DOB = "KEY_PASSPORT_DOB";
    public static final String KEY_PASSPORT_NUMBER = "KEY_PASSPORT_NUMBER";

    //Question types
    public static final String QUESTION_DATE = "date";
    /**
     * Question type values start at QUESTION_DATE. They are lower-case and hyphen-joined, and
     * String.equals is case-sensitive, so a type matches only when its text is exactly the same.
     */
    public static final String QUESTION_BOOLEAN = "boolean";
    public static final String QUESTION_MONEY = "money";
    public static final String QUESTION_FREE_TEXT = "freetext";
    public static final String QUESTION_MULTI_SELECT = "multiselect";
    public static final String QUESTION_MULTI_SELECT_FREE_TEXT = "multiselect-freetext";
    public static final String QUESTION_RADIO = "radio";
    public static final String QUESTION_RADIO_DATE = "radio-date";
    public static final String QUESTION_RADIO_MONEY_FREE_TEXT = "radio-money-freetext";
    public static final String QUESTION_RADIO_RADIO_MONEY_FREE_TEXT = "radio-radio-money-freetext";
    public static final String QUESTION_RADIO_FREE_TEXT = "radio-freetext";
    public static final String QUESTION_FREE_TEXT_RADIO_MONEY_FREE_TEXT = "freetext-radio-money-freetext";
    public static final String QUESTION_FREE_TEXT_RADIO_RADIO_MONEY_FREE_TEXT = "freetext-radio-radio-money-freetext";
    public static final String QUESTION_RADIO_FREE_TEXT_ATTACHMENT_RADIO = "radio-freetext-attachment-radio";
    public static final String QUESTION_RADIO_ATTACHMENT_RADIO = "radio-attachment-radio";
    public static final String QUESTION_RADIO_FREE_TEXT_ATTACHMENT_CHECKBOX = "radio-freetext-attachment-checkbox";
    public static final String QUESTION_RADIO_ATTACHMENT_CHECKBOX = "radio-attachment-checkbox";
    public static final String QUESTION_ATTACHMENT_CHECKBOX = "attachment-checkbox";
    public static final String QUESTION_FILE_UPLOAD = "fileupload";
    public static final String QUESTION_INFORMATION = "information";
    public static final String QUESTION_ADDRESS_UK = "addressuk";
    public static final String QUESTION_ADDRESS_UK_SPLIT = "addressuk-split";
    public static final String QUESTION_NAME = "name";
    public static final String QUESTION_BANK_DETAILS = "bankdetails";
    public static final String QUESTION_NIN = "nin";
    public static final String QUESTION_EMAIL = "email";

    /**
     * Unlike the entries around it, this is a questionnaire name with a capital and a space, not a
     * question type.
     */
    public static final String IDENTITY_CHECK_QUESTIONNAIRE = "Identity Check";
    public static final String QUESTION_NFC_CHECK = "nfc-check";
    public static final String QUESTION_ID_CHECK = "id-check";
    public static final String QUESTION_IMAGE = "image";
    public static final String QUESTION_SOURCE_OF_FUNDS_CHECK = "sof-check";
    /**
     * User-facing messages are fixed English literals here, not Android string resources, so
     * resource localisation does not translate them.
     */
    public static final String ID_CHECK_QUESTIONNAIRE_INCOMPLETE_ERROR = "Please complete the rest of the questionnaire before you continue";
    public static final String ID_COMPLETED_CHECK_TIMEOUT = "There was a problem determining if the ID Check has been completed, please try again later";
    /**
     * These request and result codes, together with MY_CAMERA_PERMISSION_CODE,
     * RECEIVE_SMS_REQUEST_CODE and FINGERPRINT_REQUEST_CODE below, are all distinct values. Keep
     * any new code distinct so that code comparing against them can tell results apart.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 924;
    public static final int PICK_FILE_RESULT_CODE = 2777;
    public static final int PICK_IMAGE_RESULT_CODE = 2666;
    public static final int CAMERA_REQUEST = 2888;
    public static final int MAX_DIMENSIONS_IN_PX = 2000;

    public static final String IS_ID_CHECK_RETRY = "IS_ID_CHECK_RETRY";

    public static final String ATTACHMENT_PDF = "PDF";
    public static final String ATTACHMENT_DOC = "DOC";
    public static final String ATTACHMENT_DOCX = "DOCX";
    public static final String ATTACHMENT_BITMAP = "BITMAP";
    /**
     * 3145728 is 3 × 1024 × 1024. A 3,000,000-byte file is under this limit; a 3,200,000-byte file
     * is over it.
     */
    public static final int MAX_FILE_SIZE_IN_BYTES = 3145728;

    public static final String ACTIVE = "active";
    public static final String IS_QUESTIONNAIRE_ATTACHMENT = "IS_QUESTIONNAIRE_ATTACHMENT";
    public static final String ANDROID = "Android";

    public static final String DOCUMENT_TYPE_PASSPORT = "PASSPORT";
    public static final String DIRECT_ID_ENV = "DIRECT_ID_ENV";
    public static final String ENV_INT_ID = "ENV_INT_ID";
    public static final String ENV_ORG_ID = "ENV_ORG_ID";
    public static final String SUMSUB_ENV = "SUMSUB_ENV";
    /**
     * Unlike the key-style values around it, this is a relative path fragment with no leading
     * slash.
     */
    public static final String DIRECT_ID_REDIRECT_URL = "directid/redirect";
    public static final String ENVIRONMENT = "ENVIRONMENT";
    public static final String IS_ONBOARDING_COMPLETED = "IS_ONBOARDING_COMPLETED";

    public static final String SELECTED_CASE_ID = "SELECTED_CASE_ID";
    public static final String LOAD_MESSAGES = "LOAD_MESSAGES";
    public static final String NO_PARTY_REQUIRED = "NO_PARTY_REQUIRED ";
    /**
     * Field tags for two validation groups; the two arrays have no entry in common.
     */
    public static final String [] VALIDATION_YEARS_TAGS_ARRAY = {"field_5_2","field_5_3","alterations_1_b","alterations_1_c","alterations_1_d","alterations_6_a","services_1","services_3_d","services_7","services_8","services_9","services_6"};
    public static final String [] VALIDATION_TAGS_ARRAY = {"field_1_2_b","field_1_2_d","services_3_a","services_3_b","services_5"};
    public static final String TA10 = "TA10";
    public static final String TA7 = "TA7";

    public static final String INFORMATION_SCREEN_TYPE = "INFORMATION_SCREEN_TYPE";
    public static final String INFORMATION_LICENSES = "INFORMATION_LICENSES";
    public static final String TA6 = "TA6";
    public static final String INFORMATION_TERMS_AND_CONDITIONS = "INFORMATION_TERMS_AND_CONDITIONS";
    public static final String INFORMATION_PRIVACY_POLICY = "INFORMATION_PRIVACY_POLICY";
    public static final String INFORMATION_CONTACT_US = "INFORMATION_CONTACT_US";
    public static final String INFORMATION_ABOUT_US = "INFORMATION_ABOUT_US";
    public static final String INFORMATION_ABOUT_INCASE = "INFORMATION_ABOUT_INCASE";
    public static final String QUESTION_PHONE_NUMBER = "phone-number";
    public static final String PARTY_IS_SELECTED = "PARTY_IS_SELECTED";
    public static final String IS_TR1_DOCUMENT = "IS_TR1_DOCUMENT";
    public static final int MY_CAMERA_PERMISSION_CODE = 200;
    public static final int RECEIVE_SMS_REQUEST_CODE = 3666;
    public static final int FINGERPRINT_REQUEST_CODE = 29638;
    public static final int NFC_ATTEMPTS_REQUIRED_FOR_SKIP_BUTTON = 1;
    public static final int MAX_EDIT_TEXT_LENGTH = 80;
    public static final int SOF_COMPLETED = 13;
    public static final int SOF_CHECK_ERROR = 15;
}
