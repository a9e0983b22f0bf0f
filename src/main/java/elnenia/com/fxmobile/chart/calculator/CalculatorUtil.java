/*
 * Computes technical-indicator series for charts from DataValue columns, which are read through
 * size() and numberAtIndex() and grown with add(). The methods that take a target series (calcEMA,
 * calcSMA, calcWMA, calcMinusClose, calcDiviseClose) append only the bars beyond the target's
 * current size, rebuilding whatever window they need from source, so they can be called again
 * after new bars arrive. The other methods either build a fresh array, DataValue or list, or
 * append a full run of bars to a result passed in. Most methods write NaN for positions before
 * startIndex, for a leading run of NaN input and for warm-up bars before a full window, so outputs
 * line up index for index with their input. Some methods consume another method's output: calcSD
 * reads a moving average of the same length as its values, and calcMdData reads a series of the
 * same size as its prices.
 */
package elnenia.com.fxmobile.chart.calculator;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.Common.ChangeTypeEnum;
import elnenia.com.fxmobile.chart.dataManager.DataValue;

/**
 * 指標計算クラス
 */
public class CalculatorUtil {

    
    /**
     * Used by calcDiviseClose both to scale a ratio into a percentage and as the value written
     * when the reference bar is NaN or zero, which is the ratio an unchanged price would give.
     */
    private  static final double CONST_DOUBLE_HUNDRED = 100d;
    
    
    
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private CalculatorUtil() {}
    
    
    /**
     * 移動平均計算
     * 
     * @param period 期間
     * @param source 参照列
     * @param startIndex 開始カラム　（本関数でスキップする）
     * @return 平均値
     */
    public static double[] evalSMAData(int period, DataValue source, int startIndex){
        
        // Returns null instead of an array for null or empty input or a negative startIndex;
        // period is used as given.
        if(source == null || source.size() == 0 || startIndex < 0){
            return null;
        }
        
        // Each slot is filled by one of the three loops below, which share index, so slot i always
        // describes source bar i.
        double[] maData = new double[source.size()] ;
        
        int index = 0 ;
        double sum = 0d ;
        
        //参照列はBar数に満たない場合はスキップする
        for(index = 0; index < startIndex; index ++){
            maData[index] = Double.NaN ;
        }
        
        //参照列はBar数に満たない場合はスキップする
        for(; index < source.size(); index ++){
            // Moves index past a run of NaN bars after startIndex; the first valid bar becomes the
            // first bar of the first averaging window.
            if(Double.isNaN(source.numberAtIndex(index))){
                maData[index] = Double.NaN ;
                continue ;
            }
            break ;
        }

        // The rolling sum holds the non-NaN values of the current window, and missingCount counts
        // its NaN values; any NaN in the window makes the output NaN rather than averaging fewer
        // points. Example with period 3 and source [NaN,1,2,3,4]: index starts at 1, i=1 and i=2
        // are warm-up, i=3 gives 6/3=2, then drops source[1] to leave 5, and i=4 gives 9/3=3.
        int missingCount = 0;
        for(int i = index; i < source.size(); i ++){
            
            if (Double.isNaN(source.numberAtIndex(i))) {
                missingCount++;
            } else {
                sum += source.numberAtIndex(i) ;
            }
            
            //計算用のListに移動平均を設定
            if(i < index + period - 1){
                //移動平均を計算できない
                maData[i] = Double.NaN ;
            }else { 
                // The output is taken before the oldest bar, i-period+1, leaves the window, so the
                // next iteration's window ends at i+1 and starts at i-period+2.
                maData[i] = missingCount > 0 ? Double.NaN : sum / period ;
                if (Double.isNaN(source.numberAtIndex(i - period + 1))) {
                    missingCount--;
                } else {
                    sum -= source.numberAtIndex(i - period + 1) ;
                }
            }
        }
        
        return maData ;
    }
    
    /**
     * Calc EMA
     * 
     * @param indParam Indicator Parameter
     * @return result
     */
    public static boolean calcEMA(int indParam, DataValue source, DataValue ma)
    {
        // Extends ma in place until it matches source's length, one value per missing bar; returns
        // false when ma already covers source or indParam is not positive.
        int sourceSize = source.size();
        int maSize = ma.size();
        if ((sourceSize <= maSize) || (indParam <= 0))
        {
            return false;
        }

        // 前回の移動平均線を引き継ぐかどうかの判定
        // 前回計算値があり、かつ、その値がNaNでない場合には引き継ぐ
        boolean carry =
            (maSize != 0) && (!Double.isNaN(ma.numberAtIndex(maSize - 1)));

        double old = 0 ;
        // Smoothing factor 2/(n+1); for indParam 9, k is 0.2.
        double k = 2d / (double)(indParam + 1) ;

        if (carry)
        {
            // 移動平均の引継ぎあり
            old = ma.numberAtIndex(maSize - 1);

            for (int i = maSize; i < sourceSize; i++)
            {
                double now = source.numberAtIndex(i) ;
                // Standard exponential step, previous value plus k times the gap: with old 10, now
                // 15 and k 0.2, val is 11. A NaN source value turns val, and so every later val in
                // this loop, into NaN.
                double val = old + (k * (now - old)) ;
                ma.add(val) ;

                // 次回の為に保存
                old = val ;
            }
        }
        else
        {
            // 移動平均の引継ぎなし
            int start = Math.max(maSize - indParam + 1, 0);
            // NaN marks that the seed average has not been computed yet; the first full window
            // sets it.
            double emaVal = Double.NaN;

            // start reaches up to indParam-1 bars back into ma so the seed window can be summed
            // from source. Example: maSize 5 and indParam 3 give start 3; bars 3 and 4 are summed
            // but not re-added, and bar 5 receives the seed (s3+s4+s5)/3.
            for (int i = start; i < sourceSize; i++)
            {
                // Get Close Val
                double val = source.numberAtIndex(i) ;
                if (i < (start + indParam - 1))
                {
                    //移動平均を計算できない
                    old += val ;
                    // Bars that ma already holds are only added to the running sum, not appended
                    // again.
                    if (i >= maSize)
                    {
                        ma.add(Double.NaN);
                    }
                }
                else
                {
                    // 引継ぎなしの場合の最初の移動平均計算
                    if (Double.isNaN(emaVal))
                    {
                        old += val ;
                        // The seed is the plain average of the first indParam values, here old
                        // holding their sum.
                        emaVal = old / (double)indParam;
                        ma.add(emaVal);
                    }
                    else
                    {
                        // After the seed, each bar applies the same recursion as the carried
                        // branch.
                        emaVal = emaVal + (k * (val - emaVal)) ;
                        ma.add(emaVal) ;
                    }
                }
            }
        }

        return true;
    }
    
    /**
     * Calculate SMA Data.
     * 
     * @param indParam Indicator Parameter
     * @param source Source Value
     * @param target Target Value
     * @return result
     */
    public static boolean calcSMA(int indParam, DataValue source, DataValue target)
    {
        int sourceSize = source.size();
        int targetSize = target.size();

        // Returns false when target already covers every source bar or indParam is not positive;
        // otherwise appends only the missing bars.
        if ((sourceSize <= targetSize) || (indParam <= 0))
        {
            return false;
        }

        // 前回値の数値位置を算出
        int mIdx = Math.max(targetSize - indParam + 1, 0);
        // TARGETはBar数に満たない場合はスキップする
        int idx;
        // Each leading NaN found here is appended to target unless target already holds that bar.
        for (idx = mIdx; idx < sourceSize; idx++)
        {
            if (!Double.isNaN(source.numberAtIndex(idx)))
            {
                break;
            }

            if (idx >= targetSize)
            {
                target.add(Double.NaN);
            }
        }

        // The window sum is rebuilt from source starting at idx, which lies up to indParam-1 bars
        // before target's end. Example: targetSize 10 and indParam 5 give mIdx 6; bars 6 to 9 feed
        // sum but are skipped below, and bar 10 is the first value appended.
        double sum = 0d;
        int missingCount = 0;

        for (int i = idx; i < sourceSize; i++)
        {
            // NaN bars are counted instead of summed; while any remain in the window the output is
            // NaN.
            if (Double.isNaN(source.numberAtIndex(i)))
            {
                missingCount++;
            }
            else
            {
                sum += source.numberAtIndex(i) ;
            }

            // Bars already stored in target still feed sum and missingCount so the window is
            // complete when the first new bar is reached.
            if (i < targetSize)
            {
                // 前回の計算済みデータはSkip
                continue;
            }

            //計算用のListに移動平均を設定
            if (i < (idx + indParam - 1))
            {
                // 移動平均を計算できない
                target.add(Double.NaN) ;
            }
            else
            {
                // The window covers idx-relative bars only, so the first average falls at
                // idx+indParam-1.
                target.add(missingCount > 0 ? Double.NaN : sum / (double)indParam) ;
                // The oldest bar of the current window leaves after the output is written, either
                // by undoing its count or its addition.
                if (Double.isNaN(source.numberAtIndex(i - indParam + 1)))
                {
                    missingCount--;
                }
                else
                {
                    sum -= source.numberAtIndex(i - indParam + 1) ;
                }
            }
        }

        return true;
    }

    /**
     * Calculate WMA Data.
     * 
     * @param indParam Indicator Parameter
     * @param source Source Value
     * @param target Target Value
     * @return result
     */
    public static boolean calcWMA(
            int indParam,
            DataValue source,
            DataValue target)
    {
        int sourceSize = source.size();
        int targetSize = target.size();

        // Returns false when target already covers source or indParam is not positive.
        if ((sourceSize <= targetSize) || (indParam <= 0))
        {
            return false;
        }

        // 前回値の数値位置を算出
        int mIdx = Math.max(targetSize - indParam + 1, 0);
        // TARGETはBar数に満たない場合はスキップする
        int idx;
        // Same leading-NaN scan as calcSMA, appending NaN only for bars target does not yet hold.
        for (idx = mIdx; idx < sourceSize; idx++)
        {
            if (!Double.isNaN(source.numberAtIndex(idx)))
            {
                break;
            }

            if (idx >= targetSize)
            {
                target.add(Double.NaN);
            }
        }

        double sum = 0d;
        // The divisor is the triangular number n(n+1)/2, the total of the weights n, n-1, ... 1;
        // for indParam 3 it is 6.
        int div = ((indParam + 1) * indParam) / 2;

        for (int i = idx; i < sourceSize; i++)
        {
            // Bars already in target need no work, since each weighted value below is recomputed
            // from scratch.
            if (i < targetSize)
            {
                // 前回の計算済みデータはSkip
                continue;
            }

            // 計算用のListに移動平均を設定
            if (i < (idx + indParam - 1))
            {
                // 移動平均を計算できない
                target.add(Double.NaN) ;
            }
            else
            {
                // The current bar gets weight indParam and each older bar one less. Example with
                // indParam 3 and values 1,2,3 from oldest to newest: (3*3+2*2+1*1)/6 = 14/6, about
                // 2.333. A NaN anywhere in the window makes the sum and the result NaN.
                for (int j = 0; j < indParam; j++)
                {
                    // Stops reading before index 0 when i is smaller than the window; the divisor
                    // is not reduced.
                    if (j > i)
                    {
                        break;
                    }
                    sum += (indParam - j) * source.numberAtIndex(i - j);
                }
               
                target.add(sum / div) ;
                // sum is reset because each bar's window is rebuilt in full rather than rolled.
                sum = 0d;
            }
        }

        return true;
    }
    
    
    /**
     * 標準偏差の計算
     * 
     * @param period 期間
     * @param val 値
     * @param ma 移動平均
     * @param startIdx 開始位置
     * @return 標準偏差
     */
    public static DataValue calcSD(int period, DataValue val, DataValue ma, int startIdx){

        // Returns null unless val and ma have the same length, period is positive and startIdx is
        // not negative; the result is a new DataValue, and neither input is changed.
        if(val.size() != ma.size() || period <= 0 || startIdx < 0){
            return null;
        }

        DataValue sdValue = new DataValue();

        double sd = 0d ;
        int index = 0 ;

        // 参照列はBar数に満たない場合はスキップする
        for (index = 0; index < startIdx; index++)
        {
            sdValue.add(Double.NaN) ;
        }

        // 参照列はBar数に満たない場合はスキップする
        for (; index < val.size(); index++)
        {
            // Skips bars until both the value and its moving average are valid, writing NaN for
            // each skipped bar.
            if ((Double.isNaN(val.numberAtIndex(index))) || (Double.isNaN(ma.numberAtIndex(index))))
            {
                sdValue.add(Double.NaN) ;
                continue;
            }
            break;
        }

        // Sums the squared distance of each of the last period values from the moving average at
        // the current bar, skipping NaN values, then divides by period even when values were
        // skipped. Example: period 3, values 1,2,3 and ma 2 give (1+0+1)/3, about 0.667, so the
        // deviation is about 0.816.
        for(; index < val.size(); index ++){
            sd = 0; 
            //NaNの値は計算に含めない
            for(int i = 0; i < period && i <= index; i++){
                if (Double.isNaN(val.numberAtIndex(index - i)))
                {
                    continue;
                }
                sd += Math.pow((val.numberAtIndex(index - i) - ma.numberAtIndex(index)), 2d);
            }
            sd = sd / period;
            sdValue.add(Math.sqrt(sd)) ;
        }
        return sdValue ;
    }
    
    /**
     * Calculate Minus Data.
     * 
     * @param indParam Indicator Parameter
     * @param source Source Value
     * @param target Target Value
     */
    public static void calcMinusClose(
            int indParam,
            DataValue source,
            DataValue target)
    {
        int sourceSize = source.size();
        int targetSize = target.size();

        // Returns with nothing appended when target already covers source or indParam is not
        // positive.
        if ((sourceSize <= targetSize) || (indParam <= 0))
        {
            return;
        }

        // ミナスクローズ値の数値位置を算出
        int mcIdx = targetSize;
        // 係数計算用はBar数に満たない場合はスキップする
        for (; mcIdx < sourceSize; mcIdx++)
        {
            // Scanning begins at target's current size, so only new bars are appended, and new
            // leading NaN bars become NaN.
            if (Double.isNaN(source.numberAtIndex(mcIdx)))
            {
                target.add(Double.NaN) ;
            }
            else
            {
                break;
            }
        }

        for(int i = mcIdx; i < sourceSize; i ++)
        {
            if (i < (indParam - 1))
            {
                // 移動平均を計算できない
                target.add(Double.NaN);
                continue;
            }

            // The reference bar lies indParam bars before i.
            int prevMcIdx = i - indParam;
            // 1つ前の値がNaNの場合は計算しない
            if (Double.isNaN(source.numberAtIndex(prevMcIdx)))
            {
                target.add(Double.NaN);
                continue;
            }

            // Momentum as a plain difference: with indParam 10, a close of 105 against 100 ten
            // bars earlier gives 5.
            target.add(source.numberAtIndex(i) - source.numberAtIndex(prevMcIdx));
        }
    }

    /**
     * Calculate Divise Data.
     * 
     * @param indParam Indicator Parameter
     * @param source Source Value
     * @param target Target Value
     */
    public static void calcDiviseClose(
            int indParam,
            DataValue source,
            DataValue target)
    {
        int sourceSize = source.size();
        int targetSize = target.size();

        // Returns with nothing appended when target already covers source or indParam is not
        // positive.
        if ((sourceSize <= targetSize) || (indParam <= 0))
        {
            return;
        }

        // 計算開始位置を算出
        int mcIdx = targetSize;
        // 係数計算用はBar数に満たない場合はスキップする
        for (; mcIdx < sourceSize; mcIdx++)
        {
            // Only bars beyond target's current size are processed; leading NaN bars among them
            // are appended as NaN.
            if (Double.isNaN(source.numberAtIndex(mcIdx)))
            {
                target.add(Double.NaN);
            }
            else
            {
                break;
            }
        }

        for (int i = mcIdx; i < sourceSize; i++)
        {
            // Requiring i >= indParam keeps prevMcIdx at zero or above.
            if (i < indParam)
            {
                // 移動平均を計算できない
                target.add(Double.NaN);
                continue;
            }

            // A NaN or zero reference bar yields 100 instead of a division, so a zero price never
            // reaches the divisor.
            int prevMcIdx = i - indParam;
            // 1つ前の値がNaNもしくは0の場合は計算しない
            if (Double.isNaN(source.numberAtIndex(prevMcIdx)) || (source.numberAtIndex(prevMcIdx) == 0))
            {
                // 0割はさせない（＝100に設定する）
                target.add(CONST_DOUBLE_HUNDRED);
                continue;
            }

            // Ratio to the bar indParam back, in percent: 110 against 100 gives 110.
            target.add((source.numberAtIndex(i) / source.numberAtIndex(prevMcIdx)) * CONST_DOUBLE_HUNDRED);
        }
    }

    
    /**
     * Calc DM (+DM, -DM)
     * 
     * @param maxPrice MAX Price Value
     * @param minPrice MIN Price Value
     * @param plusDM (+DM) result
     * @param subDM (-DM) result
     * @param period period
     * @return result
     */
    public static boolean calcDM(
            DataValue maxPrice,
            DataValue minPrice,
            DataValue plusDM,
            DataValue subDM,
            int period)
    {
        // Only a negative period is rejected; zero is accepted.
        if (period < 0)
        {
            return false;
        }

        // Appends one value to each output per bar of maxPrice, from index 0, regardless of how
        // many values the outputs already hold.
        for (int i = 0; i < maxPrice.size(); i++)
        {
            if (i < period)
            {
                // 計算できない領域は当然持っていない。不正値紛れないようにそのまま、NANの値で埋めておく
                plusDM.add(Double.NaN);
                subDM.add(Double.NaN);
                continue;
            }

            // Each bar is compared with the one before it; a NaN in either bar's high or low makes
            // both outputs NaN.
            int bIdx = i - 1;
            if (Double.isNaN(maxPrice.numberAtIndex(bIdx)) || Double.isNaN(minPrice.numberAtIndex(bIdx)) ||
                Double.isNaN(maxPrice.numberAtIndex(i)) || Double.isNaN(minPrice.numberAtIndex(i)))
            {
                plusDM.add(Double.NaN);
                subDM.add(Double.NaN);
                continue;
            }

            double mx = maxPrice.numberAtIndex(i) - maxPrice.numberAtIndex(bIdx) ;
            // mx is the rise of the high and mn the fall of the low. Only the larger of the two
            // counts, and only if it is positive, so at most one output is non-zero and equal
            // moves give zero for both. Example: high 10 to 12 gives mx 2, low 9 to 8.5 gives mn
            // 0.5, so +DM is 2 and -DM is 0.
            double mn = minPrice.numberAtIndex(bIdx) - minPrice.numberAtIndex(i);

            // (+DM)
            if ((mx > mn) && (mx > 0))
            {
                plusDM.add(mx);
            }
            else
            {
                plusDM.add(0d);
            }

            // (-DM)
            if ((mx < mn) && (mn > 0))
            {
                subDM.add(mn);
            }
            else
            {
                subDM.add(0d);
            }
        }

        return true;
    }

    /**
     * Calculate ATR data.
     * 
     * @param indParam Indicator Parameter
     * @param source Source Value
     * @param high High Value
     * @param low Low Value
     * @param startIndex start index
     * @return result data
     */
    public static double[] calcATR(int indParam, DataValue source, DataValue high, DataValue low, int startIndex)
    {
        // source supplies closes and is sized against; high and low are read at the same
        // positions, so they must be at least as long.
        double[] ret = new double[source.size()];

        // 移動平均のバー数に満たない前の期間NanでTR値を初期化
        int idx = 0;
        // No bound check against source size is made here, so startIndex must not exceed it.
        for (idx = 0; idx < startIndex; idx++)
        {
            ret[idx] = Double.NaN;
        }

        // 基礎データの前回値が除外される場合も考慮して、NaNじゃないときを探す
        for (; idx < source.size(); idx++)
        {
            // A bar is usable only when its close, high and low are all valid; earlier unusable
            // bars stay NaN.
            if ((Double.isNaN(source.numberAtIndex(idx))) ||
                (Double.isNaN(high.numberAtIndex(idx))) ||
                (Double.isNaN(low.numberAtIndex(idx))))
            {
                ret[idx] = Double.NaN;
                continue;
            }

            break;
        }

        // Warm-up is measured from the first usable bar, so the first average falls at
        // idx+indParam-1.
        for (int i = idx; i < source.size(); i++)
        {
            // インジ範囲計算期間に満たない
            if (i < (idx + indParam - 1))
            {
                ret[i] = Double.NaN;
            }
            else
            {
                // 移動平均計算
                double sumTr = 0d;
                // Averages true range over the window ending at i, each term pairing the previous
                // bar's close with the current high and low.
                for (int j = i - indParam + 1; j <= i; j++)
                {
                    // Bars with any NaN input are skipped, but the divisor below stays indParam,
                    // so a window with gaps averages lower.
                    double cl = source.numberAtIndex(j - 1);
                    double hi = high.numberAtIndex(j);
                    double lo = low.numberAtIndex(j);

                    // NaNを含む場合は加算しない
                    if (Double.isNaN(cl) || Double.isNaN(hi) || Double.isNaN(lo))
                    {
                        continue;
                    }

                    // True range is the largest of the three gaps. Example: high 12, low 10 and
                    // previous close 9 give max(2, 3, 1) = 3.
                    sumTr += getMaxDouble(new double[] {
                        Math.abs(hi - lo), // |高-安|
                        Math.abs(hi - cl), // |高 - 前日終値|
                        Math.abs(cl - lo)});// |前日終値 - 安|

                    // IMPORTANT!!
                    //  Calculate MAX from below
                    //  |（本日高値）－（本日安値）|
                    //  |（本日高値）－（前日終値）|
                    //  |（前日終値）－（本日安値）|
                }

                // 計算失敗
                if (Double.isNaN(sumTr))
                {
                    ret[i] = Double.NaN;
                }
                else
                {
                    // Example: indParam 3 with true ranges 3, 2 and 4 gives 9/3 = 3.
                    ret[i] = sumTr / indParam;
                }
            }
        }

        return ret;
    }

    /**
     * Calculate D.I.(DX)
     * 
     * @param plusDI (+DI)
     * @param subDI (-DI)
     * @param dx returns calculation result Data.
     * @param indParam Indicator Parameter
     * @return result (bool)
     */
    public static boolean calcDX(DataValue plusDI, DataValue subDI, DataValue dx, int indParam)
    {
        // Appends one value per bar of plusDI; subDI must be at least as long. The first indParam
        // bars are NaN.
        for (int i = 0; i < plusDI.size(); i++)
        {
            // ADXのParamより小さい範囲の値は取得しないのでSkip
            if (i < indParam)
            {
                dx.add(Double.NaN);
                continue;
            }

            // そもそも因子データが取れていない
            if ((Double.isNaN(plusDI.numberAtIndex(i))) || (Double.isNaN(subDI.numberAtIndex(i))))
            {
                dx.add(Double.NaN);
                continue;
            }

            // DX is the gap between the two indicators over their total, in percent: +DI 30 and
            // -DI 10 give 20/40*100 = 50.
            double absCalc = Math.abs(plusDI.numberAtIndex(i) - subDI.numberAtIndex(i));
            double calDi = plusDI.numberAtIndex(i) + subDI.numberAtIndex(i);

            // 0割りしないための処理
            if (calDi == 0d)
            {
                // A zero total writes 0 instead of dividing by zero.
                dx.add(0d);
            }
            else
            {
                double val = (absCalc / calDi) * 100;
                dx.add(val);
            }
        }

        return true;
    }    

    /**
     * Calculate Keltner Channels Upper/Loower data.
     * 
     * @param indParam Indicator Parameter
     * @param startIndex start index
     * @param closeData Close Data
     * @param atrData ATR Data
     * @param result result data
     * @return result result (bool)
     */
    public static boolean calcKC(int indParam, int startIndex, DataValue closeData, DataValue atrData, DataValue result)
    {
        // Returns false when close and ATR lengths differ; otherwise appends one value per close
        // bar to result.
        if (closeData.size() != atrData.size())
        {
            return false;
        }

        // 開始位置までスキップ
        int idx = 0;
        // Writes startIndex NaN values with no check against the data's length.
        for (idx = 0; idx < startIndex; idx++)
        {
            result.add(Double.NaN) ;
        }

        // インジ計算範囲に満たない範囲に関してもスキップ
        for (; idx < closeData.size(); idx++)
        {
            if (Double.isNaN(closeData.numberAtIndex(idx)))
            {
                result.add(Double.NaN);
                continue;
            }
            break;
        }

        // Warm-up compares the absolute index with indParam-1, not an offset from the first valid
        // bar.
        for (; idx < closeData.size(); idx++)
        {
            // インジ範囲計算期間に満たない
            if (idx < (indParam - 1))
            {
                result.add(Double.NaN);
                continue;
            }

            // 基準値を設定
            double minVal = atrData.numberAtIndex(idx);

            // 基準値を計算開始
            for (int j = idx - indParam + 1; j < idx; j++)
            {
                // 小さい方を採用
                if ((Double.isNaN(minVal) && !Double.isNaN(atrData.numberAtIndex(j))) ||
                    (!Double.isNaN(atrData.numberAtIndex(j))) && (!Double.isNaN(minVal)) &&
                    (atrData.numberAtIndex(j) < minVal))
                {
                    // Keeps the smallest ATR in the window from idx-indParam+1 to idx; NaN entries
                    // are ignored, and a NaN start value is replaced by the first valid one.
                    minVal = atrData.numberAtIndex(j);
                }
            }

            // 範囲からはずれたら、Nanで返す
            if (Double.isNaN(minVal))
            {
                result.add(Double.NaN);
            }
            else
            {
                // Close minus the window's lowest ATR: close 100 with ATR values 2, 1.5 and 3
                // gives 98.5.
                result.add(closeData.numberAtIndex(idx) - minVal);
            }
        }

        return true;
    }

    /**
     * Calculate High Low data.
     * 
     * @param indParam Indicator Parameter
     * @param startIndex start index
     * @param highData High Data
     * @param lowData Low Data
     * @param result result data
     * @return result result (bool)
     */
    public static boolean calcHL(int indParam, int startIndex, DataValue highData, DataValue lowData, DataValue result)
    {
        // Returns false when high and low lengths differ; otherwise appends one value per bar to
        // result.
        if (highData.size() != lowData.size())
        {
            return false;
        }

        // Lowデータの時点で移動平均が終了している部分に関してはスキップ
        int idx = 0;
        // Writes startIndex NaN values with no check against the data's length.
        for (idx = 0; idx < startIndex; idx++)
        {
            result.add(Double.NaN) ;
        }

        // インジ計算範囲に満たない範囲に関してもスキップ
        for (; idx < lowData.size(); idx++)
        {
            if ((Double.isNaN(lowData.numberAtIndex(idx))) ||
                (Double.isNaN(highData.numberAtIndex(idx))))
            {
                result.add(Double.NaN);
                continue;
            }
            break;
        }

        // (High-Low)の値を生成
        for (; idx < lowData.size(); idx++)
        {
            // インジ範囲計算期間に満たない
            if (idx < (indParam - 1))
            {
                result.add(Double.NaN);
                continue;
            }

            // 基準値を設定
            double minVal = lowData.numberAtIndex(idx);
            // The window's highest high and lowest low start from the current bar and are updated
            // from the earlier indParam-1 bars, ignoring NaN entries.
            double maxVal = highData.numberAtIndex(idx);

            // 基準値を計算開始
            for (int j = idx - indParam + 1; j < idx; j++)
            {
                // 小さい方を採用
                if ((Double.isNaN(minVal) && !Double.isNaN(lowData.numberAtIndex(j))) ||
                    (!Double.isNaN(lowData.numberAtIndex(j))) && (!Double.isNaN(minVal)) &&
                    (lowData.numberAtIndex(j) < minVal))
                {
                    minVal = lowData.numberAtIndex(j);
                }

                // 大きい方を採用
                if ((Double.isNaN(maxVal) && !Double.isNaN(highData.numberAtIndex(j))) ||
                    (!Double.isNaN(highData.numberAtIndex(j))) && (!Double.isNaN(maxVal)) &&
                    (highData.numberAtIndex(j) > maxVal))
                {
                    maxVal = highData.numberAtIndex(j);
                }
            }

            // Range of the window, highest high minus lowest low: highs 5, 7, 6 and lows 3, 4, 2
            // give 7-2 = 5.
            if (Double.isNaN(minVal) || Double.isNaN(maxVal))
            {
                // 範囲からはずれたらNANで返す
                result.add(Double.NaN);
            }
            else
            {
                // (高値-安値)の値を求めて、代用
                result.add(maxVal - minVal);
            }
        }

        return true;
    }
    
    
    /**
     * Calculate 買いエネルギーデータ
     * 
     * @param period Indicator Parameter
     * @param pMax my Price Data
     * @param pMiddle Middle Data
     * @param startIdx start index
     * @return result
     */
    public static double[] sumStrongEnergyData(int period, DataValue pMax, DataValue pMiddle, int startIdx){

        // Returns null when the two inputs differ in length; otherwise the array has one slot per
        // bar.
        if(pMax.size() != pMiddle.size()) {
            return null ;
        }

        double[] energyValue = new double[pMax.size()] ;
        
        double calc = 0d ;
        int index = 0 ;
        
        //参照列はBar数に満たない場合はスキップする
        for(index = 0; index < startIdx; index ++){
            energyValue[index] = Double.NaN ;
        }
        
        //参照列はBar数に満たない場合はスキップする
        for(; index < pMax.size(); index ++){
            if(Double.isNaN(pMax.numberAtIndex(index)) ||
               Double.isNaN(pMiddle.numberAtIndex(index))){
                
                energyValue[index] = Double.NaN ;
                continue ;
            }
            break ;
        }

        for(int i = index; i < pMax.size(); i ++){
            // Rolling sum of pMax minus pMiddle over period bars, not divided by period. Example:
            // period 2 with differences 1, 3, 2 gives NaN, 4, 5. A NaN after the first valid bar
            // makes calc, and every later output, NaN.
            calc += (pMax.numberAtIndex(i) - pMiddle.numberAtIndex(i)) ;
            
            //計算用のListに移動平均を設定
            if(i < index + period - 1){
                //移動平均を計算できない
                energyValue[i] = Double.NaN ;
            } else { 
                energyValue[i] = calc ;
                // The oldest difference leaves after the output is stored, so the next output
                // covers bars i-period+2 to i+1.
                calc -= (pMax.numberAtIndex(i - period + 1) - pMiddle.numberAtIndex(i - period + 1)) ;
            }
        }
        
        return energyValue ;
    }
    
    /**
     * Calculate 売りエネルギーデータ
     * 
     * @param period Indicator Parameter
     * @param pMin my Price Data
     * @param pMiddle Middle Data
     * @param startIdx start index
     * @return result
     */
    public static double[] sumWeakEnergyData(int period, DataValue pMin, DataValue pMiddle, int startIdx){

        // Returns null when the two inputs differ in length.
        if(pMin.size() != pMiddle.size()){
            return null ;
        }

        double[] energyValue = new double[pMin.size()] ;
        
        double calc = 0d ;
        int index = 0 ;
        
        //参照列はBar数に満たない場合はスキップする
        for(index = 0; index < startIdx; index ++){
            energyValue[index] = Double.NaN ;
        }
        
        //参照列はBar数に満たない場合はスキップする
        for(; index < pMin.size(); index ++){
            if(Double.isNaN(pMin.numberAtIndex(index)) ||
               Double.isNaN(pMiddle.numberAtIndex(index))){
                
                energyValue[index] = Double.NaN ;
                continue ;
            }
            break ;
        }

        for(int i = index; i < pMin.size(); i ++){
            // Same rolling sum as the buying version, using pMin minus pMiddle; the window again
            // starts at the first bar where both are valid.
            calc += (pMin.numberAtIndex(i) - pMiddle.numberAtIndex(i)) ;
            
            //計算用のListに移動平均を設定
            if(i < index + period - 1){
                //移動平均を計算できない
                energyValue[i] = Double.NaN ;
            } else { 
                energyValue[i] = calc ;
                // Drops the window's oldest difference after the output is stored.
                calc -= (pMin.numberAtIndex(i - period + 1) - pMiddle.numberAtIndex(i - period + 1)) ;
            }
        }
        
        return energyValue ;
    }

    /**
     * Calculate 買い人気度データ
     * 
     * @param indParam Indicator Parameter
     * @param highData my Price Data
     * @param closeData Close Data
     * @param startIdx start index
     * @return result data
     */
    public static double[] sumStrongPopularityData(
            int indParam,
            DataValue highData,
            DataValue closeData,
            int startIdx)
    {
        // (高値 - 前日終値)の期間合計
        if (highData.size() != closeData.size())
        {
            // Returns null when high and close lengths differ.
            return null;
        }

        double[] popularityVal = new double[highData.size()];

        double sumPrice = 0d;
        int index = 0;

        // 参照値NaNはスキップ
        for (index = 0; index < startIdx; index++)
        {
            popularityVal[index] = Double.NaN;
        }

        // データはBar数に満たない場合はスキップ
        for (; index < closeData.size(); index++)
        {
            if (Double.isNaN(highData.numberAtIndex(index)) ||
                Double.isNaN(closeData.numberAtIndex(index)))
            {
                popularityVal[index] = Double.NaN;
                continue;
            }
            break;
        }

        // Each term needs the previous bar's close, so the first bar is dropped when there is none
        // or it is NaN; with startIdx 0 the sum starts at bar 1. That dropped bar keeps its zero
        // slot.
        if ((index == 0) || ((index > 0) && (Double.isNaN(closeData.numberAtIndex(index - 1)))))
        {
            // 前日終値が存在しないかNaNなら、
            //  その時点での計算は諦める
            index++;
        }

        // 人気度計算
        for (int i = index; i < highData.size(); i++)
        {
            // 参照する前日終値
            int prevIndex = i - 1;
            // Adds today's high minus the previous close.
            sumPrice += (highData.numberAtIndex(i) - closeData.numberAtIndex(prevIndex));

            // 計算用のListに移動平均を設定
            if (i < (index + indParam - 1))
            {
                // 移動平均を計算できない
                popularityVal[i] = Double.NaN;
            }
            else
            {
                // 合計値を設定し、期間外の値を差し引く
                popularityVal[i] = sumPrice;
                prevIndex = i - indParam;
                // Removes the term added indParam bars ago, that bar's high minus the close before
                // it. Example with indParam 3 and i 5: high[3] minus close[2] leaves the sum.
                sumPrice -= (highData.numberAtIndex(prevIndex + 1) - closeData.numberAtIndex(prevIndex));
            }
        }

        return popularityVal;
    }

    /**
     * Calculate 売り人気度データ
     * 
     * @param indParam Indicator Parameter
     * @param closeData Close Data
     * @param lowData my Price Data
     * @param startIdx start index
     * @return result data
     */
    public static double[] sumWeakPopularityData(
            int indParam,
            DataValue closeData,
            DataValue lowData,
            int startIdx)
    {
        // (前日終値 - 安値)の期間合計
        if (lowData.size() != closeData.size())
        {
            // Returns null when low and close lengths differ.
            return null;
        }

        double[] popularityVal = new double[lowData.size()];

        double sumPrice = 0d;
        int index = 0;

        // 参照値NaNはスキップ
        for (index = 0; index < startIdx; index++)
        {
            popularityVal[index] = Double.NaN;
        }

        // データはBar数に満たない場合はスキップ
        for (; index < closeData.size(); index++)
        {
            if (Double.isNaN(lowData.numberAtIndex(index)) ||
                Double.isNaN(closeData.numberAtIndex(index)))
            {
                popularityVal[index] = Double.NaN;
                continue;
            }
            break;
        }

        // The start moves one bar later when index is 0 or the low of the previous bar is NaN;
        // that dropped bar keeps its zero slot.
        if ((index == 0) || ((index > 0) && (Double.isNaN(lowData.numberAtIndex(index - 1)))))
        {
            // 前日値が存在しないかNaNなら、
            //  その時点での計算は諦める
            index++;
        }

        // 人気度計算
        for (int i = index; i < lowData.size(); i++)
        {
            // 参照する前日終値
            int prevIndex = i - 1;
            // Adds the previous close minus today's low.
            sumPrice += (closeData.numberAtIndex(prevIndex) - lowData.numberAtIndex(i));

            // 計算用のListに移動平均を設定
            if (i < (index + indParam - 1))
            {
                // 移動平均を計算できない
                popularityVal[i] = Double.NaN;
            }
            else
            {
                // 合計値を設定し、期間外の値を差し引く
                popularityVal[i] = sumPrice;
                prevIndex = i - indParam;
                // Removes the term added indParam bars ago, the close at i-indParam minus the low
                // one bar later.
                sumPrice -= (closeData.numberAtIndex(prevIndex) - lowData.numberAtIndex(prevIndex + 1));
            }
        }

        return popularityVal;
    }

    /**
     * Calculate 上昇/下降UpDown 出来高データ
     * 
     * @param indParam Indicator Parameter
     * @param source Source PriceData
     * @param volumeData Volume Data
     * @param startIdx Start idx
     * @param type UpDown type
     * @return result data
     */
    public static double[] sumVolumeData(
            int indParam,
            DataValue source,
            DataValue volumeData,
            int startIdx,
            ChangeTypeEnum type)
    {
        // Returns null when source and volume lengths differ or indParam is not positive.
        if ((source.size() != volumeData.size()) || (indParam <= 0))
        {
            return null;
        }

        double[] volumeVal = new double[source.size()];

        double sumVolume = 0d;
        int index = 0;

        // 参照値NaNはスキップ
        for (index = 0; index < startIdx; index++)
        {
            volumeVal[index] = Double.NaN;
        }

        // データはBar数に満たない場合はスキップ
        for (; index < source.size(); index++)
        {
            if (Double.isNaN(source.numberAtIndex(index)) ||
                Double.isNaN(volumeData.numberAtIndex(index)))
            {
                volumeVal[index] = Double.NaN;
                continue;
            }
            break;
        }

        for (int i = index; i < source.size(); i++)
        {
            // A bar with no valid predecessor has no direction; its volume counts only for
            // NO_CHANGE. Every other bar adds its volume when its move against the previous bar
            // matches type: up, down or equal.
            if ((i == 0) || ((i > 0) && (Double.isNaN(source.numberAtIndex(i - 1)))))
            {
                //始め
                if (type == ChangeTypeEnum.NO_CHANGE)
                {
                    sumVolume += volumeData.numberAtIndex(i);
                }
            }
            else if (((type == ChangeTypeEnum.UP) &&
                      (source.numberAtIndex(i) > source.numberAtIndex(i - 1))) ||
                     ((type == ChangeTypeEnum.DOWN) &&
                      (source.numberAtIndex(i) < source.numberAtIndex(i - 1))) ||
                     ((type == ChangeTypeEnum.NO_CHANGE) &&
                      (source.numberAtIndex(i) == source.numberAtIndex(i - 1))))
            {
                // 始めの値以降
                if (!Double.isNaN(volumeData.numberAtIndex(i)))
                {
                    // 指定されたタイプの場合のみ計算
                    sumVolume += volumeData.numberAtIndex(i);
                }
            }

            // 計算用のListに移動平均を設定
            if (i < (index + indParam - 1))
            {
                // 移動平均を計算できない
                volumeVal[i] = Double.NaN;
            }
            else
            {
                // 合計値を設定
                volumeVal[i] = sumVolume;

                // 前の値がNaNの場合は差し引かない
                if ((i <= 0) || !Double.isNaN(source.numberAtIndex(i - 1)))
                {
                    // After the sum is stored, the window's oldest bar, i-indParam+1, loses its
                    // volume only if that bar's own move matched type, mirroring how it was added.
                    // For NO_CHANGE a NaN predecessor also counts as a match, matching the
                    // first-bar rule. Example with UP and indParam 3: the output at i covers bars
                    // i-2 to i, then bar i-2's volume leaves if that bar rose from bar i-3.
                    if (((type == ChangeTypeEnum.UP) &&
                         (source.numberAtIndex(i - indParam + 1) > source.numberAtIndex(i - indParam))) ||
                        ((type == ChangeTypeEnum.DOWN) &&
                         (source.numberAtIndex(i - indParam + 1) < source.numberAtIndex(i - indParam))) ||
                        ((type == ChangeTypeEnum.NO_CHANGE) && (Double.isNaN(source.numberAtIndex(i - indParam)) ||
                         (source.numberAtIndex(i - indParam + 1) == source.numberAtIndex(i - indParam)))))
                    {
                        // 出来高を差し引く
                        if (!Double.isNaN(volumeData.numberAtIndex(i - indParam + 1)))
                        {
                            // NaN volume was never added, so it is not subtracted either.
                            sumVolume -= volumeData.numberAtIndex(i - indParam + 1);
                        }
                    }
                }
            }
        }

        return volumeVal;
    }

    /**
     * 一番高いところを算出
     * 
     * @param period 期間
     * @param priceData 価格データ
     * @param startIndex 開始位置
     * @return 期間の最高値
     */
    public static double[] calcHighest(int period, DataValue priceData, int startIndex){
        // Returns null for a non-positive period or null or empty data.
        if(period <= 0 || priceData == null || priceData.size() == 0){
            return null ; 
        }

        int index = 0 ;
        double[] max = new double[priceData.size()] ;

        //参照列はBar数に満たない場合はスキップする
        for(index = 0; index < startIndex; index ++){
            max[index] = Double.NaN ;
        }
        
        //参照列はBar数に満たない場合はスキップする
        for(; index < priceData.size(); index ++){
            if (Double.isNaN(priceData.numberAtIndex(index)))
            {
                max[index] = Double.NaN ;
                continue;
            }
            break;
        }

        for (; index < priceData.size(); index++)
        {
            // Warm-up compares the absolute index with period-1, not an offset from the first
            // valid bar.
            if (index < period - 1)
            {
                // 計算期間に満たない
                max[index] = Double.NaN;
                continue;
            }

            double maxVal = priceData.numberAtIndex(index);
            // A NaN current bar gives NaN even when earlier bars in the window are valid.
            if (Double.isNaN(maxVal))
            {
                max[index] = Double.NaN;
                continue;
            }

            // Scans the previous period-1 bars, ignoring NaN entries. Example: period 3 over 4, 9,
            // 6 gives 9.
            for (int i = index - period + 1; i < index; i++)
            {
                // 大きいほうを選定
                if (!Double.isNaN(priceData.numberAtIndex(i)) && !Double.isNaN(maxVal) &&
                    (priceData.numberAtIndex(i) > maxVal))
                {
                    // 高い方を設定
                    maxVal = priceData.numberAtIndex(i);
                }
            }

            max[index] = maxVal;
        }

        return max ;
    }
    
    /**
     * Calculate lowest。
     * 
     * @param period Period
     * @param priceData Price Data
     * @param startIndex start index
     * @return result data
     */
    public static double[] calcLowest(
            int period,
            DataValue priceData,
            int startIndex)
    {
        // Returns null for a non-positive period or null or empty data.
        if ((period <= 0) || (priceData == null) || (priceData.size() == 0))
        {
            return null;
        }

        int index = 0;
        double[] min = new double[priceData.size()];

        // 参照列はBar数に満たない場合はスキップする
        for (index = 0; index < startIndex; index++)
        {
            min[index] = Double.NaN;
        }

        // 参照列はBar数に満たない場合はスキップする
        for (; index < priceData.size(); index++)
        {
            if (Double.isNaN(priceData.numberAtIndex(index)))
            {
                min[index] = Double.NaN;
                continue;
            }
            break;
        }

        for (; index < priceData.size(); index++)
        {
            // Warm-up uses the absolute index, as in calcHighest.
            if (index < period - 1)
            {
                // 計算期間に満たない
                min[index] = Double.NaN;
                continue;
            }

            double minVal = priceData.numberAtIndex(index);
            if (Double.isNaN(minVal))
            {
                min[index] = Double.NaN;
                continue;
            }

            // Scans the previous period-1 bars, ignoring NaN entries. Example: period 3 over 4, 9,
            // 6 gives 4.
            for (int i = index - period + 1; i < index; i++)
            {
                // 小さいほうを選定
                if (!Double.isNaN(priceData.numberAtIndex(i)) && !Double.isNaN(minVal) &&
                    (priceData.numberAtIndex(i) < minVal))
                {
                    // 低い値を設定
                    minVal = priceData.numberAtIndex(i);
                }
            }

            min[index] = minVal;
        }

        return min;
    }
    
    /**
     * Calc MA Data
     * 
     * @param indParam Parameter
     * @param highData High Data
     * @param lowData Low Data
     * @param closeData Close Data
     * @param startIndex start index
     * @return result data
     */
    public static DataValue calcMaData(            
            int indParam,
            DataValue highData,
            DataValue lowData,
            DataValue closeData,
            int startIndex)
    {
        // Returns null unless high, low and close all have the same length; the result is a new
        // DataValue.
        if ((highData.size() != lowData.size()) ||
            (highData.size() != closeData.size()))
        {
            return null;
        }

        DataValue maData = new DataValue();

        // MAのバー数に満たない前の期間NanでTR値を初期化
        int idx = 0;
        for (idx = 0; idx < startIndex; idx++)
        {
            maData.add(Double.NaN);
        }

        // 基礎データの前回値が除外される場合も考慮して、NaNじゃないときを探す
        for (; idx < highData.size(); idx++)
        {
            if ((Double.isNaN(highData.numberAtIndex(idx))) ||
                (Double.isNaN(lowData.numberAtIndex(idx))) ||
                (Double.isNaN(closeData.numberAtIndex(idx))))
            {
                maData.add(Double.NaN);
                continue;
            }
            break;
        }

        // Warm-up uses the absolute index, not an offset from the first valid bar.
        for (int i = idx; i < highData.size(); i++)
        {
            // インジ範囲計算期間に満たない
            if (i < (indParam - 1))
            {
                maData.add(Double.NaN);
            }
            else
            {
                // 移動平均計算
                double sum = 0d;
                // j+1 runs over bars i-indParam+1 to i, the window ending at the current bar.
                for (int j = i - indParam; j < i; j++)
                {
                    // NANがある場合は、その日全てのデータが信頼できない＝>NAN
                    if (Double.isNaN(highData.numberAtIndex(j + 1)) ||
                        Double.isNaN(lowData.numberAtIndex(j + 1)) ||
                        Double.isNaN(closeData.numberAtIndex(j + 1)))
                    {
                        continue;
                    }

                    // Adds the bar's typical price, the mean of high, low and close. Bars with NaN
                    // are skipped, but the divisor stays indParam. Example with indParam 2: bars
                    // (12,8,10) and (15,9,12) give 10 and 12, so the average is 11.
                    sum += (highData.numberAtIndex(j + 1) +
                            lowData.numberAtIndex(j + 1) +
                            closeData.numberAtIndex(j + 1)) / 3d;
                }

                // 移動平均を求める
                maData.add(sum / indParam);
            }
        }

        return maData;
    }
    
    /**
     * Calc Md Data
     * 
     * @param indParam Parameter
     * @param highData High Data
     * @param lowData Low Data
     * @param closeData Close Data
     * @param dataMA Moving Average Data
     * @param startIndex start index
     * @return result data
     */
    public static DataValue calcMdData(
            int indParam,
            DataValue highData,
            DataValue lowData,
            DataValue closeData,
            DataValue dataMA,
            int startIndex)
    {
        // Returns null unless high, low, close and dataMA all have the same length.
        if ((highData.size() != lowData.size()) ||
            (highData.size() != closeData.size()) ||
            (highData.size() != dataMA.size()))
        {
            return null;
        }

        DataValue maData = new DataValue();

        // MAのバー数に満たない前の期間NanでTR値を初期化
        int idx = 0;
        for (idx = 0; idx < startIndex; idx++)
        {
            maData.add(Double.NaN);
        }

        // 基礎データの前回値が除外される場合も考慮して、NaNじゃないときを探す
        for (; idx < highData.size(); idx++)
        {
            if ((Double.isNaN(highData.numberAtIndex(idx))) ||
                (Double.isNaN(lowData.numberAtIndex(idx))) ||
                (Double.isNaN(closeData.numberAtIndex(idx))) ||
                (Double.isNaN(dataMA.numberAtIndex(idx))))
            {
                maData.add(Double.NaN);
                continue;
            }
            break;
        }

        for (int i = idx; i < highData.size(); i++)
        {
            // インジ範囲計算期間に満たない
            if (i < (indParam - 1))
            {
                maData.add(Double.NaN);
            }
            else
            {
                // 移動平均計算
                double sum = 0d;
                // Uses the same window as calcMaData, but every term is measured against the
                // current bar's dataMA value. When that value is NaN, all terms are skipped and
                // the result is 0.
                for (int j = i - indParam; j < i; j++)
                {
                    // NANがある場合は、その日全てのデータが信頼できない＝>NAN
                    if (Double.isNaN(highData.numberAtIndex(j + 1)) ||
                        Double.isNaN(lowData.numberAtIndex(j + 1)) ||
                        Double.isNaN(closeData.numberAtIndex(j + 1)) ||
                        Double.isNaN(dataMA.numberAtIndex(i)))
                    {
                        continue;
                    }

                    // Mean absolute deviation of typical prices from the average: typical prices
                    // 10 and 12 against an average of 11 give (1+1)/2 = 1.
                    sum += Math.abs((highData.numberAtIndex(j + 1) +
                            lowData.numberAtIndex(j + 1) +
                            closeData.numberAtIndex(j + 1)) / 3d -
                            dataMA.numberAtIndex(i));
                }

                // 移動平均を求める
                maData.add(sum / indParam);
            }
        }

        return maData;
    }
    
    /**
     * Calculate AVG of High/Low。
     * 
     * @param indParam Parameter
     * @param highData High Data
     * @param lowData Low Data
     * @param startIndex start index
     * @return 期間の高値・安値の平均値
     */
    public static List<Double> calcAvgOfHighLow(
            int indParam,
            DataValue highData,
            DataValue lowData,
            int startIndex)
    {
        // Returns null when lengths differ or indParam is not positive.
        if ((highData.size() != lowData.size()) || (indParam <= 0))
        {
            return null;
        }

        List<Double> avgHighLowData = new ArrayList<Double>();

        // Unlike the other methods, nothing is written for bars before startIndex, so the list
        // holds size minus startIndex entries and entry k describes bar startIndex+k.
        int idx = startIndex;
        for (; idx < highData.size(); idx++)
        {
            if ((Double.isNaN(highData.numberAtIndex(idx))) ||
                (Double.isNaN(lowData.numberAtIndex(idx))))
            {
                avgHighLowData.add(Double.NaN);
                continue;
            }
            break;
        }

        // Warm-up uses the absolute index, not an offset from startIndex.
        for (int i = idx; i < highData.size(); i++)
        {
            // インジ範囲計算期間に満たない
            if (i < (indParam - 1))
            {
                avgHighLowData.add(Double.NaN);
                continue;
            }

            // 期間の最大値・最小値を算出
            double maxValue = highData.numberAtIndex(i);
            double minValue = lowData.numberAtIndex(i);
            // Scans bars i-indParam+1 to i, skipping any bar with a NaN high or low. If the
            // current bar itself holds NaN, the comparisons never replace it and the midpoint is
            // NaN.
            for (int j = i - indParam; j < i; j++)
            {
                if ((Double.isNaN(highData.numberAtIndex(j + 1))) ||
                    (Double.isNaN(lowData.numberAtIndex(j + 1))))
                {
                    continue;
                }

                // 期間の高値のみ抜き出し
                if (!Double.isNaN(highData.numberAtIndex(j + 1)))
                {
                    if (highData.numberAtIndex(j + 1) > maxValue)
                    {
                        // 期間の最大値を抜き出し
                        maxValue = highData.numberAtIndex(j + 1);
                    }
                }

                // 期間の安値のみ抜き出し
                if (!Double.isNaN(lowData.numberAtIndex(j + 1)))
                {
                    // The stored value is the midpoint of the window's extremes: highest high 12
                    // and lowest low 8 give 10.
                    if (lowData.numberAtIndex(j + 1) < minValue)
                    {
                        // 期間の最小値を抜き出し
                        minValue = lowData.numberAtIndex(j + 1);
                    }
                }
            }

            // 格納
            avgHighLowData.add((maxValue + minValue) / 2.0f);
        }

        return avgHighLowData;
    }


    /*
     * 一番大きい値を返す。nullもしくは空の場合はNanを返す
     */
    private static double getMaxDouble(double[] values){

        // Starts at 1 because values[0] seeds max.
        int     i = 1 ;
        double  max ;

        if(values == null || values.length == 0){
            return Double.NaN ;
        }

        // A NaN first element stays the result, since comparisons with NaN are false; a later NaN
        // is passed over. calcATR only passes non-NaN terms.
        max = values[0] ;

        while(i < values.length){
            if(values[i] > max){
                max = values[i] ;
            }

            i ++ ;
        }

        return max ;
    }
    
    /**
     * Calculate Max Value from index
     * 
     * @param days 期間
     * @param index Start Index
     * @param value Value Ref.
     * @return result Value
     */
    public static double calcFutureMaxData(int days, int index, DataValue value)
    {
        int valueSize = value.size();
        int next = index + 1;
        // When the bar after index does not exist or fewer than days bars remain from index, the
        // current bar's own value is returned.
        if ((next >= valueSize) || ((valueSize - index) < days))
        {
            // 日付境界 / データ境界：計算はムリそうなので、現在の数値を取得することとする
            return value.numberAtIndex(index);
        }

        // The result starts from bar index+1, so even when days is 1 or less it is that next bar's
        // value.
        double ret = value.numberAtIndex(next);
        // Scans bars index+1 to index+days-1. Example: days 3 and index 5 read bars 6 and 7, so
        // values 4 and 9 give 9.
        for (; (next < (index + days)) && (next < valueSize); next++)
        {
            if (value.numberAtIndex(next) > ret)
            {
                    // より大きい値を取得
                    ret = value.numberAtIndex(next);
            }
        }

        return ret;
    }

    /**
     * Calculate Min Value from index
     * 
     * @param days 期間
     * @param index Start Index
     * @param value Value Ref.
     * @return result Value
     */
    public static double calcFutureMinData(int days, int index, DataValue value)
    {
        int valueSize = value.size();
        int next = index + 1;
        // Same boundary rule as calcFutureMaxData, returning the current bar's value.
        if ((next >= valueSize) || ((valueSize - index) < days))
        {
            // 日付境界 / データ境界：計算はムリそうなので、現在の数値を取得することとする
            return value.numberAtIndex(index);
        }

        // Mirrors calcFutureMaxData and keeps the smallest value over bars index+1 to
        // index+days-1: values 4 and 9 give 4.
        double ret = value.numberAtIndex(next);
        for (; (next < (index + days)) && (next < valueSize); next++)
        {
            if (value.numberAtIndex(next) < ret)
            {
                    // より小さい値を取得
                    ret = value.numberAtIndex(next);
            }
        }

        return ret;
    }
}
