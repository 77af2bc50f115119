/*
 * Holds one linked account as read by the change-password screens: paid flag, logo source, display
 * name, username and beta_id. It is Serializable so a List of these can be put in an Intent extra
 * between activities.
 */
package com.TalviMex.android.GATE.newotp;

import java.io.Serializable;

public class LinkingAccountBean implements Serializable {

    /**
     * ChangePasswordOTP treats 1 as paid; any other value makes it list every logo.
     */
    int paid;
    String logo;
    String name;
    String beta_id;
    String Username;
    String centreLogos;

    public String getCentreLogos() {
        return centreLogos;
    }

    public void setCentreLogos(String centreLogos) {
        this.centreLogos = centreLogos;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeta_id() {
        return beta_id;
    }

    public void setBeta_id(String beta_id) {
        this.beta_id = beta_id;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }
}
