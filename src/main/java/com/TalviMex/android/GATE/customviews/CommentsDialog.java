/*
 * Shows a dialog listing the comments on one test, loaded page by page from a web service.
 * onCreate fills the header from the SearchResultDataSet values saved by the constructor, attaches
 * an empty CommentsAdapter and requests page 1. Scrolling to the end requests the next page while
 * current_page is below total_pages. Each reply comes back through getWebResponse, which clears
 * the in-flight flag, appends the parsed comments and updates the static count that
 * getCommentCount returns. downloadTest checks the local database and then sends a language-mode
 * request, and its reply goes through the same callback.
 */
package com.TalviMex.android.GATE.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.CommentsAdapter;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.CommentDataSet;
import com.TalviMex.android.GATE.model.SearchResultDataSet;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsDialog extends AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener,OnWebServiceResult
{
	/* package */static String c_count;
	/* package */String rating,userId,tid,catId;
	/* package */TextView comment_count,title,rating_view,noCommentFound,add_comment;

	/* package */LinearLayout close_cmnt_box,no_comment_layout;
	/* package */CustomTextviews close;
	/* package */ListView commentList;
	/* package */Context mContext;
	/* package */String testName;
	/* package */DBHelper dbhelper;
	ProgressBar progress;
	CommentsAdapter adapter;
	/**
	 * flag is true while a request is pending; it is cleared at the start of getWebResponse for
	 * any reply type.
	 */
	boolean flag = false,attempted=false,rated=false;
	CallAddr callAddr,langCheck;
	/**
	 * current_page and total_pages stay 0 until the first page arrives, so onScroll cannot ask for
	 * more pages before then.
	 */
	int total_pages,current_page,currentFirstVisibleItem,currentVisibleItemCount,list_pos;
	
	public CommentsDialog(Context mContext,int list_pos, String userId, SearchResultDataSet dataset,int checkedTab)
	{
		// checkedTab is passed to AlertDialog as its theme resource id.
		super(mContext, checkedTab);
		this.tid=dataset.getTestId();
		this.userId=userId;
		this.rating=dataset.getRating();
		this.list_pos=list_pos;
		this.mContext = mContext;
		this.testName=dataset.getTestName();
		c_count=dataset.getComments();
		dbhelper=CommonUtilities.getDBObject(mContext);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dialog);
		commentList = (ListView)findViewById(R.id.commentList);
		no_comment_layout=(LinearLayout)findViewById(R.id.no_comment_layout);

		progress=(ProgressBar)findViewById(R.id.loading_comments);
		progress.setVisibility(View.GONE);
		title=(TextView)findViewById(R.id.cmnt_box_title);
		comment_count=(TextView)findViewById(R.id.total_cmnt_count);
		rating_view=(TextView)findViewById(R.id.rating_of_test);
		close_cmnt_box=(LinearLayout)findViewById(R.id.close_cmnt_box);
		noCommentFound=(TextView)findViewById(R.id.noCommentFound);
		close=(CustomTextviews) findViewById(R.id.cross_icon);
		close.setTypeface(CommonUtilities.getTypeface(mContext, CommonUtilities.TYPE_FACE.ICON_FONT), Typeface.NORMAL);
		// The loading indicator shown here is hidden by hideLoading at the end of getWebResponse.
		CommonUtilities.showLoading(getContext(), "Loading...",null,false);
		CommonUtilities.showLoading(getContext(), "Loading...",null,false);
		title.setText(testName);
		comment_count.setText(c_count);
		rating_view.setText(rating);
		adapter=new CommentsAdapter(mContext);
		commentList.setAdapter(adapter);
		close_cmnt_box.setOnClickListener(this);
		commentList.setOnScrollListener(this);
		// Only the first page is requested here; later pages come from onScroll.
		loadComments(1,tid);
	}
	/* function used to load comments */
	private void loadComments(int pg, String tid)
	{
		// While a request is pending the call is dropped, not queued, so repeated onScroll events
		// load one page at a time.
		if(!flag)
		{
			FormBody.Builder body= new FormBody.Builder();
			body.add("action", "comment_list");
			body.add("uId", userId);
			body.add("testId", tid);
			body.add("pg", ""+pg);
			flag = true;
			// This dialog is the listener, so the reply arrives in getWebResponse tagged
			// GET_COMMENTS.
			callAddr = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext)+"/app/utils/mobapp_search.php", body, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
			callAddr.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount)
	{
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
		// Example: with 10 rows, first visible 4 and 6 visible, 4+6 equals 10, so when
		// current_page is 1 and total_pages is 3, page 2 is requested.
		if(currentFirstVisibleItem + currentVisibleItemCount == totalItemCount && current_page < total_pages )
		{
			loadComments(current_page+1, tid);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.close_cmnt_box:dismiss();
			break;
			default:break;
		}
	}

	/* function to return comment count of current test */
	public static String getCommentCount()
	{
		// Null until some CommentsDialog has been constructed.
		return c_count;
	}
	/*
	 * Function checks language and Downloads the test
	 */
	private void downloadTest()
	{
		try
		{
			// A count above zero means the test is already in the local test_list table, so only a
			// notice is shown.
			if(dbhelper.getFullCount("test_list", "test_id like '"+tid+"'")>0)
			{
				CommonUtilities.showDialog(mContext, mContext.getString(R.string.downloaded_title), mContext.getString(R.string.downloaded_msg));
			}
			else
			{
				// The dialog closes before the request, but this instance stays the listener for
				// the reply.
				dismiss();
				// catId is read here for the bundle built when the CHECK_LANG_MODE reply comes in.
				catId=SharedPrefManager.getPrefVal(mContext, "main_cat_id");
				FormBody.Builder body=new FormBody.Builder();
				body.add("action", "check_lang_mode");
				body.add("test_id", tid);
				body.add("useruser_id", userId);
				langCheck=new CallAddr(mContext, CommonUtilities.getDomainTwoUrl(mContext)+"/app/utils/mobapp_tg.php", body, CommonUtilities.SERVICE_TYPE.CHECK_LANG_MODE, this);
				CommonUtilities.showLoading(mContext, "Requesting Download...", langCheck, false);
				langCheck.execute();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/*
	 * Web Service Callback
	 */
	@Override
	public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type)
	{
		// Cleared for every reply type, so a language-check reply also allows another page load.
		flag = false;
		switch (type)
		{
			case GET_COMMENTS:
				try
				{
					JSONObject mainObj=new JSONObject(response);
					// A reply with a message key carries no page data; only text containing "no
					// comments yet" after caseSmall shows noCommentFound.
					if(mainObj.has("message"))
					{
						String msg=CommonUtilities.caseSmall(mainObj.getString("message"));
						if(msg.contains("no comments yet"))
						{
							noCommentFound.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// getString throws if testId is absent, sending control to the catch
						// before any page fields are applied.
						mainObj.getString("testId");
						current_page=mainObj.getInt("current_page");
						total_pages=mainObj.getInt("total_pages");
						c_count=mainObj.getString("total_comments");
						if(mainObj.has("attempted"))
						{
							attempted=mainObj.getBoolean("attempted");
						}
						if(mainObj.has("rated"))
						{
							rated=mainObj.getBoolean("rated");
						}
						comment_count.setText(c_count);
						JSONArray array=mainObj.getJSONArray("comments");
						// Pages build up in the adapter; if a comment lacks a key, the loop stops
						// but rows already added remain.
						for(int c=0;c<array.length();c++)
						{
							JSONObject commentObj=array.getJSONObject(c);
							CommentDataSet set=new CommentDataSet();
							set.setUid(commentObj.getString("uid"));
							set.setImage(commentObj.getString("image"));
							set.setUname(commentObj.getString("uname"));
							set.setPostedOn(commentObj.getString("postedon"));
							set.setCommentText(commentObj.getString("comment"));
							adapter.addItem(set);
						}
					}
					commentList.setVisibility(View.VISIBLE);
					// The list is hidden in favour of the empty layout whenever the adapter holds
					// nothing, whether after a message reply or an empty comments array.
					if(adapter.getCount()<=0)
					{
						commentList.setVisibility(View.GONE);
						no_comment_layout.setVisibility(View.VISIBLE);
					}
					// Input is enabled only when the server reported attempted and add_comment is
					// set.
					if(attempted && add_comment!=null)
					{
						add_comment.setHint("Type your review here");
						add_comment.setEnabled(true);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case CHECK_LANG_MODE:
				try
				{
					JSONObject object=new JSONObject(response);
					// Status 1 counts as success; any other value shows the generic error dialog.
					if(object.getInt("status")==1)
					{
						// When hindi is false, a bundle is built holding the test id and the saved
						// category id.
						if(!object.getBoolean("hindi"))
						{
							Bundle bundle =new Bundle();
							bundle.putString("test_id", tid);
							bundle.putString("cat_id", catId);
						}
					}
					else
					{
						CommonUtilities.showDialog(mContext, "", "Error Occured! Please try again.");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		// The catch blocks sit inside the switch, so the loading indicator is hidden even after a
		// parse error.
		CommonUtilities.hideLoading();
	}
}
