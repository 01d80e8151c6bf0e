/*
 * Builds SOAP 1.1 envelopes from strings and posts them with HttpURLConnection. sendSMS builds the
 * SendSMS element from ApplicationConfiguration's credentials and its own arguments. call wraps
 * that element in an envelope, posts it to the configured URL after Application.serverUrl, and
 * returns the text of the method's Result element. Any failure along the way gives null.
 */
package com.fentevo.watermelonecore.base.webservices;

import android.text.TextUtils;

import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls of the SOAP web service named in ApplicationConfiguration. They block, so run them off
 * the main thread.
 */
public class ServiceRequestResponse {

    /**
     * Sends the OTP by SMS. Returns the service's result, a JSON array whose first object is the
     * candidate registered with that number or holds an "Error", or null when the call fails.
     */
    public static String sendSMS(String mobileNo, String otp, String smsType) {
        // Each value goes through element, so its XML special characters are escaped.
        String body = "<SendSMS xmlns=\"" + ApplicationConfiguration.GetNameSpace() + "\">"
                + element("CCode", ApplicationConfiguration.GetCCode())
                + element("Token", ApplicationConfiguration.GetToken())
                + element("MobileNo", mobileNo)
                + element("OTP", otp)
                + element("SMSType", smsType)
                + "</SendSMS>";
        return call("SendSMS", body);
    }

    private static String element(String name, String value) {
        // A null value becomes an empty element, and htmlEncode escapes ampersands, angle brackets
        // and quotes so a value can't break the XML.
        return "<" + name + ">" + TextUtils.htmlEncode(value == null ? "" : value) + "</" + name + ">";
    }

    private static String call(String method, String body) {
        HttpURLConnection connection = null;
        try {
            String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + body + "</soap:Body></soap:Envelope>";
            // serverUrl redirects this call to the server setting, as it does for Volley requests.
            connection = (HttpURLConnection) new URL(Application.serverUrl(ApplicationConfiguration.GetURL())).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // SOAP 1.1 expects the action in quotes; here it is the namespace followed directly by
            // the method name, e.g. "SendSMS".
            connection.setRequestProperty("SOAPAction", "\"" + ApplicationConfiguration.GetNameSpace() + method + "\"");
            // Closing the output stream finishes the request body before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an HTTP error status, and the catch below turns that into
            // null.
            try (InputStream in = connection.getInputStream()) {
                // When the reply has no SendSMSResult element, item(0) is null and the resulting
                // exception is caught too, so the caller gets null.
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                        .getElementsByTagName(method + "Result").item(0).getTextContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure, so the connection is released either way.
                connection.disconnect();
            }
        }
    }
}
