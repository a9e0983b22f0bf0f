/*
 * Computes the parabolic stop-and-reverse (SAR) series from high, low and close, with a matching
 * flag series that records each point's trend direction as an enum ordinal. calculate creates the
 * series on reset, or on update reuses them and drops the last SAR and flag so that bar is
 * recomputed. The acceleration factor (AF) and extreme point (EP) are kept as single values at
 * index 0 of two further series. They are written while processing the second-to-last bar, so an
 * update restarts from the state just before the bar it recomputes.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;

public class ParabolicCalc {
    // AF最小値
    private final static double CONST_AF_START = 0.02;

    // AF増分
    private final static double CONST_AF_INC = 0.02;

    // AF最大値
    private final static double CONST_AF_END = 0.2;

    private ParabolicCalc() {
    }

    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
        if (chartData == null) {
            return;
        }

        DataValue dataClose = chartData.getData("close");
        DataValue dataHigh = chartData.getData("high");
        DataValue dataLow = chartData.getData("low");

        if (dataClose == null || dataHigh == null || dataLow == null) {
            return;
        }

        DataValue dataParabolic = null;
        DataValue dataParabolicFlag = null;
        DataValue dataParabolicAf = null;
        DataValue dataParabolicEp = null;
        if (opType == Common.OpTypeEnum.OP_RESET) {
            dataParabolic = chartData.newData("data_name_parabolic");
            dataParabolicFlag = chartData.newData("data_name_parabolic_flag");
            dataParabolicAf = chartData.newData("data_name_parabolic_af");
            dataParabolicEp = chartData.newData("data_name_parabolic_ep");
        } else if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataParabolic = chartData.getData("data_name_parabolic");
            dataParabolicFlag = chartData.getData("data_name_parabolic_flag");
            dataParabolicAf = chartData.getData("data_name_parabolic_af");
            dataParabolicEp = chartData.getData("data_name_parabolic_ep");
        }

        if (dataParabolic == null || dataParabolicFlag == null || dataParabolicAf == null || dataParabolicEp == null) {
            return;
        }
        // Only the SAR and flag lose their last point; the AF and EP series hold one saved value
        // each rather than one per bar.
        if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataParabolic.removeAtIndex(dataParabolic.size() - 1);
            dataParabolicFlag.removeAtIndex(dataParabolicFlag.size() - 1);
        }

        internalCalc(dataClose, dataHigh, dataLow, dataParabolic, dataParabolicAf, dataParabolicEp, dataParabolicFlag);
    }

    // 内部の計算処理
    private static void internalCalc(DataValue dataClose, DataValue dataHigh, DataValue dataLow, DataValue dataParabolic, DataValue dataParabolicAf, DataValue dataParabolicEp, DataValue dataParabolicFlag) {
        int dataSize = dataClose.size();
        int parabolicSize = dataParabolic.size();

        // 計算開始出来るデータの数を超えたら計算しない(2個以上からしか取得出来ない)
        if (dataSize <= 1 || dataSize <= parabolicSize || dataSize <= dataParabolicFlag.size() || dataSize != dataHigh.size() || dataSize != dataLow.size()) {
            return;
        }

        // 1代目
        double afValue = 0.0;
        double epValue = 0.0;
        // 初回のＳＡＲ
        double firstParabolic = 0.0;

        // 極値の保持
        double highTemp;
        double lowTemp;

        // A fresh start, meaning no points or a NaN last SAR, begins with AF 0.02 and EP 0;
        // otherwise AF and EP resume from the saved values.
        if (parabolicSize == 0 || Double.isNaN(dataParabolic.numberAtIndex(parabolicSize - 1))) {
            afValue = CONST_AF_START;
        } else {
            afValue = dataParabolicAf.numberAtIndex(0);
            epValue = dataParabolicEp.numberAtIndex(0);
        }

        // 開始位置
        int index = Math.max(parabolicSize, 1);

        // 先頭の無効データを飛ばす
        while (index < dataSize && Double.isNaN(dataClose.numberAtIndex(index - 1))) {
            // Each skipped bar gets NaN in both series, which keeps them index-aligned with close.
            dataParabolic.add(Double.NaN);
            dataParabolicFlag.add(Double.NaN);

            index++;
        }

        int direction = 0;
        int preIndex = index - 1;

        lowTemp = dataLow.numberAtIndex(preIndex);
        highTemp = dataHigh.numberAtIndex(preIndex);

        // The starting direction is rising only when the first usable close is strictly above the
        // one before it.
        if (dataClose.numberAtIndex(index) > dataClose.numberAtIndex(preIndex)) {
            direction = 1;
        }

        // When more than one point is kept, the direction comes from the last kept flag, and the
        // saved EP replaces the extreme on that trend's side.
        if (parabolicSize > 1 && !Double.isNaN(dataParabolicFlag.numberAtIndex(parabolicSize - 1))) {
            // 上昇する
            if (dataParabolicFlag.numberAtIndex(parabolicSize - 1) == Common.ChangeTypeEnum.UP.ordinal()) {
                direction = 1;
                highTemp = epValue;
            } else {
                direction = 0;
                lowTemp = epValue;
            }
        }


        // On a fresh start the first SAR is the previous bar's low in a rising trend or its high
        // in a falling one, and EP takes the opposite extreme unless it is already set.
        if (parabolicSize == 0 || Double.isNaN(dataParabolic.numberAtIndex(parabolicSize - 1))) {
            // 上昇チャートの場合
            if (direction == 1) {
                if (epValue == 0) {
                    epValue = highTemp;
                }
                firstParabolic = lowTemp;
            } else {
                // 下降チャートの場合
                firstParabolic = highTemp;
                if (epValue == 0) {
                    epValue = lowTemp;
                }
            }
        }

        // NaN here means no SAR has been produced in this call, which sends only the first
        // fresh-start pass into the seeding branch.
        double lastParabolic = Double.NaN;
        while (index < dataSize) {
            double highValue = dataHigh.numberAtIndex(index);
            double lowValue = dataLow.numberAtIndex(index);

            // 第１回目計算時
            if (Double.isNaN(lastParabolic) && (parabolicSize == 0 || Double.isNaN(dataParabolic.numberAtIndex(parabolicSize - 1)))) {
                // The bar before the first SAR gets a NaN placeholder, flagged opposite to the
                // starting direction, when nothing occupies that slot yet; after NaN skipping the
                // slot is already filled.
                if (dataParabolic.size() < index) {
                    dataParabolic.add(Double.NaN);
                    // 上昇チャートの場合
                    if (direction == 1) {
                        dataParabolicFlag.add(Common.ChangeTypeEnum.DOWN.ordinal());
                    } else {
                        // 下降チャートの場合
                        dataParabolicFlag.add(Common.ChangeTypeEnum.UP.ordinal());
                    }
                }

                lastParabolic = firstParabolic;
            } else {
                // Each later pass moves the previous SAR toward EP by AF times their gap; for
                // example, SAR 1.1000, EP 1.1200 and AF 0.04 give 1.1008.
                lastParabolic = dataParabolic.numberAtIndex(index - 1);

                // ＳＡＲを計算
                lastParabolic += afValue * (epValue - lastParabolic);
            }

            if (direction == 1) { // 上昇チャートの場合
                // A SAR at or above the low reverses to a falling trend: the SAR becomes the prior
                // EP, EP resets to this bar's low and AF resets to 0.02.
                if (lastParabolic >= lowValue) {
                    // 下降に転換
                    dataParabolic.add(Math.abs(epValue));
                    dataParabolicFlag.add(Common.ChangeTypeEnum.DOWN.ordinal());

                    direction = 0;

                    highTemp = highValue;
                    lowTemp = lowValue;
                    epValue = lowValue;
                    afValue = CONST_AF_START;
                } else {
                    dataParabolic.add(Math.abs(lastParabolic));
                    dataParabolicFlag.add(Common.ChangeTypeEnum.UP.ordinal());

                    // Each new high raises AF by 0.02, capped at 0.2, and moves EP to that high;
                    // nine new highs take AF from 0.02 to the cap.
                    if (highValue > highTemp) {
                        afValue += CONST_AF_INC;
                        if (afValue <= CONST_AF_END) {
                            highTemp = highValue;
                        } else {
                            afValue = CONST_AF_END;
                            highTemp = highValue;
                        }
                        epValue = highValue;
                    }
                }
            } else { // 下降チャートの場合
                // Mirrors the rising case and reverses when the SAR is at or below the high.
                if (lastParabolic <= highValue) {
                    // 上昇に転換
                    dataParabolic.add(Math.abs(epValue));
                    dataParabolicFlag.add(Common.ChangeTypeEnum.UP.ordinal());

                    direction = 1;

                    highTemp = highValue;
                    lowTemp = lowValue;
                    epValue = highValue;
                    afValue = CONST_AF_START;
                } else {
                    dataParabolic.add(Math.abs(lastParabolic));
                    dataParabolicFlag.add(Common.ChangeTypeEnum.DOWN.ordinal());

                    // New lows raise AF in the same way and move EP down to the low.
                    if (lowValue < lowTemp) {
                        afValue += CONST_AF_INC;
                        if (afValue > CONST_AF_END) {
                            afValue = CONST_AF_END;
                        }
                        lowTemp = lowValue;
                        epValue = lowValue;
                    }
                }
            }

            // AF and EP are saved after the second-to-last bar, the one an update keeps, so
            // recomputing the last bar resumes from them. When the loop does not reach that bar,
            // as on an update that adds no bar, the earlier saved state is kept.
            if (index == dataSize - 2) {
                if (dataParabolicAf.size() == 0) {
                    dataParabolicAf.add(afValue);
                } else {
                    dataParabolicAf.updateAtIndex(afValue, 0);
                }

                if (dataParabolicEp.size() == 0) {
                    dataParabolicEp.add(epValue);
                } else {
                    dataParabolicEp.updateAtIndex(epValue, 0);
                }
            }

            index++;
        }
    }
}
