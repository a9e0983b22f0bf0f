// Stand-in for the trading server: login, documents, account, product, price, market, notice and news request types.
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RefData {
    static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE, YMDHMS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static void register() {
        TradingServer.register("login/Login", RefData::login);
        TradingServer.register("login/GetAgreementDocumentList", (a, r) -> new Msg().putList("unreadDocumentList", unread(a)));
        TradingServer.register(TradingServer.PDF, (a, r) -> new Msg().put("pdfFile", doc(r.get("agreementDocumentId"))[4]));
        TradingServer.register("login/SetAgreementDocumentIsAgree", RefData::agree);
        TradingServer.register("account/GetAccountInfo", (a, r) -> new Msg().put("accountId", a.accountId)
                .put("customerName", a.name).put("isFifo", a.fifo));
        TradingServer.register("account/GetLeverageCourseList", RefData::courses);
        TradingServer.register("account/GetTriggerMailPriceInfoList", RefData::triggerMails);
        TradingServer.register("account/SaveOrUpdateTriggerMailPrice", RefData::saveTriggerMails);
        TradingServer.register("util/GetAllProductList", RefData::products);
        TradingServer.register("util/GetCurrentFrontDate", (a, r) -> new Msg().put("currentFrontDate", frontDate().format(YMD)));
        TradingServer.register("util/GetPreviousOrNextFrontDate", (a, r) -> new Msg().put("previousOrNextFrontDate",
                addBusinessDays(date(r.get("frontDate")), integer(r.get("days"))).format(YMD)));
        TradingServer.register("price/GetLatestPrice", RefData::latestPrice);
        TradingServer.register("market/GetDailyBarDataList", RefData::dailyBars);
        TradingServer.register("market/GetFxCMarginProductMasterList", RefData::margins);
        TradingServer.register("market/GetProdOpeCalendarListWithSwapAmount", RefData::calendar);
        TradingServer.register("info/GetCustInformationForAccountId", RefData::notices);
        TradingServer.register("info/GetComInfoMessage", (a, r) -> new Msg().put("messageBody", notice(a, r.get("messageId"))[5]));
        TradingServer.register("news/GetGi24NewsList", RefData::newsList);
        TradingServer.register("news/GetGi24NewsByNewsId", RefData::news);
    }

    // ---- login and documents

    private static Msg login(Account a, Msg r) {
        List<Map<String, String>> unread = unread(a);
        String today = TradingServer.now("yyyyMMdd");
        boolean mustAgree = unread.stream().anyMatch(d -> d.get("applyYmdDate").compareTo(today) <= 0);
        return new Msg().put("accountId", a.accountId).put("loginId", a.loginId).put("customerCode", a.customerCode)
                .put("hasAgreed", mustAgree ? "0" : "1").putList("unreadDocumentList", unread);
    }

    private static List<Map<String, String>> unread(Account a) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] d : Account.table("documents.tsv"))
            if (!a.agreedDocuments.contains(d[0]))
                rows.add(row("agreementDocumentId", d[0], "agreementCategoryName", d[1], "readingStartYmdDate", d[2], "applyYmdDate", d[3]));
        return rows;
    }

    private static String[] doc(String id) throws Ng {
        for (String[] d : Account.table("documents.tsv")) if (d[0].equals(id)) return d;
        throw new Ng("LG-01002", "2", "指定された書面が見つかりません。");
    }

    private static Msg agree(Account a, Msg r) throws Ng {
        List<Map<String, String>> rows = r.rows("agreementDocumentList");
        if (rows.isEmpty()) throw new Ng("LG-01001", "2", "同意する書面が指定されていません。");
        for (Map<String, String> d : rows) doc(d.get("agreementDocumentId"));
        for (Map<String, String> d : rows) if ("1".equals(d.get("hasAgreed"))) a.agreedDocuments.add(d.get("agreementDocumentId"));
        return new Msg();
    }

    // ---- account

    private static Msg courses(Account a, Msg r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] c : Account.table("leverage_courses.tsv"))
            rows.add(row("isSelected", c[0].equals(a.leverageCourse) ? "1" : "0", "marginGroupId", c[0], "marginGroupName", c[1]));
        return new Msg().putList("marginGroupList", rows);
    }

    private static void checkCustomer(Account a, Msg r) throws Ng {
        if (!a.customerCode.equals(r.get("customerId"))) throw new Ng("AC-01001", "2", "お客様番号が一致しません。");
    }

    private static Msg triggerMails(Account a, Msg r) throws Ng {
        checkCustomer(a, r);
        Msg m = new Msg();
        synchronized (a) {
            String[] names = {"primary", "secondary"};
            for (int i = 0; i < 2; i++)
                m.put(names[i] + "MailAddress", a.mails[i][0]).put(names[i] + "IsActive", a.mails[i][1]).put(names[i] + "Version", a.mails[i][2]);
            List<Map<String, String>> rows = new ArrayList<>();
            for (PriceSource.Product p : PriceSource.shared().products.values()) {
                Map<String, String> saved = a.triggerPrices.getOrDefault(p.name, Map.of());
                Map<String, String> row = row("productName", p.name);
                for (String k : PRICE_KEYS) row.put(k, saved.getOrDefault(k, ""));
                rows.add(row);
            }
            return m.putList("triggerMailPriceInfoList", rows);
        }
    }

    private static final String[] PRICE_KEYS = {"sellPrice1", "sellPrice2", "buyPrice1", "buyPrice2"};

    private static Msg saveTriggerMails(Account a, Msg r) throws Ng {
        checkCustomer(a, r);
        String[] names = {"primary", "secondary"};
        Map<String, Map<String, String>> prices = new LinkedHashMap<>();
        for (Map<String, String> row : r.rows("triggerMailPriceInfoList")) {
            PriceSource.Product p = product(row.get("productId"));
            Map<String, String> v = new LinkedHashMap<>();
            for (String k : PRICE_KEYS) {
                String s = row.getOrDefault(k, "");
                if (!s.isEmpty()) {
                    try {
                        if (new BigDecimal(s).signum() <= 0) throw new NumberFormatException();
                    } catch (NumberFormatException e) {
                        throw new Ng("AC-01003", "2", p.pair + " の価格が正しくありません。");
                    }
                }
                v.put(k, s);
            }
            prices.put(p.name, v);
        }
        synchronized (a) {
            for (int i = 0; i < 2; i++) {
                String version = r.get(names[i] + "Version");
                if (!version.isEmpty() && !version.equals(a.mails[i][2]))
                    throw new Ng("AC-01002", "2", "他の端末で設定が更新されています。<br>再度表示してから登録してください。");
            }
            for (int i = 0; i < 2; i++) {
                if (a.mails[i][0].isEmpty()) continue;
                a.mails[i][1] = "1".equals(r.get(names[i] + "IsActive")) ? "1" : "0";
                a.mails[i][2] = String.valueOf(Integer.parseInt(a.mails[i][2]) + 1);
            }
            a.triggerPrices.putAll(prices);
        }
        return new Msg();
    }

    // ---- products and prices

    private static PriceSource.Product product(String productId) throws Ng {
        PriceSource.Product p = PriceSource.shared().products.get(productId.startsWith("SPOT_") ? productId.substring(5) : productId);
        if (p == null) throw new Ng("MK-01001", "2", "商品が見つかりません: " + productId);
        return p;
    }

    private static Msg products(Account a, Msg r) {
        List<Map<String, String>> rows = new ArrayList<>();
        PriceSource ps = PriceSource.shared();
        for (PriceSource.Product p : ps.products.values())
            rows.add(row("currencyPair", p.pair, "productName", p.name, "tradeRuleTradeUnit", String.valueOf(p.unit),
                    "tickPrice", BigDecimal.ONE.movePointLeft(ps.digits(p.pair)).toPlainString()));
        return new Msg().putList("allProductList", rows);
    }

    static String price(String pair, double v) {
        return BigDecimal.valueOf(v).setScale(PriceSource.shared().digits(pair), RoundingMode.HALF_UP).toPlainString();
    }

    private static Msg latestPrice(Account a, Msg r) throws Ng {
        PriceSource ps = PriceSource.shared();
        List<String> pairs = new ArrayList<>();
        for (Map<String, String> row : r.rows("productIdList")) {
            String id = row.getOrDefault("productId", "");
            if (id.equals("SPOT_ALL") || id.isEmpty()) pairs.addAll(ps.pairs());
            else pairs.add(product(id).pair);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (String pair : pairs) {
            PriceSource.Quote q = ps.quote(pair);
            long limit = 5000000L / ps.products.get(pair).unit * ps.products.get(pair).unit;
            rows.add(row("productId", "SPOT_" + pair, "bidStreamingPrice", price(pair, q.bid), "askStreamingPrice", price(pair, q.ask),
                    "bidLimit", String.valueOf(limit), "askLimit", String.valueOf(limit),
                    "tradingSessionHighPrice", price(pair, q.high), "tradingSessionLowPrice", price(pair, q.low),
                    "netChangePreviousDay", price(pair, q.bid - q.prevClose), "tradePrice", price(pair, q.mid()),
                    "settlementPrice", price(pair, q.prevClose)));
        }
        return new Msg().putList("priceList", rows);
    }

    /** The JPY value of one unit of the pair's quote currency. */
    static double toJpy(String pair) {
        String ccy = pair.substring(4);
        return ccy.equals("JPY") ? 1 : PriceSource.shared().quote(ccy + "/JPY").mid();
    }

    private static Msg margins(Account a, Msg r) throws Ng {
        date(r.get("searchYmdDate"));
        List<String[]> courses = Account.table("leverage_courses.tsv");
        List<Map<String, String>> rows = new ArrayList<>();
        PriceSource ps = PriceSource.shared();
        for (PriceSource.Product p : ps.products.values()) {
            Map<String, String> row = row("currencyPair", p.pair);
            double value = ps.quote(p.pair).mid() * p.unit * toJpy(p.pair);
            for (String[] c : courses)
                row.put("requiredMarginAmount(" + c[0] + ")", String.valueOf((long) Math.ceil(value / Double.parseDouble(c[2]))));
            rows.add(row);
        }
        return new Msg().putList("marginProductMasterList", rows);
    }

    // ---- business days, daily bars and swaps

    static LocalDate date(String ymd) throws Ng {
        try {
            return LocalDate.parse(ymd, YMD);
        } catch (DateTimeParseException e) {
            throw new Ng("UT-01001", "2", "日付が正しくありません: " + ymd);
        }
    }

    private static int integer(String s) throws Ng {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Ng("UT-01002", "2", "数値が正しくありません: " + s);
        }
    }

    static boolean isBusinessDay(LocalDate d) {
        if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) return false;
        String md = d.format(DateTimeFormatter.ofPattern("MMdd"));
        for (String[] h : Account.table("holidays.tsv")) if (h[0].equals(md)) return false;
        return true;
    }

    static LocalDate addBusinessDays(LocalDate d, int days) {
        int step = days < 0 ? -1 : 1;
        for (int n = Math.abs(days); n > 0; ) {
            d = d.plusDays(step);
            if (isBusinessDay(d)) n--;
        }
        return d;
    }

    /** The trade date now. */
    static LocalDate frontDate() {
        return tradeDate(LocalDateTime.now(TradingServer.TOKYO));
    }

    /** The trade date of a Tokyo time: the date 7 hours back, rolled forward to a business day. */
    static LocalDate tradeDate(LocalDateTime t) {
        LocalDate d = t.minusHours(7).toLocalDate();
        return isBusinessDay(d) ? d : addBusinessDays(d, 1);
    }

    /** The days of swap that the roll-over of trade date d accrues: from its spot date to the next one. */
    static int swapDays(LocalDate d) {
        return (int) ChronoUnit.DAYS.between(addBusinessDays(d, 2), addBusinessDays(d, 3));
    }

    private static Msg page(Msg m, String list, List<Map<String, String>> rows, Msg r) throws Ng {
        int size = r.get("pageSize").isEmpty() ? 1000 : integer(r.get("pageSize")), no = r.get("pageNo").isEmpty() ? 0 : integer(r.get("pageNo"));
        int from = Math.min(rows.size(), Math.max(0, no) * size);
        return m.put("totalCount", rows.size()).putList(list, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
    }

    private static Msg dailyBars(Account a, Msg r) throws Ng {
        LocalDate from = date(r.get("fromYmdDate")), to = date(r.get("toYmdDate")), today = frontDate();
        PriceSource ps = PriceSource.shared();
        List<String> pairs = r.get("productId").isEmpty() ? ps.pairs() : List.of(product(r.get("productId")).pair);
        LocalDate barDay = ZonedDateTime.now(TradingServer.TOKYO).minusHours(7).toLocalDate();
        int count = (int) Math.min(3660, ChronoUnit.DAYS.between(from, barDay) + 1);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String pair : pairs) {
            if (count <= 0) break;
            PriceSource.Product p = ps.products.get(pair);
            for (PriceSource.Bar b : ps.history(pair, 1440, count)) {
                LocalDate d = java.time.Instant.ofEpochMilli(b.time).atZone(TradingServer.TOKYO).toLocalDate();
                if (d.isBefore(from) || d.isAfter(to) || d.isAfter(today) || !isBusinessDay(d)) continue;
                String close = price(pair, b.close + ps.spread(pair) / 2);
                rows.add(row("currencyPair", pair, "swapPoint", BigDecimal.valueOf(p.swap * swapDays(d)).stripTrailingZeros().toPlainString(),
                        "latestTradePrice", close, "settlementPrice", close,
                        "tradeVolume", String.valueOf((Math.abs((long) pair.hashCode() * 31 + d.toEpochDay()) % 900 + 100) * p.unit)));
            }
        }
        return page(new Msg(), "dailyBarDataList", rows, r);
    }

    private static Msg calendar(Account a, Msg r) throws Ng {
        PriceSource.Product p = product(r.get("productId"));
        LocalDate first = date(r.get("targetYear") + r.get("targetMonth") + "01"), today = frontDate();
        List<Map<String, String>> rows = new ArrayList<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            if (!isBusinessDay(d)) continue;
            int days = swapDays(d);
            rows.add(row("basisYmdDate", d.format(YMD), "spotYmdDate", addBusinessDays(d, 2).format(YMD), "swapDayCount", String.valueOf(days),
                    "swapAmount", d.isAfter(today) ? "" : BigDecimal.valueOf(p.swap * days).stripTrailingZeros().toPlainString()));
        }
        return new Msg().put("currentFrontDate", today.format(YMD)).putList("prodOpeCalendarList", rows);
    }

    // ---- notices and news

    private static String ago(String minutes) {
        return ZonedDateTime.now(TradingServer.TOKYO).minusMinutes(Long.parseLong(minutes)).format(YMDHMS);
    }

    private static String[] notice(Account a, String id) throws Ng {
        for (String[] n : Account.table("notices.tsv"))
            if (n[0].equals(id) && (n[1].equals("*") || n[1].equals(a.accountId))) return n;
        throw new Ng("IF-01001", "2", "お知らせが見つかりません。");
    }

    private static Msg notices(Account a, Msg r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] n : Account.table("notices.tsv"))
            if (n[1].equals("*") || n[1].equals(a.accountId))
                rows.add(row("messageId", n[0], "messageType", n[2], "messageStartDatetime", ago(n[3]), "messageTitle", n[4]));
        rows.sort((x, y) -> y.get("messageStartDatetime").compareTo(x.get("messageStartDatetime")));
        return new Msg().putList("custInformationList", rows);
    }

    private static Msg newsList(Account a, Msg r) throws Ng {
        String from = r.get("fromDate");
        if (!from.isEmpty()) date(from);
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] n : Account.table("news.tsv")) {
            String ts = ago(n[1]);
            if (ts.substring(0, 8).compareTo(from) >= 0) rows.add(row("newsId", n[0], "newsTimestamp", ts, "newsTitle", n[2]));
        }
        rows.sort((x, y) -> y.get("newsTimestamp").compareTo(x.get("newsTimestamp")));
        return page(new Msg(), "gi24NewsList", rows, r);
    }

    private static Msg news(Account a, Msg r) throws Ng {
        for (String[] n : Account.table("news.tsv"))
            if (n[0].equals(r.get("newsId"))) return new Msg().put("newsTimestamp", ago(n[1])).put("newsTitle", n[2]).put("newsBody", n[3]);
        throw new Ng("NW-01001", "2", "ニュースが見つかりません。");
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }
}
