/*
 * Maps a graph type to the drawer that renders it, returning one of four drawer instances that are
 * created with the factory and handed back again on every call.
 */
package elnenia.com.fxmobile.chart.drawer;

import elnenia.com.fxmobile.chart.dataManager.Common;

public class DrawerFactory {

    private final CandleDrawer candleDrawer = new CandleDrawer();
    private final BarDrawer barDrawer = new BarDrawer();
    private final LineDrawer lineDrawer = new LineDrawer();
    private final SpecialDrawer specialDrawer = new SpecialDrawer();

    public GraphDrawer getGraphDrawer(Common.GraphTypeEnum graphTypeEnum) {
        GraphDrawer drawer = null;

        // Any type not listed leaves drawer null, and null is returned. A null argument makes the
        // switch throw NullPointerException.
        switch (graphTypeEnum) {
            case CANDLE:
                drawer = candleDrawer;
                break;
            case BAR:
                drawer = barDrawer;
                break;
            case LINE:
                drawer = lineDrawer;
                break;
            case SPECIAL:
                drawer = specialDrawer;
                break;
        }

        return drawer;
    }
}
