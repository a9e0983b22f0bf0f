// Stand-in for the trading server: one request or reply body of the TSV wire format.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Msg {
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, List<Map<String, String>>> lists = new LinkedHashMap<>();

    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public List<Map<String, String>> rows(String name) {
        List<Map<String, String>> r = lists.get(name);
        return r == null ? new ArrayList<>() : r;
    }

    public Msg put(String name, Object value) {
        fields.put(name, value == null ? "" : value.toString());
        return this;
    }

    public Msg putList(String name, List<Map<String, String>> rows) {
        lists.put(name, rows);
        return this;
    }

    /** Reads name/value pairs and iteratorBase lists from t[from..]. */
    static Msg parse(String[] t, int from) {
        Msg m = new Msg();
        for (int i = from; i < t.length; ) {
            String name = t[i++];
            if (!"iteratorBase".equals(name)) {
                m.put(name, i < t.length ? t[i++] : "");
                continue;
            }
            String[] d = (i < t.length ? t[i++] : "").split(",");
            int f = d.length > 2 ? Integer.parseInt(d[1]) : 0, n = d.length > 2 ? Integer.parseInt(d[2]) : 0;
            List<Map<String, String>> rows = new ArrayList<>();
            String[] cols = new String[f];
            for (int c = 0; c < f; c++) cols[c] = i < t.length ? t[i++] : "";
            for (int r = 0; r < n; r++) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int c = 0; c < f; c++) row.put(cols[c], i < t.length ? t[i++] : "");
                rows.add(row);
            }
            m.lists.put(d[0], rows);
        }
        return m;
    }

    void write(StringBuilder sb) {
        for (Map.Entry<String, String> e : fields.entrySet()) add(sb, e.getKey()).append('\t').append(e.getValue());
        for (Map.Entry<String, List<Map<String, String>>> e : lists.entrySet()) {
            List<Map<String, String>> rows = e.getValue();
            if (rows.isEmpty()) {
                add(sb, "iteratorBase").append('\t').append(e.getKey()).append(",0,0");
                continue;
            }
            List<String> cols = new ArrayList<>(rows.get(0).keySet());
            add(sb, "iteratorBase").append('\t').append(e.getKey()).append(',').append(cols.size()).append(',').append(rows.size());
            for (String c : cols) sb.append('\t').append(c);
            for (Map<String, String> row : rows)
                for (String c : cols) sb.append('\t').append(row.getOrDefault(c, ""));
        }
    }

    private static StringBuilder add(StringBuilder sb, String s) {
        return (sb.length() > 0 ? sb.append('\t') : sb).append(s);
    }
}
