// Stand-in for the trading server: one account's orders, positions, executions and cash in memory.
package stubs;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderBook {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss"), D = DateTimeFormatter.BASIC_ISO_DATE;
    static final java.time.ZoneId TOKYO = java.time.ZoneId.of("Asia/Tokyo");
    private static final Map<String, OrderBook> BOOKS = new HashMap<>();
    private static long seq = 100000;

    static final class Ord {
        String id, pair, side, type, comp = "0", parent = "", oco = "", relay = "", status = "1", reason = "", special = "0";
        String time, expType = "2", expAt = "", trailStatus = "0";
        double price = Double.NaN, trigger = Double.NaN, amount, exec, trailDist = Double.NaN, trailStart = Double.NaN;
        boolean close, trail, fired;
        int version = 1;
        final Map<Pos, Double> contracts = new LinkedHashMap<>();
        final List<Map<String, String>> hist = new ArrayList<>(), crows = new ArrayList<>();

        boolean live() { return "0".equals(status) || "1".equals(status); }
        boolean buy() { return "3".equals(side); }
    }

    static final class Pos {
        String id, pair, side, time;
        double price, amount;
        int version = 1;
    }

    final Account acc;
    final List<Ord> orders = new ArrayList<>();
    final List<Pos> positions = new ArrayList<>();
    final List<Map<String, String>> execs = new ArrayList<>(), cash = new ArrayList<>(), withdrawals = new ArrayList<>();

    private OrderBook(Account a) {
        acc = a;
        if (a.cash > 0) flow(LocalDateTime.now(TOKYO).minusDays(3).withHour(9).withMinute(0).withSecond(0), "0", a.cash);
    }

    static synchronized OrderBook of(Account a) {
        OrderBook b = BOOKS.computeIfAbsent(a.accountId, k -> new OrderBook(a));
        b.settleWithdrawals();
        return b;
    }

    static String id() { return String.format("%09d", ++seq); }
    static String now() { return LocalDateTime.now(TOKYO).format(DT); }
    /** The trade date (RefData.frontDate): withdrawals fall due by it. */
    static String today() { return RefData.frontDate().format(D); }
    /** The business day after the trade date (holidays.tsv counted): the first date a withdrawal may be due. */
    static String nextBusinessDay() { return RefData.addBusinessDays(RefData.frontDate(), 1).format(D); }


    /** Swap accrued at each trade-date roll-over since the position was opened: per unit x units x swap days (sell = -buy). */
    static double swap(Pos p) {
        PriceSource.Product pr = PriceSource.shared().products.get(p.pair);
        int days = 0;
        for (LocalDate d = RefData.tradeDate(LocalDateTime.parse(p.time, DT)), front = RefData.frontDate(); d.isBefore(front); d = RefData.addBusinessDays(d, 1))
            days += RefData.swapDays(d);
        return ("3".equals(p.side) ? 1 : -1) * pr.swap * p.amount / pr.unit * days;
    }

    static String num(double v) {
        return Double.isNaN(v) ? "" : java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }
    static String px(String pair, double v) {
        return Double.isNaN(v) ? "" : String.format("%." + PriceSource.shared().digits(pair) + "f", v);
    }
    static String yen(double v) { return Long.toString(Math.round(v)); }

    /** JPY value of one unit of the pair's quote currency. */
    static double toYen(String pair) {
        String ccy = pair.substring(pair.length() - 3);
        if (ccy.equals("JPY")) return 1;
        PriceSource.Quote q = PriceSource.shared().quote(ccy + "/JPY");
        return q == null ? 1 : q.mid();
    }

    static double market(String pair, boolean buy) {
        PriceSource.Quote q = PriceSource.shared().quote(pair);
        return buy ? q.ask : q.bid;
    }

    double valuation(Pos p) {
        double close = market(p.pair, !"3".equals(p.side));
        return ("3".equals(p.side) ? close - p.price : p.price - close) * p.amount * toYen(p.pair);
    }

    /** Amount of the position not yet held by a live close order (an OCO pair holds it once). */
    double possible(Pos p) {
        double held = 0;
        List<String> ocos = new ArrayList<>();
        for (Ord o : orders) {
            Double a = o.contracts.get(p);
            if (a == null || !o.live() || !o.close) continue;
            if (!o.oco.isEmpty()) { if (ocos.contains(o.oco)) continue; ocos.add(o.oco); }
            held += a;
        }
        return Math.max(0, p.amount - held);
    }

    Pos pos(String id) {
        for (Pos p : positions) if (p.id.equals(id)) return p;
        return null;
    }

    Ord ord(String id) {
        for (Ord o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    void hist(Ord o, String event, double execPrice) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("COrderId", o.id);
        r.put("lastUpdateDatetime", now());
        r.put("event", event);
        r.put("orderStatusType", o.status);
        r.put("cancelReasonType", o.reason);
        r.put("price", px(o.pair, "0".equals(o.type) || "12".equals(o.type) ? o.price : o.trigger));
        r.put("executionPrice", px(o.pair, execPrice));
        r.put("canceledAmount", "2".equals(o.status) ? num(o.amount - o.exec) : "0");
        r.put("orderAmount", num(o.amount));
        r.put("executionAmount", num(o.exec));
        r.put("expirationType", o.expType);
        r.put("expirationDatetime", o.expAt);
        r.put("memo", "");
        o.hist.add(r);
    }

    void flow(LocalDateTime t, String type, double amount) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("eventDatetime", t.format(DT));
        r.put("valueYmdDate", RefData.tradeDate(t).format(D));
        r.put("cashflowType", type);
        r.put("isPaymentSide", amount < 0 ? "1" : "0");
        r.put("cashflowAmount", yen(amount));
        cash.add(r);
    }

    private void settleWithdrawals() {
        for (Map<String, String> w : withdrawals)
            if ("0".equals(w.get("withdrawalStatusType")) && w.get("withdrawalExpectYmdDate").compareTo(today()) <= 0) {
                double a = Double.parseDouble(w.get("withdrawalAmount"));
                acc.cash -= a;
                w.put("withdrawalStatusType", "1");
                flow(LocalDateTime.now(TOKYO), "1", -a);
            }
    }

    double pendingWithdrawal() {
        double s = 0;
        for (Map<String, String> w : withdrawals) if ("0".equals(w.get("withdrawalStatusType"))) s += Double.parseDouble(w.get("withdrawalAmount"));
        return s;
    }

    /** Sets the expiry of an order from the request's type, date and time. */
    static void expiry(Ord o, String type, String ymd, String hm) throws Ng {
        LocalDateTime t;
        LocalDate d = LocalDate.now(TOKYO);
        switch (type) {
            case "", "2": o.expType = "2"; o.expAt = ""; return;
            case "0": t = d.atTime(23, 59, 59); break;
            case "1": t = d.with(java.time.temporal.TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY)).atTime(23, 59, 59); break;
            case "3":
                try {
                    t = LocalDateTime.parse(ymd + hm + "00", DT);
                } catch (RuntimeException e) {
                    throw new Ng("OD-01006", "2", "有効期限の日時が正しくありません。");
                }
                if (!t.isAfter(LocalDateTime.now(TOKYO))) throw new Ng("OD-01007", "2", "有効期限が過去の日時です。");
                break;
            default: throw new Ng("OD-01005", "2", "有効期限の区分が正しくありません。");
        }
        o.expType = type;
        o.expAt = t.format(DT);
    }

    /** Adds an order and executes it at once when it is a market or streaming order. */
    void place(Ord o) {
        o.id = id();
        o.time = now();
        if (o.comp.equals("2") || o.comp.equals("6") || o.comp.equals("7")) o.status = "0";
        orders.add(o);
        hist(o, "受付", Double.NaN);
    }

    void cancel(Ord o, String reason, String event) {
        o.status = "2";
        o.reason = reason;
        o.version++;
        hist(o, event, Double.NaN);
    }

    static synchronized void tick(PriceSource.Quote q) {
        String t = now();
        for (OrderBook b : BOOKS.values())
            for (Ord o : new ArrayList<>(b.orders)) {
                if (!o.live()) continue;
                if (!o.expAt.isEmpty() && o.expAt.compareTo(t) < 0) { b.cancel(o, "1", "失効"); continue; }
                if ("1".equals(o.status) && o.pair.equals(q.pair)) b.check(o, o.buy() ? q.ask : q.bid);
            }
    }

    private void check(Ord o, double p) {
        boolean buy = o.buy();
        if (o.trail) {
            double t = buy ? p + o.trailDist : p - o.trailDist;
            if (buy ? t < o.trigger : t > o.trigger) {
                o.trigger = t;
                if (!"2".equals(o.trailStatus)) { o.trailStatus = "2"; o.trailStart = p; }
            }
        }
        boolean stopHit = buy ? p >= o.trigger : p <= o.trigger, limitHit = buy ? p <= o.price : p >= o.price;
        switch (o.type) {
            case "0": if (limitHit) fill(o, p); break;
            case "1": if (stopHit) fill(o, p); break;
            case "12":
                if (!o.fired && stopHit) { o.fired = true; hist(o, "発動", Double.NaN); }
                if (o.fired && limitHit) fill(o, p);
                break;
            default: fill(o, p);
        }
    }

    /** Executes the order at price p, then releases or cancels the orders linked to it. */
    void fill(Ord o, double p) {
        o.exec = 0;
        if (o.close) {
            for (Map.Entry<Pos, Double> e : o.contracts.entrySet()) {
                Pos c = e.getKey();
                double a = Math.min(e.getValue(), c.amount);
                if (a > 0 && positions.contains(c)) { closePos(c, a, p, o); o.exec += a; }
            }
            if (o.exec == 0) { cancel(o, "2", "取消(建玉なし)"); return; }
        } else {
            double rest = o.amount;
            if ("1".equals(acc.fifo))
                for (Pos c : new ArrayList<>(positions))
                    if (rest > 1e-9 && c.pair.equals(o.pair) && !c.side.equals(o.side)) {
                        double a = Math.min(rest, c.amount);
                        closePos(c, a, p, o);
                        rest -= a;
                    }
            Pos c = null;
            if (rest > 1e-9) {
                c = new Pos();
                c.id = id();
                c.pair = o.pair;
                c.side = o.side;
                c.price = p;
                c.amount = rest;
                c.time = now();
                positions.add(c);
                exec(o, c.pair, o.side, "0", rest, p, Double.NaN, 0, 0);
            }
            o.exec = o.amount;
            for (Ord ch : orders)
                if (o.id.equals(ch.parent) && "0".equals(ch.status)) {
                    ch.status = "1";
                    ch.version++;
                    if (c != null && !"1".equals(acc.fifo)) {
                        ch.close = true;
                        ch.contracts.put(c, ch.amount = Math.min(ch.amount, c.amount));
                        ch.crows.add(contractRow(c, ch.amount));
                    }
                    hist(ch, "発注", Double.NaN);
                }
        }
        o.status = "3";
        o.version++;
        hist(o, "約定", p);
        if (!o.oco.isEmpty())
            for (Ord x : orders) if (x != o && o.oco.equals(x.oco) && x.live()) cancel(x, "0", "取消(OCO)");
    }

    /** Closes amount a of position c at price p, realising the P/L and that amount's accrued swap into the cash balance. */
    void closePos(Pos c, double a, double p, Ord o) {
        double pl = ("3".equals(c.side) ? p - c.price : c.price - p) * a * toYen(c.pair);
        pl = Math.round(pl);
        double swap = Math.round(swap(c) * a / c.amount);
        c.amount -= a;
        c.version++;
        if (c.amount <= 1e-9) positions.remove(c);
        acc.cash += pl + swap;
        if (swap != 0) flow(LocalDateTime.now(TOKYO), "6", swap);
        if (pl != 0) flow(LocalDateTime.now(TOKYO), "4", pl);
        exec(o, c.pair, "3".equals(c.side) ? "1" : "3", "1", a, p, c.price, pl, swap);
    }

    private void exec(Ord o, String pair, String side, String close, double a, double p, double contractPrice, double pl, double swap) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("cExecutionId", id());
        r.put("executionDatetime", now());
        r.put("orderDatetime", o.time);
        r.put("currencyPair", pair);
        r.put("productId", "SPOT_" + pair);
        r.put("isCloseOrder", close);
        r.put("buySellType", side);
        r.put("executionAmount", num(a));
        r.put("specialExecutionType", "2".equals(o.special) ? "5" : "0");
        r.put("orderType", o.type);
        r.put("executionPrice", px(pair, p));
        r.put("contractPrice", Double.isNaN(contractPrice) ? "-" : px(pair, contractPrice));
        r.put("baseSettlePl", yen(pl));
        r.put("baseSwapPl", yen(swap));
        r.put("commissionAmount", "0");
        r.put("cOrderId", o.id);
        execs.add(r);
    }

    static Map<String, String> contractRow(Pos c, double a) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("fxCContractPK", c.id + "-1");
        r.put("executionDateTime", c.time);
        r.put("buySellType", c.side);
        r.put("executionPrice", px(c.pair, c.price));
        r.put("possibleOrderAmount", num(a));
        return r;
    }
}
