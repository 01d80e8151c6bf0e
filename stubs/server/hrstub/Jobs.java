// Part of the stand-in HR server for this app: job search, job applications and resume upload.
package hrstub;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import static hrstub.Store.*;

final class Jobs {
    private static final String[] FIELDS = {"RefCode", "JobTitle", "JobDescription", "ExperienceYear", "ExperienceMonth",
            "JobType", "SalaryType", "EmploymentType", "FromSalary", "ToSalary", "NoOfVacancies", "Venue",
            "InterviewFrom", "InterviewTo", "DesignationName"};

    static void register() {
        HrServer.on("GetJobInfo", (s, r) -> {
            String q = r.p("SearchCond").trim().toLowerCase(Locale.ROOT);
            List<Object> l = arr();
            for (Map<String, Object> j : s.table("jobs")) {
                if (Boolean.TRUE.equals(j.get("Closed"))) continue;
                Map<String, Object> row = obj("JobID", num(str(j, "JobID")));
                StringBuilder text = new StringBuilder();
                for (String f : FIELDS) {
                    row.put(f, str(j, f));
                    text.append(str(j, f).toLowerCase(Locale.ROOT)).append('\n');
                }
                if (text.indexOf(q) >= 0) l.add(row);
            }
            return l;
        });
        HrServer.on("ApplyJob", (s, r) -> {
            Map<String, Object> u = s.user(r.p("CANDIDATE_ID")), j = s.find("jobs", "JobID", r.p("JOB_ID"));
            if (u == null) return arr(obj("Result", "Candidate not found. Please update your basic info first."));
            if (j == null || Boolean.TRUE.equals(j.get("Closed"))) return arr(obj("Result", "This job is no longer open."));
            for (Map<String, Object> a : s.rows("applications", "JobID", str(j, "JobID")))
                if (norm(str(a, "CandidateID")).equals(norm(str(u, "CandidateID"))))
                    return arr(obj("Result", "You have already applied for " + str(j, "JobTitle") + "."));
            s.table("applications").add(obj("JobID", num(str(j, "JobID")), "CandidateID", num(str(u, "CandidateID")),
                    "Type", r.p("TYPE"), "AppliedDate", today()));
            return arr(obj("Result", "Applied successfully for " + str(j, "JobTitle") + "."));
        });
        HrServer.on("UploadResume", (s, r) -> {
            Map<String, Object> u = s.user(r.p("CANDIDATE_ID"));
            String data = b64(r.p("RESUME_BASE64"));
            if (u == null) return arr(obj("State", 0, "Res", "Candidate not found."));
            if (r.p("KEY_SKILLS").trim().isEmpty()) return arr(obj("State", 0, "Res", "Key skills are required."));
            if (data == null) return arr(obj("State", 2, "Error", "The resume is missing or not base64."));
            s.table("resumes").removeIf(m -> norm(str(m, "CandidateID")).equals(norm(str(u, "CandidateID"))));
            s.table("resumes").add(obj("CandidateID", num(str(u, "CandidateID")), "KeySkills", r.p("KEY_SKILLS").trim(),
                    "Resume", data, "UploadedDate", today()));
            return arr(obj("State", 1, "Res", "Resume uploaded successfully."));
        });
    }
}
