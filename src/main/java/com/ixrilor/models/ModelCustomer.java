/*
 * Holds a customer or location record as seventeen strings and carries it between Android
 * components through a Parcel. One empty constructor and five argument-taking constructors each
 * fill a different subset of fields, and every field a constructor skips stays null. The Parcel
 * constructor and writeToParcel handle all seventeen fields in one identical order, which must be
 * kept in step when fields change. toString returns only name, so any widget that renders the
 * object as text shows the customer name.
 */
package com.ixrilor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelCustomer implements Parcelable {
    String id;
    String name;
    String locationid;
    String locationname;
    String phoneno;
    String cheque_no;
    String bankno;
    String personal;
    String address;
    String status;
    String type;
    String company_id;
    String logo;
    String tank_type;
    String tin;
    String gst;
    String dealar;

    /**
     * Leaves every field null, so the record is built entirely through the setters.
     */
    public ModelCustomer() {
    }

    /**
     * Fills only id and name, which is enough for toString to show a label.
     */
    public ModelCustomer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Leaves phoneno, cheque_no, bankno, personal, address and the later fields null.
     */
    public ModelCustomer(String id, String name,
                         String locationid, String locationname, String status,String type) {
        this.id = id;
        this.name = name;
        this.locationid = locationid;
        this.locationname = locationname;
        this.status = status;
        this.type = type;
    }
    /**
     * Sets no id or name, so toString on a record built this way returns null.
     */
    public ModelCustomer(
                         String locationid, String locationname,
                         String phoneno,String address,String status) {

        this.locationid = locationid;
        this.locationname = locationname;
        this.phoneno = phoneno;
        this.address = address;
        this.status = status;
    }
    /**
     * Stores the location and contact fields plus logo, tank_type, tin, gst and dealar. id, name,
     * type and company_id stay null.
     */
    public ModelCustomer(
                         String locationid, String locationname,
                         String phoneno,String address,String status,
                         String logo,String tank_type,String tin,
                         String gst,String dealar,String status_) {
        this.locationid = locationid;
        this.locationname = locationname;
        this.phoneno = phoneno;
        this.address = address;
        this.status = status;
        this.logo = logo;
        this.tank_type = tank_type;
        this.tin = tin;
        this.gst = gst;
        this.dealar = dealar;
    }

    /**
     * Fills the first ten declared fields. type, company_id, logo, tank_type, tin, gst and dealar
     * stay null.
     */
    public ModelCustomer(String id, String name,
                         String locationid, String locationname,
                         String phoneno,
                         String cheque_no, String bankno,
                         String personal, String address, String status) {
        this.id = id;
        this.name = name;
        this.locationid = locationid;
        this.locationname = locationname;
        this.phoneno = phoneno;
        this.cheque_no = cheque_no;
        this.bankno = bankno;
        this.personal = personal;
        this.address = address;
        this.status = status;
    }

    /**
     * Reads the seventeen values in the exact order writeToParcel writes them. A shift in either
     * list moves every later value into the wrong field.
     */
    protected ModelCustomer(Parcel in) {
        id = in.readString();
        name = in.readString();
        locationid = in.readString();
        locationname = in.readString();
        phoneno = in.readString();
        cheque_no = in.readString();
        bankno = in.readString();
        personal = in.readString();
        address = in.readString();
        status = in.readString();
        type = in.readString();
        company_id = in.readString();
        logo = in.readString();
        tank_type = in.readString();
        tin = in.readString();
        gst = in.readString();
        dealar = in.readString();
    }



    /**
     * No constructor other than the Parcel one sets company_id, so it is null unless this setter
     * was called or the record came from a Parcel.
     */
    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public String getCheque_no() {
        return cheque_no;
    }

    public void setCheque_no(String cheque_no) {
        this.cheque_no = cheque_no;
    }

    public String getBankno() {
        return bankno;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTank_type() {
        return tank_type;
    }

    public void setTank_type(String tank_type) {
        this.tank_type = tank_type;
    }

    public String getTin() {
        return tin;
    }

    public void setTin(String tin) {
        this.tin = tin;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public String getDealar() {
        return dealar;
    }

    public void setDealar(String dealar) {
        this.dealar = dealar;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. Null fields are written as null, so a record built with a short
     * constructor round-trips with the same nulls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(locationid);
        dest.writeString(locationname);
        dest.writeString(phoneno);
        dest.writeString(cheque_no);
        dest.writeString(bankno);
        dest.writeString(personal);
        dest.writeString(address);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(company_id);
        dest.writeString(logo);
        dest.writeString(tank_type);
        dest.writeString(tin);
        dest.writeString(gst);
        dest.writeString(dealar);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Creator<ModelCustomer> CREATOR = new Creator<ModelCustomer>() {
        @Override
        public ModelCustomer createFromParcel(Parcel in) {
            return new ModelCustomer(in);
        }

        @Override
        public ModelCustomer[] newArray(int size) {
            return new ModelCustomer[size];
        }
    };

    /**
     * Returns name unchanged, which is null for records built without a name.
     */
    @Override
    public String toString() {
        return name;

    }
}
