// Stand-in for the trading server: one customer account from stubs/data/accounts.tsv.
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Account {
    public final String loginId, password, accountId, customerCode, name, fifo;
    public volatile double cash;
    public final String leverageCourse;
    final Set<String> agreedDocuments = ConcurrentHashMap.newKeySet();
    /** Trigger mail settings: mail address, isActive, version for primary [0] and secondary [1]; prices by productName. */
    final String[][] mails = new String[2][];
    final Map<String, Map<String, String>> triggerPrices = new LinkedHashMap<>();

    Account(String[] c) {
        loginId = c[0];
        password = c[1];
        accountId = c[2];
        customerCode = c[3];
        name = c[4];
        cash = Double.parseDouble(c[5]);
        leverageCourse = c[6];
        fifo = c[7];
        for (String d : c[8].split(",")) if (!d.isEmpty()) agreedDocuments.add(d);
        mails[0] = new String[] {c[9], "0", "1"};
        mails[1] = new String[] {c[10], "0", c[10].isEmpty() ? "" : "1"};
    }

    static Map<String, Account> load() {
        Map<String, Account> m = new LinkedHashMap<>();
        for (String[] c : table("accounts.tsv")) m.put(c[0], new Account(c));
        return m;
    }

    static Path data(String file) {
        String dir = System.getProperty("stubs.data");
        Path p = dir != null ? Paths.get(dir) : Paths.get("stubs", "data");
        if (dir == null && !Files.isDirectory(p)) p = Paths.get("..", "stubs", "data");
        return p.resolve(file);
    }

    /** The tab-separated rows of a data file, without blank and # lines. */
    static List<String[]> table(String file) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String l : Files.readAllLines(data(file), StandardCharsets.UTF_8))
                if (!l.isBlank() && !l.startsWith("#")) rows.add(l.split("\t", -1));
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
