// Stand-in for the trading server: order, position, execution, margin and cash message types.
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.OrderBook.Ord;
import stubs.OrderBook.Pos;

public final class Orders {
    private interface H {
        Msg run(OrderBook b, Msg r) throws Ng;
    }

    private static void reg(String type, H h) {
        TradingServer.register(type, (a, r) -> {
            synchronized (OrderBook.class) {
                return h.run(OrderBook.of(a), r);
            }
        });
    }

    public static void register() {
        PriceSource.shared().addListener(OrderBook::tick);
        reg("order/neworder/NewOrderSingle", (b, r) -> single(b, r, false));
        reg("order/close/CloseOrderSingle", (b, r) -> single(b, r, true));
        reg("order/neworder/NewOrderStreaming", (b, r) -> streaming(b, r, false));
        reg("order/close/CloseOrderStreaming", (b, r) -> streaming(b, r, true));
        reg("order/neworder/NewOrderOco", (b, r) -> oco(b, r, false));
        reg("order/close/CloseOrderOco", (b, r) -> oco(b, r, true));
        reg("order/neworder/NewOrderIfd", Orders::ifd);
        reg("order/neworder/NewOrderIfdOco", Orders::ifo);
        reg("order/close/ContractNettingOrder", Orders::netting);
        reg("order/DoAllSettlementOrder", Orders::settleAll);
        reg("order/change/ChangeOrder", Orders::change);
        reg("order/cancel/CancelOrder", Orders::cancel);
        reg("order/neworder/GetRelayOrderList", Orders::relayList);
        reg("reference/GetOrderList", Orders::orderList);
        reg("reference/GetOrderStateHistory", Orders::stateHistory);
        reg("reference/GetOpenContractList", Orders::contractList);
        reg("reference/GetExecutionList", Orders::executionList);
        reg("reference/GetAccountMargin", Orders::margin);
        reg("asset/GetCashBalanceInfoList", Orders::cashList);
        reg("asset/GetWithdrawalLimit", (b, r) -> new Msg().put("withdrawableLimit", OrderBook.yen(withdrawable(b)))
                .put("withdrawalExpectYmdDate", OrderBook.nextBusinessDay()));
        reg("asset/GetWithdrawalList", Orders::withdrawalList);
        reg("asset/RequestFxCWithdrawal", Orders::withdraw);
        reg("asset/CancelFxCWithdrawal", Orders::cancelWithdrawal);
    }

    // ---- checks -------------------------------------------------------------------------------

    private static Ng ng(String code, String message) {
        return new Ng(code, "2", message);
    }

    private static String pair(String productId) throws Ng {
        String p = productId.startsWith("SPOT_") ? productId.substring(5) : productId;
        if (p.isEmpty() || PriceSource.shared().quote(p) == null) throw ng("OD-01001", "通貨ペアが正しくありません。");
        return p;
    }

    private static String side(String s) throws Ng {
        if (!s.equals("3") && !s.equals("1")) throw ng("OD-01002", "売買区分が正しくありません。");
        return s;
    }

    private static double positive(String s, String what) throws Ng {
        try {
            double v = Double.parseDouble(s.replace(",", ""));
            if (v > 0) return v;
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw ng("OD-01003", what + "を正しく入力してください。");
    }

    private static double optional(String s) {
        try {
            return s.isEmpty() ? Double.NaN : Double.parseDouble(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A new waiting or market order; the prices the kind needs are checked. */
    private static Ord ord(String pair, String side, String type, String price, String trigger, double amount) throws Ng {
        Ord o = new Ord();
        o.pair = pair;
        o.side = side(side);
        o.type = type;
        o.amount = amount;
        switch (type) {
            case "0": o.price = positive(price, "注文価格"); break;
            case "1": o.trigger = positive(trigger, "トリガー価格"); break;
            case "12": o.trigger = positive(trigger, "トリガー価格"); o.price = positive(price, "注文価格"); break;
            case "2": case "3": break;
            default: throw ng("OD-01004", "執行条件が正しくありません。");
        }
        return o;
    }

    private static double amount(Msg r, String field, boolean close) throws Ng {
        return close ? 0 : positive(r.get(field), "注文数量");
    }

    /** Reads contractList into the order: the positions to close and their amounts. */
    private static void contracts(OrderBook b, Msg r, Ord o) throws Ng {
        List<Map<String, String>> rows = r.rows("contractList");
        if (rows.isEmpty()) throw ng("OD-02001", "決済する建玉を指定してください。");
        o.close = true;
        o.amount = 0;
        String side = null;
        for (Map<String, String> row : rows) {
            Pos p = b.pos(row.getOrDefault("contractId", ""));
            if (p == null || !p.pair.equals(o.pair)) throw ng("OD-02002", "指定された建玉がありません。");
            String ver = row.getOrDefault("version", "");
            if (!ver.isEmpty() && !ver.equals(Integer.toString(p.version))) throw ng("OD-02003", "建玉が更新されています。再度照会してください。");
            if (side != null && !side.equals(p.side)) throw ng("OD-02004", "売りと買いの建玉を同時に決済できません。");
            side = p.side;
            String a = row.getOrDefault("orderAmount", "");
            double amt = a.isEmpty() ? b.possible(p) : positive(a, "決済数量");
            if (amt <= 0 || amt > b.possible(p) + 1e-9) throw ng("OD-02005", "決済数量が決済可能数量を超えています。");
            o.contracts.merge(p, amt, Double::sum);
            o.crows.add(OrderBook.contractRow(p, amt));
            o.amount += amt;
        }
        o.side = "3".equals(side) ? "1" : "3";
    }

    /** Rejects a new order whose required margin exceeds the margin still free. */
    private static void funds(OrderBook b, Ord o) throws Ng {
        if (o.close || "1".equals(b.acc.fifo)) return;
        double[] f = figures(b);
        double px = !Double.isNaN(o.price) ? o.price : !Double.isNaN(o.trigger) ? o.trigger : PriceSource.shared().quote(o.pair).mid();
        if (required(b.acc, o.pair, o.amount, px) > b.acc.cash + f[0] + f[3] - f[1] - f[2] - b.pendingWithdrawal())
            throw ng("OD-05001", "証拠金が不足しています。");
    }

    private static void copyClose(Ord from, Ord to) {
        to.close = from.close;
        to.side = from.close ? from.side : to.side;
        to.amount = from.amount;
        to.contracts.putAll(from.contracts);
        to.crows.addAll(from.crows);
    }

    // ---- new and close orders -----------------------------------------------------------------

    private static Msg single(OrderBook b, Msg r, boolean close) throws Ng {
        String pair = pair(r.get("productId"));
        Ord o = ord(pair, r.get("buySellType"), r.get("orderType"), r.get("orderPrice"), r.get("triggerPrice"), amount(r, "orderAmount", close));
        if (close) contracts(b, r, o);
        if ("1".equals(r.get("trailFlg")) && "1".equals(o.type)) {
            o.trail = true;
            o.trailDist = positive(r.get("trailDistance"), "トレール幅");
        }
        if (!"2".equals(o.type)) OrderBook.expiry(o, r.get("expirationType"), r.get("expirationYmd"), r.get("expirationHm"));
        funds(b, o);
        b.place(o);
        if ("2".equals(o.type)) b.fill(o, OrderBook.market(pair, o.buy()));
        return new Msg();
    }

    private static Msg streaming(OrderBook b, Msg r, boolean close) throws Ng {
        String pair = pair(r.get("productId"));
        Ord o = ord(pair, r.get("buySellType"), "3", "", "", amount(r, "orderAmount", close));
        o.price = positive(r.get("orderPrice"), "注文価格");
        if (close) contracts(b, r, o);
        funds(b, o);
        b.place(o);
        b.fill(o, o.price);
        return new Msg();
    }

    private static Msg oco(OrderBook b, Msg r, boolean close) throws Ng {
        String pair = pair(r.get("productId"));
        double amt = amount(r, "orderAmount", close);
        String side2 = r.get("buySellTypeOco").isEmpty() ? r.get("buySellType") : r.get("buySellTypeOco");
        Ord l1 = ord(pair, r.get("buySellType"), "0", r.get("orderPriceOco1"), "", amt);
        Ord l2 = ord(pair, side2, "1", "", r.get("orderPriceOco2"), amt);
        if (close) {
            contracts(b, r, l1);
            copyClose(l1, l2);
        }
        OrderBook.expiry(l1, r.get("expirationType"), r.get("expirationYmd"), r.get("expirationHm"));
        OrderBook.expiry(l2, r.get("expirationType"), r.get("expirationYmd"), r.get("expirationHm"));
        funds(b, l1);
        l1.comp = "3";
        l2.comp = "4";
        b.place(l1);
        l1.oco = l1.relay = l2.oco = l2.relay = l1.id;
        b.place(l2);
        return new Msg();
    }

    private static Msg ifd(OrderBook b, Msg r) throws Ng {
        String pair = pair(r.get("productId"));
        Ord l1 = ord(pair, r.get("buySellType1"), r.get("orderType1"), r.get("orderPrice1"), r.get("triggerPrice1"), positive(r.get("orderAmount1"), "注文数量"));
        Ord l2 = ord(pair, r.get("buySellType2"), r.get("orderType2"), r.get("orderPrice2"), r.get("triggerPrice2"), positive(r.get("orderAmount2"), "注文数量"));
        waiting(l1);
        waiting(l2);
        OrderBook.expiry(l1, r.get("expirationType1"), r.get("expirationYmd1"), r.get("expirationHm1"));
        OrderBook.expiry(l2, r.get("expirationType2"), r.get("expirationYmd2"), r.get("expirationHm2"));
        funds(b, l1);
        l1.comp = "1";
        l2.comp = "2";
        b.place(l1);
        l1.relay = l2.relay = l2.parent = l1.id;
        b.place(l2);
        return new Msg();
    }

    private static Msg ifo(OrderBook b, Msg r) throws Ng {
        String pair = pair(r.get("productId"));
        Ord l1 = ord(pair, r.get("buySellType"), r.get("orderType"), r.get("orderPrice"), r.get("triggerPrice"), positive(r.get("orderAmount1"), "注文数量"));
        double amt2 = positive(r.get("orderAmount2"), "注文数量");
        Ord l2 = ord(pair, r.get("buySellTypeOco"), "0", r.get("orderPriceOco1"), "", amt2);
        Ord l3 = ord(pair, r.get("buySellTypeOco"), "1", "", r.get("triggerPriceOco2"), amt2);
        waiting(l1);
        OrderBook.expiry(l1, r.get("expirationType1"), r.get("expirationYmd1"), r.get("expirationHm1"));
        OrderBook.expiry(l2, r.get("expirationType2"), r.get("expirationYmd2"), r.get("expirationHm2"));
        OrderBook.expiry(l3, r.get("expirationType2"), r.get("expirationYmd2"), r.get("expirationHm2"));
        funds(b, l1);
        l1.comp = "5";
        l2.comp = "6";
        l3.comp = "7";
        b.place(l1);
        l1.relay = l2.relay = l3.relay = l2.parent = l3.parent = l1.id;
        b.place(l2);
        l2.oco = l3.oco = l2.id;
        b.place(l3);
        return new Msg();
    }

    private static void waiting(Ord o) throws Ng {
        if ("2".equals(o.type)) throw ng("OD-01004", "執行条件が正しくありません。");
    }

    private static Msg netting(OrderBook b, Msg r) throws Ng {
        String pair = pair(r.get("productId"));
        Pos keep = b.pos(r.get("openContractId"));
        if (keep == null || !keep.pair.equals(pair)) throw ng("OD-02002", "指定された建玉がありません。");
        List<Pos> others = new ArrayList<>();
        List<Double> amts = new ArrayList<>();
        double total = 0;
        for (Map<String, String> row : r.rows("contractNettingList")) {
            Pos p = b.pos(row.getOrDefault("closeContractId", ""));
            if (p == null || !p.pair.equals(pair) || p.side.equals(keep.side)) throw ng("OD-02002", "指定された建玉がありません。");
            String a = row.getOrDefault("organizeAmount", "");
            double amt = a.isEmpty() ? Math.min(b.possible(p), b.possible(keep) - total) : positive(a, "整理数量");
            if (amt > b.possible(p) + 1e-9) throw ng("OD-02005", "整理数量が決済可能数量を超えています。");
            others.add(p);
            amts.add(amt);
            total += amt;
        }
        if (others.isEmpty()) throw ng("OD-02001", "整理する建玉を指定してください。");
        if (total <= 0 || total > b.possible(keep) + 1e-9) throw ng("OD-02005", "整理数量が決済可能数量を超えています。");
        Ord o = ord(pair, "3".equals(keep.side) ? "1" : "3", "2", "", "", total);
        o.close = true;
        o.special = "2";
        o.contracts.put(keep, total);
        o.crows.add(OrderBook.contractRow(keep, total));
        b.place(o);
        for (int i = 0; i < others.size(); i++) {
            b.closePos(others.get(i), amts.get(i), keep.price, o);
            b.closePos(keep, amts.get(i), keep.price, o);
        }
        o.exec = total;
        o.status = "3";
        o.version++;
        b.hist(o, "約定", keep.price);
        return new Msg();
    }

    private static Msg settleAll(OrderBook b, Msg r) throws Ng {
        if (b.positions.isEmpty()) throw ng("OD-02006", "決済する建玉がありません。");
        for (Ord o : new ArrayList<>(b.orders))
            if (o.live() && o.close) b.cancel(o, "0", "取消(全決済)");
        for (Pos p : new ArrayList<>(b.positions)) {
            Ord o = ord(p.pair, "3".equals(p.side) ? "1" : "3", "2", "", "", p.amount);
            o.type = "6";
            o.close = true;
            o.contracts.put(p, p.amount);
            o.crows.add(OrderBook.contractRow(p, p.amount));
            b.place(o);
            b.fill(o, OrderBook.market(p.pair, o.buy()));
        }
        return new Msg();
    }

    // ---- change and cancel --------------------------------------------------------------------

    private static Ord live(OrderBook b, String id, String version) throws Ng {
        Ord o = b.ord(id);
        if (o == null || !o.live()) throw ng("OD-03001", "変更・取消できる注文ではありません。");
        if (!version.isEmpty() && !version.equals(Integer.toString(o.version))) throw ng("OD-03002", "注文が更新されています。再度照会してください。");
        return o;
    }

    private static Msg change(OrderBook b, Msg r) throws Ng {
        Ord o = live(b, r.get("orderId"), r.get("version"));
        if ("2".equals(o.type) || "3".equals(o.type) || "6".equals(o.type)) throw ng("OD-03001", "変更できる注文ではありません。");
        double price = optional(r.get("orderPrice"));
        if (!Double.isNaN(price) && price <= 0) throw ng("OD-01003", "注文価格を正しく入力してください。");
        double amt = r.get("orderAmount").isEmpty() ? o.amount : positive(r.get("orderAmount"), "注文数量");
        if (o.close && Math.abs(amt - o.amount) > 1e-9) throw ng("OD-03003", "決済注文の数量は変更できません。");
        if (!r.get("expirationType").isEmpty()) OrderBook.expiry(o, r.get("expirationType"), r.get("expirationYmd"), r.get("expirationHm"));
        if (!Double.isNaN(price)) {
            if ("0".equals(o.type)) o.price = price;
            else o.trigger = price;
        }
        o.amount = amt;
        o.version++;
        b.hist(o, "変更", Double.NaN);
        return new Msg();
    }

    private static Msg cancel(OrderBook b, Msg r) throws Ng {
        List<Map<String, String>> rows = r.rows("orderList");
        if (rows.isEmpty()) throw ng("OD-03001", "取消する注文を指定してください。");
        List<Ord> group = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Ord o = live(b, row.getOrDefault("orderId", ""), row.getOrDefault("version", ""));
            for (Ord x : b.orders)
                if (x.live() && !group.contains(x) && (x == o || !o.relay.isEmpty() && o.relay.equals(x.relay))) group.add(x);
        }
        for (Ord x : group) b.cancel(x, "0", "取消");
        return new Msg();
    }

    // ---- references ---------------------------------------------------------------------------

    private static Msg page(Msg r, String name, List<Map<String, String>> rows) {
        int size = 1000, no = 0;
        try {
            size = Math.max(1, Integer.parseInt(r.get("pageSize")));
        } catch (NumberFormatException e) {
            // default page size
        }
        try {
            no = Math.max(0, Integer.parseInt(r.get("pageNo")));
        } catch (NumberFormatException e) {
            // first page
        }
        int n = rows.size();
        return new Msg().put("totalCount", n).putList(name, new ArrayList<>(rows.subList(Math.min(n, no * size), Math.min(n, (no + 1) * size))));
    }

    private static boolean inDates(String dt, String from, String to) {
        String d = dt.length() >= 8 ? dt.substring(0, 8) : dt;
        return (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0);
    }

    private static boolean match(String filter, String value) {
        return filter.isEmpty() || "9".equals(filter) || filter.equals(value);
    }

    private static String product(String productId) {
        String p = productId.startsWith("SPOT_") ? productId.substring(5) : productId;
        return "ALL".equals(p) ? "" : p;
    }

    private static Map<String, String> orderRow(OrderBook b, Ord o) {
        boolean limit = "0".equals(o.type) || "12".equals(o.type);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("cOrderId", o.id);
        m.put("orderDatetime", o.time);
        m.put("specialExecutionOrderType", o.special);
        m.put("orderType", o.type);
        m.put("orderStatusType", o.status);
        m.put("trailStatusType", o.trailStatus);
        m.put("cancelReasonType", o.reason);
        m.put("compositeType", o.comp);
        m.put("trailType", o.trail ? "1" : "");
        m.put("currencyPair", o.pair);
        m.put("productId", "SPOT_" + o.pair);
        PriceSource.Product p = PriceSource.shared().products.get(o.pair);
        m.put("productName", p == null ? o.pair : p.name);
        m.put("buySellType", o.side);
        m.put("isFifo", "1".equals(b.acc.fifo) ? "1" : "0");
        // The DONE / OCO legs of an IFD or IFO (those with a parent) settle the IF leg's position.
        m.put("isCloseOrder", o.close || !o.parent.isEmpty() ? "1" : "0");
        m.put("orderAmount", OrderBook.num(o.amount));
        m.put("executionAmount", o.exec > 0 ? OrderBook.num(o.exec) : "");
        m.put("trailDistance", o.trail ? OrderBook.px(o.pair, o.trailDist) : "");
        m.put("trailStartPrice", OrderBook.px(o.pair, o.trailStart));
        m.put("orderPrice", OrderBook.px(o.pair, limit ? o.price : o.trigger));
        m.put("triggerPrice", OrderBook.px(o.pair, o.trigger));
        m.put("expirationType", o.expType);
        m.put("expirationDatetime", o.expAt);
        boolean fixed = "2".equals(o.type) || "3".equals(o.type) || "6".equals(o.type);
        m.put("isChangeable", o.live() && !fixed && !"2".equals(o.special) ? "1" : "0");
        m.put("isCancelable", o.live() && !fixed ? "1" : "0");
        m.put("cRelayOrderId", o.relay);
        m.put("version", Integer.toString(o.version));
        m.put("parentOrderId", o.parent);
        m.put("ocoOrderId", o.oco);
        return m;
    }

    private static Msg orderList(OrderBook b, Msg r) {
        List<String> states = new ArrayList<>();
        for (Map<String, String> s : r.rows("orderStatusTypeList")) states.add(s.getOrDefault("orderStatusType", ""));
        boolean all = states.isEmpty() || states.contains("99");
        String pair = product(r.get("productId"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = b.orders.size() - 1; i >= 0; i--) {
            Ord o = b.orders.get(i);
            if ((all || states.contains(o.status)) && (pair.isEmpty() || pair.equals(o.pair)) && match(r.get("buySellType"), o.side)
                    && inDates(tradeDay(o.time), r.get("fromOrderYmdDate"), r.get("toOrderYmdDate"))) rows.add(orderRow(b, o));
        }
        return page(r, "orderList", rows);
    }

    private static Msg relayList(OrderBook b, Msg r) {
        String relay = r.get("searchRelayOrderId"), pair = product(r.get("searchProductId"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Ord o : b.orders) {
            if (o.relay.isEmpty() || !relay.isEmpty() && !relay.equals(o.relay)) continue;
            if (!pair.isEmpty() && !pair.equals(o.pair) || !match(r.get("searchOrderStatusType"), o.status) || !match(r.get("searchBuySellType"), o.side)) continue;
            Map<String, String> full = orderRow(b, o), m = new LinkedHashMap<>();
            for (String k : new String[] {"cOrderId", "productName", "trailType", "compositeType", "isFifo", "isCloseOrder", "orderStatusType",
                    "buySellType", "orderType", "orderPrice", "orderAmount"}) m.put(k, full.get(k));
            m.put("executionAmount", OrderBook.num(o.exec)); // the relay list shows it as sent: "0", not empty, while unfilled
            m.put("searchRelayOrderId", o.relay);
            m.put("parentOrderId", o.parent);
            rows.add(m);
        }
        return page(r, "orderList", rows);
    }

    private static Msg stateHistory(OrderBook b, Msg r) throws Ng {
        Ord o = b.ord(r.get("COrderId"));
        if (o == null) throw ng("OD-03004", "注文がありません。");
        List<Map<String, String>> parents = new ArrayList<>(), children = new ArrayList<>();
        Ord parent = b.ord(o.parent);
        if (parent != null) parents.add(orderRow(b, parent));
        for (Ord x : b.orders)
            if (o.id.equals(x.parent)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("cOrderId", x.id);
                children.add(m);
            }
        return new Msg().putList("orderStatusHistList", o.hist).putList("contractList", o.crows)
                .putList("parentOrderList", parents).putList("childrenOrderList", children);
    }

    private static Msg contractList(OrderBook b, Msg r) {
        String pair = product(r.get("productId"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Pos p : b.positions) {
            if (!pair.isEmpty() && !pair.equals(p.pair) || !match(r.get("buySellType"), p.side)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("cContractId", p.id);
            m.put("cSubNo", "1");
            m.put("currencyPair", p.pair);
            m.put("productId", "SPOT_" + p.pair);
            m.put("buySellType", p.side);
            m.put("noSettledAmount", OrderBook.num(p.amount));
            m.put("possibleOrderAmount", OrderBook.num(b.possible(p)));
            m.put("executionPrice", OrderBook.px(p.pair, p.price));
            m.put("executionDateTime", p.time);
            m.put("baseSwapInterest", OrderBook.yen(OrderBook.swap(p)));
            m.put("baseSpotPl", OrderBook.yen(b.valuation(p)));
            m.put("version", Integer.toString(p.version));
            rows.add(m);
        }
        return page(r, "openContractList", rows);
    }

    /** The trade date of a time stamp, as the front date counts it: it rolls over at 07:00 Tokyo, onto a business day. */
    private static String tradeDay(String dt) {
        return RefData.tradeDate(java.time.LocalDateTime.parse(dt, OrderBook.DT)).format(OrderBook.D);
    }

    private static Msg executionList(OrderBook b, Msg r) {
        String pair = product(r.get("productId"));
        List<Map<String, String>> rows = new ArrayList<>();
        double pl = 0, swap = 0;
        for (int i = b.execs.size() - 1; i >= 0; i--) {
            Map<String, String> e = b.execs.get(i);
            if (!pair.isEmpty() && !pair.equals(e.get("currencyPair")) || !match(r.get("buySellType"), e.get("buySellType"))
                    || !match(r.get("isCloseOrder"), e.get("isCloseOrder"))
                    || !inDates(tradeDay(e.get("executionDatetime")), r.get("fromExecutionYmdDate"), r.get("toExecutionYmdDate"))) continue;
            rows.add(e);
            pl += Double.parseDouble(e.get("baseSettlePl"));
            swap += Double.parseDouble(e.get("baseSwapPl"));
        }
        return page(r, "executionList", rows).put("settlePlSummary", OrderBook.yen(pl)).put("swapPlSummary", OrderBook.yen(swap))
                .put("commissionAmountSummary", "0");
    }

    // ---- margin and cash ----------------------------------------------------------------------

    /** Required margin in JPY for an amount of the pair at a price: the notional over the leverage of the account's course. */
    static double required(Account a, String pair, double amount, double price) {
        double lev = 25;
        for (String[] c : Account.table("leverage_courses.tsv"))
            if (c[0].equals(a.leverageCourse) && c.length > 2) lev = Double.parseDouble(c[2]);
        return amount * price * OrderBook.toYen(pair) / lev;
    }

    /** Valuation P/L, position and order required margin, accrued swap of the open positions. */
    private static double[] figures(OrderBook b) {
        double pl = 0, posReq = 0, ordReq = 0, swap = 0;
        for (Pos p : b.positions) {
            pl += Math.round(b.valuation(p));
            swap += Math.round(OrderBook.swap(p));
            posReq += required(b.acc, p.pair, p.amount, PriceSource.shared().quote(p.pair).mid());
        }
        for (Ord o : b.orders)
            if (o.live() && !o.close && (o.oco.isEmpty() || o.oco.equals(o.id))) {
                double px = !Double.isNaN(o.price) ? o.price : !Double.isNaN(o.trigger) ? o.trigger : PriceSource.shared().quote(o.pair).mid();
                ordReq += required(b.acc, o.pair, o.amount, px);
            }
        return new double[] {pl, Math.ceil(posReq), Math.ceil(ordReq), swap};
    }

    private static double withdrawable(OrderBook b) {
        double[] f = figures(b);
        double free = Math.min(b.acc.cash, b.acc.cash + f[0] + f[3] - f[1] - f[2]) - b.pendingWithdrawal();
        return Math.max(0, Math.floor(free));
    }

    private static Msg margin(OrderBook b, Msg r) {
        double[] f = figures(b);
        double cash = b.acc.cash, effective = cash + f[0] + f[3], pending = b.pendingWithdrawal();
        return new Msg().put("netAssetRatio", f[1] > 0 ? String.format("%.4f", effective / f[1]) : "0")
                .put("receivedMargin", OrderBook.yen(cash)).put("effectiveMargin", OrderBook.yen(effective))
                .put("marginBuyingPower", OrderBook.yen(effective - f[1] - f[2] - pending))
                .put("positionRequiredMargin", OrderBook.yen(f[1])).put("orderingRequiredMargin", OrderBook.yen(f[2]))
                .put("unsettledPL", OrderBook.yen(f[0])).put("unsettledSwap", OrderBook.yen(f[3]))
                .put("plUnrealizedCashflowValue", OrderBook.yen(cash + f[0])).put("unrealizedCommission", "0")
                .put("previousAddtionalMargin", OrderBook.yen(Math.max(0, f[1] - effective))).put("reservedDeposit", "0")
                .put("withdrawalLimit", OrderBook.yen(withdrawable(b))).put("registeredCashOut", OrderBook.yen(pending));
    }

    private static Msg cashList(OrderBook b, Msg r) {
        List<String> types = new ArrayList<>();
        for (Map<String, String> t : r.rows("cashflowTypeList")) types.add(t.getOrDefault("cashflowType", ""));
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = b.cash.size() - 1; i >= 0; i--) {
            Map<String, String> c = b.cash.get(i);
            if ((types.isEmpty() || types.contains(c.get("cashflowType"))) && inDates(c.get("valueYmdDate"), r.get("fromEventYmdDate"), r.get("toEventYmdDate")))
                rows.add(c);
        }
        return page(r, "cashBalanceInfoList", rows);
    }

    private static Msg withdrawalList(OrderBook b, Msg r) {
        List<String> states = new ArrayList<>();
        for (Map<String, String> s : r.rows("withdrawalStatusTypeList")) states.add(s.getOrDefault("withdrawalStatusType", ""));
        String date = r.get("withdrawalExpectYmdDate");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> w : b.withdrawals)
            if ((states.isEmpty() || states.contains(w.get("withdrawalStatusType"))) && (date.isEmpty() || date.equals(w.get("withdrawalExpectYmdDate"))))
                rows.add(w);
        return new Msg().putList("withdrawalList", rows);
    }

    private static Msg withdraw(OrderBook b, Msg r) throws Ng {
        double amt = positive(r.get("withdrawalAmount"), "出金額");
        if (amt != Math.floor(amt)) throw ng("OD-04001", "出金額を正しく入力してください。");
        if (amt > withdrawable(b)) throw ng("OD-04002", "出金額が出金可能額を超えています。");
        String date = r.get("withdrawalExpectYmdDate");
        if (date.isEmpty()) date = OrderBook.nextBusinessDay();
        if (date.compareTo(OrderBook.today()) <= 0 || !RefData.isBusinessDay(RefData.date(date)))
            throw ng("OD-04004", "出金日が正しくありません。<br>翌営業日以降の営業日を指定してください。");
        Map<String, String> w = new LinkedHashMap<>();
        w.put("withdrawalStatusType", "0");
        w.put("withdrawalId", OrderBook.id());
        w.put("withdrawalAmount", OrderBook.yen(amt));
        w.put("withdrawalType", r.get("withdrawalType").isEmpty() ? "1" : r.get("withdrawalType"));
        w.put("withdrawalExpectYmdDate", date);
        w.put("withdrawalAcceptDatetime", OrderBook.now());
        w.put("currency", r.get("currency").isEmpty() ? "JPY" : r.get("currency"));
        b.withdrawals.add(w);
        return new Msg();
    }

    private static Msg cancelWithdrawal(OrderBook b, Msg r) throws Ng {
        for (Map<String, String> w : b.withdrawals)
            if (w.get("withdrawalId").equals(r.get("withdrawalId")) && "0".equals(w.get("withdrawalStatusType"))) {
                w.put("withdrawalStatusType", "2");
                return new Msg();
            }
        throw ng("OD-04003", "取消できる出金依頼がありません。");
    }
}
