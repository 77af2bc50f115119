/*
 * Drives the invite flow end to end: the challenge zone's invite button starts InviteFriends,
 * whose contact list is filled from the contacts installed before each test. Two contacts are
 * ticked and submitted. The result is checked both in the confirmation dialog and in the
 * invitations array the server stored.
 */
package com.TalviMex.android.GATE.challengezone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PhoneContacts;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Before
    public void signIn() throws Exception {
        Challenges.signIn();
        // Arguments alternate name and number, and the item count asserted below depends on how
        // many pairs are given here.
        PhoneContacts.install("Kavya Nair", "9812345670", "Rohan Mehta", "9898989898", "Sneha Pillai", "9765432109");
    }

    @Test
    public void theTickedContactsAreSentTheInvitation() throws Exception {
        ChallengeZoneActivity zone = Robolectric.buildActivity(ChallengeZoneActivity.class).setup().get();
        StandIn.settle(500);
        zone.findViewById(R.id.invite_frnd).performClick();
        Intent toInvite = StandIn.nextStarted(zone);
        assertEquals(InviteFriends.class.getName(), toInvite.getComponent().getClassName());

        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class, toInvite).setup().get();
        RecyclerView contacts = Challenges.laidOut(invite.findViewById(R.id.contact_list), 1920);
        assertEquals(3, contacts.getAdapter().getItemCount());
        contacts.getChildAt(0).findViewById(R.id.contactSelect).performClick();
        // The list is laid out again before the third row is read, so that child comes from a
        // fresh layout made after the first tick.
        Challenges.laidOut(contacts, 1920).getChildAt(2).findViewById(R.id.contactSelect).performClick();
        invite.findViewById(R.id.contact_submit).performClick();
        StandIn.settle(1500);

        assertEquals("Invitation sent to 2 friends.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        JsonArray sent = Challenges.server.data().getAsJsonObject("challenge").getAsJsonArray("invitations");
        assertEquals(2, sent.size());
        // Stored invitations follow the order of the ticked rows: the first row, then the third.
        assertEquals("9812345670", sent.get(0).getAsJsonObject().get("mobile").getAsString());
        assertEquals("9765432109", sent.get(1).getAsJsonObject().get("mobile").getAsString());
    }
}
