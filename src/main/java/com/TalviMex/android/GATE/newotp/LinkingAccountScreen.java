/*
 * Shows the linked accounts passed in by the launching intent and sends the tapped one to
 * ChangePasswordOTP. onCreate reads value, list and listLogo, then either builds the list through
 * setResult or, with no connection, shows the no-network layer whose Try Again button calls
 * setResult once connected. A row tap starts ChangePasswordOTP with the position and both lists
 * and finishes this screen.
 */
package com.TalviMex.android.GATE.newotp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.io.Serializable;
import java.util.List;

public class LinkingAccountScreen extends AppCompatActivity implements View.OnClickListener, LinkingAccountAdapter.ClickListener {
    CustomTextviews noitemfound;
View noNetwork;
    TextView title, message, try_again;
    ImageView image;
    LinkingAccountAdapter adapter;
    RecyclerView linked_recyclerView;
    List<LinkingAccountBean> list;
    List listLogo;
    TextView choose_account_text, change_password_text;
    String value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linking_account_screen);

        // setResult hands list straight to the adapter, so the launcher must supply list together
        // with value.
        if (getIntent().hasExtra("value")) {
            value = getIntent().getExtras().getString("value");
            list = (List) getIntent().getSerializableExtra("list");
            listLogo = (List) getIntent().getSerializableExtra("listLogo");
        }
        noitemfound = (CustomTextviews) findViewById(R.id.noitemfound);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(this);

        linked_recyclerView = (RecyclerView) findViewById(R.id.linked_recyclerView);

        choose_account_text = (TextView) findViewById(R.id.choose_account_text);
        change_password_text = (TextView) findViewById(R.id.change_password_text);

        // Without a connection the no-network layer replaces the list. Try Again checks
        // connectivity again before calling setResult.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            setResult();
        }else {
            linked_recyclerView.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }

        CommonUtilities.setTypeface(this, choose_account_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        CommonUtilities.setTypeface(this, change_password_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 0);
    }

    /**
     * Switches back from the no-network layer and attaches a new layout manager and adapter over
     * list.
     */
    private void setResult() {
        linked_recyclerView.setVisibility(View.VISIBLE);
        noNetwork.setVisibility(View.GONE);

        adapter = new LinkingAccountAdapter(this, list);
        linked_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        linked_recyclerView.setAdapter(adapter);
        // Setting the listener after setAdapter still works because each holder reads
        // clickListener only when tapped.
        adapter.setOnClickListener(this);
    }

    @Override
    public void ItemClicked(View v, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e,"LinkingAccountScreen ","ItemClicked position= "+position);

            // Both lists are cast to Serializable to fit putExtra; position indexes list on the
            // next screen, so it relies on the same order shown here.
            startActivity(new Intent(this, ChangePasswordOTP.class).putExtra("position", position)
                    .putExtra("list", (Serializable) list).putExtra("listLogo", (Serializable) listLogo));

            // Finishing means Back from ChangePasswordOTP skips this screen and returns to
            // whatever launched it.
            finish();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again) {
            // Builds a fresh adapter over the same list on every tap with a connection.
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                setResult();
            }

        }
    }
}
