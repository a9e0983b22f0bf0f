/*
 * Binds each ImportantDocData to a row inflated from the given layout, filling three text views
 * and one confirm button. A readable row gets an enabled button whose tap hands the button and the
 * document id to the owning ImportantDocConfirmActivity. Any other row gets a disabled button with
 * no listener. Rows alternate between the even and odd backgrounds by position.
 */
package elnenia.com.fxmobile.base.docConfirm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;

public class ImportantDocAdapter  extends ArrayAdapter<ImportantDocData> {

    /**
     * Set only when the adapter is built with an ImportantDocConfirmActivity as its context;
     * confirm taps are routed through it.
     */
    private ImportantDocConfirmActivity activity;
    private final int layoutId;
    private final LayoutInflater inflater;

    public ImportantDocAdapter(Context context, int resource, List<ImportantDocData> objects) {
        super(context, resource, objects);

        layoutId = resource;
        this.inflater = LayoutInflater.from(context);

        if (context instanceof ImportantDocConfirmActivity) {
            activity = (ImportantDocConfirmActivity) context;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // getItem reads the list given to the constructor, so the activity's changes to that list
        // show after notifyDataSetChanged.
        final ImportantDocData data = getItem(position);
        if (view == null) {
            view = inflater.inflate(layoutId, parent, false);
        }

        final Button btnConfirm;
        // A null item leaves the row, new or recycled, exactly as it was.
        if (data != null) {

            ((TextView) view.findViewById(R.id.read_start_day)).setText(data.getReadingStartDate());
            ((TextView) view.findViewById(R.id.apply_day)).setText(data.getApplyDate());
            ((TextView) view.findViewById(R.id.important_doc)).setText(data.getAgreementCategoryName());

            // A recycled row keeps whatever button state it had before, so the button is
            // disabled here for rows that cannot be read yet.
            if (data.isCanStartRead()) {

                btnConfirm = view.findViewById(R.id.btn_confirm);
                btnConfirm.setEnabled(true);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button itself is passed so the activity can relabel this row once
                        // the PDF has been opened.
                        activity.doConfirm(btnConfirm, data.getAgreementDocId());
                    }
                });
            } else {
                btnConfirm = view.findViewById(R.id.btn_confirm);
                btnConfirm.setEnabled(false);
                btnConfirm.setOnClickListener(null);
            }

            // Set on every bind because recycled rows keep their old background; positions 0, 2
            // and 4 get the even drawable, 1 and 3 the odd one.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_even_background_color);
            } else {
                view.setBackgroundResource(R.drawable.list_odd_background_color);
            }
        }

        return view;
    }
}
