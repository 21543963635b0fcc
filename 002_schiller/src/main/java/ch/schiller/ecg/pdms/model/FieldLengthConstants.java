/*
 * Holds int length limits for the model's text fields, grouped under block comments by entity:
 * patient, user, visit, recording, interpretation, work item, text block document, medication,
 * audit message and event. Nothing here checks any value. The class only publishes the numbers,
 * and its private constructor keeps it from being instantiated.
 */
package ch.schiller.ecg.pdms.model;

/**
 * Declared final and holding only static constants, so it cannot be subclassed and serves only as
 * a namespace.
 */
public final class FieldLengthConstants {

    private FieldLengthConstants() {
        // do nothing
    }

    /*
     * Patient
     */
    public static final int PATIENT_PATIENT_ID = 50;
    /**
     * The patient's identifier, name and contact fields share the limit of 50; only address, email
     * and the three free-text fields below differ.
     */
    public static final int PATIENT_ALTERNATE_PATIENT_ID = 50;
    public static final int PATIENT_SOCIAL_SECURITY_NUMBER = 50;
    public static final int PATIENT_ACCOUNT_NUMBER = 50;
    public static final int PATIENT_FIRSTNAME = 50;
    public static final int PATIENT_LASTNAME = 50;
    public static final int PATIENT_MIDDLENAME = 50;
    public static final int PATIENT_PREFIXNAME = 50;
    public static final int PATIENT_SUFFIXNAME = 50;
    public static final int PATIENT_MAIDENNAME = 50;
    public static final int PATIENT_SALUTATION = 50;
    public static final int PATIENT_INITIALS = 50;
    /**
     * Address allows 512, over ten times a city or zip field at 50 but half the 1024 used for free
     * text.
     */
    public static final int PATIENT_ADDRESS = 512;
    public static final int PATIENT_CITY = 50;
    public static final int PATIENT_ZIP = 50;
    public static final int PATIENT_COUNTRY = 50;
    public static final int PATIENT_STATE = 50;
    public static final int PATIENT_PHONE_NUMBER = 50;
    public static final int PATIENT_EMAIL = 255;
    public static final int PATIENT_PICTURE = 50;
    public static final int PATIENT_NATIONALITY = 50;
    public static final int PATIENT_LANGUAGES = 50;
    public static final int PATIENT_RELIGION = 50;
    /**
     * The free-text limit of 1024 here matches the visit, recording and work item comments and the
     * medicine fields, while the text block document allows 4096.
     */
    public static final int PATIENT_ANAMNESE = 1024;
    public static final int PATIENT_ALLERGIES = 1024;
    public static final int PATIENT_COMMENT = 1024;

    /*
     * User
     */
    public static final int USER_USERNAME = 32;

    /*
     * Visit
     */
    public static final int VISIT_VISIT_ID = 50;
    /**
     * In the visit block, physician names take 50 while location, departments and institutes take
     * 255.
     */
    public static final int VISIT_LOCATION = 255;
    public static final int VISIT_ATTENDING_PHYSICIAN = 50;
    public static final int VISIT_ATTENDING_DEPARTEMENT = 255;
    public static final int VISIT_ATTENDING_INSTITUTE = 255;
    public static final int VISIT_REFERRING_PHYSICIAN = 50;
    public static final int VISIT_REFERRING_DEPARTEMENT = 255;
    public static final int VISIT_REFERRING_INSTITUTE = 255;
    public static final int VISIT_CONSULTING_PHYSICIAN = 50;
    public static final int VISIT_CONSULTING_DERPARTEMENT = 255;
    public static final int VISIT_CONSULTING_INSTITUTE = 255;
    public static final int VISIT_COMMENT = 1024;

    /*
     * Recording
     */
    public static final int RECORDING_ORDER_ID = 50;
    public static final int RECORDING_DEVICE_ID = 50;
    public static final int RECORDING_DEVICE_SERIAL_NR = 255;
    public static final int RECORDING_DEVICE_MODEL = 255;
    public static final int RECORDING_DEVICE_VERSION = 255;
    public static final int RECORDING_ORDERING_PROVIDER = 50;
    public static final int RECORDING_ACQUIRING_TECHNICIAN = 50;
    public static final int RECORDING_ACQUIRING_DEPARTEMENT = 255;
    public static final int RECORDING_ACQUIRING_INSTITUTE = 255;
    /**
     * Related department and institute allow only 32, unlike the 255 of the acquiring ones just
     * above.
     */
    public static final int RECORDING_RELATED_DEPARTEMENT = 32;
    public static final int RECORDING_RELATED_INSTITUTE = 32;
    public static final int RECORDING_INDICATION = 1024;
    public static final int RECORDING_COMMENT = 1024;
    /**
     * The disease, consciousness and three generic data fields share 64, the same as the work item
     * generic data fields.
     */
    public static final int RECORDING_CARDIOVASCULAR_DISEASE = 64;
    public static final int RECORDING_ADDITIONAL_DISEASE = 64;
    public static final int RECORDING_CONSCIOUSNESS = 64;
    public static final int RECORDING_GENERIC_DATA1 = 64;
    public static final int RECORDING_GENERIC_DATA2 = 64;
    public static final int RECORDING_GENERIC_DATA3 = 64;
    public static final int RECORDING_ROOM = 50;

    /*
     * Interpretation
     */
    public static final int INTERPRETATION_CREATED_BY = 50;
    /**
     * Interpretation author and validator names take 50 and their departments and institutes 255,
     * the same split as in the visit block.
     */
    public static final int INTERPRETATION_CREATED_DEPARTMENT = 255;
    public static final int INTERPRETATION_CREATED_INSTITUTE = 255;
    public static final int INTERPRETATION_VALIDATED_BY = 50;
    public static final int INTERPRETATION_VALIDATED_DEPARTMENT = 255;
    public static final int INTERPRETATION_VALIDATED_INSTITUTE = 255;

    /*
     * WorkItem
     */
    public static final int WORKITEM_ACQUIRING_DEVICE_ID = 50;
    public static final int WORKITEM_DEVICE_ID = 50;
    /**
     * The order id limit of 50 equals RECORDING_ORDER_ID; the study id and description below use
     * 64.
     */
    public static final int WORKITEM_ORDERID = 50;
    public static final int WORKITEM_MEDICINE = 1024;
    public static final int WORKITEM_DIAGNOSIS = 1024;
    public static final int WORKITEM_INDICATION = 1024;
    public static final int WORKITEM_REMARK = 1024;
    public static final int WORKITEM_ORDERING_PROVIDER = 50;
    public static final int WORKITEM_ORDER_PROTOCOL = 255;
    public static final int WORKITEM_STUDY_ID = 64;
    public static final int WORKITEM_STUDY_DESCRIPTION = 64;
    public static final int WORKITEM_GENERIC_DATA1 = 64;
    public static final int WORKITEM_GENERIC_DATA2 = 64;
    public static final int WORKITEM_GENERIC_DATA3 = 64;

    /*
     * TextBlockDocument
     */
    public static final int TEXTBLOCKDOCUMENT_DOCUMENTTEXT = 4096;

    /*
     * Medication
     */
    public static final int MEDICATION_MEDICINE = 1024;

    /*
     * AuditMessage
     */
    public static final int AUDITMESSAGE_ID = 36;
    /**
     * Device id 50 equals the recording and work item device id limits, and the user id limit of
     * 32 on the next line equals USER_USERNAME.
     */
    public static final int AUDITMESSAGE_DEVICEID = 50;
    public static final int AUDITMESSAGE_USERID = 32;
    public static final int AUDITMESSAGE_OBJECTID = 64;
    public static final int AUDITMESSAGE_OBJECTTYPE = 64;
    public static final int AUDITMESSAGE_OBJECTOPERATION = 64;
    /**
     * Old and new values and the message each take 1024, the free-text size used elsewhere in this
     * class.
     */
    public static final int AUDITMESSAGE_OLDVALUE = 1024;
    public static final int AUDITMESSAGE_NEWVALUE = 1024;
    public static final int AUDITMESSAGE_MESSAGE = 1024;

    /*
     * Event
     */
    public static final int EVENT_TEXT_MAX_LENGTH = 80;

}
