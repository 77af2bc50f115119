/*
 * Hosts a ScribbleView drawing surface with three buttons that clear it, delete from it and set
 * the stroke width back to 5. Each click goes through onClick, which acts on the drawing view and
 * then calls selectTab to highlight a button.
 */
package com.TalviMex.android.GATE.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.ScribbleView;

public class ScribblePad extends Fragment implements View.OnClickListener {

	ScribbleView drawView;
	ImageButton editStroke, reset, delete;
	DrawerLayout mDrawerLayout;
	View mFragmentContainerView;
	int progVal = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tcy_scribble_pad, container,
				false);

		drawView = (ScribbleView) view.findViewById(R.id.scribble_view);
		reset = (ImageButton) view.findViewById(R.id.clear_screen);
		delete = (ImageButton) view.findViewById(R.id.delete_scribble);
		editStroke = (ImageButton) view.findViewById(R.id.stroke_width);

		reset.setOnClickListener(this);
		delete.setOnClickListener(this);
		editStroke.setOnClickListener(this);

		// The starting width matches the width the stroke button sets again.
		drawView.setStroke(5.0F);
		drawView.requestFocus();
		// The stroke button starts highlighted.
		selectTab(0);

		return view;
	}

	/**
	 * Gives keyboard focus back to the drawing view; it is also requested once when the view is
	 * created.
	 */
	public void getInFocus(){
		drawView.requestFocus();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_screen:
			drawView.clear();
			// Clearing highlights the stroke button (index 0), not the reset button (index 2).
			selectTab(0);
			break;
		case R.id.delete_scribble:
			drawView.delete();
			selectTab(1);
			break;
		case R.id.stroke_width:
			selectTab(0);
			drawView.setStroke(5.0F);
			break;
		default:

			break;
		}
	}

	// Highlights the button at the given index: 0 stroke, 1 delete, 2 reset.
	public void selectTab(int position) {
		// The array order fixes the indexes that callers pass to this method.
		ImageButton[] items = new ImageButton[]{editStroke, delete, reset}; 
		int i;
		for(i=0; i<3; i++) 
		{
			// The chosen button is shaded a darker grey (119) and the other two a lighter grey
			// (150).
			if(i == position)
				items[i].setBackgroundColor(Color.rgb(119, 119, 119));
			else
				items[i].setBackgroundColor(Color.rgb(150, 150, 150));
		}

	}

}
