/*
 * Fragment wrapping a ScribbleView drawing surface with three buttons: clear, delete and stroke
 * width. onCreateView inflates the layout, routes all three buttons to this fragment's onClick,
 * sets a stroke of 5 and highlights the stroke button. Each click acts on the drawing view and
 * then calls selectTab to shade the matching button darker than the others. TestPlatform finds
 * this fragment by id inside its drawer layout.
 */
package com.TalviMex.android.GATE.testplatform;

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

public class ScribblePad extends Fragment implements
        View.OnClickListener {
    DrawerLayout mDrawerLayout;
    View mFragmentContainerView;
    int progVal = 0;
    ImageButton reset,editStroke, delete;
    ScribbleView drawView;
    public ScribblePad() {
        // Required empty public constructor
    }

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.tcy_scribble_pad, container, false);
        drawView = (ScribbleView)rootView.findViewById(R.id.scribble_view);
        reset = (ImageButton) rootView.findViewById(R.id.clear_screen);
        delete = (ImageButton) rootView.findViewById(R.id.delete_scribble);
        editStroke = (ImageButton) rootView.findViewById(R.id.stroke_width);

        reset.setOnClickListener(this);
        delete.setOnClickListener(this);
        editStroke.setOnClickListener(this);
        // Width 5 is also the value the stroke button restores, so both paths give the same brush.
        drawView.setStroke((float)5);
        drawView.requestFocus();
        // Index 0 is editStroke, so the stroke button starts highlighted.
        selectTab(0);
        return rootView;
    }
    /**
     * Relies on onCreateView having run, since drawView is assigned only there.
     */
    public void getInFocus(){
        drawView.requestFocus();
    };

    @Override
    public void onClick(View view) {
        //respond to clicks
        switch(view.getId()){
            case R.id.clear_screen:
                drawView.clear();
                // After clearing, the highlight returns to the stroke button (index 0), while
                // delete leaves its own button (index 1) highlighted.
                selectTab(0);
                break;
            case R.id.delete_scribble:

                drawView.delete();
                selectTab(1);

                break;
            case R.id.stroke_width:
                //custom paint brush stroke width
                selectTab(0);
                drawView.setStroke((float)5);
                break;
        }
    }
    /**
     * Darkens the button at index num and lightens the rest; for example selectTab(1) gives delete
     * rgb(119,119,119) and editStroke and reset rgb(150,150,150). A num outside 0 to 2 leaves all
     * three light.
     */
    public void selectTab(int num){
        // The order here fixes the indices callers pass: 0 editStroke, 1 delete, 2 reset.
        ImageButton[] tabIcons = {editStroke,delete,reset};
        for(int i = 0 ; i < tabIcons.length; i++){
            if(i == num){
                tabIcons[i].setBackgroundColor(Color.rgb(119, 119, 119));
            }
            else{
                tabIcons[i].setBackgroundColor(Color.rgb(150, 150, 150));
            }
        }
    }


}
