/*
 * Pulls a six-character OTP out of incoming SMS messages and hands it to the OTP verification
 * screen when one is open. For an SMS_RECEIVED broadcast it rebuilds each message from the raw
 * PDUs in the extras, keeps those whose sender address is exactly nine characters and contains one
 * of the four configured sender names, and passes the body's last six characters to
 * OtpVerificationActivity.getInstance(). Any exception while parsing ends the loop and is only
 * logged, so later messages in the same broadcast are skipped.
 */
package com.fentevo.watermelonecore.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.fentevo.watermelonecore.base.activities.OtpVerificationActivity;
import com.fentevo.watermelonecore.base.appurls.ApplicationConfiguration;

public class SMSListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        // Broadcasts with any other action reach this receiver and are ignored.
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs;
            String msg_from;
            if (bundle != null) {
                try {
                    // The platform puts one byte-array PDU per message part under the pdus key.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    for (int i = 0; i < msgs.length; i++) {
                        // From API 23 createFromPdu takes the format extra (3gpp or 3gpp2); older
                        // releases only have the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String format = bundle.getString("format");
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                        } else {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        msg_from = msgs[i].getOriginatingAddress();
                        String msgBody = msgs[i].getMessageBody();

                        // The first three configured names are themselves nine characters, so each
                        // can match only as the whole address.
                        if (msg_from.length() == 9) {
                            // Branches are tried in order and the first match wins; the fourth
                            // name is contained in the first three, so it also catches any other
                            // nine-character address that includes it.
                            if (msg_from.contains(ApplicationConfiguration.getSMSSenderName1())) {
                                // A body shorter than six characters makes substring throw, which
                                // lands in the catch below.
                                int strLength = msgBody.length();

                                // The last six characters of the message are the OTP
                                String otpNo = msgBody.substring(strLength - 6, strLength);

                                // Without an instance no verification screen exists, and the OTP
                                // is dropped.
                                if (OtpVerificationActivity.getInstance() != null) {
                                    OtpVerificationActivity.getInstance().setOTPNo(otpNo);
                                }

                            } else if (msg_from.contains(ApplicationConfiguration.getSMSSenderName2())) {
                                int strLength = msgBody.length();

                                // The last six characters of the message are the OTP
                                String otpNo = msgBody.substring(strLength - 6, strLength);

                                if (OtpVerificationActivity.getInstance() != null) {
                                    OtpVerificationActivity.getInstance().setOTPNo(otpNo);
                                }
                            } else if (msg_from.contains(ApplicationConfiguration.getSMSSenderName3())) {
                                int strLength = msgBody.length();
                                String otpNo = msgBody.substring(strLength - 6, strLength);
                                if (OtpVerificationActivity.getInstance() != null) {
                                    OtpVerificationActivity.getInstance().setOTPNo(otpNo);
                                }
                            } else if (msg_from.contains(ApplicationConfiguration.getSMSSenderName4())) {
                                int strLength = msgBody.length();

                                // The last six characters of the message are the OTP
                                String otpNo = msgBody.substring(strLength - 6, strLength);

                                if (OtpVerificationActivity.getInstance() != null) {
                                    OtpVerificationActivity.getInstance().setOTPNo(otpNo);
                                }
                            }

                        }
                    }

                } catch (Exception e) {
                    // The error is only logged; the broadcast is not retried.
                    Log.d("SMSListener", e.getMessage());

                }
            }
        }
    }
}
