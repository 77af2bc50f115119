/*
 * Lets the user tick phone contacts and send their numbers to a web service as challenge
 * invitations for a test. onCreate reads every phone row from the contacts provider once into
 * mModels, closes the cursor, and binds that list to a ContactsAdapter in the RecyclerView. Search
 * text narrows the rows by name through onQueryTextChange, which stores the result in filteredList
 * and the text in Query so that ItemClicked can map a tapped row back to mModels. The submit
 * button joins the checked numbers and posts them with user_id and test_id through CallAddr, and
 * the reply comes back to getWebResponse, which closes the progress dialog and shows the result.
 */
package com.TalviMex.android.GATE.challengezone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.ContactsAdapter;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnContactsInteractionListener;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.ContactDataHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the view click handler, web result callback, search listener and adapter
 * item listener, so all four kinds of events change the same fields.
 */
public class InviteFriends extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, SearchView.OnQueryTextListener, ContactsAdapter.ClickListener {

    RecyclerView mRecycler;
    ProgressDialog pDia;
    String test_to_share;
    public ContactsAdapter adapter;
    /**
     * mModels keeps every contact in provider order and is never filtered; filteredList holds the
     * last search result, whose positions match the adapter rows while Query is not empty.
     */
    List<ContactDataHandler> mModels, filteredList;
    Button submit;
    Uri uri;
    String name, number;
    /**
     * Open only while onCreate reads rows; the finally block closes it before the adapter is
     * built.
     */
    Cursor people;
    String[] projection;
    /**
     * Column positions are looked up once and then reused for every row.
     */
    int indexId, indexName, indexNumber, indexLookUpKey, indexThumb, indexSortOrder;
    Toolbar toolbar;
    OnContactsInteractionListener contactSelected;
    RelativeLayout parent;
    String uid;
    TextView no_contact_found;
    DBHelper dbhelper;
    /**
     * Empty means adapter positions index mModels directly; otherwise they index filteredList.
     */
    String Query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_fragment);
        toolbar = findViewById(R.id.toolbar);

        dbhelper = CommonUtilities.getDBObject(this);

        setTitle("Invite Friends");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        parent = findViewById(R.id.parent);
        no_contact_found = findViewById(R.id.no_contact_found);
        CommonUtilities.setTypeface(this, no_contact_found, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        mRecycler = (RecyclerView) findViewById(R.id.contact_list);

        submit = (Button) findViewById(R.id.contact_submit);
        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        pDia = new ProgressDialog(this);
        pDia.setMessage("Please wait...");

        // The test_id extra is optional; when it is absent an empty string is posted as test_id.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("test_id")) {
            /*Check if Test_id is existing or not*/
            test_to_share = getIntent().getExtras().getString("test_id");
        } else {
            test_to_share = "";
        }

        // When hasHoneycomb() is false, the second and sixth entries fall back to _ID and
        // DISPLAY_NAME, so the array still has six columns and the index lookups below still find
        // a column.
        projection = new String[]
                {
                        ContactsContract.CommonDataKinds.Phone._ID,
                        CommonUtilities.hasHoneycomb() ? ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI : ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                        CommonUtilities.hasHoneycomb() ? ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY : ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                };

        // Phone.CONTENT_URI returns one row per phone number, so a contact with two numbers
        // becomes two entries in mModels.
        people = getContentResolver().query(uri, projection, null, null, CommonUtilities.hasHoneycomb() ? ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY : ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        try {

        // Column 2 of the projection is DISPLAY_NAME, which the indexer uses for its sections.
        AlphabetIndexer indexer = new AlphabetIndexer(null, 2, getString(R.string.alphabet));
        indexer.setCursor(people);

        indexId = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
        indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        indexLookUpKey = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
        indexThumb = people.getColumnIndex(CommonUtilities.hasHoneycomb() ? ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI : ContactsContract.CommonDataKinds.Phone._ID);
        indexSortOrder = people.getColumnIndex(CommonUtilities.hasHoneycomb() ? ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY : ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

        // The "no contact" label is hidden only when rows exist; with zero rows it keeps the
        // layout's visibility.
        if (people.getCount() > 0 && people != null) {
            no_contact_found.setVisibility(View.GONE);
        }
        mModels = new ArrayList<>();
        filteredList = new ArrayList<>();
        // Each row becomes one ContactDataHandler that starts unchecked.
        while (people.moveToNext()) {
            ContactDataHandler dataHandler = new ContactDataHandler();

            name = people.getString(indexName);
            number = people.getString(indexNumber);
            String Uri = people.getString(indexLookUpKey);
            // Builds a lookup URI from the row's _ID and lookup key.
            android.net.Uri contactUri = ContactsContract.Contacts.getLookupUri(people.getLong(indexId), Uri);
            String photoThumbString = people.getString(indexThumb);

            dataHandler.setName(name);
            dataHandler.setNumber(number);
            dataHandler.setChecked(false);
            dataHandler.setContactUri(contactUri);
            dataHandler.setPhotoThumbnail(photoThumbString); // Set the image as photo thumbnail that was retrived above.

            mModels.add(dataHandler);
        }
        } finally {
            // Runs even when reading a row throws, so the cursor never stays open.
            if (people != null) {
                people.close();
            }
        }
        // The adapter gets mModels itself, so the checked flags set in ItemClicked are the ones
        // drawn and later sent.
        adapter = new ContactsAdapter(this, mModels, true);
        adapter.setClickListener(this);
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        submit.setVisibility(View.VISIBLE);

        submit.setOnClickListener(this);


    }

    /**
     * Replaces any current adapter with a fresh one over the whole of mModels, dropping a search
     * result on screen, and shows submit, the same steps as the end of onCreate.
     */
    public void enableMultiSelect() {

        adapter = new ContactsAdapter(this, mModels, true);
        adapter.setClickListener(this);
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        submit.setVisibility(View.VISIBLE);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes this screen and opens the dashboard with CLEAR_TOP.
            case R.id.action_home:
                finish();
                Intent iHOME = new Intent(this, NewDashboard.class);
                iHOME.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iHOME);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.contact_submit:
                // The user id is read from shared preferences at each submit.
                uid = SharedPrefManager.getPrefVal(this, "user_id");
                ContactsAdapter cAdapter = (ContactsAdapter) mRecycler.getAdapter();

                // The snackbar only appears when no contact is ticked. Its RETRY action does
                // nothing beyond dismissing it.
                if (!hasCheckedContact()) {
                    Snackbar.make(parent, "Please select a friend to invite.", Snackbar.LENGTH_LONG)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                } else {
                    // The form carries user_id, test_id and mobile_numbers.
                    FormBody.Builder param = new FormBody.Builder();
                    param.add("user_id", uid);
                    param.add("test_id", test_to_share);
                    // A comma goes before every number except the first: ticking 111 and 222 gives
                    // "111,222". The loop walks mModels, so ticks hidden by the current search are
                    // still sent.
                    StringBuilder numbers = new StringBuilder();
                    for (ContactDataHandler contact : mModels) {
                        if (contact.getChecked())
                            numbers.append(numbers.length() == 0 ? "" : ",").append(contact.getNumber());
                    }
                    param.add("mobile_numbers", numbers.toString());
                    // Shown before the request starts; getWebResponse dismisses it.
                    pDia.show();
                    new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/invite_friends", param, CommonUtilities.SERVICE_TYPE.SEND_CHALLENGE_INVITATION, this).execute();
                }
                break;

        }
    }

    /**
     * Scans all of mModels, so a ticked contact hidden by the current search still counts.
     */
    private boolean hasCheckedContact() {
        for (ContactDataHandler contact : mModels) {
            if (contact.getChecked())
                return true;
        }
        return false;
    }

    /**
     * An empty response dismisses the progress dialog and shows a toast. Only
     * SEND_CHALLENGE_INVITATION is handled, and other service types are ignored.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service) {
        // An empty reply takes the else branch.
        if (!response.toString().isEmpty()) {
            switch (service) {
                case SEND_CHALLENGE_INVITATION:
                    try {
                        // Dismissed before parsing, so the dialog closes even when the JSON is
                        // bad.
                        pDia.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when "message" is missing, which lands in
                        // the catch below.
                        String message = jsonObject.getString("message");

                        // An empty message string shows the generic error text.
                        if (!message.equals("")) {
                            CommonUtilities.showDialog(InviteFriends.this, "", message, 1, 0);
                        } else {
                            CommonUtilities.showDialog(InviteFriends.this, "", "Error occurred. Please try again.", 1, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is reported together with the raw response.
                        CommonUtilities.sendErrorReport(this, service, null, response, e);
                        CommonUtilities.showDialog(InviteFriends.this, "", "Error occurred. Please try again.", 1, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.showDialog(InviteFriends.this, "", "Error occurred. Please try again.", 1, 0);
                    }
                    break;

            }
        } else {
            pDia.dismiss();
            CommonUtilities.showToast(InviteFriends.this, "An error occurred! Please try again.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_with_search_and_home, menu);
        // The very large max width lets the expanded search field fill the toolbar.
        final SearchView searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        // Closing restores the blank background; returning false keeps the SearchView's default
        // close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.setBackgroundResource(R.drawable.cell_border_blank);
                return false;
            }
        });
        // Expanding the search field gives it a bottom-border background.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setBackgroundResource(R.drawable.cell_border_bottom);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow acts like back.
            case android.R.id.home:
                onBackPressed();
                break;
            // Unlike the click handler, this path adds NEW_TASK and does not call finish().
            case R.id.action_home:
                Intent iHOME = new Intent(this, NewDashboard.class);
                iHOME.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iHOME);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering always starts from the full mModels, so deleting characters widens the result
        // again. filteredList is replaced after the adapter update so that later ItemClicked
        // positions match the rows shown.
        final List<ContactDataHandler> filteredModelList = filter(mModels, newText);
        Query = newText;
        adapter.animateTo(filteredModelList);
        mRecycler.scrollToPosition(0);
        filteredList = filteredModelList;
        return true;
    }

    /**
     * Case-insensitive substring match on the name: "an" matches "ANDY" and "Dan". An empty query
     * matches every contact, since any string contains "".
     */
    private List<ContactDataHandler> filter(List<ContactDataHandler> models, String query) {
        query = query.toLowerCase();

        final List<ContactDataHandler> filteredModelList = new ArrayList<>();
        for (ContactDataHandler model : models) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public void ItemClicked(View view, int position, int routine) {
        String numberSelected = "";
        boolean checkedState = false;

        // While a search is active, position indexes filteredList, so the contact is found by
        // number. Every mModels entry with that number gets the same state: two entries sharing
        // 555 are both ticked.
        if (!Query.equalsIgnoreCase("")) {
            if (routine == 1) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.contactSelect);

                if (cb.isChecked()) {
                    cb.setChecked(false);
                    numberSelected = filteredList.get(position).getNumber();
                } else {
                    cb.setChecked(true);
                    numberSelected = filteredList.get(position).getNumber();
                }
                checkedState = cb.isChecked();
            } else if (routine == 2) {
                checkedState = ((CheckBox) view).isChecked();
                if (((CheckBox) view).isChecked()) {
                    numberSelected = filteredList.get(position).getNumber();
                } else {
                    numberSelected = filteredList.get(position).getNumber();
                }
            }

            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getNumber().equalsIgnoreCase(numberSelected))
                    mModels.get(i).setChecked(checkedState);
            }

            adapter.notifyDataSetChanged();

        } else {
            // With no search text, adapter positions are the same as mModels positions.
            if (routine == 1) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.contactSelect);

                if (cb.isChecked()) {
                    cb.setChecked(false);
                    mModels.get(position).setChecked(false);


                } else {
                    cb.setChecked(true);
                    mModels.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            } else if (routine == 2) {
                if (((CheckBox) view).isChecked()) {
                    mModels.get(position).setChecked(true);
                } else {
                    mModels.get(position).setChecked(false);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }
}
