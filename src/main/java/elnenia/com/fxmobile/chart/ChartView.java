/*
 * Custom Android view that draws a horizontally scrollable chart made of blocks, each holding
 * chart data and a list of technical indicators. Callers configure it through setters, then each
 * redraw in onDraw takes the scroll position from the callback and turns movement since the last
 * aligned position into a shift of the shared startIndex/endIndex window. It copies that window
 * into every block's ChartData and hands each indicator to a drawer chosen by graph type. The
 * first draw only notifies the callback, and later draws wait until a block list exists and the
 * request-received flag is set.
 */
package elnenia.com.fxmobile.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common.ChartCategoryEnum;
import elnenia.com.fxmobile.chart.dataManager.Common.GraphStyleEnum;
import elnenia.com.fxmobile.chart.dataManager.Common.GraphTypeEnum;
import elnenia.com.fxmobile.chart.dataManager.Common.OpTypeEnum;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.drawer.CloudDrawer;
import elnenia.com.fxmobile.chart.drawer.DrawerFactory;
import elnenia.com.fxmobile.chart.drawer.GraphDrawer;
import elnenia.com.fxmobile.util.GlobalInfo;

/**
 * 汎用チャート画面
 */
public class ChartView extends View {
	/**
	 * Blocks are drawn in list order; while null, onDraw draws nothing and the data length counts
	 * as 0.
	 */
	private List<Block> blockList;
	private ChartControllerCallBack event;
	private int dispDataCount;
	private ChartCategoryEnum chartCategoryEnum;
	private OpTypeEnum opType;
	private boolean isFirst = true;
	private boolean isHorizontalChart = false;
	/**
	 * Scroll position at which the current window was last aligned; the gap to currentXpos decides
	 * how many data points to shift.
	 */
	private double oldXpos;
	private double currentXpos;
	/**
	 * Inclusive visible data range, copied into each block's ChartData in resetMaxMin.
	 */
	public int startIndex;
	public int endIndex;
	private final DrawerFactory drawerFactory;
	/**
	 * When false, the next draw keeps the indices and only moves the oldXpos baseline; onDraw
	 * turns it back on after every draw.
	 */
	private boolean isResetIndex;
	private boolean isTimeTech;
	private Activity activity;
	/**
	 * Drawing after the first frame is skipped until this is set true.
	 */
	private boolean isRequestReceived;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		oldXpos = 0.0;
		currentXpos = 0.0;
		startIndex = 0;
		endIndex = 0;
		drawerFactory = new DrawerFactory();
		isResetIndex = true;
		isTimeTech = true;
		isRequestReceived = false;
	}

	public ChartView(Context context) {
		super(context);
		setFocusable(true);
		oldXpos = 0.0;
		currentXpos = 0.0;
		startIndex = 0;
		endIndex = 0;
		drawerFactory = new DrawerFactory();
		isResetIndex = true;
		isTimeTech = true;
		isRequestReceived = false;
	}

	public void setHorizontalChart(boolean isHorizontalChart) {
		this.isHorizontalChart = isHorizontalChart;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setRequestReceived(boolean isRequestReceived) {
		this.isRequestReceived = isRequestReceived;
	}

	public List<Block> getBlockList() {
		return blockList;
	}

	public void setBlockList(List<Block> blockList) {
		this.blockList = blockList;
	}

	public void setEvent(ChartControllerCallBack event) {
		this.event = event;
	}

	public void setDispDataCount(int dispDataCount) {
		this.dispDataCount = dispDataCount;
	}

	public int getDispDataCount() {
		return dispDataCount;
	}

	public void setChartCategoryEnum(ChartCategoryEnum chartCategoryEnum) {
		this.chartCategoryEnum = chartCategoryEnum;
	}

	public void setOpType(OpTypeEnum opType) {
		this.opType = opType;
	}

	public void setResetIndex(boolean isResetIndex) {
		this.isResetIndex = isResetIndex;
	}

	public boolean isTimeTech() {
		return isTimeTech;
	}

	public void setTimeTech(boolean isTimeTech) {
		this.isTimeTech = isTimeTech;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isFirst) {
			event.firstOnDraw();
			isFirst = false;
		} else {
			if (blockList == null || !isRequestReceived) {
				return;
			}
			// The same position is used for the index shift and passed to every drawer.
			currentXpos = event.getScrollXpos();
			if (isResetIndex) {
				adjustStartEndIndex();
			} else {
				// Taking the new position as the baseline means scrolling done while reset is off
				// never becomes an index shift later.
				oldXpos = currentXpos;
			}

			if (isTimeTech) {
				drawBlock(canvas);
			} else {
				drawNoTimeBlock(canvas);
			}
		}
		// Runs after every draw, including the first, so OP_RESET and setResetIndex(false) each
		// affect only one frame.
		this.opType = OpTypeEnum.OP_UPDATE;
		this.isResetIndex = true;
	}

	/**
	 * For each block this sets the data range, draws background areas, draws the volume-by-price
	 * indicator first and then every other indicator, so the volume bars sit underneath. The last
	 * drawer used then draws the block's scales.
	 */
	private void drawBlock(Canvas canvas) {
		GraphDrawer drawer = null;
		for (Block block : blockList) {
			resetMaxMin(block);
			List<TechInfo> techInfos = block.getTechInfos();
			// Only the price block gets the ichimoku cloud; every other block gets the area pass
			// instead.
			if ("block_name_price".equals(block.getBlockName())) {
				drawIchimokuCloud(block, canvas);
			} else {
				drawStdArea(block, canvas);
			}

			for (int i = 0; i < techInfos.size(); i++) {
				TechInfo techInfo = techInfos.get(i);
				if (!techInfo.getTechName().equals(
						"tech_name_total_volume_by _price")) {
					continue;
				}
				// The callback fills in the volume-by-price values before they are drawn.
				event.calcVolumeByPrice(block.getChartData(), techInfo);
				GraphTypeEnum graphType = techInfo.getGraphType();
				GraphStyleEnum graphStyle = techInfo.getGraphStyle();
				drawer = drawerFactory.getGraphDrawer(graphType);
				drawer.setChartCategoryEnum(chartCategoryEnum);
				drawer.setTechInfo(techInfo);
				drawer.setXScrollPos(currentXpos);
				drawer.setProperties(canvas, block.getChartData(),
						block.getyMinCoordinate(), block.getyMaxCoordinate());
				drawer.setDispDataCount(dispDataCount);
				drawer.draw(graphStyle);
				// Only the first matching entry is computed and drawn.
				break;
			}

			for (int i = 0; i < techInfos.size(); i++) {
				TechInfo techInfo = techInfos.get(i);
				if (!techInfo.getTechName().equals(
						"tech_name_total_volume_by _price")) {
					GraphTypeEnum graphType = techInfo.getGraphType();
					GraphStyleEnum graphStyle = techInfo.getGraphStyle();
					drawer = drawerFactory.getGraphDrawer(graphType);
					drawer.setChartCategoryEnum(chartCategoryEnum);
					drawer.setTechInfo(techInfo);
					drawer.setXScrollPos(currentXpos);
					drawer.setProperties(canvas, block.getChartData(),
							block.getyMinCoordinate(), block.getyMaxCoordinate());
					drawer.setDispDataCount(dispDataCount);
					drawer.draw(graphStyle);
				}
			}

			// drawer still holds the last drawer created, possibly from an earlier block, and
			// stays null until some indicator has been drawn.
			if (drawer != null) {
				drawer.setBlockName(block.getBlockName());
				// ブロック目盛
				drawer.drawYOfTimeTech();
				drawer.drawXOfTimeTech();
			}
			// X-axis value labels are drawn only under the price block.
			if (block.getBlockName().equals("block_name_price")){
				if (drawer != null) {
					drawer.drawXValue();
				}
			}
		}
	}

	/**
	 * Non-time-series charts draw just the first indicator of each block, and only for the four
	 * named chart kinds. No cloud, area or scale pass runs here.
	 */
	private void drawNoTimeBlock(Canvas canvas) {
		for (Block block : blockList) {
			resetMaxMin(block);
			List<TechInfo> techInfos = block.getTechInfos();
			if (techInfos != null && techInfos.size() != 0) {
				TechInfo techInfo = techInfos.get(0);
				if (techInfo.getTechName().equals("tech_name_pf")
						|| techInfo.getTechName().equals("tech_name_kagi")
						|| techInfo.getTechName().equals("tech_name_sinne")
						|| techInfo.getTechName().equals("tech_name_rw")) {
					GraphTypeEnum graphType = techInfo.getGraphType();
					GraphStyleEnum graphStyle = techInfo.getGraphStyle();
					GraphDrawer drawer = drawerFactory.getGraphDrawer(graphType);
					drawer.setChartCategoryEnum(chartCategoryEnum);
					drawer.setTechInfo(techInfo);
					drawer.setXScrollPos(currentXpos);
					drawer.setProperties(canvas, block.getChartData(),
							block.getyMinCoordinate(), block.getyMaxCoordinate());
					drawer.setDispDataCount(dispDataCount);
					// ブロック目盛
					drawer.setBlockName(block.getBlockName());
					drawer.draw(graphStyle);
				}
			}
		}
	}

	/**
	 * 現在表示されている最初のインデックスと最後のインデックスを調整する
	 */
	private void adjustStartEndIndex() {
		// Example: chartWidth 1000, xInterval 40 and dispDataCount 60 give 16 px per point. A 50
		// px scroll gives a rate of 3.125, which rounds to 3, so both indices move by 3 and
		// oldXpos advances 48. The 2 px left over carries into the next draw.
		int dataLength = getChartDataLength();
		if (dataLength == 0) {
			return;
		}
		int start = startIndex;
		int end = endIndex;

		if (dataLength > dispDataCount) {
			// A reset puts the window at the newest data and takes the current scroll position as
			// the baseline.
			if (opType == OpTypeEnum.OP_RESET) {
				// 初回リセット
				resetIndexOnReply();
				oldXpos = currentXpos;
				return;
			} else {
				// タッチなどのコントロール時
				double space = currentXpos - oldXpos;
				ScreenSizeConfig screenSizeConfig = ScreenSizeConfig
						.getInstance();
				double ratio = (screenSizeConfig.chartWidth - screenSizeConfig
						.getXInterval()) / dispDataCount;
				double unitWidth = ratio;
				double rate = space / unitWidth;
				// Movement under half a point shifts nothing. If the chart's right edge meets the
				// view's width, the window snaps to the last dispDataCount points.
				if (Math.round(Math.abs(rate)) < 1) {
					if ((currentXpos + screenSizeConfig.chartWidth) == getWidth()) {
						// 一番右になった
						end = dataLength - 1;
						start = end - dispDataCount + 1;
						oldXpos = currentXpos;
					}
				} else {
					event.setTouchOff();
					// 移動量分ずらす
					int s = start + (int) Math.round(rate);
					int e = end + (int) Math.round(rate);
					oldXpos += (int) Math.round(rate) * ratio;
					// The left clamp keeps the window dispDataCount wide.
					if (s < 0) {
						// 一番左になった
						start = 0;
						end = start + dispDataCount - 1;
					} else {
						start = s;
						end = e;
					}
				}
			}
		} else {
			// データが表示データ数以下の場合は全データを表示する
			start = 0;
			end = dataLength - 1;
		}
		startIndex = start;
		endIndex = end;
		// 取得データ数を超えないようにする
		if (endIndex > getChartDataLength() - 1) {
			// Both ends move back together so the window width holds while its end lands on the
			// last index.
			startIndex -= endIndex - (getChartDataLength() - 1);
			endIndex = getChartDataLength() - 1;
		}
	}

	/**
	 * Changes the visible count while keeping endIndex fixed: shrinking moves start forward and
	 * growing moves it back. Example: count 60 to 80 with start 10 and end 69 gives diff 20 and
	 * start -10. The overflow then moves end to 79 and start to 0, with end capped at the last
	 * index.
	 */
	public void adjustStartEndIndex(int newDataCount) {
		int dataLength = getChartDataLength();
		if (dataLength == 0) {
			return;
		}
		// Growth beyond the current count is capped at 200 points.
		if (newDataCount > dispDataCount && newDataCount > 200) {
			newDataCount = 200;
		}
		if (dataLength <= newDataCount) {
			startIndex = 0;
			endIndex = dataLength - 1;
		} else {
			int diff = newDataCount - dispDataCount;
			if (diff < 0) {
				// Shrinking never goes below 5 points.
				if (newDataCount < 5) {
					newDataCount = 5;
					diff = newDataCount - dispDataCount;
				}
				if (dataLength >= dispDataCount) {
					startIndex += Math.abs(diff);
				}
			} else if (diff > 0) {
				if (newDataCount > 200) {
					newDataCount = 200;
					diff = newDataCount - dispDataCount;
				}
				startIndex -= Math.abs(diff);
				if (startIndex < 0) {
					endIndex -= startIndex;
					startIndex = 0;
					if (endIndex > dataLength - 1) {
						endIndex = dataLength - 1;
					}
				}
			}
		}

		dispDataCount = newDataCount;
		// Taking the current position as the baseline stops the next draw from treating the zoom
		// as a scroll.
		oldXpos = currentXpos;
	}

	/**
	 * 対象ブロックの取得範囲を計算
	 * 
	 * @param block
	 */
	private void resetMaxMin(Block block) {
		// On OP_RESET, startIndex becomes the block's base index, and a non-horizontal chart also
		// saves it in the application object. On other operations a horizontal chart reads back
		// that saved index.
		ChartData chartData = block.getChartData();
		chartData.startIndex = startIndex;
		chartData.endIndex = endIndex;
		// リセット時は、スクロール位置暫定保存(基準インデックス)
		if (opType == OpTypeEnum.OP_RESET) {
			chartData.stdIndex = startIndex;
			if (!isHorizontalChart) {
				((GlobalInfo) activity.getApplication())
						.setChartStdIndex(startIndex);
			}
		} else {
			if (isHorizontalChart) {
				// 横向きの場合、暫定保存しているスクロール位置を取得(基準インデックス)
				chartData.stdIndex = ((GlobalInfo) activity.getApplication())
						.getChartStdIndex();
			}
		}
		// Runs after the indices are set so it works on the new range.
		chartData.resetMinMax(block.getVisibleNames());
	}

	private int getChartDataLength() {
		if (blockList == null) {
			return 0;
		}

		int dataLength = 0;
		// Time-series blocks use the longest block; the non-time-series path uses getMinLength of
		// the first block.
		if (isTimeTech) {
			// 最長の時系列データを探す
			for (Block block : blockList) {
				int length = block.getChartData().getLength();
				if (length > dataLength) {
					dataLength = length;
				}
			}
		} else {
			// 非時系列データは、先頭ブロックのデータ長を使う
			if (blockList.size() > 0) {
				dataLength = blockList.get(0).getChartData().getMinLength();
			}
		}
		return dataLength;
	}

	/**
	 * 一目均衡表の雲を描く
	 * 
	 * @param block
	 * @param canvas
	 */
	private void drawIchimokuCloud(Block block, Canvas canvas) {
		// Each ichimoku indicator gets its own new CloudDrawer.
		List<TechInfo> techInfos = block.getTechInfos();
		for (int i = 0; i < techInfos.size(); i++) {
			TechInfo techInfo = techInfos.get(i);
			if (techInfo.getTechName().equals("tech_name_ichimoku")) {
				CloudDrawer drawer = new CloudDrawer();
				drawer.setTechInfo(techInfo);
				drawer.setXScrollPos(currentXpos);
				drawer.setProperties(canvas, block.getChartData(),
						block.getyMinCoordinate(), block.getyMaxCoordinate());
				drawer.setDispDataCount(dispDataCount);
				drawer.drawIchimokuCloud();
			}
		}

	}

	/**
	 * 標準偏差など領域描画
	 * 
	 * @param block
	 * @param canvas
	 */
	private void drawStdArea(Block block, Canvas canvas) {
		List<TechInfo> techInfos = block.getTechInfos();
		// Every indicator is passed to a new CloudDrawer here, whatever its name.
		for (int i = 0; i < techInfos.size(); i++) {
			TechInfo techInfo = techInfos.get(i);
			CloudDrawer drawer = new CloudDrawer();
			drawer.setTechInfo(techInfo);
			drawer.setXScrollPos(currentXpos);
			drawer.setProperties(canvas, block.getChartData(),
					block.getyMinCoordinate(), block.getyMaxCoordinate());
			drawer.setDispDataCount(dispDataCount);
			drawer.drawStdArea();
		}
	}

	public void resetIndexOnReply() {
		// 最後のインデックスを右端にする
		endIndex = getChartDataLength() - 1;
		// 表示データ数分さかのぼった位置を最初のインデックスにする
		startIndex = endIndex - dispDataCount + 1;
	}
}
