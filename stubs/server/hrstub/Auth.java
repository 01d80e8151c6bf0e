// Part of the stand-in HR server for this app: sign-in, OTP by SMS (REST and SOAP), Aadhaar flag, device id, password change.
package hrstub;

import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static hrstub.Store.*;

final class Auth {
    private static final SecureRandom RNG = new SecureRandom();
    private static final long OTP_LIFE_MS = 10 * 60 * 1000;

    static void register() {
        HrServer.on("Login", (s, r) -> {
            Map<String, Object> u = s.userByCode(r.p("UserCode"));
            String pw = r.p("Password").trim();
            if (r.p("UserCode").trim().isEmpty() || pw.isEmpty())
                return arr(obj("State", false, "Res", "Employee code and password are required."));
            if (u == null || str(u, "Password").isEmpty() || !str(u, "Password").equals(pw))
                return arr(obj("State", false, "Res", "Invalid employee code or password."));
            if (!r.p("DeviceID").isEmpty()) u.put("DeviceID", r.p("DeviceID"));
            return arr(obj("State", true, "Res", "Login successful.",
                    "CandidateCode", str(u, "CandidateCode"), "CandidateID", num(str(u, "CandidateID")),
                    "CandidateID_EMS", num(str(u, "CandidateID_EMS")), "CandidateName", str(u, "CandidateName"),
                    "FatherName", str(u, "FatherName"), "DOB", str(u, "DOB"), "Gender", str(u, "Gender"),
                    "EMail", str(u, "EMail"), "Mobile", str(u, "Mobile"),
                    "CorrespondenceAddress1", str(u, "PermanentAddress"), "CorrespondencePincode", str(u, "PermanentPincode"),
                    "CorrespondenceAddress2", str(u, "PresentAddress"), "ClientEmpCode", str(u, "ClientEmpCode"),
                    "CityCode", str(u, "CityCode"), "StateCode", str(u, "StateCode"), "AppointmentURL", str(u, "AppointmentURL"),
                    "CandidateType", str(u, "CandidateType"), "AadharNumber", str(u, "AadharNumber")));
        });
        HrServer.on("ForgetPassword", (s, r) -> {
            Map<String, Object> u = s.userByCode(r.p("EmpCode"));
            if (u == null || str(u, "Password").isEmpty()) return err("Employee code not found.");
            String mob = str(u, "Mobile");
            if (mob.length() < 4) return err("No mobile number is registered for " + str(u, "CandidateCode") + ".");
            s.sms(mob, "Dear " + str(u, "CandidateName") + ", your eCore password is " + str(u, "Password"));
            return arr(obj("Status", "Your password has been sent by SMS to your registered mobile number ending " + mob.substring(mob.length() - 4) + "."));
        });
        HrServer.on("GetAadharScannedInfo", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EmpID"));
            return u == null ? err("Record not found.") : arr(obj("IsAdhaarScanned", String.valueOf(Boolean.TRUE.equals(u.get("IsAadharScanned")))));
        });
        HrServer.on("AadharScannedInfo", (s, r) -> {
            if (r.p("EMPID").trim().isEmpty()) return arr(obj("Msg", "No user to update."));
            Map<String, Object> u = s.user(r.p("EMPID"));
            if (u == null) return err("Record not found.");
            u.put("IsAadharScanned", r.p("ISAADHARSCANNED").trim().equals("1"));
            return arr(obj("Msg", "Updated successfully."));
        });
        HrServer.on("SendOTP", (s, r) -> {
            String mob = r.p("MobNo").trim();
            if (!mob.matches("\\d{10}")) return arr(obj("Status", "", "Error", "Invalid mobile number."));
            sendOtp(s, mob, String.format("%06d", RNG.nextInt(1_000_000)));
            return arr(obj("Status", "OTP sent to your mobile number."));
        });
        HrServer.on("GetVerifyOTP", (s, r) -> {
            // The app shows "Error" and stays, and proceeds on a non-empty Status, so a failure is
            // an empty Status with the reason under Error.
            Object[] sent = s.otps.get(r.p("MobileNo").trim());
            if (sent == null) return arr(obj("Status", "", "Error", "No OTP was sent to this number."));
            if (System.currentTimeMillis() > (Long) sent[1]) return arr(obj("Status", "", "Error", "OTP expired."));
            if (!sent[0].equals(r.p("OTP").trim())) return arr(obj("Status", "", "Error", "Invalid OTP."));
            s.otps.remove(r.p("MobileNo").trim());
            return arr(obj("Status", "Verified"));
        });
        HrServer.on("GetDeviceID", (s, r) -> {
            Map<String, Object> u = s.userByCode(r.p("CandidateCode"));
            if (u == null) u = s.find("users", "Mobile", r.p("MobileNo"));
            if (u == null) return arr(obj("Status", "0"));
            u.put("DeviceID", r.p("DeviceID"));
            return arr(obj("Status", "1"));
        });
        HrServer.on("ChangePassword", (s, r) -> {
            Map<String, Object> u = s.userByCode(r.p("EmpCode"));
            if (u == null) u = s.user(r.p("EmpID"));
            if (u == null) return arr(obj("State", false, "Res", "Employee not found."));
            String old = r.p("OldPassword"), nw = r.p("NewPassword");
            if (!str(u, "Password").equals(old)) return arr(obj("State", false, "Res", "Old password is wrong."));
            if (nw.trim().isEmpty()) return arr(obj("State", false, "Res", "New password is required."));
            if (nw.equals(old)) return arr(obj("State", false, "Res", "New password must differ from the old one."));
            u.put("Password", nw);
            return arr(obj("State", true, "Res", "Password changed successfully."));
        });
    }

    private static void sendOtp(Store s, String mobile, String otp) {
        s.otps.put(mobile, new Object[]{otp, System.currentTimeMillis() + OTP_LIFE_MS});
        s.sms(mobile, "Dear user, your OTP for eCore login is " + otp);
    }

    /** The SOAP SendSMS call: sends the OTP it is given and answers with the candidate of that mobile. */
    static String soap(Store s, String xml) {
        String mob = tag(xml, "MobileNo").trim(), otp = tag(xml, "OTP").trim();
        Object result;
        if (!mob.matches("\\d{10}")) result = err("Invalid mobile number.");
        else {
            sendOtp(s, mob, otp.isEmpty() ? String.format("%06d", RNG.nextInt(1_000_000)) : otp);
            Map<String, Object> u = null;
            for (Map<String, Object> m : s.rows("users", "Mobile", mob))
                if (str(m, "CandidateCode").startsWith("C")) u = m;
            result = u == null ? err("No candidate is registered with mobile " + mob + ".") : arr(obj(
                    "CandidateCode", str(u, "CandidateCode"), "CandidateID", num(str(u, "CandidateID")),
                    "CandidateName", str(u, "CandidateName"), "FatherName", str(u, "FatherName"), "DOB", str(u, "DOB"),
                    "Mobile", str(u, "Mobile"), "AlternateContactNo", str(u, "AlternateContactNo"),
                    "PermanentAddress", str(u, "PermanentAddress"), "PermanentPincode", str(u, "PermanentPincode"),
                    "PermanentLandmark", str(u, "PermanentLandmark"), "PresentAddress", str(u, "PresentAddress"),
                    "PresentPincode", str(u, "PresentPincode"), "PresentLandmark", str(u, "PresentLandmark"),
                    "CityOfHiring", s.masterName("CityMaster", "CityCode", str(u, "CityCode"), "CityName"),
                    "RecruiterID", str(u, "RecruiterID"), "JobSkils", Profile.skillNames(s, str(u, "SkillIDs")),
                    "CityCode", str(u, "CityCode"), "StateCode", str(u, "StateCode"), "DLNo", str(u, "DLNo"),
                    "DLExpiryDate", str(u, "DLExpiryDate"), "AppointmentURL", str(u, "AppointmentURL"),
                    "CandidateType", str(u, "CandidateType"), "AadharNumber", str(u, "AadharNumber")));
        }
        String json = Json.write(result).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><SendSMSResponse xmlns=\"http://vendor.example/\"><SendSMSResult>" + json
                + "</SendSMSResult></SendSMSResponse></soap:Body></soap:Envelope>";
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : "";
    }
}
