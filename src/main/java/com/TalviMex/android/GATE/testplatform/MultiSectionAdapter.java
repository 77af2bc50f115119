/*
 * Feeds an AdapterView with one row per SectionInfo, showing each section's name, question count,
 * correct mark, negative mark and time. Row views are recycled through a ViewHolder stored as the
 * view's tag, so the view lookups and first typefaces run only when a row is first inflated. When
 * the list holds more than one section, each row's detail panel starts collapsed and toggles when
 * its brief header is tapped. With a single section the header is hidden instead.
 */
package com.TalviMex.android.GATE.testplatform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

public class MultiSectionAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater inflater;
	ArrayList<SectionInfo> sInfo;
    SectionInfo secInfo;
    /**
     * Controls the section time label in getView: any nonzero value, including this default of 1,
     * hides it, and only 0 shows it.
     */
    int allowSection = 1;
    
	public MultiSectionAdapter(Context _context, ArrayList<SectionInfo> mList){
		sInfo = mList;
		mContext = _context;
		inflater = LayoutInflater.from(mContext);
	}
    
	/**
	 * Same as the two-argument constructor but also sets allowSection; pass 0 to show per-section
	 * times.
	 */
	public MultiSectionAdapter(Context _context, ArrayList<SectionInfo> mList, int _allowSectionTime){
		sInfo = mList;
		mContext = _context;
		inflater = LayoutInflater.from(mContext);
		allowSection = _allowSectionTime;
	}

	@Override
	public int getCount() {
		return sInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return sInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a holder; otherwise the holder saved by setTag is reused.
		if(convertView == null)
		{
			holder  = new ViewHolder();
			convertView = inflater.inflate(R.layout.multiple_sections, null);

			holder.dropDownIcon    = (ImageView)convertView.findViewById(R.id.expand_indicator);
			holder.secBrf          = (RelativeLayout)convertView.findViewById(R.id.section_brief);
			holder.secDet          = (RelativeLayout)convertView.findViewById(R.id.section_detail);
			holder.secName         = (CustomTextviews)convertView.findViewById(R.id.section_name);
			holder.secQuesTitle    = (CustomTextviews)convertView.findViewById(R.id.title_col1);
			holder.secCorrTitle    = (CustomTextviews)convertView.findViewById(R.id.title_col2);
			holder.secIncorrTitle  = (CustomTextviews)convertView.findViewById(R.id.title_col3);
			holder.secQues         = (CustomTextviews)convertView.findViewById(R.id.col_val1);
			holder.secCorr         = (CustomTextviews)convertView.findViewById(R.id.col_val2);
			holder.secIncorr       = (CustomTextviews)convertView.findViewById(R.id.col_val3);
			holder.custTvsectionTime       = (CustomTextviews)convertView.findViewById(R.id.custTvsectionTime);
			holder.custTvsectionTime.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
			
			// These BEBAS faces are set once per inflated row; the name and value fields are
			// switched to CALLIBRI on every bind below, so only the three column titles keep
			// BEBAS.
			holder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			holder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			holder.secIncorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The shared secInfo field is overwritten on every call, so it only holds the row most
		// recently bound.
		secInfo = sInfo.get(position);
		holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		holder.secName.setText(secInfo.getSectionName());
		holder.secQues.setText(secInfo.getQuesCount());
		holder.secCorr.setText(secInfo.getCorrectMark());
		holder.custTvsectionTime.setText(secInfo.getSecTime());
		holder.custTvsectionTime.setVisibility(allowSection != 0 ? View.GONE : View.VISIBLE);
		// Negative mark codes "8" and "9" are shown as the words one-fourth and one-third; any
		// other string is shown unchanged.
		if(secInfo.getNegativeMark().equalsIgnoreCase("8"))
		{
			holder.secIncorr.setText("one-fourth");
		}
		else if(secInfo.getNegativeMark().equalsIgnoreCase("9"))
		{
			holder.secIncorr.setText("one-third");
		}
		else
		{
			holder.secIncorr.setText(secInfo.getNegativeMark());
		}
		
		// The background is reset on every bind, so a recycled row cannot carry over a different
		// colour.
		convertView.setBackgroundColor(Color.WHITE);
		// Expand and collapse apply only with two or more sections; a single section keeps its
		// detail area as laid out and hides the header instead.
		if(sInfo.size() > 1)
		{
		// Each bind starts the row collapsed with the expand icon shown, so a recycled row never
		// keeps the expanded state of the section it showed before.
		holder.secDet.setVisibility(View.GONE);
		holder.dropDownIcon.setVisibility(View.VISIBLE);
		// A new listener is attached on every bind and captures this row's holder. isShown decides
		// the direction: a visible detail panel collapses and brings the icon back, while a hidden
		// one expands and hides the icon.
		holder.secBrf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(holder.secDet.isShown())
				{
					holder.dropDownIcon.setVisibility(View.VISIBLE);
					CommonUtilities.collapse(holder.secDet);
					
				}
				else
				{
					holder.dropDownIcon.setVisibility(View.GONE);
					CommonUtilities.expand(holder.secDet);
				}
			}
		});
		}
		else
		{
			holder.secBrf.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so they are looked up once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder
	{
		ImageView dropDownIcon;
		RelativeLayout secBrf,secDet;
		CustomTextviews secName, secQuesTitle,secCorrTitle,secIncorrTitle,secQues,secCorr,secIncorr,custTvsectionTime;
	}

}
