/*
 * Lists selected category names, one row each with a label, a count EditText and a remove icon;
 * the delete flag chooses which of the last two is shown. Text typed into any row goes through a
 * single shared TextWatcher into edt_txts, at the slot given by editingPosition, which a focus
 * listener updates. Tapping remove changes GenNewTest's static cnames and cids lists, refreshes
 * the list and updates the selected-count label, and dismisses the dialog once no category is
 * left.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fragments.GenNewTest;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter {

	Context context;
	ArrayList<String> names;
	boolean delete;
	GenNewTest tg;
	/**
	 * Holds one entry per row for the typed counts, indexed by position; a slot stays null until
	 * something is typed into it.
	 */
	public String[] edt_txts;
	String string = "";
	/**
	 * Marks the row whose EditText last got focus; the shared watcher writes only to this slot.
	 */
	private int editingPosition = 0;

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Writes to editingPosition and not to the row the text came from, so it depends on
			// the focus listener having run first.
			edt_txts[editingPosition] = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	LayoutInflater inflater;
	public DialogListAdapter(Context mContext, ArrayList<String> names,
							 boolean delete, GenNewTest tgn) {
		this.context = mContext;
		this.names = names;
		this.delete = delete;
		tg = tgn;
		// The array is sized once, so names must not grow later; a row past the original size
		// would have no slot.
		edt_txts = new String[names.size()];
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int arg0) {
		return names.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder convertView;
		if (view == null) {
			convertView = new ViewHolder();
			view = View.inflate(context, R.layout.selectedcats, null);
			convertView.container = (RelativeLayout) view
					.findViewById(R.id.extcontainer);
			convertView.label = (TextView) view
					.findViewById(R.id.selectedCatText);
			convertView.edit = (EditText) view.findViewById(R.id.quesCount);
			convertView.delete = (ImageView) view.findViewById(R.id.remove);
			view.setTag(convertView);
		} else {
			convertView = (ViewHolder) view.getTag();
		}

		// The first row asks for focus, so typing goes to it first.
		if (position == 0) {
			convertView.edit.requestFocus();
		}

		// In delete mode the count field is hidden and the padding is adjusted; otherwise the
		// remove icon is hidden.
		if (delete) {
			convertView.edit.setVisibility(View.GONE);
			convertView.container.setPadding(8, 0, 8, 0);
			convertView.label.setPadding(8, 0, 0, 0);
		} else {
			convertView.edit.setVisibility(View.VISIBLE);
			convertView.delete.setVisibility(View.GONE);
		}

		convertView.edit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				arg0.setFocusable(true);
				arg0.setFocusableInTouchMode(true);
				return false;
			}
		});

		convertView.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The id is read before the lists shrink, because it is needed for
				// GenNewTest.removeItem afterwards.
				String Id = GenNewTest.cids.get(position);

				GenNewTest.cnames.remove(position);
				GenNewTest.cids.remove(position);

				notifyDataSetChanged();
				GenNewTest.removeItem(Id);

				if (GenNewTest.cnames.size() == 0) {
					GenNewTest.selected.setText("");
					GenNewTest.selected.setVisibility(View.GONE);
					tg.customize_step_one.dismiss();
				}else{
					GenNewTest.selected.setVisibility(View.VISIBLE);

					// Pads the count to two digits, e.g. 7 shows as "07" and 12 as "12".
					if (GenNewTest.cnames.size() < 10) {
						GenNewTest.selected.setText("0" +GenNewTest.cnames.size());
					}else{
						GenNewTest.selected.setText("" +GenNewTest.cnames.size());
					}
				}
			}
		});

		// The watcher is removed before setText, so putting back a saved value on a recycled row
		// does not write into edt_txts[editingPosition].
		convertView.edit.removeTextChangedListener(watcher);
		convertView.edit.setText(edt_txts[position]);
		convertView.edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editingPosition = position;
				}
			}
		});
		// The watcher is attached again only after the row's own text is in place.
		convertView.edit.addTextChangedListener(watcher);
		convertView.label.setText(names.get(position));

		CommonUtilities.setTypeface(context, convertView.label, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
		return view;
	}

	static class ViewHolder {
		ImageView delete;
		TextView label;
		EditText edit;

		RelativeLayout container;
	}

}
