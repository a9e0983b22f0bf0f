/*
 * Draws a chart's overlay: the frame, symbol and side label, chart type and each block's
 * technical-parameter legend. In the single-chart layout it also draws a crosshair and the data
 * values of the bar under the finger. Touches with one pointer go through doSingleTouch, which
 * stores the position in x and y, forwards events to the scroll view while canScroll holds, and
 * schedules a 400 ms check that opens the data display through the controller callback if the
 * finger is still down. Touches with two pointers go through doDoubleTouch, which turns pinch
 * distance into a display-data count. setScrollView, setEvent, setManagerEvent, setTechSettingInfo
 * and createTouchEventInfo are expected to run before drawing or touch handling.
 */
package elnenia.com.fxmobile.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.TimerTask;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.chart.multiTouch.LegacyTouchEventInfo;
import elnenia.com.fxmobile.chart.multiTouch.MultiTouchEventInfo;
import elnenia.com.fxmobile.chart.multiTouch.TouchEventInfo;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.common.util.SystemUtil;

public class DispDataView extends View {
	private boolean			isSupportMultiTouch;	// マルチタッチをサポートしているか否か
	/**
	 * Set on ACTION_DOWN and cleared on release, on a move of more than 5 px, on any two-finger
	 * event and by setTouchOff; the delayed task reads it to decide whether to open the data
	 * display.
	 */
	private boolean 		isTouchOn = false;		// タッチされ続けているか否か
	/**
	 * Set once the data display opens; while true, moves drive that display instead of scrolling,
	 * and ACTION_UP removes it.
	 */
	private boolean			isDrawDisp = false;		// 表示データを描いているか否か
	/**
	 * Reset to -1 on every move, so after a move a release counts as a tap only through the
	 * near-and-still-touching test.
	 */
	private int				lastXpos;				// タッチ開始時のスクロールX位置
	private int				lastYpos;				// タッチ開始時のスクロールY位置
	/**
	 * Cleared when one finger of a pinch lifts, so the remaining finger's events are not forwarded
	 * to the scroll view; reset on the next ACTION_DOWN.
	 */
	private boolean			canScroll = true;		// スクロール不可の場合はfalse
	/**
	 * Created on the thread that builds the view; the timer task posts through it so
	 * startDrawDispView runs on that thread.
	 */
	final Handler 			handler = new Handler();// ﾊﾝﾄﾞﾗ
	/**
	 * Set from outside; calcIndex adds it as an offset, and drawText shows nothing when the
	 * touched index falls outside startIndex to endIndex.
	 */
	public int				startIndex;				// 表示開始データのインデックス
	public int				endIndex;				// 表示終了データのインデックス
	/**
	 * Last touch position in view coordinates, used by drawing and, before being overwritten, by
	 * isNearToLast as the previous position.
	 */
	public float 			x;						// X座標
	public float 			y;						// Y座標	

	private final ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
					
	private static final float CONST_BORDER_WIDTH = 0.5f;	// 枠線の幅
	private List<Block> blockList;							// ブロックのリスト
	private boolean isDraw = false;							// チャートが描画されているか否か
	private TechSettingInfo techSettingInfo;				// テクニカル設定情報
	/**
	 * Divisor for the pixels per bar in calcIndex and getXPosByIndex, so it is expected to be
	 * positive; with drawWidth 600 and the default 60, each bar is 10 px wide.
	 */
	private int dispDataCount = 60;							// 表示データ数
	private ChartControllerCallBack event;
	private ChartManagerCallBack managerEvent;				// チャートマネージャークラスとのインターフェース
	private ChartView chartView;							// このチャートの親となるチャートﾋﾞｭｰ
	private ChartScrollView scrollView;						// このビューの親となるスクロールビュー
	private int chartIndex;									// チャートインデックス
	private boolean isChartSelected = false;				// チャートを選択した場合はtrue
	private Common.ChartCategoryEnum chartCategoryEnum;		// チャートカテゴリー
	private TouchEventInfo touchEventInfo;					// タッチイベント用情報

	// ピンチ時の幅
	private float historicalDistance;

	// 履歴表示データ数
	private int historicalDispDataCount;

	// チャートのタッチイベントgesture
	private final ChartGestureListener chartGestureListener = new ChartGestureListener();

	// チャートのタッチイベント動作委譲用
	private final GestureDetector mGestureDetector;

	public DispDataView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// イベントハンドラ作成
		mGestureDetector = new GestureDetector(context, chartGestureListener);
	}

	public void setTechSettingInfo(TechSettingInfo techSettingInfo) {
		this.techSettingInfo = techSettingInfo;
	}

	public void setEvent(ChartControllerCallBack event) {
		this.event = event;
	}
	
	public void setManagerEvent(ChartManagerCallBack managerEvent)
	{
		this.managerEvent = managerEvent;
		this.chartGestureListener.setEvent(managerEvent);
	}
	
	public ChartView getChartView() {
		return chartView;
	}

	public void setChartView(ChartView chartView) {
		this.chartView = chartView;
	}

	public void setChartIndex(int chartIndex) {
		this.chartIndex = chartIndex;
		this.chartGestureListener.setChartIndex(chartIndex);
	}
	
	public int getChartIndex() {
		return chartIndex;
	}

	public void setSupportMultiTouch(boolean isSupport) {
		this.isSupportMultiTouch = isSupport;
	}
	
	public void setScrollView(ChartScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
	public List<Block> getBlockList() {
		return blockList;
	}

	public void setBlockList(List<Block> blockList) {
		this.blockList = blockList;
	}

	public void setChartCategoryEnum(
			Common.ChartCategoryEnum chartCategoryEnum) {
		this.chartCategoryEnum = chartCategoryEnum;
	}

	public boolean isChartSelected() {
		return isChartSelected;
	}

	public void setChartSelected(boolean isChartSelected) {
		this.isChartSelected = isChartSelected;
	}
	
	// 表示データ数を設定
	public void setDispDataCount(int dispDataCount) {
		this.dispDataCount = dispDataCount;
	}

	public void setDraw(boolean isDraw) {
		this.isDraw = isDraw;
	}

	/**
	 * Frame and labels are drawn whenever blockList is set. The crosshair needs isDraw, a touch
	 * inside the plot band, the single-chart layout, and an in-range index; drawText runs before
	 * drawLine, so an out-of-range index suppresses the lines too.
	 */
	@Override
	protected void onDraw(Canvas canvas) {	
		if (blockList == null){
			return;
		}
		
		// 枠線を描く
		this.drawBorderLine(canvas);
		
		// 銘柄、サイド名を表示
		this.drawSymbolAndSide(canvas);
		
		// チャートタイプを表示
		this.drawChartType(canvas);
		
		// サブテクニカル値を表示
		this.drawSubTechData(canvas);
		
		if ((this.chartCategoryEnum == Common.ChartCategoryEnum.TWO_CHART 
				|| this.chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) 
				&& this.isChartSelected) {
			// Marks the selected sub-chart in the two- and four-chart layouts.
			this.drawThinGrayBk(canvas);
		}
	
		if (isDraw == false) {
			return;
		}
		
		// Y軸のヘッダー、フッター部分の場合は何もしない
		if (this.y < ssc.getAxisFontSize()) {
			return;
		}
		if (this.y > ssc.chartHeight - ssc.getAxisFontSize()) {
			return;
		}
		
		// 1チャート表示時のみ表示する
		if (chartCategoryEnum != Common.ChartCategoryEnum.ONE_CHART) {
			return;
		}
		
		// 表示文字列を表示
		if (!this.drawText(canvas)) {
			return;
		}
		
		// ラインを描く
		this.drawLine(canvas);
		
	}
	
	/**
	 * データ表示線、データ表示原点を描く
	 * @param canvas キャンバス
	 */
	private void drawLine(Canvas canvas) {
		// 横線を描く
		Path line = new Path();
		// The horizontal line follows the raw touch y across the full chart width.
		line.moveTo(0, y);
		line.lineTo(ssc.chartWidth, y);
		
		// 縦線を描く
		Path line2 = new Path();
		// The vertical line is snapped to the centre of the bar under the finger rather than the
		// raw x.
		int index = this.calcIndex();
		float xPos = this.getXPosByIndex(index);
		line2.moveTo(xPos, ssc.getAxisFontSize());
		line2.lineTo(xPos, ssc.chartHeight - ssc.getAxisFontSize());
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GREEN);
        paint.setStyle(Style.STROKE);        
        paint.setStrokeWidth(1);
        
		Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setColor(Color.GREEN);
        paint2.setStyle(Style.STROKE);        
        paint2.setStrokeWidth(1);
        // Dashes of 5 px on and 5 px off, with a phase of 1.
        paint2.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));
                        
        // 横線、縦線を表示
        canvas.drawPath(line, paint);    	        	    	   	
        canvas.drawPath(line2, paint2); 
        
	}

	/**
	 * 表示文字列を描く
	 * @param canvas キャンバス
	 */
	private boolean drawText(Canvas canvas) {
		// Returns false without drawing when the touched index is outside startIndex to endIndex;
		// the caller then skips the lines as well.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
        paint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());	
        paint.setTextAlign(Align.LEFT);
        
        float posX;
        
        // 画面半分を超えた場合は左に表示させる。
        if (this.x < ssc.chartWidth / 2.0f){
        	posX = ssc.chartWidth - 100;
        	paint.setTextAlign(Align.RIGHT);
        } else {
        	posX = 100;
        }
        
        int index = this.calcIndex();
        
        // 範囲外は何もしない
        if (index < this.startIndex || index > this.endIndex) {
        	return false;
        }
        
        // Rows start two font heights down, and each row advances by one font height.
        float textY = ssc.getAxisFontSize() * 2;
        // Decimal places for the current symbol, used for every price value below.
        int scale = FXCommonUtil.getScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());
        
        for (Block block : blockList){        	
        	
        	List<TechInfo> techInfos = block.getTechInfos();
        	ChartData chartData = block.getChartData();
        	
	        // テクニカル名と表示データ名を表示する
	        for (int i = 0; i < techInfos.size(); i++) {
	        	TechInfo techInfo = techInfos.get(i);
	        	
	        	// テクニカル名は表示しない
	        	// テクニカル・表示データを表示
	        	if (techInfo.getTechName().equals("tech_name_total_volume_by _price")){
	        		textY = this.dispPriceVolumeDetailData(block, posX, textY, paint, canvas);
	        	} else {  	
		        	for (String dispDataName : techInfo.getDispDataNames()){
		        		StringBuilder str = new StringBuilder(dispDataName);
		        		String dataName = Utility.getDataNameByDispName(dispDataName);
	
		        		DataValue data = chartData.getData(dataName);
		        		// A display name with no matching series in the block's data produces no
		        		// row.
		        		if (data == null){
		        			continue;
		        		}
		        		
		        		str.append(":");
		        		
		        		// Times and dates are formatted from the series value, volume is shown
		        		// with no decimals, and all other values use the symbol's scale.
		        		switch(dispDataName){
		        			case "開始時刻":
		        			case "終了時刻":
		        				str.append(Utility.getStringTime(data.numberAtIndex(index)));
		        				break;
		        			case "開始日付":
		        			case "終了日付":
			        		case "カギ足安値日付":
			        		case "カギ足高値日付":
			        		case "PF安値日付":
			        		case "PF高値日付":
			        		case "新値足安値日付":
			        		case "新値足高値日付":
			        			str.append(Utility.getStringDate(data.numberAtIndex(index)));
			        			break;
			        		case "出来高":
			        			str.append(FXCommonUtil.parseStringByScale(data.numberAtIndex(index), 0));
			        			break;
			        		default:
			        			str.append(FXCommonUtil.parseStringByScale(data.numberAtIndex(index), scale));
			        			break;
		        		}
		        		
		        		canvas.drawText(str.toString(), posX, textY, paint);
		        		textY += ssc.getAxisFontSize();
		        	}
	        	}
			}
        }
        
        // Y軸の値を表示
        this.drawYValue(blockList.get(0), posX, textY, paint, canvas);
        
        return true;
	}
	
	/**
	 * Converts the touch y to a price within this block, finds the first band whose lower and
	 * upper bounds (both inclusive) contain it, and draws three rows. Returns startY unchanged
	 * when any series is missing or no band matches. The upper and lower series are read up to the
	 * size of the total series.
	 */
	private float dispPriceVolumeDetailData(Block block, float startX, float startY, Paint paint, Canvas canvas) {
		ChartData chartData = block.getChartData();
		int scale = FXCommonUtil.getScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());

		DataValue upData = chartData.getData("data_name_volume_by_price_upper");
		DataValue lowData = chartData.getData("data_name_volume_by_price_lower");
		DataValue totalData = chartData.getData("data_name_total_volume_by_price");
		
		if (upData == null || lowData == null || totalData == null){
			return startY;
		}
		
	    double clickedPrice = this.getVerticalPoint(y, chartData.min,
	    										chartData.max,
	    										block.getyMinCoordinate(),
	    										block.getyMaxCoordinate());
	    
	    float targetY = startY;
	    
	    int size = totalData.size();
	    
	    for (int i = 0; i < size; i++)
	    {
	    	double priceUpper = upData.numberAtIndex(i);
	    	double priceLower = lowData.numberAtIndex(i);
	    	double totalVolume = totalData.numberAtIndex(i);
		
	    	if (clickedPrice >= priceLower && clickedPrice <= priceUpper)
	    	{
	    		// 価格帯上
	    		canvas.drawText("価格帯上:" + FXCommonUtil.parseStringByScale(priceUpper, scale), startX, targetY, paint);
	    		targetY += ssc.getAxisFontSize();
	    		
	    		// 価格帯下
	    		canvas.drawText("価格帯下:" + FXCommonUtil.parseStringByScale(priceLower, scale), startX, targetY, paint);
	    		targetY += ssc.getAxisFontSize();
	    		
	    		// 価格帯別出来高
	    		canvas.drawText("帯別出来高:" + FXCommonUtil.parseStringByScale(totalVolume, 0), startX, targetY, paint);
	    		targetY += ssc.getAxisFontSize();
	    		
	    		break;
	    	}
	    }
	    
	    return targetY;
	}

	/**
	 * Y軸の値を表示する
	 * @param block ブロック
	 * @param x X座標
	 * @param startY Y座標開始点
	 * @param paint ペイント
	 * @param canvas キャンバス
	 */
	private void drawYValue(Block block, float x, float startY, Paint paint, Canvas canvas){
		ChartData chartData = block.getChartData();
		int scale = FXCommonUtil.getScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());
		// The touch y is mapped through the first block's value range and vertical coordinates.
		double point = this.getVerticalPoint(y, chartData.min,
												chartData.max,
												block.getyMinCoordinate(),
												block.getyMaxCoordinate());
	
		StringBuilder str = new StringBuilder("Y軸値");
		str.append(":");
		str.append(FXCommonUtil.parseStringByScale(point, scale));
		canvas.drawText(str.toString(), x, startY, paint);
	}
	
	/**
	 * タッチ位置よりインデックスを算出する
	 * @return インデックス
	 */
	private int calcIndex() {
		// Example: drawWidth 600 and dispDataCount 60 give 10 px per bar; x 125 gives floor(12.5)
		// = 12, plus startIndex.
		float perPixels = ssc.drawWidth / this.dispDataCount;
    	int index = (int) Math.floor((this.x / perPixels + startIndex));    	
    	return index;
	}
	
	/**
	 * 枠線を描く
	 * @param canvas キャンバス
	 */
	private void drawBorderLine(Canvas canvas) {
		// Outlines the view's bounds, extended by the border width on the right and bottom.
		Path line = new Path();
		line.moveTo(0, 0);
		line.lineTo(this.getWidth() + CONST_BORDER_WIDTH, 0);
		line.lineTo(this.getWidth() + CONST_BORDER_WIDTH, this.getHeight() + CONST_BORDER_WIDTH);
		line.lineTo(0, this.getHeight() + CONST_BORDER_WIDTH);
		line.lineTo(0, 0);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);        
        paint.setStrokeWidth(CONST_BORDER_WIDTH);
        
        canvas.drawPath(line, paint); 
	}
	
	/**
	 * 銘柄、サイド名を表示
	 * @param canvas キャンバス
	 */
	private void drawSymbolAndSide(Canvas canvas)
	{
		float techInfoFontSize;
		// Symbol name, two spaces, then a bid/ask label. The font is enlarged by 2 in the one- and
		// two-chart layouts and reduced by 4 in the four-chart layout, which passes true to
		// getStringBidAsk. Other categories get the base size and no side label.
		StringBuilder accountName = new StringBuilder(techSettingInfo.getSymbolName());
		accountName.append("  ");
		
		Paint paintLeftTop = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLeftTop.setColor(Color.LTGRAY);
		paintLeftTop.setTextAlign(Align.CENTER);
				
		ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
		
		techInfoFontSize = ssc.getTechInfoFontSize();
		
		if (this.chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART || this.chartCategoryEnum == Common.ChartCategoryEnum.TWO_CHART)
		{
			techInfoFontSize += 2;
			accountName.append(Utility.getStringBidAsk(techSettingInfo.getSide(), false));
		}
		else if (this.chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART)
		{
			techInfoFontSize = techInfoFontSize - 4;
			accountName.append(Utility.getStringBidAsk(techSettingInfo.getSide(), true));
		}
        
		paintLeftTop.setTextSize(techInfoFontSize);
		// Centred horizontally, with the baseline at one font height.
		canvas.drawText(accountName.toString(), ssc.chartWidth / 2.0f, techInfoFontSize, paintLeftTop);
	}
	
	/**
	 * チャートタイプを表示
	 * @param canvas キャンバス
	 */
	private void drawChartType(Canvas canvas)
	{		
		// Right-aligned at chartWidth on the same baseline as the symbol, with the same font-size
		// rule.
		String displayChartTypeTemp = Utility.getStrFromChartTypeEnum(techSettingInfo.getChartType());
			
		Paint paintLeftTop = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLeftTop.setColor(Color.LTGRAY);
		paintLeftTop.setTextAlign(Align.RIGHT);
		
		float techInfoFontSize = ssc.getTechInfoFontSize();
		
		if (this.chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART || this.chartCategoryEnum == Common.ChartCategoryEnum.TWO_CHART)
		{
			techInfoFontSize += 2;
		}
		else if (this.chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART)
		{
			techInfoFontSize = techInfoFontSize - 4;
		}
		
		paintLeftTop.setTextSize(techInfoFontSize);
		
		canvas.drawText(displayChartTypeTemp, ssc.chartWidth, techInfoFontSize, paintLeftTop);
	}	
	
	/**
	 * サブテクニカル値を表示
	 * @param canvas
	 */
	private void drawSubTechData(Canvas canvas)
	{
		float techInfoFontSize;
		
		if (blockList == null)
		{
			return;
		}
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.LTGRAY);
		paint.setTextAlign(Align.LEFT);
		
		ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
		techInfoFontSize = ssc.getTechInfoFontSize();
		
		paint.setTextSize(techInfoFontSize);
		
		// ブロックの種類によって処理を切り替える
		for (Block block : blockList)
		{
			// Price blocks and the pf, sinne, kagi and rw blocks all get the vertical price-style
			// legend; every other block gets the single-row layout.
			if (block.getBlockName().equals("block_name_price"))
			{
				this.drawSubTechDataOfPriceBk(canvas, block);
			}
			else if (block.getBlockName().equals("block_name_pf")
					|| block.getBlockName().equals("block_name_sinne")
					|| block.getBlockName().equals("block_name_kagi")
					|| block.getBlockName().equals("block_name_rw"))
			{
				this.drawSubTechDataOfPriceBk(canvas, block);
			}
			else
			{
				this.drawSubTechDataOfOtherBk(canvas, block);
			}
		}
	}
	
	/**
	 * 主にローソク足のテクニカルを描画する
	 * @param canvas
	 * @param block
	 */
	private void drawSubTechDataOfPriceBk(Canvas canvas, Block block)
	{
		// Draws a vertical list starting two font heights down: a technique's name row, then one
		// row per parameter. The font is adjusted by +1 in the one-chart layout, unlike the
		// header's +2. The none, tick and price techniques and any missing parameter produce no
		// rows.
		float techInfoFontSize;

		Paint paintLeftTop = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLeftTop.setColor(Color.LTGRAY);
		paintLeftTop.setTextAlign(Align.LEFT);

		ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();

		techInfoFontSize = ssc.getTechInfoFontSize();

		if (this.chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART)
		{
			techInfoFontSize += 1;
		}
		else if (this.chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART)
		{
			techInfoFontSize = techInfoFontSize - 4;
		}

		paintLeftTop.setTextSize(techInfoFontSize);
		
		float posY = techInfoFontSize + techInfoFontSize;
		
		List<TechInfo> techInfos = block.getTechInfos();

		for (TechInfo techInfo : techInfos)
		{
			if (techInfo.getTechName().equals("tech_name_none") || techInfo.getTechName().equals("tech_name_tick")
					|| techInfo.getTechName().equals("tech_name_price"))
			{
				continue;
			}
			
			String techStr = techInfo.getTechName();
			String dispDataName;
			
			paintLeftTop.setColor(Color.LTGRAY);
			canvas.drawText(Utility.getTechDispNameByTechName(techStr), 0f, posY, paintLeftTop);
			posY = posY + techInfoFontSize;
			
			for (String subTechDispName : techInfo.getDispDataNames())
			{
				dispDataName = Utility.getSubTechNameByDispName(subTechDispName);
				TechParam subTechParam = techInfo.getSubTechParam(dispDataName);
				
				if (subTechParam == null)
				{
					continue;
				}
				
				double value = subTechParam.getParamByIndex(0);
				paintLeftTop.setColor(subTechParam.getColor());	
				StringBuilder displayData = new StringBuilder(subTechDispName);
				displayData.append(": ");
				
				// 出来高x価格帯は小数点以下も表示する
				if (dispDataName.equals("sub_tech_name_volume_by_price"))
				{
					int scale = FXCommonUtil.getScale(managerEvent.getCurrentActivity(), techSettingInfo.getSymbolName());
					// Converts the value to a string and back with NaN as the fallback, then
					// formats it with the symbol's decimals; for example, scale 3 gives "%.3f".
					// The row is drawn in light gray rather than the parameter's colour.
					double doubleValue = FXCommonUtil.tryParseDouble(String.valueOf(value), Double.NaN, scale);					
					displayData.append(String.format("%." +scale+"f", doubleValue));
					paintLeftTop.setColor(Color.LTGRAY);	
				}
				else
				{
					// All other parameters go through formatParamToStr after a cast to float.
					displayData.append(Utility.formatParamToStr((float)value));
				}				
					
				canvas.drawText(displayData.toString(), 0f, posY, paintLeftTop);
				posY = posY + techInfoFontSize;							
			}
		}
	}
	
	/**
	 * 主にローソク足以外のテクニカルを描画する
	 * @param canvas
	 * @param block
	 */
	private void drawSubTechDataOfOtherBk(Canvas canvas, Block block)
	{
		// Lays out entries in one row at the block's yMinCoordinate, advancing x by each text's
		// measured width plus 10 px.
		float techInfoFontSize;
		Rect bounds;
		
		Paint paintLeftTop = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLeftTop.setColor(Color.LTGRAY);
		paintLeftTop.setTextAlign(Align.LEFT);

		ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();

		techInfoFontSize = ssc.getTechInfoFontSize();

		if (this.chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART)
		{
			techInfoFontSize += 1;
		}
		else if (this.chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART)
		{
			techInfoFontSize = techInfoFontSize - 4;
		}
		
		paintLeftTop.setTextSize(techInfoFontSize);
		
		float posX = 0f;
		
		List<TechInfo> techInfos = block.getTechInfos();

		for (TechInfo techInfo : techInfos)
		{
			if (techInfo.getTechName().equals("tech_name_none") || techInfo.getTechName().equals("tech_name_price")
					|| techInfo.getTechName().equals("tech_name_tick"))
			{
				continue;
			}
			
			for (String subTechDispName : techInfo.getDispDataNames())
			{
				String subTechName = Utility.getSubTechNameByDispName(subTechDispName);
				
				// 出来高の場合は、色のみ変更してその場に描画
				if (techInfo.getTechName().equals("tech_name_volume"))
				{					
					// For the volume technique, only a white label is drawn, and the loop leaves
					// that technique's display names.
					paintLeftTop.setColor(Color.WHITE);
					canvas.drawText("出来高", posX, (float) block.getyMinCoordinate(), paintLeftTop);					
					break;
				}
		
				TechParam subTechParam = techInfo.getSubTechParam(subTechName);
				double param1 = subTechParam.getParamByIndex(0);
				paintLeftTop.setColor(subTechParam.getColor());	
				StringBuilder displayData = new StringBuilder(subTechDispName);
				displayData.append(":");
				// Parameters are truncated to int; MACD shows its first two parameters, for
				// example "MACD:12,26".
				displayData.append((int)param1);
				
				if (subTechName.equals("sub_tech_name_macd"))
				{
					double param2 = subTechParam.getParamByIndex(1);
					displayData.append(",");
					displayData.append((int)param2);
				}
				
				canvas.drawText(displayData.toString(), posX, (float) block.getyMinCoordinate(), paintLeftTop);	
				bounds = new Rect();
				paintLeftTop.getTextBounds(displayData.toString(), 0, displayData.length(), bounds);
				posX = posX + bounds.width() + 10; 					
			}
		}		
	}
	
	/**
	 * チャートを薄いグレーで塗りつぶす
	 * @param canvas キャンバス
	 */
	private void drawThinGrayBk(Canvas canvas)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        // Alpha 100 of 255 gives a translucent light-gray wash over the whole chart area.
        paint.setColor(Color.argb(100, 200, 200, 200));
        
        ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
        canvas.drawRect(0, 0, ssc.chartWidth, ssc.chartHeight, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (!isSupportMultiTouch) {
			return doSingleTouch(event);
		}
		
		// Needs touchEventInfo from createTouchEventInfo; fewer than two pointers still go to
		// single-touch handling.
		touchEventInfo.setMotionEvent(event);
		
		if (touchEventInfo.getPointerCount() < 2) {
			return doSingleTouch(event);
		}
		
		return doDoubleTouch(event);
	}
	
	private boolean doSingleTouch(MotionEvent event) {
		// 前回のタッチ座標に近いか否か
		boolean isNear = isNearToLast(event.getX(), event.getY());		
		this.x = event.getX();
		this.y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastXpos = -1;
			lastYpos = -1;
			if (isDrawDisp) {
				// 表示データ画面を移動し続ける
				this.event.moveDispView(event.getX(), event.getY());
				return false;
			} else if (!isNear) {
				// タッチされ続けていない場合はOff
				isTouchOn = false;
			}

			break;
		case MotionEvent.ACTION_UP:
			// 表示データを表示していたら消す
			if (isDrawDisp) {
				this.event.removeDispView();
				isDrawDisp = false;
				
			} else if ((lastXpos == scrollView.getScrollX() && lastYpos == scrollView.getScrollY())
					|| (isNear && isTouchOn)) {
				this.managerEvent.doSubChartSelected(this.chartIndex);
			}

			isTouchOn = false;

			break;
		case MotionEvent.ACTION_DOWN:
			canScroll = true;
			lastXpos = scrollView.getScrollX();
			lastYpos = scrollView.getScrollY();
			isTouchOn = true;
			
			// 400ミリ秒後にもタッチが続いている場合のみ表示データを出す。
			TimerTask task = new TimerTask() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							startDrawDispView();
						}
					});
				}
			};			
			SystemUtil.getTimerScheduler("defaultTimer").schedule(task, 400);
			break;

		}

		if (canScroll) {
			// Scrolling continues only while canScroll is true; it is cleared when one finger of a
			// pinch lifts.
			scrollView.dispatchTouchEvent(event);
		}

		// The result of this method comes from the gesture detector, whose listener already holds
		// the chart index and manager callback.
		return this.mGestureDetector.onTouchEvent(event);
	}
	
	private boolean doDoubleTouch(MotionEvent event) {
		// Cancels any pending long-press display once a second finger is involved.
		isTouchOn = false;
		int action = event.getAction();

		// Lifting either pinch finger stops the remaining finger from scrolling.
		if (action == touchEventInfo.getActionUp(1)
				|| action == touchEventInfo.getActionUp(2)) {
			canScroll = false;
		}

		// 最初に2本指がタッチした時のイベント
		if (action == touchEventInfo.getActionDown(2)) {
			historicalDistance = spacing(event);
			historicalDispDataCount = chartView.getDispDataCount();
		}
		// 指を動かした時のイベント
		else if (action == MotionEvent.ACTION_MOVE) {
			// 15未満の幅の変化は無視
			float distance = spacing(event);

			// Changes of less than 15 px are consumed without zooming.
			if (Math.abs(distance - historicalDistance) < 15) {
				return true;
			}

			// ズームの倍率を計算(幅が狭くなればズームアップ、広くなればズームダウン)
			int displayCount = (int) (historicalDispDataCount * Math
					.sqrt(historicalDistance / distance));

			if (displayCount < 5) {
				displayCount = 5;
			} else if (displayCount > 200) {
				displayCount = 200;
			}

			// 表示データ数を引数に、ピンチ時のイベントを起動
			this.event.doPinchOnOff(displayCount);
		}

		return true;
	}	
	
    /**
     * ２点間のスペースを返す
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
    	// Returns 0 when fewer than two pointers are present; otherwise it measures the first two
    	// pointers held by touchEventInfo.
    	if (touchEventInfo.getPointerCount() < 2){ return 0f;}
    	
		float x = touchEventInfo.getX(0) - touchEventInfo.getX(1);
		float y = touchEventInfo.getY(0) - touchEventInfo.getY(1);
		return (float) Math.sqrt(x * x + y * y);
    }

	/**
	 * 1つ前のタッチ座標と現在のタッチ座標が近いかのチェックを行う
	 * @param x X座標
	 * @param y Y座標
	 * @return 近い場合はtrue
	 */
    private boolean isNearToLast(float x, float y){
    	
    	float lastX = this.x, lastY = this.y;

    	// Near means within 5 px by Euclidean distance; a move of (3, 4) is exactly 5 and still
    	// counts as near.
    	boolean b = (Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY)) <= 5);
        return b;
    }
    
    /**
     * タッチが続いている場合に表示データを描画する
     */
    private void startDrawDispView(){
		// Opens the data display only if the finger is still down when the delayed task runs.
		if (isTouchOn) {
			isDrawDisp = true;
			event.drawDispView(this.x, this.y);
		}
    }
    
    /**
     * Must run after setSupportMultiTouch, since onTouchEvent uses the created object whenever
     * multi-touch is supported.
     */
    public void createTouchEventInfo(){
    	if (isSupportMultiTouch){
    		touchEventInfo = new MultiTouchEventInfo();    		
    	} else {
    		touchEventInfo = new LegacyTouchEventInfo();
    	}
    }
    
    /**
     * Lets outside code cancel a pending long-press display.
     */
    public void setTouchOff() {
    	isTouchOn = false;
    }
    
	/**
	 * インデックスからX座標を算出する
	 * @param index インデックス
	 * @return X座標
	 */
	private float getXPosByIndex(int index) {
		float perPixels = ssc.drawWidth / this.dispDataCount;
		// Inverse of calcIndex, returning the bar's centre: with 10 px per bar, index startIndex +
		// 12 gives 125.
		return ((index - startIndex) * perPixels) + perPixels / 2;
	}
	
	// Y軸の値を算出
	private double getVerticalPoint(double clickedPos,
										  double min,
										  double max,
										  double minCoordinate,
										  double maxCoordinate)
	{
	    // Maps the top coordinate (min) to max and the bottom coordinate (max) to min. Example:
	    // values 100 to 110, coordinates 50 to 450, and y 150 give 100 + (300 / 400) * 10 = 107.5.
	    double value = min + ((maxCoordinate - clickedPos)
	        / (maxCoordinate - minCoordinate)) * (max - min);
	    
	    return value;
	}
}
