/*
 * Groups everything that belongs to one order-list entry: the order IDs, the related order
 * records, the positions they settle, and whether relay-order details still need fetching. The
 * three lists are final and created empty. Their getters hand out the live lists, so callers fill
 * them in place rather than through setters.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;

/**
 * One entry of the order list: the related orders of one group (single, IFD/IFO, OCO...).
 */
public class RelatedChumonInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 注文IDリスト */
	private final ArrayList<String> orderIdList = new ArrayList<>();
	/** 関連注文リスト */
	private final ArrayList<ChumonJoho> compositeChumonList = new ArrayList<>();
	/** 決済対象建玉リスト */
	private final ArrayList<PositionInfo> positionList = new ArrayList<>();
	/** リレー注文情報を要求するか */
	private boolean needRequesRelayInfo;

	public List<String> getOrderIdList() {
		return orderIdList;
	}

	public List<ChumonJoho> getCompositeChumonList() {
		return compositeChumonList;
	}

	public List<PositionInfo> getPositionList() {
		return positionList;
	}

	public void setNeedRequesRelayInfo(boolean needRequesRelayInfo) {
		this.needRequesRelayInfo = needRequesRelayInfo;
	}
}
