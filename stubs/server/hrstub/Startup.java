// Part of the stand-in HR server for this app: start-up calls (version gate, lookup masters, designations).
package hrstub;

import java.util.LinkedHashMap;
import java.util.Map;

import static hrstub.Store.*;

final class Startup {
    static void register() {
        HrServer.on("AndroidVersion", (s, r) -> {
            Map<String, Object> v = map(s.db.get("AppVersion"));
            return arr(obj("Status", v.get("Status"), "AndroidVersion", str(v, "Version")));
        });
        HrServer.on("GetEMSDataForMobile", (s, r) -> s.db.get("Masters"));
        HrServer.on("GetEMSDataForMobileNew", (s, r) -> {
            Map<String, Object> m = new LinkedHashMap<>(map(s.db.get("Masters")));
            m.put("Declrationsetting", s.db.get("Declrationsetting"));
            return m;
        });
        HrServer.on("GetDesignation", (s, r) -> obj("DesignationMaster", s.table("Designations")));
    }
}
