/*
 * Spinner adapter that draws both the closed spinner and its drop-down rows from one row layout:
 * bindRow fills a new or recycled row from the entity at the position, and the entities' checked
 * flags, set through SymbolSpinnerUtil.resetCheckImage, decide the check mark.
 */
package elnenia.com.fxmobile.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;

/**
 * Currency-pair spinner adapter: flag and code, with a check mark on the selected drop-down row.
 */
public class SymbolSpinnerAdapter extends ArrayAdapter<SymbolSpinnerEntity> {

	/**
	 * Kept so that getItems returns the very list the rows are drawn from, which resetCheckImage
	 * edits in place.
	 */
	private final List<SymbolSpinnerEntity> items;

	public SymbolSpinnerAdapter(Context context, List<SymbolSpinnerEntity> items) {
		super(context, R.layout.layout_symbol_spinner_row, items);
		this.items = items;
	}

	public List<SymbolSpinnerEntity> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent, false);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindRow(position, convertView, parent, true);
	}

	private View bindRow(int position, View convertView, ViewGroup parent, boolean dropDown) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.layout_symbol_spinner_row, parent, false);
		}
		SymbolSpinnerEntity entity = items.get(position);
		ImageView image = (ImageView) v.findViewById(R.id.symbol_spinner_image);
		// Both branches set the image and its visibility, because a recycled row may still show
		// the previous entity's flag.
		if (entity.getImageResId() != 0) {
			image.setImageResource(entity.getImageResId());
			image.setVisibility(View.VISIBLE);
		} else {
			// An id of 0, as on the "all" row, hides the image with GONE so that it takes no
			// space.
			image.setImageDrawable(null);
			image.setVisibility(View.GONE);
		}
		((TextView) v.findViewById(R.id.symbol_spinner_text)).setText(entity.getLabel());
		ImageView check = (ImageView) v.findViewById(R.id.symbol_spinner_check);
		if (!dropDown) {
			check.setVisibility(View.GONE);
		} else {
			// INVISIBLE keeps the mark's space on unchecked rows so the labels line up; the closed
			// spinner never shows the mark.
			check.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
		}
		return v;
	}
}
