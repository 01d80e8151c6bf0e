// Part of the stand-in HR server for this app: leave applications, the leave report and its day-wise detail.
package hrstub;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import static hrstub.Store.*;

final class Leave {
    static void register() {
        HrServer.on("LeaveEntry", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EMPID"));
            String type = r.p("LEAVE_APPLICATION_TYPE").trim(), reason = r.p("LEAVE_REASON").trim();
            LocalDate from = date(r.p("LEAVE_FROM")), to = date(r.p("LEAVE_TO"));
            if (u == null) return arr(obj("State", 0, "Msg", "Employee not found."));
            if (type.isEmpty()) return arr(obj("State", 0, "Msg", "Leave application type is required."));
            boolean known = false;
            for (Map<String, Object> m : s.master("ReasonMaster"))
                known |= str(m, "ReasonType").equalsIgnoreCase("Leave") && str(m, "Reason").equalsIgnoreCase(reason);
            if (!known) return arr(obj("State", 0, "Msg", "Unknown leave reason."));
            if (from == null || to == null || to.isBefore(from)) return arr(obj("State", 0, "Msg", "Invalid leave period."));
            List<Map<String, Object>> days;
            try {
                days = list(Json.parse(r.p("LIST_LEAVE_DETAIL")));
            } catch (RuntimeException e) {
                return arr(obj("State", 2, "Error", "LIST_LEAVE_DETAIL is not a JSON array."));
            }
            if (days.isEmpty()) return arr(obj("State", 0, "Msg", "Add the leave dates."));
            // The app sends the period's fields as they are at Save and the days as built at the last Add.
            if (days.size() != ChronoUnit.DAYS.between(from, to) + 1)
                return arr(obj("State", 0, "Msg", "The leave dates do not match the leave period. Add the leave dates again."));
            List<Object> rows = arr();
            for (Map<String, Object> d : days) {
                LocalDate day = date(str(d, "LeaveDate"));
                if (day == null || day.isBefore(from) || day.isAfter(to))
                    return arr(obj("State", 0, "Msg", "Leave date " + str(d, "LeaveDate") + " is outside the leave period."));
                for (Map<String, Object> a : s.rows("leaves", "EmpID", str(u, "CandidateID")))
                    if (!str(a, "Status").equalsIgnoreCase("Rejected"))
                        for (Map<String, Object> o : list(a.get("Days")))
                            if (day.equals(date(str(o, "LeaveDate"))))
                                return arr(obj("State", 0, "Msg", "Leave is already applied for " + day.format(DMY) + "."));
                rows.add(obj("LeaveDate", day.format(DMY), "LeaveType", str(d, "LeaveType").isEmpty() ? "Full Day" : str(d, "LeaveType"), "Status", "Pending"));
            }
            long id = s.nextId("leaves", "LeaveApplicationID");
            s.table("leaves").add(obj("LeaveApplicationID", id, "EmpID", num(str(u, "CandidateID")), "AppliedDate", today(),
                    "LeaveType", type, "Reason", reason, "From", from.format(DMY), "To", to.format(DMY),
                    "Days", rows, "Status", "Pending"));
            return arr(obj("State", 1, "Res", "Leave application " + id + " submitted for " + rows.size() + " day(s)."));
        });
        HrServer.on("GetLeaveReport", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EmpID"));
            if (u == null) return err("Employee not found.");
            LocalDate from = date(r.p("FromDate")), to = date(r.p("ToDate"));
            String status = r.p("Status").trim();
            List<Object> l = arr();
            for (Map<String, Object> a : s.rows("leaves", "EmpID", str(u, "CandidateID"))) {
                LocalDate af = date(str(a, "From")), at = date(str(a, "To"));
                if (from != null && at != null && at.isBefore(from) || to != null && af != null && af.isAfter(to)) continue;
                if (!status.isEmpty() && !status.equalsIgnoreCase("All") && !status.equalsIgnoreCase(str(a, "Status"))) continue;
                l.add(obj("LeaveApplicationID", num(str(a, "LeaveApplicationID")), "AppliedDate", str(a, "AppliedDate"),
                        "LeaveType", str(a, "LeaveType"), "LeavePeriod", str(a, "From") + " to " + str(a, "To"),
                        "LeaveDays", String.valueOf(list(a.get("Days")).size()), "isApproved", str(a, "Status")));
            }
            return l;
        });
        HrServer.on("GetLeaveApplictionDetailReport", (s, r) -> {
            Map<String, Object> a = s.find("leaves", "LeaveApplicationID", r.p("LeaveApplicationID"));
            if (a == null) return err("Leave application not found.");
            List<Object> l = arr();
            for (Map<String, Object> d : list(a.get("Days")))
                l.add(obj("LeaveDate", str(d, "LeaveDate"), "LeaveType", str(d, "LeaveType"), "Status", str(d, "Status"),
                        "AppliedDate", str(a, "AppliedDate")));
            return l;
        });
    }
}
