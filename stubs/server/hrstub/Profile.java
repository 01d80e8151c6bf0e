// Part of the stand-in HR server for this app: basic info, profile picture, documents and bank details.
package hrstub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static hrstub.Store.*;

final class Profile {
    /** Comma-separated skill names for skill ids (or names) given comma-separated. */
    static String skillNames(Store s, String ids) {
        List<String> names = new ArrayList<>();
        for (String t : ids.split(",")) {
            if (t.trim().isEmpty()) continue;
            String n = s.masterName("KeySkills", "SkillID", t, "SkillName");
            if (n.isEmpty()) n = s.masterName("KeySkills", "SkillName", t, "SkillName");
            if (!n.isEmpty()) names.add(n);
        }
        return String.join(",", names);
    }

    private static String skillIds(Store s, String given) {
        List<String> ids = new ArrayList<>();
        for (String t : given.split(",")) {
            String id = s.masterName("KeySkills", "SkillID", t, "SkillID");
            if (id.isEmpty()) id = s.masterName("KeySkills", "SkillName", t, "SkillID");
            if (!id.isEmpty()) ids.add(id);
        }
        return String.join(",", ids);
    }

    private static final String[][] BASIC = {{"CANIDATE_NAME", "CandidateName"}, {"FATHER", "FatherName"},
            {"CONTACT_NO", "Mobile"}, {"ALTERNATE_CONTACT_NO", "AlternateContactNo"}, {"DOB", "DOB"},
            {"PERMANENT_ADDRESS", "PermanentAddress"}, {"PERMANENT_PINCODE", "PermanentPincode"},
            {"PERMANENT_LANDMARK", "PermanentLandmark"}, {"PRESENT_ADDRESS", "PresentAddress"},
            {"PRESENT_PINCODE", "PresentPincode"}, {"PRESENT_LANDMARK", "PresentLandmark"},
            {"HIRING_CITY_CODE", "CityCode"}, {"DLNO", "DLNo"}, {"DL_EXPIRY_DATE", "DLExpiryDate"},
            {"RECRUITER_ID", "RecruiterID"}, {"AADHARNO", "AadharNumber"}, {"Gender", "Gender"},
            {"MarriageStatus", "MarriageStatus"}, {"ClientEmpCode", "ClientEmpCode"}};

    static void register() {
        HrServer.on("SaveUpdateCandidateBasicInfo", (s, r) -> {
            String name = r.p("CANIDATE_NAME").trim(), mob = r.p("CONTACT_NO").trim(), id = r.p("EMP_ID").trim();
            if (name.isEmpty()) return arr(obj("State", false, "Res", "Candidate name is required."));
            if (!mob.matches("\\d{10}")) return arr(obj("State", false, "Res", "Contact number must have 10 digits."));
            if (!r.p("DOB").trim().isEmpty() && date(r.p("DOB")) == null) return arr(obj("State", false, "Res", "Invalid date of birth."));
            Map<String, Object> u = id.isEmpty() || norm(id).equals("0") ? s.find("users", "Mobile", mob) : s.user(id);
            if (u == null && !(id.isEmpty() || norm(id).equals("0"))) return err("Candidate not found.");
            Map<String, Object> other = s.find("users", "Mobile", mob);
            if (u != null && other != null && other != u)
                return arr(obj("State", false, "Res", "Contact number " + mob + " is registered to another person."));
            boolean created = u == null;
            if (created) {
                long nid = s.nextId("users", "CandidateID");
                u = obj("CandidateID", nid, "CandidateID_EMS", nid, "CandidateCode", String.format("C%05d", nid),
                        "CandidateType", "Candidate", "Password", "", "IsAadharScanned", false, "AppointmentURL", "");
                s.table("users").add(u);
            }
            for (String[] f : BASIC) u.put(f[1], r.p(f[0]).trim());
            u.put("StateCode", s.masterName("CityMaster", "CityCode", r.p("HIRING_CITY_CODE"), "StateCode"));
            u.put("SkillIDs", skillIds(s, r.p("SKILLS_ID")));
            return arr(obj("State", true, "Res", created ? "Registered successfully." : "Updated successfully.",
                    "CandidateCode", str(u, "CandidateCode"), "CandidateID", num(str(u, "CandidateID")),
                    "JobSkils", skillNames(s, str(u, "SkillIDs")), "CandidateType", str(u, "CandidateType"),
                    "AppointmentURL", str(u, "AppointmentURL")));
        });
        HrServer.on("GetEmployeeProfilePic", (s, r) -> {
            Map<String, Object> u = s.user(r.p("CandidateEmpID"));
            return u == null ? arr() : arr(obj("ProfilePic", str(u, "ProfilePic")));
        });
        HrServer.on("UpdateProfilePic", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EMP_ID"));
            String pic = b64(r.p("PROFILE_PIC"));
            if (u == null) return arr(obj("State", false, "Res", "User not found."));
            if (pic == null) return arr(obj("State", false, "Res", "The picture is missing or not base64."));
            u.put("ProfilePic", pic);
            return arr(obj("State", true, "Res", "Profile picture updated."));
        });

        HrServer.on("GetEmpDocDetails", (s, r) -> {
            if (s.user(r.p("EmpID")) == null) return err("Record not found.");
            List<Object> l = arr();
            for (Map<String, Object> d : s.rows("documents", "EmpID", r.p("EmpID")))
                l.add(obj("DocTypeName", s.masterName("DocumentTypeMaster", "DocTypeID", str(d, "DocTypeID"), "DocTypeName"),
                        "DocSubTypeName", s.masterName("DocumentTypeSubMaster", "DocSubTypeID", str(d, "DocSubTypeID"), "DocSubTypeName"),
                        "Caption", str(d, "Caption"), "CandidateDocID", num(str(d, "CandidateDocID"))));
            return l;
        });
        HrServer.on("GetDocumentImage", (s, r) -> {
            Map<String, Object> d = s.find("documents", "CandidateDocID", r.p("CandidateDocID"));
            return d == null ? err("Document not found.") : arr(obj("Ext", str(d, "Ext"), "DocumentImage", str(d, "Data")));
        });
        HrServer.on("SaveEmployeeDocumentDetails", (s, r) -> {
            Map<String, Object> u = s.user(r.p("CANDIDATE_ID"));
            String type = r.p("DOCUMENT_TYPE_ID"), sub = r.p("DOCUMENT_SUB_TYPE_ID").trim(), data = b64(r.p("DOCUMENT"));
            if (u == null) return arr(obj("Status", "0", "Res", "Candidate not found."));
            if (s.masterName("DocumentTypeMaster", "DocTypeID", type, "DocTypeID").isEmpty())
                return arr(obj("Status", "0", "Res", "Unknown document type."));
            String subId = "";
            for (Map<String, Object> m : s.master("DocumentTypeSubMaster"))
                if (norm(str(m, "DocTypeID")).equals(norm(type)) && norm(str(m, "DocSubTypeID")).equals(norm(sub)))
                    subId = str(m, "DocSubTypeID");
            if (subId.isEmpty()) return arr(obj("Status", "0", "Res", "Unknown document sub-type for this type."));
            if (data == null) return arr(obj("Status", "0", "Res", "The document is missing or not base64."));
            byte[] head = Base64.getDecoder().decode(data.substring(0, Math.min(8, data.length()) & ~3));
            long docId = s.nextId("documents", "CandidateDocID");
            s.table("documents").add(obj("CandidateDocID", docId, "EmpID", num(str(u, "CandidateID")), "DocTypeID", num(type),
                    "DocSubTypeID", num(subId), "Caption", r.p("CAPTION").trim(),
                    "Ext", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF") ? "pdf" : "jpg", "Data", data));
            return arr(obj("Status", "1", "Res", "Document saved successfully."));
        });

        HrServer.on("GetBankDetail", (s, r) -> {
            List<Object> l = arr();
            for (Map<String, Object> b : s.rows("bankDetails", "EmpID", r.p("CandidateID")))
                l.add(obj("BankName", str(b, "BankName"), "AccountNumber", str(b, "AccountNumber"), "AccountHolder", str(b, "AccountHolder"),
                        "IFSCCode", str(b, "IFSCCode"), "ScannedImageID", str(b, "ScannedImageID"), "CheckBookImage", str(b, "CheckBookImage")));
            return l;
        });
        HrServer.on("SaveBankInfo", (s, r) -> {
            Map<String, Object> u = s.user(r.p("CANDIDATE_ID"));
            String bank = r.p("BANK_NAME").trim(), acc = r.p("ACCOUNT_NO").trim(), ifsc = r.p("IFSC").trim().toUpperCase();
            if (u == null) return arr(obj("State", false, "Res", "Candidate not found."));
            if (s.masterName("BankMaster", "BankName", bank, "BankName").isEmpty()) return arr(obj("State", false, "Res", "Unknown bank."));
            if (!acc.matches("\\d{6,18}")) return arr(obj("State", false, "Res", "Invalid account number."));
            if (r.p("ACCOUNT_HOLDER_NAME").trim().isEmpty()) return arr(obj("State", false, "Res", "Account holder name is required."));
            if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return arr(obj("State", false, "Res", "Invalid IFSC code."));
            Map<String, Object> b = s.find("bankDetails", "EmpID", str(u, "CandidateID"));
            if (b == null) s.table("bankDetails").add(b = obj("EmpID", num(str(u, "CandidateID")), "ScannedImageID", "0", "CheckBookImage", ""));
            String img = b64(r.p("CHEQUE_COPY_IMAGE"));
            if (img != null) {
                long next = 1;
                for (Map<String, Object> m : s.table("bankDetails")) next = Math.max(next, num(str(m, "ScannedImageID")) + 1);
                b.put("ScannedImageID", String.valueOf(next));
                b.put("CheckBookImage", img);
            }
            b.put("BankName", bank);
            b.put("AccountNumber", acc);
            b.put("AccountHolder", r.p("ACCOUNT_HOLDER_NAME").trim());
            b.put("IFSCCode", ifsc);
            return arr(obj("State", true, "Res", "Bank details saved.", "ScannedImageID", str(b, "ScannedImageID")));
        });
    }
}
