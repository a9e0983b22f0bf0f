/*
 * Hosts the order-entry tab and forwards its lifecycle to an OrderInputManager created in
 * onCreateView: onResume goes to reRequest, which calls init and resume, and onPause goes to
 * stopRequest, which calls pause. Both methods do nothing unless tab index 2 is current. needInit
 * and firstDisplay decide whether init runs, and an activity result with resultCode 1 skips init
 * for one resume.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.BaseFragment;
import elnenia.com.fxmobile.util.GlobalInfo;

/**
 * タブ「発注」.
 */
public class TradeTabFragment extends BaseFragment {
    private OrderInputManager orderInputManager;
    /**
     * Cleared by onActivityResult for resultCode 1 so the next reRequest skips init; reRequest
     * then sets it back to true.
     */
    private boolean needInit = true;
    /**
     * Forces one init on the first visible resume, even with empty arguments.
     */
    private boolean firstDisplay = true;
    /**
     * Set in onAttach only when the context is an Activity; reRequest and stopRequest read the
     * application through it.
     */
    private Activity activity;

    /**
     * Copies the arguments into a fresh bundle, so clearing them later does not touch the caller's
     * bundle.
     */
    public static TradeTabFragment newInstance(Bundle args) {
        TradeTabFragment fragment = new TradeTabFragment();
        Bundle bundle = new Bundle();
        if (args != null) {
            bundle.putAll(args);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_order_main, container, false);

        orderInputManager = new OrderInputManager(getActivity(), view, true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        reRequest(getArguments());
    }

    @Override
    public void reRequest(Bundle data) {
        // タブ発注選択状態再チェック
        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        // Index 2 is checked here and again in stopRequest.
        if (gi.getTabScreenActivity().getCurrentTab() != 2) {
            return;
        }

        // && binds tighter than ||, so this reads (non-empty data) or firstDisplay.
        if (data != null && !data.isEmpty() || firstDisplay) {
            if (needInit) {
                orderInputManager.init(data);
            }

            if (firstDisplay) {
                firstDisplay = false;
            }
        }
        // Resume runs on every pass of the tab check, whether or not init ran.
        orderInputManager.resume(data);

        if (getArguments() != null) {
            // onResume passes getArguments() itself, so this also empties data; a later resume
            // sees an empty bundle and skips init.
            getArguments().clear();
        }

        if (!needInit) {
            needInit = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stopRequest();
    }

    @Override
    public void stopRequest() {
        // タブ発注選択状態再チェック
        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        if (gi.getTabScreenActivity().getCurrentTab() != 2) {
            return;
        }
        orderInputManager.pause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 suppresses the next init; every result is still forwarded.
        if (resultCode == 1) {
            needInit = false;
        }
        orderInputManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean back() {
        // Returns true while an order is in progress; otherwise it returns the negation of
        // isInput.
        if (orderInputManager.isOrdering()) {
            return true;
        }

        return !orderInputManager.isInput();
    }
}
