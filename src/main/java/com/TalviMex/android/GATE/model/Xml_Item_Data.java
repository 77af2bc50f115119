/*
 * Holds one selectable list item: its text, its id, a checked flag and a JSONArray for a next
 * level, each set and read through accessors.
 */
package com.TalviMex.android.GATE.model;

import org.json.JSONArray;

public class Xml_Item_Data {

    String list_item_text;
    String list_item_id;
    boolean list_item_checked_state;
    /**
     * Stays null until setJsonarrnextlevel is called, and the getter returns the same array
     * reference that was stored.
     */
    JSONArray jsonarrnextlevel;

    public void setListItemText(String Xml_Item_Data){
        list_item_text= Xml_Item_Data;
    }
    public void setListItemId(String id){list_item_id=id;}

    public void setListItemCheckedValue(boolean ListItemCheckedValue) {list_item_checked_state = ListItemCheckedValue; }

    public String getListItemText() {return list_item_text;}
    public String getListItemId() {return list_item_id;}
    public boolean getListItemCheckedValue() {return list_item_checked_state;}
    public JSONArray getJsonarrnextlevel() {
        return jsonarrnextlevel;
    }
    public void setJsonarrnextlevel(JSONArray jsonarrnextlevel) {
        this.jsonarrnextlevel = jsonarrnextlevel;
    }

}
