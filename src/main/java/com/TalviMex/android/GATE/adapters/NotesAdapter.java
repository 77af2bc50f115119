/*
 * Binds a list of note entries to RecyclerView cards: each row shows the entry's name in bold,
 * with an icon and background chosen by its unlocked flag, and the icon is hidden when the entry's
 * link is empty. Taps on a row are forwarded through a ClickListener registered with
 * SetClickListener; until one is set, taps do nothing. The constructor keeps the caller's list
 * reference rather than a copy, so a caller that changes that list must notify the adapter itself.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.NotesModel;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {
	List<NotesModel> list = new ArrayList<NotesModel>();
	LayoutInflater inflater;
	Context context;

	// declarations
	ClickListener listener;

	// item click listener
	public interface ClickListener {
		void ItemClicked(View v, int pos);
	}

	// constructor
	public NotesAdapter(Context con, List<NotesModel> list) {
		this.context = con;
		this.list = list;
		inflater = LayoutInflater.from(con);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.notes_adapter_row, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.test_name.setText(list.get(position).getName());
		holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
		holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
		// Locked entries (unlocked == 0) get the no-pdf icon and a fixed tint; any other value
		// counts as unlocked and restores the layout's own background, so a recycled row that was
		// tinted does not keep the tint.
		if (list.get(position).getUnlocked() == 0) {
			holder.icon.setImageResource(R.drawable.no_pdf);
			holder.parent.setBackgroundColor(ContextCompat.getColor(context, R.color.pdfBack));
		} else {
			holder.icon.setImageResource(R.drawable.yes_pdf);
			// newDrawable gives each bind its own drawable from the cached constant state instead
			// of one instance shared across rows; a null state clears the background.
			holder.parent.setBackground(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
		}

		// getLink must return a non-null string, since isEmpty is called on it directly.
		if (list.get(position).getLink().isEmpty()){
			holder.icon.setVisibility(View.GONE);
		}else {
			holder.icon.setVisibility(View.VISIBLE);
		}
		holder.parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time through getAdapterPosition rather than
				// captured at bind, so it stays correct after items move; it can be
				// RecyclerView.NO_POSITION while the row is being removed.
				if (listener != null)
					listener.ItemClicked(v, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		CustomTextviews test_name;
		ImageView icon;
		RelativeLayout parent;
		CardView cardView;
		Drawable.ConstantState defaultBackground;
		public ViewHolder(View itemView) {
			super(itemView);
			test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			parent = (RelativeLayout) itemView.findViewById(R.id.parent);
			// Captured once at creation, before any bind changes the background, so it keeps the
			// layout's original look for later restores.
			defaultBackground = parent.getBackground() == null ? null : parent.getBackground().getConstantState();
			cardView = (CardView) itemView.findViewById(R.id.card_view);
		}
	}

	public void SetClickListener(ClickListener clickListener) {
		this.listener = clickListener;
	}

}
