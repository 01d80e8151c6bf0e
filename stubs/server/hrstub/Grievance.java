// Part of the stand-in HR server for this app: grievance categories and tickets, and notifications.
package hrstub;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import static hrstub.Store.*;

final class Grievance {
    static void register() {
        HrServer.Handler categories = (s, r) -> {
            boolean sub = r.p("Type").trim().equalsIgnoreCase("SubCategory");
            List<Object> l = arr();
            for (Map<String, Object> m : sub ? s.rows("subCategories", "CategoryID", r.p("CategoryID")) : s.table("categories"))
                l.add(obj("ID", num(str(m, "ID")), "Name", str(m, "Name")));
            return l.isEmpty() ? err(sub ? "No sub-category for this category." : "No category.") : l;
        };
        HrServer.on("GetCallCategoryAndSubCategory", categories);
        HrServer.on("GetSubCategory", categories);
        HrServer.on("GenerateTicket", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EmpID")), cat = s.find("categories", "ID", r.p("CallCategory")),
                    sub = s.find("subCategories", "ID", r.p("CallSubCategory"));
            String msg = u == null ? "Employee not found." : cat == null ? "Select a category."
                    : sub == null || !norm(str(sub, "CategoryID")).equals(norm(str(cat, "ID"))) ? "Select a sub-category of " + str(cat, "Name") + "."
                    : r.p("Query").trim().isEmpty() ? "Remarks are required." : null;
            if (msg != null) return obj("Table", arr(obj("Status", 0, "Msg", msg)));
            long id = s.nextId("tickets", "TicketID");
            String no = String.format("TKT%05d", id);
            s.table("tickets").add(obj("TicketID", id, "TicketNo", no, "EmpID", num(str(u, "CandidateID")),
                    "CategoryID", num(str(cat, "ID")), "SubCategoryID", num(str(sub, "ID")), "Query", r.p("Query").trim(),
                    "QueryDate", today(), "Status", "Open", "Remarks", ""));
            return obj("Table", arr(obj("Status", 1, "Msg", "Your ticket " + no + " has been raised.")));
        });
        HrServer.on("GetTicketDetails", (s, r) -> {
            String status = r.p("Status").trim();
            boolean open = status.equalsIgnoreCase("Open");
            LocalDate from = open ? null : date(r.p("FromDate")), to = open ? null : date(r.p("ToDate"));
            List<Object> l = arr();
            for (Map<String, Object> t : s.rows("tickets", "EmpID", r.p("EmpID"))) {
                LocalDate d = date(str(t, "QueryDate"));
                if (!status.equalsIgnoreCase("All") && !status.equalsIgnoreCase(str(t, "Status"))) continue;
                if (d != null && (from != null && d.isBefore(from) || to != null && d.isAfter(to))) continue;
                l.add(obj("Status", str(t, "Status"), "TicketNo", str(t, "TicketNo"), "QueryDate", str(t, "QueryDate"),
                        "Query", str(t, "Query"), "Remarks", str(t, "Remarks")));
            }
            return l.isEmpty() ? err("No record") : l;
        });
        HrServer.on("GetVoiceOfAssociateData", (s, r) -> {
            Map<String, Object> u = s.userByCode(r.p("EmpID"));
            List<Object> l = arr();
            if (u != null)
                for (Map<String, Object> t : s.rows("tickets", "EmpID", str(u, "CandidateID")))
                    if (r.p("Status").equalsIgnoreCase("All") || r.p("Status").equalsIgnoreCase(str(t, "Status")))
                        l.add(obj("Status", str(t, "Status"), "Query", str(t, "Query"), "LastRemarks", str(t, "Remarks")));
            return l.isEmpty() ? err("No record") : l;
        });
        HrServer.on("GetNotificationData", (s, r) -> {
            List<Object> l = arr();
            for (Map<String, Object> n : s.table("notifications")) {
                String to = str(n, "To");
                if (to.equalsIgnoreCase(r.p("EmployeeID").trim()) || to.equalsIgnoreCase(r.p("EmpCode").trim()))
                    if (!to.isEmpty()) l.add(obj("EntryDate", str(n, "EntryDate"), "Notifiaction", str(n, "Text")));
            }
            return l;
        });
    }
}
