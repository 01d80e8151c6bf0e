// Part of the stand-in HR server for this app: pay slips and letters made as PDFs, and the declaration signature.
package hrstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static hrstub.Store.*;

final class Letters {
    static List<Map<String, Object>> payRows(Store s, String empId) {
        List<Map<String, Object>> l = s.rows("pay", "EmpID", empId);
        l.sort(Comparator.comparingLong(p -> num(str(p, "Year")) * 100 + num(str(p, "Month"))));
        return l;
    }

    private static Map<String, Object> signature(Store s, String empId, String type) {
        for (Map<String, Object> m : s.rows("signatures", "EmpID", empId))
            if (str(m, "Type").equalsIgnoreCase(type)) return m;
        return null;
    }

    private static boolean signatureNeeded(Store s, Map<String, Object> u, String type) {
        boolean flagged = false;
        for (Object t : (List<?>) u.getOrDefault("SignLetters", List.of())) flagged |= type.equalsIgnoreCase(String.valueOf(t));
        return flagged && signature(s, str(u, "CandidateID"), type) == null;
    }

    private static String money(long v) { return String.format(Locale.ENGLISH, "Rs. %,d.00", v); }

    static void register() {
        HrServer.on("GetDownLoadURLSNew", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EmpID"));
            if (u == null) return err("Employee not found.");
            String type = r.p("Type").trim(), code = str(u, "CandidateCode"), name = str(u, "CandidateName");
            String who = "Employee: " + name + "    Code: " + code;
            List<String> lines = new ArrayList<>();
            String file;
            if (type.equalsIgnoreCase("PaySlip")) {
                long month = num(r.p("Month")), year = num(r.p("Year"));
                if (month < 1 || month > 12 || year < 1900) return arr(obj("Res", "Select a valid month and year.", "DownloadURL", ""));
                Month m = Month.of((int) month);
                Map<String, Object> p = null;
                for (Map<String, Object> row : payRows(s, str(u, "CandidateID")))
                    if (num(str(row, "Month")) == month && num(str(row, "Year")) == year) p = row;
                if (p == null) return arr(obj("Res", "Pay slip not available for " + m.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
                        + " " + year + ".", "DownloadURL", ""));
                long basic = num(str(p, "Basic")), hra = num(str(p, "HRA")), gross = basic + hra;
                long pf = str(u, "PFNo").isEmpty() ? 0 : Math.round(basic * 0.12), esic = str(u, "ESICNo").isEmpty() ? 0 : Math.round(gross * 0.0075);
                lines.add("Pay Slip for " + m.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year);
                lines.add(who);
                lines.add("Designation: " + str(u, "Designation"));
                lines.add("Period: " + m.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year);
                lines.add("");
                lines.add("Basic: " + money(basic));
                lines.add("HRA: " + money(hra));
                lines.add("Gross earnings: " + money(gross));
                lines.add("PF (12% of basic): " + money(pf));
                lines.add("ESIC (0.75% of gross): " + money(esic));
                lines.add("Net pay: " + money(gross - pf - esic));
                file = String.format("PaySlip_%s_%d_%02d.pdf", code, year, month);
            } else if (type.equalsIgnoreCase("AppointMentLetter") || type.equalsIgnoreCase("OfferLetter")) {
                boolean offer = type.equalsIgnoreCase("OfferLetter");
                String desig = str(u, "Designation"), doj = str(u, "DateOfJoining"), salary = str(u, "Salary");
                if (desig.isEmpty() || doj.isEmpty() || (offer ? salary.isEmpty() : !str(u, "CandidateType").equalsIgnoreCase("Employee")))
                    return arr(obj("Res", (offer ? "Offer" : "Appointment") + " letter not available.", "DownloadURL", ""));
                lines.add(offer ? "Offer Letter" : "Appointment Letter");
                lines.add(who);
                lines.add("Date: " + today());
                lines.add("");
                lines.add("Dear " + name + ",");
                lines.add(offer ? "We are pleased to offer you the position of " + desig + " at a monthly gross salary of "
                        + money(num(salary)) + ", joining on " + doj + "."
                        : "We are pleased to appoint you as " + desig + " with effect from " + doj
                        + ". Your employee code is " + code + ".");
                lines.add("Please keep this letter for your records.");
                file = (offer ? "OfferLetter_" : "AppointmentLetter_") + code + ".pdf";
            } else if (type.equalsIgnoreCase("DeclrationForm") || type.equalsIgnoreCase("DeclarationForm")) {
                if (signatureNeeded(s, u, "DeclarationForm"))
                    return arr(obj("Res", "Please sign the declaration first.", "DownloadURL", ""));
                Map<String, Object> sig = signature(s, str(u, "CandidateID"), "DeclarationForm");
                lines.add("Declaration Form");
                lines.add(who);
                lines.add("");
                List<Map<String, Object>> text = sig != null ? list(s.db.get("Declrationsetting")) : s.master("Generalsetting");
                lines.add(text.isEmpty() ? "" : str(text.get(0), "ValuePart"));
                lines.add("");
                lines.add(sig != null ? "Signed on screen on " + str(sig, "Date") + "." : "Accepted on screen on " + today() + ".");
                file = "DeclarationForm_" + code + ".pdf";
            } else return arr(obj("Res", type + " is not available.", "DownloadURL", ""));
            s.files.put(file, pdf(lines));
            return arr(obj("Res", "", "DownloadURL", r.base + "files/" + file));
        });
        HrServer.on("LetterSignatureExists", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EMPID"));
            return arr(obj("Status", u != null && signatureNeeded(s, u, r.p("Type").trim()) ? 1 : 0));
        });
        HrServer.on("UpdateLetterSignature", (s, r) -> {
            Map<String, Object> u = s.user(r.p("EMPID"));
            String sig = b64(r.p("Signature")), type = r.p("Type").trim();
            if (u == null) return arr(obj("State", false, "Result", "Employee not found."));
            if (sig == null) return arr(obj("State", false, "Result", "The signature is missing or not base64."));
            if (type.isEmpty()) return arr(obj("State", false, "Result", "The letter type is missing."));
            s.table("signatures").remove(signature(s, str(u, "CandidateID"), type));
            s.table("signatures").add(obj("EmpID", num(str(u, "CandidateID")), "Type", type, "Signature", sig, "Date", today()));
            return arr(obj("State", true));
        });
    }

    /** A one-page PDF with the lines in Helvetica, the first as a title. */
    static byte[] pdf(List<String> lines) {
        StringBuilder c = new StringBuilder("BT\n/F1 16 Tf\n50 790 Td\n");
        boolean first = true;
        for (String line : lines) {
            List<String> parts = new ArrayList<>();
            String rest = line;
            while (rest.length() > 90) {
                int cut = rest.lastIndexOf(' ', 90);
                if (cut <= 0) cut = 90;
                parts.add(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            parts.add(rest);
            for (String p : parts) {
                c.append('(').append(p.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj\n");
                c.append(first ? "/F1 11 Tf\n0 -30 Td\n" : "0 -16 Td\n");
                first = false;
            }
        }
        c.append("ET\n");
        byte[] content = c.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1) + "endstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objs[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
