/*
 * Holds one credit or debit entry as thirteen strings plus an int view type, and carries it
 * between Android components through a Parcel. The three public constructors each fill a different
 * subset of fields. Fields a constructor skips stay null, except customer_id, which starts as an
 * empty string, and viewType, which starts at 0. writeToParcel and the Parcel constructor walk the
 * same fourteen values in one fixed order, so a field added to one must be added to the other at
 * the same position.
 */
package com.ixrilor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditDebitModel implements Parcelable {

    String amount;
    String date;
    String payment_type;
    /**
     * The initializer runs before every constructor body, so the first seven-argument constructor,
     * which never assigns customer_id, leaves it as "" rather than null. A Parcel rebuild
     * overwrites it with whatever value was written.
     */
    String customer_id="";
    String bill_no;
    String vehicle_no;
    String quantity;
    String remark;
    String transaction_number;
    String bank_name;
    String batch_no;
    String fuel_type;
    String transaction_type;
    /**
     * Stays 0 when the constructor taking customer_id is used, because that constructor never
     * assigns it.
     */
    int viewType;

    /**
     * A Parcel stores values without names, so reading order is the only link to writeToParcel.
     * For example, swapping two of these lines would put the date into amount and the amount into
     * date.
     */
    protected CreditDebitModel(Parcel in) {
        amount = in.readString();
        date = in.readString();
        payment_type = in.readString();
        customer_id = in.readString();
        bill_no = in.readString();
        vehicle_no = in.readString();
        quantity = in.readString();
        remark = in.readString();
        transaction_number = in.readString();
        bank_name = in.readString();
        batch_no = in.readString();
        fuel_type = in.readString();
        transaction_type = in.readString();
        viewType = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a
     * CreditDebitModel from a Parcel. Each rebuild goes through the protected constructor above.
     */
    public static final Creator<CreditDebitModel> CREATOR = new Creator<CreditDebitModel>() {
        @Override
        public CreditDebitModel createFromParcel(Parcel in) {
            return new CreditDebitModel(in);
        }

        @Override
        public CreditDebitModel[] newArray(int size) {
            // Only allocates an array of the requested size. Every slot stays null until the
            // framework fills it.
            return new CreditDebitModel[size];
        }
    };

    public static Creator<CreditDebitModel> getCREATOR() {
        return CREATOR;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }


    /**
     * Overload resolution picks between the two seven-argument constructors by the sixth argument:
     * an int selects this one, a String selects the next. Arguments start with date and
     * transaction_number, not in field order.
     */
    public CreditDebitModel(String date, String transaction_number, String payment_type, String amount, String remark, int viewType,String transaction_type) {
            this.amount = amount;
            this.date = date;
            this.payment_type = payment_type;
            this.remark = remark;
            this.transaction_number = transaction_number;
            this.viewType = viewType;
            this.transaction_type = transaction_type;
        }
        /**
         * Sets customer_id, which the previous constructor skips, and leaves viewType at 0.
         * bill_no, vehicle_no, quantity, bank_name, batch_no and fuel_type stay null.
         */
        public CreditDebitModel(String date, String transaction_number, String payment_type, String amount, String remark, String transaction_type,String customer_id) {
            this.amount = amount;
            this.date = date;
            this.payment_type = payment_type;
            this.remark = remark;
            this.transaction_number = transaction_number;
            this.customer_id = customer_id;
            this.transaction_type = transaction_type;
        }
    /**
     * Argument order here differs from both other constructors: payment_type is second and amount
     * is sixth. batch_no and transaction_type stay null unless set afterwards.
     */
    public CreditDebitModel(String date, String payment_type, String customer_id, String bill_no, String vehicle_no, String amount, String quantity, String remark, String transaction_number, String bank_name, String fuel_type, int viewType) {
        this.amount = amount;
        this.date = date;
        this.payment_type = payment_type;
        this.customer_id = customer_id;
        this.bill_no = bill_no;
        this.vehicle_no = vehicle_no;
        this.quantity = quantity;
        this.remark = remark;
        this.transaction_number = transaction_number;
        this.bank_name = bank_name;
        this.fuel_type = fuel_type;
        this.viewType = viewType;
    }



    /**
     * The flags argument is ignored. writeString accepts null, so fields a constructor skipped are
     * written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(date);
        dest.writeString(payment_type);
        dest.writeString(customer_id);
        dest.writeString(bill_no);
        dest.writeString(vehicle_no);
        dest.writeString(quantity);
        dest.writeString(remark);
        dest.writeString(transaction_number);
        dest.writeString(bank_name);
        // batch_no is written even though no constructor sets it, which keeps every later value at
        // the position the Parcel constructor expects.
        dest.writeString(batch_no);
        dest.writeString(fuel_type);
        dest.writeString(transaction_type);
        dest.writeInt(viewType);
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getBill_no() {
        return bill_no;
    }

    public void setBill_no(String bill_no) {
        this.bill_no = bill_no;
    }

    public String getVehicle_no() {
        return vehicle_no;
    }

    public void setVehicle_no(String vehicle_no) {
        this.vehicle_no = vehicle_no;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTransaction_number() {
        return transaction_number;
    }

    public void setTransaction_number(String transaction_number) {
        this.transaction_number = transaction_number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
