/*
 * Mutable record of one special pack tab. Each field is stored and returned unchanged, with no
 * checks.
 */
package com.TalviMex.android.GATE.model;

/**
 * A special pack tab: its name, description, group and pack category.
 */
public class SpecialPackNameHandler {
    private String name;
    private String description;
    /**
     * group_id and pack_cat are kept as text. The group_id field name matches the one in
     * SpecialPackDetailHandler and MonthlyHandler.
     */
    private String group_id;
    private String pack_cat;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setPack_cat(String pack_cat) {
        this.pack_cat = pack_cat;
    }

    public String getPack_cat() {
        return pack_cat;
    }
}
