// Part of the stand-in HR server for this app: delivery trips (start, deliveries, end) and attendance punches.
package hrstub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static hrstub.Store.*;

final class Trips {
    private static Map<String, Object> table(Object status, String res) { return obj("Table", arr(obj("Status", status, "Res", res))); }

    /** The open trip of that employee with that id, or null. */
    private static Map<String, Object> openTrip(Store s, String id, String code) {
        Map<String, Object> t = s.find("trips", "TripID", id);
        return t != null && str(t, "EmpCode").equalsIgnoreCase(code.trim()) && str(t, "Status").equals("Open") ? t : null;
    }

    static void register() {
        // Form keys are read exactly as named: a key sent with a stray space does not count.
        HrServer.on("Trip", (s, r) -> {
            Map<String, Object> u = s.userByCode(r.p("EmpCode"));
            String km = r.p("StartKM").trim(), parcels = r.p("NoOfParcel").trim(), photo = b64(r.p("OdometerPhoto"));
            if (u == null) return obj("Table", arr(obj("TripID", 0, "Res", "Employee not found.")));
            for (Map<String, Object> t : s.rows("trips", "EmpCode", str(u, "CandidateCode")))
                if (str(t, "Status").equals("Open"))
                    return obj("Table", arr(obj("TripID", num(str(t, "TripID")), "Res", "Trip " + str(t, "TripID") + " is already running; end it first.")));
            if (num(km) < 0) return obj("Table", arr(obj("TripID", 0, "Res", "Start KM is required.")));
            if (!parcels.isEmpty() && num(parcels) < 0) return obj("Table", arr(obj("TripID", 0, "Res", "Invalid number of parcels.")));
            if (photo == null) return obj("Table", arr(obj("TripID", 0, "Res", "Odometer photo is required.")));
            long id = s.nextId("trips", "TripID");
            s.table("trips").add(obj("TripID", id, "EmpCode", str(u, "CandidateCode"), "StartKM", num(km),
                    "NoOfParcel", parcels.isEmpty() ? 0 : num(parcels), "StartPhoto", photo, "StartTime", LocalDateTime.now().toString(),
                    "Status", "Open"));
            return obj("Table", arr(obj("TripID", id, "Res", "Trip " + id + " started.")));
        });
        HrServer.on("TripDetails", (s, r) -> {
            Map<String, Object> t = openTrip(s, r.p("TripID"), r.p("EmpCode"));
            if (t == null) return table("0", "No running trip " + r.p("TripID") + " for this employee.");
            if (r.p("ReceiverName").trim().isEmpty()) return table("0", "Receiver name is required.");
            Map<String, Object> d = null;
            for (Map<String, Object> m : s.rows("tripDetails", "TripDetailsID", r.p("TripDetailsID")))
                if (norm(str(m, "TripID")).equals(str(t, "TripID"))) d = m;
            if (d == null) {
                if (!norm(r.p("TripDetailsID")).equals("0")) return table("0", "Delivery entry " + r.p("TripDetailsID") + " not found.");
                s.table("tripDetails").add(d = obj("TripDetailsID", s.nextId("tripDetails", "TripDetailsID"), "TripID", num(str(t, "TripID"))));
            }
            d.put("ReceiverName", r.p("ReceiverName").trim());
            d.put("Delivered", r.p("Delivered").trim());
            d.put("Undelivered", r.p("Undelivered").trim());
            return table("1", "Delivery details saved for trip " + str(t, "TripID") + ".");
        });
        HrServer.on("EndTrip", (s, r) -> {
            Map<String, Object> t = openTrip(s, r.p("TripID"), r.p("EmpCode"));
            long end = num(r.p("EndKM"));
            String photo = b64(r.p("OdometerPhoto"));
            if (t == null) return table("0", "No running trip " + r.p("TripID") + " for this employee.");
            if (end < num(str(t, "StartKM"))) return table("0", "End KM must be at least the start KM " + str(t, "StartKM") + ".");
            if (photo == null) return table("0", "Odometer photo is required.");
            t.put("EndKM", end);
            t.put("EndPhoto", photo);
            t.put("EndTime", LocalDateTime.now().toString());
            t.put("Status", "Ended");
            return table("1", "Trip " + str(t, "TripID") + " ended: " + (end - num(str(t, "StartKM"))) + " km.");
        });
        HrServer.on("MarkAttendance", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EmpID"));
            if (u == null) u = s.userByCode(r.p("EmpCode"));
            String punch = r.p("Attendance").trim().toUpperCase();
            if (u == null) return arr(obj("State", false, "Res", "Employee not found."));
            if (!punch.equals("IN") && !punch.equals("OUT")) return arr(obj("State", false, "Res", "Attendance must be IN or OUT."));
            String last = "OUT";
            for (Map<String, Object> a : s.rows("attendance", "EmpID", str(u, "CandidateID"))) last = str(a, "Attendance");
            if (last.equals(punch))
                return arr(obj("State", false, "Res", punch.equals("IN") ? "Attendance IN is already marked." : "Attendance IN is not marked yet."));
            LocalDateTime now = LocalDateTime.now();
            s.table("attendance").add(obj("EmpID", num(str(u, "CandidateID")), "EmpCode", str(u, "CandidateCode"), "Attendance", punch,
                    "Time", now.toString(), "Latitude", r.p("Latitude"), "Longitude", r.p("Longitude")));
            return arr(obj("State", true, "Res", "Attendance " + punch + " marked at " + now.format(DateTimeFormatter.ofPattern("HH:mm"))));
        });
    }
}
