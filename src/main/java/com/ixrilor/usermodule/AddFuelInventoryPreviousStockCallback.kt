/*
 * Handles the server's reply to a previous-stock request and writes the result back into the
 * AddFuelInventory screen. onResponse first dismisses the progress dialog, then branches on HTTP
 * success and the body's status. Status "3" opens a login dialog, while status "0" or an empty
 * data list shows the error message. Any other status fills the previous petrol and diesel stock,
 * price, quantity and tank-reading fields on inventory, sets the two price inputs and binds the
 * petrol and diesel tank lists. Every error path, onFailure included, offers a retry that calls
 * getPreviousStock with the same prevDate.
 */
package com.ixrilor.usermodule

import android.app.ProgressDialog
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.ixrilor.R
import com.ixrilor.extras.Config
import com.ixrilor.extras.GenericClass
import com.ixrilor.models.ModelTankChart

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * prevDate is kept only so that each retry repeats the request for the same date.
 */
internal class AddFuelInventoryPreviousStockCallback(val inventory: AddFuelInventory, val progressBarDialog : ProgressDialog, val prevDate : String) : Callback<GenericClass> {
    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
        progressBarDialog.dismiss()
        if (response.isSuccessful) {
            // The body is dereferenced with !!, so a successful response with a null body throws
            // here instead of reaching any dialog.
            if(response.body()!!.status.equals("3")) {
                inventory.showLoginDialog(inventory.findViewById<LinearLayout>(R.id.linParent), AddFuelInventory::class.java.canonicalName!!)
            } else if(response.body()!!.status.equals("0")) {
                inventory.showdialog(response.body()!!.error_msg,0,true ,{ inventory.getPreviousStock(prevDate) })
            } else {
                // The submit button becomes visible for every status other than "3" and "0", even
                // when data turns out to be empty.
                inventory.findViewById<AppCompatButton>(R.id.btnSubmit).visibility = View.VISIBLE
                if (response.body()!!.data.isNotEmpty()) {

                    // Hides a snackbar still shown from an earlier attempt before the screen is
                    // refilled.
                    if(inventory.snackbar!=null && inventory.snackbar!!.isShown) inventory.snackbar!!.dismiss()
                    // Only the first element of data is read, and each entry overwrites the same
                    // fields, so the last entry wins; an empty list leaves the previous values
                    // untouched.
                    for (medicine in response.body()!!.data!![0]["petrol"] as List<Map<String,Any?>>) {
                        inventory. p_prev_stock = medicine.get("p_stock").toString()
                        inventory.p_prev_price = medicine.get("p_price").toString()
                        inventory.p_prev_quantity = medicine.get("p_quantity").toString()
                        inventory.findViewById<EditText>(R.id.edtPetrolPrice).setText(inventory.p_prev_price)
                        // p_prev_selling is logged before the "selling" loop below sets it, so
                        // this shows the value left from an earlier response.
                        Log.e(
                            inventory.TAG, "p_prev_stock : " + inventory.p_prev_stock + " p_prev_selling : " + inventory.p_prev_selling +
                                    " p_quantity : " + inventory.p_prev_quantity
                        )
                    }

                    for (medicine in response.body()!!.data!![0].get("diesel") as List<Map<String,Any?>>) {
                        inventory. d_prev_stock = medicine.get("d_stock").toString()
                        inventory.d_prev_price = medicine.get("d_price").toString()
                        inventory.d_prev_quantity = medicine.get("d_quantity").toString()
                        inventory.findViewById<EditText>(R.id.edtDieselPrice).setText(inventory.d_prev_price)
                        Log.e(
                            inventory.TAG, "d_prev_stock : " + inventory.d_prev_stock + " d_prev_selling : " + inventory.d_prev_selling +
                                    " d_quantity : " + inventory.d_prev_quantity
                        )
                    }

                    // Both tank readings come from the same entry, and with several entries the
                    // last one wins.
                    for (medicine in response.body()!!.data!![0].get("selling") as List<Map<String,Any?>>) {
                        inventory. p_prev_selling = medicine.get("p_tank_reading").toString()
                        inventory. d_prev_selling = medicine.get("d_tank_reading").toString()
                    }
                    val tank_p_data: MutableList<ModelTankChart> = mutableListOf()
                    val tank_d_data: MutableList<ModelTankChart> = mutableListOf()

                    // Only tanks that are not of the "xp" kind are listed, split by fuel type
                    for (medicine in response.body()!!.data!![0].get("tanks") as List<Map<String,Any?>>) {
                        // A tank is kept only when xp_type is "No" and its fuel_type matches
                        // Config.typePetrol or Config.typeDiesel; for example, a tank with xp_type
                        // "Yes" is dropped whatever its fuel.
                        if(medicine.get("xp_type").toString().equals("No") && medicine.get("fuel_type").toString().equals(Config.typePetrol))
                            tank_p_data.add(ModelTankChart("",
                                medicine.get("id").toString(), medicine.get("tank_name").toString() , "",
                                fuelType = medicine.get("fuel_type").toString()
                            ))
                        else if(medicine.get("xp_type").toString().equals("No") && medicine.get("fuel_type").toString().equals(Config.typeDiesel))
                            tank_d_data.add(ModelTankChart("",
                            medicine.get("id").toString(), medicine.get("tank_name").toString() , "",
                            fuelType = medicine.get("fuel_type").toString()))
                    }

                    // New adapters replace the old ones on every successful load, so a retry
                    // rebuilds both lists from scratch.
                    inventory.findViewById<RecyclerView>(R.id.recyclerViewPetrolTank).adapter = inventory.RecylerAdapterTank(tank_p_data)
                    inventory.findViewById<RecyclerView>(R.id.recyclerViewDieselTank).adapter = inventory.RecylerAdapterTank(tank_d_data)

                } else {
                    inventory.showdialog(response.body()!!.error_msg,0,true ,{ inventory.getPreviousStock(prevDate) })
                }

            }
        } else {
            // A non-2xx reply is shown as code and message joined by a colon, such as
            // "500:Internal Server Error".
            inventory.showdialog(response.code().toString()+":"+response.message(),0,true ,{ inventory.getPreviousStock(prevDate) })
        }
    }

    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
        progressBarDialog.dismiss()
        // A network or conversion failure shows Config.serverError with the same retry for
        // prevDate.
        inventory.showdialog(Config.serverError,0,true ,{ inventory.getPreviousStock(prevDate) })
    }
}
