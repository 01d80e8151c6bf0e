// Part of the stand-in HR server for this app: family members, references, ESIC and PF contributions.
package hrstub;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static hrstub.Store.*;

final class People {
    static void register() {
        HrServer.on("GetEmployeeFamilyDetail", (s, r) -> {
            List<Object> l = arr();
            for (Map<String, Object> f : s.rows("family", "EmpID", r.p("EmpID")))
                l.add(obj("EmpFamilyDetailID", num(str(f, "EmpFamilyDetailID")), "Name", str(f, "Name"),
                        "Relation", s.masterName("RelationMaster", "RelationID", str(f, "RelationID"), "Relation"),
                        "DOB", str(f, "DOB"), "IsResidingWithEmp", str(f, "IsResidingWithEmp"), "District", str(f, "District"),
                        "StateName", s.masterName("StateMaster", "StateCode", str(f, "StateCode"), "StateName"),
                        "Address", str(f, "Address"), "IsNominee", str(f, "IsNominee").equals("1") ? "YES" : "NO",
                        "Percentage", str(f, "Percentage"), "AadharNumber", str(f, "AadharNumber")));
            // An employee with no family members gets an empty array.
            return l;
        });
        HrServer.on("SaveFamilyInfo", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EMP_ID"));
            String fid = r.p("EMPLOYEE_FAMILY_DETAIL_ID").trim(), nominee = r.p("IS_NOMINEE").trim().equals("1") ? "1" : "0";
            long pct = nominee.equals("1") ? num(r.p("PERCENTAGE").trim().isEmpty() ? "0" : r.p("PERCENTAGE")) : 0;
            if (u == null) return arr(obj("State", false, "Res", "Employee not found."));
            if (r.p("NAME").trim().isEmpty()) return arr(obj("State", false, "Res", "Name is required."));
            if (s.masterName("RelationMaster", "RelationID", r.p("RELATION"), "RelationID").isEmpty())
                return arr(obj("State", false, "Res", "Select a relation."));
            if (!r.p("DOB").trim().isEmpty() && date(r.p("DOB")) == null) return arr(obj("State", false, "Res", "Invalid date of birth."));
            Map<String, Object> f = null;
            if (!norm(fid).equals("0") && !fid.isEmpty()) {
                for (Map<String, Object> m : s.rows("family", "EmpFamilyDetailID", fid))
                    if (norm(str(m, "EmpID")).equals(norm(r.p("EMP_ID")))) f = m;
                if (f == null) return arr(obj("State", false, "Res", "Family member not found."));
            }
            if (pct < 0 || pct > 100) return arr(obj("State", false, "Res", "Invalid nominee percentage."));
            long total = pct;
            for (Map<String, Object> m : s.rows("family", "EmpID", r.p("EMP_ID")))
                if (m != f && str(m, "IsNominee").equals("1")) total += num(str(m, "Percentage"));
            if (total > 100) return arr(obj("State", false, "Res", "Nominee percentages would total " + total + "%, over 100%."));
            boolean created = f == null;
            if (created) s.table("family").add(f = obj("EmpFamilyDetailID", s.nextId("family", "EmpFamilyDetailID"), "EmpID", num(r.p("EMP_ID"))));
            f.put("Name", r.p("NAME").trim());
            f.put("RelationID", norm(r.p("RELATION")));
            f.put("DOB", r.p("DOB").trim());
            f.put("IsResidingWithEmp", r.p("IS_RESIDING_WITH_EMP").trim());
            f.put("Address", r.p("ADDRESS").trim());
            f.put("District", r.p("DISTRICT").trim());
            f.put("StateCode", r.p("STATE_CODE").trim());
            f.put("IsNominee", nominee);
            f.put("Percentage", String.valueOf(pct));
            f.put("AadharNumber", r.p("AADHARCARDNUMBER").trim());
            return arr(obj("State", true, "Res", created ? "Family member added." : "Family member updated."));
        });
        HrServer.on("DeleteFamilyInfo", (s, r) -> {
            for (Map<String, Object> m : s.rows("family", "EmpFamilyDetailID", r.p("EmpFamilyDetailID")))
                if (norm(str(m, "EmpID")).equals(norm(r.p("EmpID")))) {
                    s.table("family").remove(m);
                    return arr(obj("State", true, "Res", "Family member deleted."));
                }
            return arr(obj("State", false, "Res", "Family member not found."));
        });

        HrServer.on("SaveEmployeeReference", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EMP_ID"));
            String name = r.p("REFERENCE_NAME").trim(), mob = r.p("REFERENCE_MOBILE_NO").trim();
            if (u == null) return arr(obj("State", false, "Res", "Employee not found."));
            if (name.isEmpty()) return arr(obj("State", false, "Res", "Reference name is required."));
            if (!mob.matches("\\d{10}")) return arr(obj("State", false, "Res", "Reference mobile number must have 10 digits."));
            for (Map<String, Object> m : s.table("references"))
                if (str(m, "ReferenceMobileNo").equals(mob)) return arr(obj("State", false, "Res", "A reference with mobile " + mob + " already exists."));
            s.table("references").add(obj("ReferenceName", name, "ReferenceMobileNo", mob, "CreatedBy", num(str(u, "CandidateID")),
                    "EmpType", r.p("EMP_TYPE"), "City", r.p("REFERENCE_CITY").trim(), "PreferredLocation", r.p("PREFERRED_LOCATION").trim(),
                    "JobCategory", r.p("JOB_CATEGORY"), "CreatedDate", today(), "Status", "Pending"));
            return arr(obj("State", true, "Res", "Reference saved."));
        });
        HrServer.on("GetEmployeeReferenceDetail", (s, r) -> {
            List<Object> l = arr();
            for (Map<String, Object> m : s.rows("references", "CreatedBy", r.p("CandidateID")))
                l.add(obj("ReferenceName", str(m, "ReferenceName"), "ReferenceMobileNo", str(m, "ReferenceMobileNo"),
                        "CreatedBy", num(str(m, "CreatedBy")), "CreatedDate", str(m, "CreatedDate"), "Status", str(m, "Status"), "City", str(m, "City")));
            return l.isEmpty() ? err("No reference found.") : l;
        });

        // ESIC: 0.75% employee and 3.25% employer on gross wages; PF: 12% each on basic. From the pay rows.
        HrServer.on("GetESICPFInfo", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EmpID"));
            String type = r.p("Type").trim();
            if (u == null) return err("Employee not found.");
            boolean esic = type.equalsIgnoreCase("ESIC");
            if (!esic && !type.equalsIgnoreCase("PF")) return err("Unknown type " + type + ".");
            String no = str(u, esic ? "ESICNo" : "PFNo");
            List<Object> l = arr();
            if (no.isEmpty()) return l;
            for (Map<String, Object> p : Letters.payRows(s, str(u, "CandidateID"))) {
                long month = num(str(p, "Month")), year = num(str(p, "Year")), basic = num(str(p, "Basic"));
                long wages = esic ? basic + num(str(p, "HRA")) : basic;
                long ee = Math.round(wages * (esic ? 0.0075 : 0.12)), er = Math.round(wages * (esic ? 0.0325 : 0.12));
                long fy = month >= 4 ? year : year - 1;
                l.add(obj("MonthName", Month.of((int) month).getDisplayName(TextStyle.FULL, Locale.ENGLISH), "Year", String.valueOf(year),
                        "Wages", String.valueOf(wages), "EmployeeContr", String.valueOf(ee), "EmployerContr", String.valueOf(er),
                        "NetAmount", String.valueOf(ee + er), "FinacialYearFrom", String.valueOf(fy), "FinacialYearTo", String.valueOf(fy + 1),
                        "EMP_ESIC_PF", no, "EMP_UANNo", esic ? "" : str(u, "UANNo")));
            }
            return l;
        });
    }
}
