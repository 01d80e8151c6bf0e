/*
 * Reads and writes small values in Android SharedPreferences files named "Candidate", "Empolyee",
 * "StartTrip", "OTPMobileNo" and "Attendance". Each file is opened in private mode on every call,
 * through the stored Context or, for the static trip getter, a passed one. Most methods are
 * one-line getters that return "", false, 0 or "OUT" when the key is absent. parseJsonResult
 * clears the "Candidate" file and then refills it from a JSON string. The remove methods each
 * clear one whole file, so a getter called afterwards returns its default, and all writes use
 * commit so they finish before the method returns.
 */
package com.fentevo.watermelonecore.base.SharedPrefsManager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceManager {

    /**
     * Held for the life of this object; every instance method calls getSharedPreferences on it, so
     * it must not be null.
     */
    private Context context;

    public SharedPreferenceManager(Context context)
    {
        this.context=context;
    }


    /**
     * True only after parseJsonResult has stored a record without an "Error" key;
     * removeSharedPreference clears it back to false.
     */
    public boolean getSharedPreferenceExistence()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getBoolean("Initialized",false);
    }

    //Employee Authentication

    public String getEmpolyeeCode()
    {
        // Returns "" when no code is stored; nothing in this class writes the "Empolyee" file.
        return context.getSharedPreferences("Empolyee", Context.MODE_PRIVATE).getString("Ecode","");
    }
    public String getEmpolyeePassword()
    {
        return context.getSharedPreferences("Empolyee", Context.MODE_PRIVATE).getString("Password","");
    }


    // Tracker
    public static int getTripID(Context cxt)
    {
        // Static so it can be read without an instance; returns 0 when nothing is stored under
        // "TripID".
        return cxt.getSharedPreferences("StartTrip", Context.MODE_PRIVATE).getInt("TripID",0);
    }

    // Candidate Info
    public boolean getIsCandidateBasicInfoUpdateStatus()
    {
        // Tests whether the key is present, not its value, so it is true once parseJsonResult has
        // saved a record.
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).contains("BasicInfoUpdateStatus");
    }
    public String getCandidateCode()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("CandidateCode","");
    }
    public String getCandidateID()
    {
        // The id is saved as the decimal text of a JSON integer, so 42 in the response is read
        // back as "42".
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("CandidateID","");
    }

    public String getCandidateName()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("CandidateName","");
    }
    public String getCandidateFatherName()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("FatherName","");
    }
    public String getCandidateDOB()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("DOB","");
    }
    public String getCandidateGender()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("Gender","");
    }
    public String getCandidateEmail()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("Email","");
    }
    public String getCandidateAddress1()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("Address1","");
    }
    public String getCandidateAddress2()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("Address2","");
    }
    public String getCandidateStateCode()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("StateCode","");
    }
    public String getCandidateCityCode()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("CityCode","");
    }
    public String getAppointmentURL()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("AppointmentURL","");
    }
    public String getCandidatePincode()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("Pincode","");
    }
    public String getCandidateContactNo()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("ContactNo","");
    }
    public String getCandidateAlternateContactNo()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("AlternateContactNo","");
    }
    public String getCandidatePermanentAddress()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("PermanentAddress","");
    }
    public String getCandidatePermanentPincode()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("PermanentPincode","");
    }
    public String getCandidatePermanentLandmark()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("PermanentLandmark","");
    }
    public String getCandidatePresentAddress()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("PresentAddress","");
    }
    public String getCandidatePresentPincode()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("PresentPincode","");
    }
    public String getCandidatePresentLandmark()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("PresentLandmark","");
    }
    public String getCandidateCityOfHiring()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("CityOfHiring","");
    }
    public String getCandidateRecruiterID()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("RecruiterID","");
    }
    public String getCandidateKeySkillIDs()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("KeySkillIDs","");
    }
    public String getCandidateDLNo()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("DLNo","");
    }
    public String getCandidateDLExpiryDate()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("DLExpiryDate","");
    }
    public String getCandidateType()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("CandidateType","");
    }
    public String getCandidateID_EMS()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("CandidateID_EMS","");
    }
    public String getOTPNo()
    {
        // Reads from "OTPMobileNo", not "Candidate", so removeSharedPreference leaves it alone;
        // only removeOTPMobileNoSharedPreference clears it.
        return context.getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE).getString("MobileNo","");
    }
    public String getClearOTP()
    {
        return context.getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE).getString("OTPClear","");
    }
    public boolean isAadharCardScanned()
    {
        // False when no flag is stored; parseJsonResult does not write this key, and clearing
        // "Candidate" resets it.
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getBoolean("isAadharCardScanned",false);
    }
    public String getAadharNumber()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("AadharNumber","");
    }
    public String getMarriageStatus()
    {
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("MarriageStatus","");
    }
    public String getClietEmpCode()
    {
        // The stored key is "ClientEmpCode", which parseJsonResult fills from the JSON field of
        // the same name.
        return context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).getString("ClientEmpCode","");
    }


    /**
     * Clears every key in "Candidate", including "Initialized", so getSharedPreferenceExistence
     * becomes false and the string getters return "".
     */
    public void removeSharedPreference()
    {
        SharedPreferences.Editor prefsEditor =context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }
    public void removeOTPMobileNoSharedPreference()
    {
        SharedPreferences.Editor prefsEditor =context.getSharedPreferences("OTPMobileNo", Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }
    public void parseJsonResult(String value)
    {
        try {
            // Clearing comes before parsing, so malformed JSON or a response with "Error" still
            // leaves the "Candidate" file empty.
            removeSharedPreference();
            JSONObject jsonObj = new JSONObject(value);
            // Only a response without an "Error" key is stored; when that key is present, nothing
            // is written.
            if(!jsonObj.has("Error"))
            {
                // All puts are staged on one editor and written by the single commit at the end.
                // If any getString or getInt throws for a missing key, none of the new values are
                // saved.
                SharedPreferences.Editor prefs = context.getSharedPreferences("Candidate", Context.MODE_PRIVATE).edit();
                prefs.putBoolean("Initialized",true);
                prefs.putBoolean("BasicInfoUpdateStatus",true);
                // A JSON null or the text "null" in any case is stored as "". For example,
                // {"CandidateCode":null} gives "", and "AB12" is kept as is.
                prefs.putString("CandidateCode",jsonObj.getString("CandidateCode").equalsIgnoreCase("null") ? "" : jsonObj.getString("CandidateCode"));
                // getInt throws JSONException when the value cannot be read as a number. That
                // exception skips the whole save.
                prefs.putString("CandidateID",String.valueOf(jsonObj.getInt("CandidateID")).equalsIgnoreCase("null") ? "" : String.valueOf( jsonObj.getInt("CandidateID")));
                prefs.putString("CandidateID_EMS",String.valueOf( jsonObj.getInt("CandidateID_EMS")).equalsIgnoreCase("null") ? "" : String.valueOf( jsonObj.getInt("CandidateID_EMS")));
                prefs.putString("CandidateName",jsonObj.getString("CandidateName").equalsIgnoreCase("null") ? "" : jsonObj.getString("CandidateName"));
                prefs.putString("FatherName",jsonObj.getString("FatherName").equalsIgnoreCase("null") ? "" : jsonObj.getString("FatherName"));
                prefs.putString("DOB",jsonObj.getString("DOB").equalsIgnoreCase("null") ? "" : jsonObj.getString("DOB"));
                prefs.putString("Gender",jsonObj.getString("Gender").equalsIgnoreCase("null") ? "" : jsonObj.getString("Gender"));
                // Here the JSON and stored keys differ: "EMail" is stored as "Email", and "Mobile"
                // is stored as "ContactNo".
                prefs.putString("Email",jsonObj.getString("EMail").equalsIgnoreCase("null") ? "" : jsonObj.getString("EMail"));
                prefs.putString("ContactNo",jsonObj.getString("Mobile").equalsIgnoreCase("null") ? "" : jsonObj.getString("Mobile"));
                // "CorrespondenceAddress1" becomes the permanent address and
                // "CorrespondenceAddress2" the present address. "CorrespondencePincode" fills only
                // PermanentPincode, so PresentPincode stays unset and reads "".
                prefs.putString("PermanentAddress",jsonObj.getString("CorrespondenceAddress1").equalsIgnoreCase("null") ? "" : jsonObj.getString("CorrespondenceAddress1"));
                prefs.putString("PermanentPincode",jsonObj.getString("CorrespondencePincode").equalsIgnoreCase("null") ? "" : jsonObj.getString("CorrespondencePincode"));
                prefs.putString("PresentAddress",jsonObj.getString("CorrespondenceAddress2").equalsIgnoreCase("null") ? "" : jsonObj.getString("CorrespondenceAddress2"));
                prefs.putString("ClientEmpCode",jsonObj.getString("ClientEmpCode").equalsIgnoreCase("null") ? "" : jsonObj.getString("ClientEmpCode"));
                prefs.putString("CityCode",jsonObj.getString("CityCode").equalsIgnoreCase("null") ? "" : jsonObj.getString("CityCode"));
                prefs.putString("StateCode",jsonObj.getString("StateCode").equalsIgnoreCase("null") ? "" : jsonObj.getString("StateCode"));
                prefs.putString("AppointmentURL",jsonObj.getString("AppointmentURL").equalsIgnoreCase("null") ? "" : jsonObj.getString("AppointmentURL"));
                prefs.putString("CandidateType",jsonObj.getString("CandidateType").equalsIgnoreCase("null") ? "" : jsonObj.getString("CandidateType"));
                // Applies the same null rule as the lines above, with the condition written the
                // other way round.
                prefs.putString("AadharNumber",!jsonObj.getString("AadharNumber").equalsIgnoreCase("null") ? jsonObj.getString("AadharNumber") : "" );
                prefs.commit();
            }

        } catch (JSONException e) {
            // Errors are only printed and the caller gets no signal. The "Candidate" file, already
            // cleared, stays empty.
            e.printStackTrace();
        }
    }

    public String getAttendance()
    {
        // Returns "OUT" when nothing is stored, including after removeAttendanceSharedPreference.
        return context.getSharedPreferences("Attendance", Context.MODE_PRIVATE).getString("attend", "OUT");
    }

    public void setAttendance(String value)
    {
        // A null value is ignored and the stored value is kept; any other string, including "",
        // replaces it.
        if(value!=null) {
            SharedPreferences.Editor prefs = context.getSharedPreferences("Attendance", Context.MODE_PRIVATE).edit();
            prefs.putString("attend", value);
            prefs.commit();
        }
    }

    public void removeAttendanceSharedPreference()
    {
        // Clears only "Attendance", so a later getAttendance returns "OUT".
        SharedPreferences.Editor prefsEditor =context.getSharedPreferences("Attendance", Context.MODE_PRIVATE).edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }
}
