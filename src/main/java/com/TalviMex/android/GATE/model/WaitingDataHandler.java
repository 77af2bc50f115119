/*
 * Holds one entry of a challenge waiting list: accepter id, name and image path, challenger id, a
 * status int and a flag for showing reject.
 */
package com.TalviMex.android.GATE.model;

public class WaitingDataHandler {

    String accepter_id;
    String name;
    String challenger_img;
    int status;
    String challenger_id;
    boolean rejectShow;



    public void setAccepterName(String acptrNm){
        name=acptrNm;
    }
    public void setRejectShow(boolean rejectFlag){
        rejectShow=rejectFlag;
    }
    public void setAccepterId(String acptrId){
        accepter_id = acptrId;
    }

    /**
     * setAccepterStatus and setStatus both write status, and getAccepterStatus and getStatus both
     * read it, so the last write through either wins.
     */
    public void setAccepterStatus(int s){
        status =s;
    }
    /**
     * The accepter image path is stored in challenger_img, which getAccepterImage returns.
     */
    public void setAccepterImage(String path){
        challenger_img=path;
    }
    public void setChallengerId(String chlngr){
        challenger_id=chlngr;
    }

    public void setStatus(int st) {
        status = st;
    }


    public String getAccepterImage() {
        return challenger_img;
    }

    public String getAccepterName() {
        return name;
    }
    public String getAccepterId(){return accepter_id;}
    public int getAccepterStatus(){return status;}

    public String getChallengerId(){return challenger_id;}

    public int getStatus() {
        return status;
    }

    public boolean getRejectShow() {return rejectShow;}
}
