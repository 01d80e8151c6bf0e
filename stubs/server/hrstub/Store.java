// Part of the stand-in HR server for this app: the data it holds, seeded from seed.json, and shared helpers.
package hrstub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Every table of seed.json by its name (rows are JSON objects), plus the served files. Lock it to read while serving. */
public final class Store {
    public final Map<String, Object> db = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** mobile -> {otp, expiry millis} */
    final Map<String, Object[]> otps = new HashMap<>();

    static final DateTimeFormatter DMY = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH);

    synchronized void load() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the classpath");
            db.clear();
            files.clear();
            otps.clear();
            db.putAll(map(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> table(String name) {
        return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Map<String, Object> find(String table, String key, String value) {
        for (Map<String, Object> m : table(table))
            if (!value.isEmpty() && norm(str(m, key)).equalsIgnoreCase(norm(value))) return m;
        return null;
    }

    public List<Map<String, Object>> rows(String table, String key, String value) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : table(table))
            if (!value.isEmpty() && norm(str(m, key)).equalsIgnoreCase(norm(value))) l.add(m);
        return l;
    }

    public Map<String, Object> user(String id) { return find("users", "CandidateID", id); }

    public Map<String, Object> userByCode(String code) { return find("users", "CandidateCode", code.trim()); }

    long nextId(String table, String key) {
        long max = 0;
        for (Map<String, Object> m : table(table)) max = Math.max(max, num(str(m, key)));
        return max + 1;
    }

    /** The name of a master row whose idKey equals id, or "". */
    String masterName(String master, String idKey, String id, String nameKey) {
        for (Map<String, Object> m : master(master))
            if (!id.trim().isEmpty() && norm(str(m, idKey)).equalsIgnoreCase(norm(id))) return str(m, nameKey);
        return "";
    }

    List<Map<String, Object>> master(String name) { return list(map(db.get("Masters")).get(name)); }

    void sms(String mobile, String text) {
        table("sms").add(obj("Mobile", mobile, "Text", text, "Time", java.time.LocalDateTime.now().toString()));
        try {
            Path f = Path.of(System.getProperty("hrstub.smsFile", "target/stub-sms.txt"));
            if (f.getParent() != null) Files.createDirectories(f.getParent());
            Files.writeString(f, mobile + "\t" + text + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("hrstub: cannot write the SMS file: " + e);
        }
    }

    // ---- helpers shared by the handlers ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) { return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>(); }

    static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : v.toString();
    }

    /** "4.0" -> "4": the app sends some ids as doubles. */
    static String norm(String v) { return v.trim().matches("-?\\d+\\.0*") ? v.trim().substring(0, v.trim().indexOf('.')) : v.trim(); }

    static long num(String v) {
        try { return (long) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> arr(Object... items) { return new ArrayList<>(Arrays.asList(items)); }

    static List<Object> err(String msg) { return arr(obj("Error", msg)); }

    static String today() { return LocalDate.now().format(DMY); }

    /** Dates as the app writes them (dd-MMM-yyyy), tolerating a few other forms; null if none fits. */
    static LocalDate date(String v) {
        for (String p : new String[]{"dd-MMM-yyyy", "dd/MMM/yyyy", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy-MM-dd", "d-MMM-yyyy"})
            try {
                return LocalDate.parse(v.trim(), new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(Locale.ENGLISH));
            } catch (RuntimeException ignored) { }
        return null;
    }

    /** Base64 with the line breaks of android.util.Base64.DEFAULT removed, or null if it does not decode. */
    static String b64(String v) {
        String t = v.replaceAll("\\s", "");
        try {
            return t.isEmpty() || Base64.getDecoder().decode(t).length == 0 ? null : t;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
