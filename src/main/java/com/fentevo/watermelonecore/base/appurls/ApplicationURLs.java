/*
 * Builds the full address of each HTTP endpoint by appending a method name to one base address, so
 * callers such as LeaveApplicationDetailReportFragment pass a constant straight into their
 * request. Each field is a static final String made only from constants, so Java treats it as a
 * compile-time constant and copies its value into calling classes; a change to BASE_URL takes
 * effect only in classes that are recompiled.
 */
package com.fentevo.watermelonecore.base.appurls;

public class ApplicationURLs {
    /**
     * Ends with a slash, so each constant below is this base followed directly by the method name,
     * e.g. LOGIN is the base plus Login.
     */
    private final static String BASE_URL = "https://api.client.example/api/HRMSECare/";
    /**
     * Kept beside the endpoints, but the leave-report request shown here sends
     * ApplicationConfiguration's token in its header, not this one.
     */
    public final static String Token = "YOUR_API_TOKEN";

    public final static String LOGIN = BASE_URL + "Login";
    public final static String SendOTP = BASE_URL + "SendOTP";
    public final static String GetVerifyOTP = BASE_URL + "GetVerifyOTP";
    public final static String FORGET_PASSWORD = BASE_URL + "ForgetPassword";
    public final static String CHANGE_PASSWORD = BASE_URL + "ChangePassword";
    public final static String GET_DEVICE_ID = BASE_URL + "GetDeviceID";
    public final static String MARK_ATTENDANCE = BASE_URL + "MarkAttendance";
    public final static String LEAVE_ENTRY = BASE_URL + "LeaveEntry";
    public final static String GET_LEAVE_REPORT = BASE_URL + "GetLeaveReport";
    /**
     * Constant names do not always match the path: SUBMIT_QUERY calls GenerateTicket and GET_DATA
     * calls GetEMSDataForMobile.
     */
    public final static String SUBMIT_QUERY = BASE_URL + "GenerateTicket";
    public final static String GET_DATA = BASE_URL + "GetEMSDataForMobile";
    public final static String GET_VOICEOFASSOCIATE_DATA = BASE_URL + "GetVoiceOfAssociateData";

    public final static String GET_NOTIFICATION_DATA = BASE_URL + "GetNotificationData";
    /**
     * The path text must match the server's method name exactly;
     * LeaveApplicationDetailReportFragment sends a GET to this address with all inputs in headers.
     */
    public final static String GET_LEAVE_DETAIL_REPORT = BASE_URL + "GetLeaveApplictionDetailReport";
    public final static String GET_USER_DOC_DETAILS = BASE_URL + "GetEmpDocDetails";
    public final static String UPDATE_PROFILE_PIC = BASE_URL + "UpdateProfilePic";
    /**
     * Calls the GetDownLoadURLSNew method, not one without the New suffix.
     */
    public final static String GET_DOWNLOAD_URLS = BASE_URL + "GetDownLoadURLSNew";
    public final static String GET_DESIGNATION = BASE_URL + "GetDesignation";
    public final static String UPLOAD_RESUME = BASE_URL + "UploadResume";
    public final static String APPLY_JOB = BASE_URL + "ApplyJob";
    public final static String GET_JOB_INFO = BASE_URL + "GetJobInfo";
    public final static String GET_AADHAR_SCANNED_INFO = BASE_URL + "GetAadharScannedInfo";
    public final static String GET_BANK_DETAIL = BASE_URL + "GetBankDetail";
    /**
     * Named for candidates, yet it calls SaveEmployeeDocumentDetails.
     */
    public final static String SAVE_CANDIDATE_DOCUMENT_DETAILS = BASE_URL + "SaveEmployeeDocumentDetails";
    public final static String DELETE_DOCUMENT = BASE_URL + "DeleteDocument";
    public final static String GET_DOCUMENT_IMAGE = BASE_URL + "GetDocumentImage";
    public final static String GET_ESICPF_INFO = BASE_URL + "GetESICPFInfo";
    public final static String SAVE_BANK_INFO = BASE_URL + "SaveBankInfo";
    public final static String SAVE_UPDATE_CANDIDATE_BASIC_INFO = BASE_URL + "SaveUpdateCandidateBasicInfo";
    public final static String SAVE_EMPLOYEE_REFERENCE = BASE_URL + "SaveEmployeeReference";
    public final static String GET_EMPLOYEE_REFERENCE_DETAIL = BASE_URL + "GetEmployeeReferenceDetail";
    /**
     * A separate endpoint from GET_AADHAR_SCANNED_INFO; the two paths differ only by the Get
     * prefix.
     */
    public final static String AADHAR_SCANNED_INFO = BASE_URL + "AadharScannedInfo";
    public final static String GET_EMPLOYEE_PROFILE_PIC = BASE_URL + "GetEmployeeProfilePic";
    public final static String SAVE_FAMILY_INFO = BASE_URL + "SaveFamilyInfo";
    public final static String GET_EMPLOYEE_FAMILY_DETAIL = BASE_URL + "GetEmployeeFamilyDetail";
    public final static String DELETE_FAMILY_INFO = BASE_URL + "DeleteFamilyInfo";
    public final static String GetCallCategoryAndSubCategory = BASE_URL + "GetCallCategoryAndSubCategory";
    public final static String GetSubCategory = BASE_URL + "GetSubCategory";
    public final static String GetTicketDetails = BASE_URL + "GetTicketDetails";
    /**
     * Distinct from GET_DATA, which calls the same method name without the New suffix.
     */
    public final static String GetEMSDataForMobileNew = BASE_URL + "GetEMSDataForMobileNew";
    public final static String LetterSignatureExists = BASE_URL + "LetterSignatureExists";
    public final static String UpdateLetterSignature = BASE_URL + "UpdateLetterSignature";
    public final static String AndroidVersion = BASE_URL + "AndroidVersion";
    public final static String Trip = BASE_URL + "Trip";
    public final static String EndTrip = BASE_URL + "EndTrip";
    public final static String TripDetails = BASE_URL + "TripDetails";


}
