/*
 * Holds an employee's login, contact, location, status and shift details in public string fields.
 * The class implements Serializable rather than Parcelable, so it passes between components
 * through Java serialization. Because the fields are public, callers can bypass the getters and
 * setters.
 */
package com.ixrilor.models;

import android.os.Parcel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * fields changes that value and affects reading streams written before the change.
 */
public class ModelEmployee implements Serializable{
    public String UserName;
    public String id;
    public String locationid;
    public String locationname;
    public String status;
    public String shift;
    public String UserPassword;
    public String UserEmail;
    public String UserMNumber;

    /**
     * Arguments run id, name, email, mobile number, location, status, shift and password, which
     * differs from the field declaration order.
     */
    public ModelEmployee(String id, String userName,String userEmail, String userMNumber,
                         String locationid,
                         String locationname, String status,String shift,String userPassword) {
        this.id = id;
        UserName = userName;
        this.UserEmail = userEmail;
        this.UserMNumber = userMNumber;
        this.locationid = locationid;
        this.locationname = locationname;
        this.status = status;
        this.shift = shift;
        UserPassword = userPassword;
    }

    /**
     * Reads only id, UserName, locationid, locationname and status, in that order. The shift,
     * password, email and mobile number fields stay null.
     */
    protected ModelEmployee(Parcel in) {
        id = in.readString();
        UserName = in.readString();
        locationid = in.readString();
        locationname = in.readString();
        status = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserPassword() {
        return UserPassword;
    }

    public void setUserPassword(String userPassword) {
        UserPassword = userPassword;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getUserMNumber() {
        return UserMNumber;
    }

    public void setUserMNumber(String userMNumber) {
        UserMNumber = userMNumber;
    }

}
