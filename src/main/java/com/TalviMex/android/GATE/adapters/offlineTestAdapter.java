/*
 * Lists offline tests as RecyclerView rows with a Start or Resume button, using the app database
 * to pick each label and to look up test data on tap. Binding reads the saved language for the
 * test and current user from resume_test; a missing value means the test has not been started. A
 * tap looks up the ttaken id and picks a language, from the saved value or from a dialog. It then
 * calls startTest, which opens TestPlatform for Resume or TestInfo for Start after a two-second
 * delay. SQL conditions are built as strings, with values quoted through sqlLiteral.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.model.OfflineModel;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.testplatform.TestPlatform;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class offlineTestAdapter extends RecyclerView.Adapter<offlineTestAdapter.offlineTestViewHolder> {
    ArrayList<OfflineModel> data;
    Context context;
    DBHelper dbHelper;
    Handler handler;
    AlertDialog dialog;
    /**
     * Each bind overwrites this field, so it holds whichever row bound last; the click listeners
     * read the per-row copy rowLanguage instead.
     */
    String language="";
    /**
     * One flag for the whole adapter, not one per row: each tap on any row's button flips it and
     * disables or enables the tapped button to match, and the dialog's cross icon sets it back to
     * true.
     */
    boolean isResumed=true;

    public offlineTestAdapter(Context context, ArrayList<OfflineModel> data) {
        this.data = data;
        this.context = context;
        dbHelper= CommonUtilities.getDBObject(context);
    }


    @Override
    public offlineTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.offline_tests_row, parent, false);
        return new offlineTestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final offlineTestViewHolder holder, final int position) {
        CommonUtilities._Log(CommonUtilities.logs.e,"testname","name= "+data.get(position).getTestName());
        holder.test_name.setText(data.get(position).getTestName());
        // Question count and time are shown exactly as stored, without formatting.
        holder.test_detail.setText(data.get(position).getQuestions()+" Ques | "+data.get(position).getTime());
        holder.resume_paper.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);

         // language saved for a resumable test; "na" when the test has not been started
         language = dbHelper.getValue("resume_test", "language", "test_id like " + sqlLiteral(data.get(position).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context,"user_id")));

        // A null result, meaning no resume_test row exists, is mapped to "na", so the row offers
        // Start.
        if (language == null) {
            language = "na";
        }
        // Final copy captured by the listener, so a tap uses this row's language even after other
        // rows have overwritten the field.
        final String rowLanguage = language;

        // A recycled holder may carry a button that an earlier tap disabled, so every bind enables
        // it again.
        holder.resume_btn.setEnabled(true);
        if (language.equalsIgnoreCase("na")) {
            holder.resume_btn.setText("Start");
        } else
            holder.resume_btn.setText("Resume");


        holder.resume_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isResumed) {
                    isResumed=false;
                    holder.resume_btn.setEnabled(false);
                }
                else
                {
                    isResumed=true;
                    holder.resume_btn.setEnabled(true);
                }
                // The ttaken id is read at tap time for the same user and test, and it is passed
                // to startTest unchanged.
                String ttaken = dbHelper.getValue("ttaken_table", "ttakenId", "user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context,"user_id")) + " AND test_id = " + sqlLiteral(data.get(position).getTestId()));
                // When lang is 2 and no language is saved, a dialog asks for one; with a saved
                // language, "english" in any case passes true and every other value passes false;
                // any other lang passes true.
                if (data.get(position).getLang() == 2) {
                    if (rowLanguage.equalsIgnoreCase("na")) {


                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View dialogview = ((Activity) context).getLayoutInflater().inflate(R.layout.language_dialog, null);
                        CustomTextviews cross_icon = (CustomTextviews) dialogview.findViewById(R.id.cross_icon);
                        cross_icon.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.ICON_FONT));
                        Button english = (Button) dialogview.findViewById(R.id.english);
                        Button hindi = (Button) dialogview.findViewById(R.id.hindi);
                        builder.setView(dialogview);
                        dialog = builder.create();
                        // Back and outside touches do not close the dialog; only the cross icon or
                        // a language button does, and only the cross icon restores the isResumed
                        // flag and the button.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        cross_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                isResumed=true;
                                holder.resume_btn.setEnabled(true);
                            }
                        });
                        english.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                // Sets test_started to 1 on this user's test_json row before
                                // starting; the label passed on is the Start or Resume text set at
                                // bind.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("test_started", 1);
                                dbHelper.updateRecords("test_json", contentValues, "user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + sqlLiteral(data.get(position).getTestId()), null);

                                startTest(true, data.get(position).getTestId(), data.get(position).getIsMock(), data.get(position).getLang(), ttaken, data.get(position).getTestName(), holder.resume_btn.getText().toString());
                            }
                        });
                        hindi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("test_started", 1);
                                dbHelper.updateRecords("test_json", contentValues, "user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + sqlLiteral(data.get(position).getTestId()), null);

                                startTest(false, data.get(position).getTestId(), data.get(position).getIsMock(), data.get(position).getLang(), ttaken, data.get(position).getTestName(), holder.resume_btn.getText().toString());
                            }
                        });
                        dialog.show();

                    } else {
                        if (rowLanguage.equalsIgnoreCase("english"))
                            startTest(true, data.get(position).getTestId(), data.get(position).getIsMock(), data.get(position).getLang(), ttaken, data.get(position).getTestName(), holder.resume_btn.getText().toString());
                        else
                            startTest(false, data.get(position).getTestId(), data.get(position).getIsMock(), data.get(position).getLang(), ttaken, data.get(position).getTestName(), holder.resume_btn.getText().toString());

                    }
                } else {
                    startTest(true, data.get(position).getTestId(), data.get(position).getIsMock(), data.get(position).getLang(), ttaken, data.get(position).getTestName(), holder.resume_btn.getText().toString());
                }
            }
        });

    }

    /**
     * Waits 2000 ms on a Handler tied to the calling thread's Looper, then chooses by button
     * label: "Resume" opens TestPlatform with the resume extras, including the language flag and
     * the ttaken id; any other label opens TestInfo with only the label, mock flag, lang and test
     * id.
     */
    private void startTest( final boolean language, final String testId, final int isMock, final int lang, final String ttakenid, final String testName, final String btn_txt) {



        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                if (btn_txt.equals("Resume")) {
                    i = new Intent(context, TestPlatform.class);
                    i.putExtra("btn", "Resume");
                    i.putExtra("test_id", testId);
                    CommonUtilities._Log(CommonUtilities.logs.e, "OfflineTestAdapter ", "Constants.TEST_ID " + testId);
                    i.putExtra("boolFlag", true);
                    i.putExtra("no_entry_in_database", false);
                    i.putExtra("isMock", isMock);
                    i.putExtra("lang", lang);
                    i.putExtra("languageFlag", language);
                    i.putExtra("testattempted", "");
                    i.putExtra("ttakenId", ttakenid);
                    i.putExtra("test_name", testName);
                    CommonUtilities._Log(CommonUtilities.logs.e, "ttaken in test info", "ttaken= " + ttakenid);
                    // The date extra uses the pattern MMM-dd,yyyy in the device's default locale.
                    i.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                } else {
                    i = new Intent(context, TestInfo.class);
                    i.putExtra("btn", "Start");
                    i.putExtra("isMock", isMock);
                    i.putExtra("lang", lang);
                    i.putExtra("test_id", testId);
                }
                context.startActivity(i);

            }
        }, 2000);

    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside it;
     * String.valueOf turns null into the text "null", not SQL NULL.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class offlineTestViewHolder extends RecyclerView.ViewHolder {
        TextView test_name,test_detail;
        Button resume_btn;
        CustomTextviews resume_paper;

        public offlineTestViewHolder(View itemView) {
            super(itemView);

            test_name = itemView.findViewById(R.id.test_name);
            resume_btn = itemView.findViewById(R.id.resume_btn);
            resume_paper = itemView.findViewById(R.id.resumePaper);
            test_name = itemView.findViewById(R.id.test_name);
            test_detail=itemView.findViewById(R.id.test_detail);
        }
    }
}
