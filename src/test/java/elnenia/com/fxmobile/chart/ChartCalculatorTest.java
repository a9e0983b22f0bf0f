/*
 * Checks the chart indicators by building bar data, describing each indicator as the settings
 * store it, and running CalcFactory, which writes each result series into the same ChartData under
 * data_name_ plus its name. Expected values are worked by hand from eight closes, with NaN where a
 * window is not yet full. The last two tests run every indicator in ALL: once on a series shorter
 * than the period, and once as a live feed would, updating and appending bars with OP_UPDATE,
 * which must match a fresh OP_RESET run.
 */
package elnenia.com.fxmobile.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import elnenia.com.fxmobile.chart.calculator.CalcFactory;
import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common.OpTypeEnum;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * The indicator rules, through CalcFactory as ChartController runs them, on closes 10 11 12 11 13 14 13 15 (high = close + 1,
 * low = close - 1). Names drop their prefixes: "sma" is tech_name_sma, "sma_1" sub_tech_name_sma_1 / data_name_sma_1.
 */
public class ChartCalculatorTest {
	/**
	 * With period 3 the first full window ends at index 2, so most expected series start with two
	 * NaN values.
	 */
	private static final double[] C = {10, 11, 12, 11, 13, 14, 13, 15};
	/**
	 * JUnit's double assertEquals counts NaN equal to NaN, so an N in an expected series demands a
	 * missing value.
	 */
	private static final double N = Double.NaN;
	private static final String[] BASIC = {"open", "high", "low", "close", "volume"};

	private static ChartData bars(double... c) {
		ChartData d = new ChartData();
		// Every basic series must exist before add writes into it.
		for (String s : BASIC) d.newData(s);
		for (double x : c) add(d, x);
		return d;
	}

	private static void add(ChartData d, double c) {
		// Same order as BASIC; close 12 gives open 12, high 13, low 11, close 12, volume 112.
		double[] v = {c, c + 1, c - 1, c, 100 + c};
		for (int i = 0; i < BASIC.length; i++) d.getData(BASIC[i]).add(v[i]);
	}

	/** An indicator as the settings store it: its name, then each sub-indicator followed by its parameters. */
	private static TechInfo tech(String name, Object... subs) {
		// A string starts a new sub-indicator with a fresh TechParam and numbers go to the latest
		// one, so tech("macd", "macd", 2, 3, "macd_signal", 2) gives macd [2, 3] and macd_signal
		// [2]; the first element must be a string, or p is still null.
		TechInfo t = new TechInfo("tech_name_" + name);
		TechParam p = null;
		for (Object o : subs) {
			if (o instanceof String) t.addSubTechParam("sub_tech_name_" + o, p = new TechParam());
			else p.getParamList().add(((Number) o).doubleValue());
		}
		return t;
	}

	private static ChartData calc(TechInfo t, OpTypeEnum op, ChartData d) {
		// The op type is set before calcAnalData; results land in d itself, which is returned so
		// calls feed straight into assertSeries.
		CalcFactory f = new CalcFactory();
		f.setOpType(op);
		f.calcAnalData(d, t);
		return d;
	}

	private static ChartData calc(TechInfo t) {
		return calc(t, OpTypeEnum.OP_RESET, bars(C));
	}

	private static void assertSeries(ChartData d, String name, double... expected) {
		// Anything up to the first '/' only labels failures: "tech_name_sma/sma_1" looks up
		// data_name_sma_1, and with no '/' indexOf gives -1, so the whole name is used.
		DataValue v = d.getData("data_name_" + name.substring(name.indexOf('/') + 1));
		assertNotNull(name, v);
		assertEquals(name + " length", expected.length, v.size());
		// The 1e-6 tolerance absorbs the six-place decimals written below.
		for (int i = 0; i < expected.length; i++) assertEquals(name + "[" + i + "]", expected[i], v.numberAtIndex(i), 1e-6);
	}

	@Test
	public void movingAveragesBandsAndIchimoku() {
		// At index 2 the window 10, 11, 12 averages 11; at index 3, 11 + 12 + 11 = 34 gives 34 /
		// 3.
		assertSeries(calc(tech("sma", "sma_1", 3)), "sma_1", N, N, 11, 34 / 3.0, 12, 38 / 3.0, 40 / 3.0, 14);
		// EMA: the SMA first, then k = 2 / (n + 1). WMA: weights n..1 from the newest bar.
		assertSeries(calc(tech("ema", "ema_2", 3)), "ema_2", N, N, 11, 11, 12, 13, 13, 14);
		// At index 2: 12 × 3 + 11 × 2 + 10 × 1 = 68, over weights summing to 6.
		assertSeries(calc(tech("wma", "wma_3", 3)), "wma_3", N, N, 68 / 6.0, 68 / 6.0, 73 / 6.0, 79 / 6.0, 80 / 6.0, 85 / 6.0);
		// Bollinger: SMA ± k·σ (population deviation over the n bars). Envelope: SMA × (100 ± p) / 100.
		ChartData bb = calc(tech("bollingerband", "bollingerband_sma", 3, "up_bollingerband", 1, "down_bollingerband_1", 1,
				"down_bollingerband", 2, "up_bollingerband_2", 2));
		// At index 2 the mean is 11 and σ = √(2 / 3) ≈ 0.816497, so the upper band is 11.816497
		// and the lower band at 2σ is 9.367007.
		assertSeries(bb, "up_bollingerband_1", N, N, 11.816497, 11.804738, 12.816497, 13.913886, 13.804738, 14.816497);
		assertSeries(bb, "down_bollingerband_2", N, N, 9.367007, 10.390524, 10.367007, 10.172228, 12.390524, 12.367007);
		ChartData env = calc(tech("envelope", "envelope", 3, "up_envelope", 10, "down_envelope", 5));
		// At index 2: 11 × 1.1 = 12.1 up and 11 × 0.95 = 10.45 down.
		assertSeries(env, "up_envelope", N, N, 12.1, 34 / 3.0 * 1.1, 13.2, 38 / 3.0 * 1.1, 40 / 3.0 * 1.1, 15.4);
		assertSeries(env, "down_envelope", N, N, 10.45, 34 / 3.0 * .95, 11.4, 38 / 3.0 * .95, 40 / 3.0 * .95, 13.3);
		// A missing close leaves only the windows that hold it without an average.
		assertSeries(calc(tech("sma", "sma_1", 2), OpTypeEnum.OP_RESET, bars(10, 11, N, 12, 13)), "sma_1", N, 10.5, N, N, 12.5);
		assertSeries(calc(tech("envelope", "envelope", 2, "up_envelope", 10, "down_envelope", 5), OpTypeEnum.OP_RESET,
				bars(10, 11, N, 12, 13)), "up_envelope", N, 11.55, N, N, 13.75);
		// Ichimoku: mid-points of the n-bar high and low; the spans lead by n - 1 bars (span 2 over 2n bars), the lagging span trails by n - 1.
		ChartData ich = calc(tech("ichimoku", "ichimoku_convert", 2, "ichimoku_reference", 3, "ichimoku_senkou_span_1", 3,
				"ichimoku_senkou_span_2", 3, "ichimoku_chikou_span", 3));
		// At index 1 the highest high is 12 and the lowest low 9, so 10.5.
		assertSeries(ich, "ichimoku_convert", N, 10.5, 11.5, 11.5, 12, 13.5, 13.5, 14);
		assertSeries(ich, "ichimoku_reference", N, N, 11, 11.5, 12, 12.5, 13.5, 14);
		// Index 4 holds (11.5 + 11) / 2 = 11.25 from index 2, and the series runs two bars past
		// the eight.
		assertSeries(ich, "ichimoku_senkou_span_1", N, N, N, N, 11.25, 11.5, 12, 13, 13.5, 14);
		// Six bars of highs up to 15 and lows down to 9 give 12 at index 5, shown two bars later
		// at index 7.
		assertSeries(ich, "ichimoku_senkou_span_2", N, N, N, N, N, N, N, 12, 12.5, 13);
		// The closes from index 2 on, moved back two bars, so six values.
		assertSeries(ich, "ichimoku_chikou_span", 12, 11, 13, 14, 13, 15);
	}

	@Test
	public void oscillators() {
		// MACD = EMA(2) - EMA(3), signal = SMA(2) of it.
		ChartData macd = calc(tech("macd", "macd", 2, 3, "macd_signal", 2));
		// At index 2, EMA(2) = 10.5 + (2 / 3) × 1.5 = 11.5 and EMA(3) = 11, so 0.5.
		assertSeries(macd, "macd", N, N, .5, .166667, .388889, .462963, .154321, .384774);
		assertSeries(macd, "macd_signal", N, N, N, .333333, .277778, .425926, .308642, .269547);
		// Plain sums over the last three changes: at index 3 the changes +1, +1, -1 give gains 2
		// and losses 1, so 100 × 2 / 3; at index 4, +1, -1, +2 give 75.
		assertSeries(calc(tech("rsi", "rsi", 3)), "rsi", N, N, N, 200 / 3.0, 75, 75, 75, 75);
		// Stochastics: %K = (C - LL) / (HH - LL), %D = SMA3(C - LL) / SMA3(HH - LL), slow %D = SMA3(%D).
		ChartData st = calc(tech("stochastics", "stochastics_k", 3, "stochastics_d", 3));
		// At index 2: close 12, lowest low 9, highest high 13, so 3 / 4 = 75.
		assertSeries(st, "stochastics_k", N, N, 75, 100 / 3.0, 75, 80, 100 / 3.0, 75);
		// At index 4 the sums of C - LL are 3 + 1 + 3 = 7 and of HH - LL 4 + 3 + 4 = 11, so 700 /
		// 11.
		assertSeries(st, "stochastics_d", N, N, N, N, 700 / 11.0, 200 / 3.0, 200 / 3.0, 200 / 3.0);
		// At index 6: (700 / 11 + 200 / 3 + 200 / 3) / 3 = 6500 / 99.
		assertSeries(calc(tech("stochastics_slow", "stochastics_d", 3, "stochastics_sd", 3)), "stochastics_sd", N, N, N, N, N, N, 6500 / 99.0, 200 / 3.0);
		// Momentum and ROC compare with the close n bars back, which bars before n lack.
		assertSeries(calc(tech("momentum", "momentum", 3)), "momentum", N, N, N, 1, 2, 2, 2, 2);
		// A ratio rather than a change: 11 / 10 × 100 = 110 at index 3.
		assertSeries(calc(tech("roc", "roc", 3)), "roc", N, N, N, 110, 1300 / 11.0, 1400 / 12.0, 1300 / 11.0, 1500 / 13.0);
		// (C - SMA) / SMA × 100: at index 2, (12 - 11) / 11 × 100 = 100 / 11.
		assertSeries(calc(tech("maer", "maer", 3)), "maer", N, N, 100 / 11.0, -100 / 34.0, 100 / 12.0, 200 / 19.0, -2.5, 100 / 14.0);
	}

	/** Every time-series indicator the settings offer, with the series it draws. */
	private static final Object[][] ALL = {
			{tech("sma", "sma_1", 3), "sma_1"}, {tech("ema", "ema_1", 3), "ema_1"}, {tech("wma", "wma_1", 3), "wma_1"},
			{tech("bollingerband", "bollingerband_sma", 3, "up_bollingerband", 1, "down_bollingerband", 2), "bollingerband", "up_bollingerband_1", "down_bollingerband_2"},
			{tech("envelope", "envelope", 3, "up_envelope", 1, "down_envelope", 1), "up_envelope", "down_envelope"},
			{tech("ichimoku", "ichimoku_convert", 3, "ichimoku_reference", 3, "ichimoku_senkou_span_1", 3, "ichimoku_senkou_span_2", 3,
					"ichimoku_chikou_span", 3), "ichimoku_convert", "ichimoku_reference", "ichimoku_senkou_span_1", "ichimoku_senkou_span_2"},
			{tech("volatility", "volatility_vsh", 3, "volatility_vsl", 2), "volatility_vsh", "volatility_vsl"},
			{tech("dmi", "plus_di", 3, "minus_di", 3, "adx", 3), "plus_di", "minus_di", "minus_adx"},
			{tech("maer", "maer", 3), "maer"}, {tech("macd", "macd", 3, 3, "macd_signal", 3), "macd", "macd_signal"},
			{tech("psychological", "psychological", 3), "psychological"}, {tech("rsi", "rsi", 3), "rsi"}, {tech("rci", "rci", 3), "rci"},
			{tech("stochastics", "stochastics_k", 3, "stochastics_d", 3), "stochastics_k", "stochastics_d"},
			{tech("stochastics_slow", "stochastics_d", 3, "stochastics_sd", 3), "stochastics_sd"},
			{tech("volume_ratio1", "volume_ratio1", 3), "volume_ratio1"}, {tech("volume_ratio2", "volume_ratio2", 3), "volume_ratio2"},
			{tech("ab_ratio", "a_ratio", 3, "b_ratio", 3), "a_ratio", "b_ratio"}, {tech("momentum", "momentum", 3), "momentum"},
			{tech("roc", "roc", 3), "roc"}, {tech("oscillator", "oscillator", 3), "oscillator"}, {tech("cci", "cci", 3), "cci"},
	};

	@Test
	public void aSeriesShorterThanThePeriodDrawsNothing() {
		// Each ALL row is a TechInfo followed by the names of the series it draws; the same
		// objects are reused by both tests below.
		for (Object[] row : ALL) {
			TechInfo t = (TechInfo) row[0];
			ChartData d = calc(t, OpTypeEnum.OP_RESET, bars(10, 11));
			// The AB ratio, the oscillator and the CCI draw 0 where they are undefined (their own rule); the rest draw no value.
			double none = t.getTechName().matches("tech_name_(ab_ratio|oscillator|cci)") ? 0 : N;
			for (int i = 1; i < row.length; i++) {
				DataValue v = d.getData("data_name_" + row[i]);
				// Looping over v.size() lets an empty series pass too; the delta of 0 demands an
				// exact match, NaN included.
				for (int j = 0; j < v.size(); j++) assertEquals(row[i] + "[" + j + "]", none, v.numberAtIndex(j), 0);
			}
		}
	}

	@Test
	public void aLiveUpdateGivesWhatAFreshCalculationGives() {
		// As the live feed does: the last bar moves (close 15 -> 12), then a new bar starts (16); each time OP_UPDATE on the same data.
		for (Object[] row : ALL) {
			TechInfo t = (TechInfo) row[0];
			ChartData live = calc(t);
			int last = C.length - 1;
			// Subtracting 3 at the last index turns close 15 into 12, high 16 into 13, low 14 into
			// 11, open into 12 and volume 115 into 112, exactly what add(12) writes, so the fresh
			// run sees the same bars.
			for (DataValue v : new DataValue[] {live.getData("open"), live.getData("close"), live.getData("high"), live.getData("low"), live.getData("volume")})
				v.updateAtIndex(v.numberAtIndex(last) - 3, last);
			calc(t, OpTypeEnum.OP_UPDATE, live);
			assertSameAsFresh(row, live, 10, 11, 12, 11, 13, 14, 13, 12);
			// Appends a ninth bar, which the second OP_UPDATE must extend each series by.
			add(live, 16);
			calc(t, OpTypeEnum.OP_UPDATE, live);
			assertSameAsFresh(row, live, 10, 11, 12, 11, 13, 14, 13, 12, 16);
		}
	}

	private static void assertSameAsFresh(Object[] row, ChartData live, double... closes) {
		// The fresh series is copied out value by value, so the live one must match its length and
		// every value, NaN included; the tech name only labels failures.
		ChartData fresh = calc((TechInfo) row[0], OpTypeEnum.OP_RESET, bars(closes));
		for (int i = 1; i < row.length; i++) {
			DataValue want = fresh.getData("data_name_" + row[i]);
			double[] expected = new double[want.size()];
			for (int j = 0; j < expected.length; j++) expected[j] = want.numberAtIndex(j);
			assertSeries(live, ((TechInfo) row[0]).getTechName() + "/" + row[i], expected);
		}
	}
}
