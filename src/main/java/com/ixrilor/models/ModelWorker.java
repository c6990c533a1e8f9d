/*
 * Holds a worker record of twelve public string fields and carries it between Android components
 * through a Parcel. The twelve-argument constructor fills every field, while the two-argument one
 * fills only id and name and leaves the rest null. The Parcel constructor and writeToParcel walk
 * all twelve fields in one identical order, which must be kept in step when fields change.
 * toString returns name, so text-rendering widgets show the worker's name.
 */
package com.ixrilor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelWorker implements Parcelable {
    public String id;
    public String name;
    public String address;
    public String shift;
    public String aadhar_no;
    public String mobile;
    public String location_id;
    public String company_no;
    public String locationname;
    public String status;
    public String salary;
    public String extra_salary;

    /**
     * Arguments follow the field declaration order, which is also the order used in the Parcel.
     */
    public ModelWorker(String id, String name, String address,
                       String shift, String aadhar_no,
                       String mobile, String location_id,
                       String company_no, String locationname,
                       String status, String salary,String extra_salary) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.shift = shift;
        this.aadhar_no = aadhar_no;
        this.mobile = mobile;
        this.location_id = location_id;
        this.company_no = company_no;
        this.locationname = locationname;
        this.status = status;
        this.salary = salary;
        this.extra_salary = extra_salary;
    }
    /**
     * The other ten fields stay null. writeToParcel writes them as null, and they come back null
     * after a rebuild.
     */
    public ModelWorker(String id, String name) {
        this.id = id;
        this.name = name;

    }

    /**
     * Reads the twelve values in the same order writeToParcel writes them. A mismatch would shift,
     * for example, salary into extra_salary.
     */
    protected ModelWorker(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        shift = in.readString();
        aadhar_no = in.readString();
        mobile = in.readString();
        location_id = in.readString();
        company_no = in.readString();
        locationname = in.readString();
        status = in.readString();
        salary = in.readString();
        extra_salary = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild a ModelWorker through
     * the protected Parcel constructor.
     */
    public static final Creator<ModelWorker> CREATOR = new Creator<ModelWorker>() {
        @Override
        public ModelWorker createFromParcel(Parcel in) {
            return new ModelWorker(in);
        }

        @Override
        public ModelWorker[] newArray(int size) {
            return new ModelWorker[size];
        }
    };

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public String getAadhar_no() {
        return aadhar_no;
    }

    public void setAadhar_no(String aadhar_no) {
        this.aadhar_no = aadhar_no;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getCompany_no() {
        return company_no;
    }

    public void setCompany_no(String company_no) {
        this.company_no = company_no;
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

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. extra_salary is written last to match the final read in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(shift);
        dest.writeString(aadhar_no);
        dest.writeString(mobile);
        dest.writeString(location_id);
        dest.writeString(company_no);
        dest.writeString(locationname);
        dest.writeString(status);
        dest.writeString(salary);
        dest.writeString(extra_salary);
    }

    /**
     * Returns name directly, which is null only if it was never set.
     */
    @Override
    public String toString() {
        return name;

    }

    /**
     * Although these accessors sit after the Parcel code, extra_salary is still part of both the
     * parcel write and read sequences.
     */
    public String getExtra_salary() {
        return extra_salary;
    }

    public void setExtra_salary(String extra_salary) {
        this.extra_salary = extra_salary;
    }
}
