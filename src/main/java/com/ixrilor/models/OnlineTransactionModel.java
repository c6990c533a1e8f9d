/*
 * An immutable-by-convention record of one payment: who paid, the employee, the location, the
 * date, the invoice, the customer, the amount and the cheque or transaction number. All eight
 * values are Strings and can be carried between Android components as a Parcelable. The public
 * constructor takes all eight values at once, setters can change them later, and the parcel round
 * trip keeps them in one fixed order.
 */
package com.ixrilor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineTransactionModel implements Parcelable {
    /**
     * The amount and the date are stored as raw Strings, so this class never parses, formats or
     * checks them.
     */
    private String paid_by,employee_name,location_name,date,invoice_no,customer_name,amount,cheque_trans_no;

    /**
     * The eight values are read in the same order writeToParcel writes them. Reordering either
     * method swaps values between fields, such as amount and cheque_trans_no.
     */
    protected OnlineTransactionModel(Parcel in) {
        paid_by = in.readString();
        employee_name = in.readString();
        location_name = in.readString();
        date = in.readString();
        invoice_no = in.readString();
        customer_name = in.readString();
        amount = in.readString();
        cheque_trans_no = in.readString();
    }

    /**
     * Parcelable requires this factory; it sends each parcel to the protected constructor above.
     */
    public static final Creator<OnlineTransactionModel> CREATOR = new Creator<OnlineTransactionModel>() {
        @Override
        public OnlineTransactionModel createFromParcel(Parcel in) {
            return new OnlineTransactionModel(in);
        }

        @Override
        public OnlineTransactionModel[] newArray(int size) {
            return new OnlineTransactionModel[size];
        }
    };

    /**
     * Each argument is stored as given, with no checks, so null or empty values are accepted and
     * survive the parcel round trip.
     */
    public OnlineTransactionModel(String paid_by, String employee_name, String location_name, String date, String invoice_no, String customer_name, String amount, String cheque_trans_no) {
        this.paid_by = paid_by;
        this.employee_name = employee_name;
        this.location_name = location_name;
        this.date = date;
        this.invoice_no = invoice_no;
        this.customer_name = customer_name;
        this.amount = amount;
        this.cheque_trans_no = cheque_trans_no;
    }

    public String getPaid_by() {
        return paid_by;
    }

    public void setPaid_by(String paid_by) {
        this.paid_by = paid_by;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCheque_trans_no() {
        return cheque_trans_no;
    }

    public void setCheque_trans_no(String cheque_trans_no) {
        this.cheque_trans_no = cheque_trans_no;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the reading constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paid_by);
        dest.writeString(employee_name);
        dest.writeString(location_name);
        dest.writeString(date);
        dest.writeString(invoice_no);
        dest.writeString(customer_name);
        dest.writeString(amount);
        dest.writeString(cheque_trans_no);
    }
}
