/*
 * A plain mutable data holder for expense, packet, stock and tax values, all kept as text, that
 * Android can pass between components as a Parcelable. Each overloaded constructor fills only the
 * fields named in its parameters, and setters fill the rest later. The instance can carry a list
 * of the same type, which is written and rebuilt recursively through CREATOR. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, or the values shift on the way
 * back.
 */
package com.ixrilor.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Oil_Expense_Model implements Parcelable {
    /**
     * Prices, quantities, tax and totals are all Strings, so any arithmetic must parse them first.
     * The fields are package-private, so classes in this package can read them without the
     * getters.
     */
    String id, name, status,value,exps_id,packet_value,packet_type,packet_price,location_id,p_type,p_qty,reason,cgst,
    sgst,grossTotal,nettTotal,stock,expense_type;
    /**
     * viewType and imageId are boxed Integers so they can be null; the parcel code writes a
     * presence byte ahead of each one.
     */
    Integer viewType;
    Integer imageId;
    /**
     * A nested list of the same type. Each element goes through writeTypedList and CREATOR, so a
     * list whose elements hold lists of their own is carried to any depth.
     */
    List<Oil_Expense_Model> spnrList;


    /**
     * The fields this constructor does not set stay null, including viewType and imageId, and the
     * same holds for every other constructor.
     */
    public Oil_Expense_Model(String id, String name, String value,String reason) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.reason = reason;


    }

    public Oil_Expense_Model(String id, String name, String packet_type, String packet_price, String location_id, String p_type, String p_qty) {
        this.id = id;
        this.name = name;
        this.packet_type = packet_type;
        this.packet_price = packet_price;
        this.location_id = location_id;
        this.p_type = p_type;
        this.p_qty = p_qty;
    }

    public Oil_Expense_Model(String id, String name, String packet_value, String packet_type, String packet_price) {
        this.id = id;
        this.name = name;
        this.packet_value = packet_value;
        this.packet_type = packet_type;
        this.packet_price = packet_price;
    }

    /**
     * This matches the five-argument packet constructor, plus the stock value.
     */
    public Oil_Expense_Model(String id, String name, String packet_value, String packet_type, String packet_price,String stock) {
        this.id = id;
        this.name = name;
        this.packet_value = packet_value;
        this.packet_type = packet_type;
        this.packet_price = packet_price;
        this.stock = stock;
    }

    /**
     * Passing a bare null as the third argument will not compile, because it matches both this
     * signature and the (String, String, String) one.
     */
    public Oil_Expense_Model(String id, String name, Integer imageId) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
    }

    /**
     * Only the list reference is stored here, so later changes made through the caller's list also
     * show in this object.
     */
    public Oil_Expense_Model(String id, String name, String exps_id, List<Oil_Expense_Model> spnrList, Integer viewType) {
        this.id = id;
        this.name = name;
        this.exps_id = exps_id;
        this.spnrList = spnrList;
        this.viewType = viewType;
    }

    public Oil_Expense_Model(String id,String name,Integer viewType,String exps_id){
        this.id = id;
        this.name = name;
        this.status = status;
        this.exps_id = exps_id;
        this.viewType = viewType;
    }

    public Oil_Expense_Model(String id, String name, String status) {
        this.id = id;
        this.name = name;
        this.status = status;
    }
    public Oil_Expense_Model(String id, String name, String status,Integer viewType) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.viewType = viewType;
    }

    /**
     * Builds an object with every field null, to be filled through the setters.
     */
    public Oil_Expense_Model() {
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them. A new field must go into
     * both methods at the same position, or every value after it is read into the wrong field.
     */
    protected Oil_Expense_Model(Parcel in) {
        id = in.readString();
        name = in.readString();
        status = in.readString();
        value = in.readString();
        exps_id = in.readString();
        packet_value = in.readString();
        packet_type = in.readString();
        packet_price = in.readString();
        location_id = in.readString();
        p_type = in.readString();
        p_qty = in.readString();
        reason = in.readString();
        cgst = in.readString();
        sgst = in.readString();
        grossTotal = in.readString();
        nettTotal = in.readString();
        stock = in.readString();
        expense_type = in.readString();
        // A flag byte of 0 means null and nothing follows; any other value means an int follows.
        // For example, viewType 2 is written as byte 1 and then int 2, while a null viewType is
        // written as byte 0 alone.
        if (in.readByte() == 0) {
            viewType = null;
        } else {
            viewType = in.readInt();
        }
        if (in.readByte() == 0) {
            imageId = null;
        } else {
            imageId = in.readInt();
        }
        // Each element is rebuilt through CREATOR. A null list written by writeTypedList comes
        // back as null, not as an empty list.
        spnrList = in.createTypedArrayList(Oil_Expense_Model.CREATOR);
    }

    /**
     * Parcelable needs this factory to rebuild objects, and the constructor above also uses it for
     * the nested list.
     */
    public static final Creator<Oil_Expense_Model> CREATOR = new Creator<Oil_Expense_Model>() {
        @Override
        public Oil_Expense_Model createFromParcel(Parcel in) {
            return new Oil_Expense_Model(in);
        }

        @Override
        public Oil_Expense_Model[] newArray(int size) {
            return new Oil_Expense_Model[size];
        }
    };

    public String getExpense_type() {
        return expense_type;
    }

    public void setExpense_type(String expense_type) {
        this.expense_type = expense_type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPacket_value() {
        return packet_value;
    }

    public void setPacket_value(String packet_value) {
        this.packet_value = packet_value;
    }

    public String getPacket_type() {
        return packet_type;
    }

    public void setPacket_type(String packet_type) {
        this.packet_type = packet_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    public String getExps_id() {
        return exps_id;
    }

    public void setExps_id(String exps_id) {
        this.exps_id = exps_id;
    }

    public List<Oil_Expense_Model> getSpnrList() {
        return spnrList;
    }

    public void setSpnrList(List<Oil_Expense_Model> spnrList) {
        this.spnrList = spnrList;
    }


    /**
     * Any view or log that turns this object into text shows only the name, and shows "null" if no
     * name was set.
     */
    @Override
    public String toString() {
        return name;
    }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public String getPacket_price() {
        return packet_price;
    }

    public void setPacket_price(String packet_price) {
        this.packet_price = packet_price;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getP_type() {
        return p_type;
    }

    public void setP_type(String p_type) {
        this.p_type = p_type;
    }

    public String getP_qty() {
        return p_qty;
    }

    public void setP_qty(String p_qty) {
        this.p_qty = p_qty;
    }

    public String getCgst() {
        return cgst;
    }

    public void setCgst(String cgst) {
        this.cgst = cgst;
    }

    public String getSgst() {
        return sgst;
    }

    public void setSgst(String sgst) {
        this.sgst = sgst;
    }

    public String getGrossTotal() {
        return grossTotal;
    }

    public void setGrossTotal(String grossTotal) {
        this.grossTotal = grossTotal;
    }

    public String getNettTotal() {
        return nettTotal;
    }

    public void setNettTotal(String nettTotal) {
        this.nettTotal = nettTotal;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    /**
     * Zero means the written contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order the Parcel constructor expects. The nullable Integers
     * and the list come after the eighteen strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(status);
        dest.writeString(value);
        dest.writeString(exps_id);
        dest.writeString(packet_value);
        dest.writeString(packet_type);
        dest.writeString(packet_price);
        dest.writeString(location_id);
        dest.writeString(p_type);
        dest.writeString(p_qty);
        dest.writeString(reason);
        dest.writeString(cgst);
        dest.writeString(sgst);
        dest.writeString(grossTotal);
        dest.writeString(nettTotal);
        dest.writeString(stock);
        dest.writeString(expense_type);
        // The presence flag lets a null viewType come back as null rather than 0.
        if (viewType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(viewType);
        }
        if (imageId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(imageId);
        }
        // The list is written last, to match its read at the end of the Parcel constructor.
        dest.writeTypedList(spnrList);
    }
}
