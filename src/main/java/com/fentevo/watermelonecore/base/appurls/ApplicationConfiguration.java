/*
 * Holds the app's settings for a web service (endpoint, namespace, connection-string name, token),
 * the app version and four SMS sender names, all as static fields read through static getters.
 * SMSListener tests incoming SMS senders against the sender names, and because the fields are
 * static, any change is seen process-wide by every later check.
 */
package com.fentevo.watermelonecore.base.appurls;

public class ApplicationConfiguration {

    private static String URL = "https://beta229.vendor.example/RRIndia/HRMgmtWebService/MillionMindEMSWebService.asmx";
    private static String NAMESPACE = "http://vendor.example/";
    private static String CCode = "ConnectionStringName";
    private static String Token = "YOUR_API_TOKEN";
    private static String AppVersion = "1.0.1.1";


    private static String SMSSenderName1 = "AM-ACMEDB";
    private static String SMSSenderName2 = "AD-ACMEDB";
    private static String SMSSenderName3 = "IM-ACMEDB";
    private static String SMSSenderName4 = "ACMEDB";


    public static String getSMSSenderName3() {
        return SMSSenderName3;
    }

    /**
     * Changes the name that SMSListener's third branch matches; no other sender name here has a
     * setter.
     */
    public static void setSMSSenderName3(String SMSSenderName) {
        ApplicationConfiguration.SMSSenderName3 = SMSSenderName;
    }

    public static String GetNameSpace() {
        return NAMESPACE;
    }

    public static String GetURL() {
        return URL;
    }

    public static String GetCCode() {
        return CCode;
    }

    public static String GetToken() {
        return Token;
    }

    public static String getAppVersion() {
        return AppVersion;
    }

    public static String getSMSSenderName1() {
        return SMSSenderName1;
    }

    public static String getSMSSenderName2() {
        return SMSSenderName2;
    }

    public static String getSMSSenderName4() {
        return SMSSenderName4;
    }
}
