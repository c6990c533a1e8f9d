/*
 * Receives the Retrofit result of AddXPFuelInventory's previous-stock request and writes it back
 * into that activity. It fills the activity's previous petrol and diesel stock, price, quantity
 * and tank-reading fields and pre-fills the two price boxes. It also builds petrol and diesel tank
 * lists for the two RecyclerViews. Every path first dismisses the progress dialog. A status of "3"
 * asks the user to log in again, "0" shows the server's error_msg, and a network failure offers to
 * repeat the request.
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
 * prevDate is kept only so onFailure can repeat the same request.
 */
class PreviousStockCallback(val inventory: AddXPFuelInventory,
                            private val progressBarDialog: ProgressDialog,
                            val prevDate: String) : Callback<GenericClass> {

    override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
        progressBarDialog.dismiss()
        // An HTTP error shows the code and message joined by a colon, for example "500:Internal
        // Server Error", without reading the body.
        if (!response.isSuccessful()) {
            inventory.showdialog(
                response.code().toString() + ":" +
                        response.message(), 0, true
            ) { }
            return
        }
        // Status "3" opens the login dialog on linParent and passes this activity's canonical
        // class name.
        if (response.body()!!.status == "3") {
            inventory.showLoginDialog(inventory.findViewById<LinearLayout>(R.id.linParent), AddXPFuelInventory::class.java.canonicalName)
            return
        }
        // Any status other than "0" counts as success, and the submit button is shown before the
        // data list is checked.
        if (response.body()!!.status != "0") {
            inventory.findViewById<AppCompatButton>(R.id.btnSubmit)!!.visibility = View.VISIBLE
            val list = response.body()!!.data
            if (list.isNotEmpty()) {
                if (inventory.snackbar != null && inventory.snackbar!!.isShown) {
                    inventory.snackbar!!.dismiss()
                }

                // Only the first element of data is read. When xppetrol holds several rows, each
                // row overwrites the fields, so the last row's values remain.
                val xp_petrol = list[0]["xppetrol"] as List<Map<String, *>>
                xp_petrol.forEach {
                    inventory.p_prev_stock = it["p_stock"].toString()
                    inventory.p_prev_price = it["p_price"].toString()
                    inventory.p_prev_quantity = it["p_quantity"].toString()
                    inventory.findViewById<EditText>(R.id.edtPetrolPrice).setText(inventory.p_prev_price)
                    // p_prev_selling is logged here before the selling block below sets it, so the
                    // log shows its earlier value.
                    Log.e(inventory.TAG, "p_prev_stock : "+inventory.p_prev_stock+" p_prev_selling : "+inventory.p_prev_selling + " p_quantity : "+inventory.p_prev_quantity)
                }

                val xp_diesel = list[0]["xpdiesel"] as List<Map<String, *>>
                xp_diesel.forEach {
                    inventory.d_prev_stock = it["d_stock"].toString()
                    inventory.d_prev_price = it["d_price"].toString()
                    inventory.d_prev_quantity = it["d_quantity"].toString()
                    inventory.findViewById<EditText>(R.id.edtDieselPrice).setText(inventory.d_prev_price)
                    Log.e(inventory.TAG, "d_prev_stock : "+inventory.d_prev_stock+" d_prev_selling : "+inventory.d_prev_selling + " d_quantity : "+inventory.d_prev_quantity)
                }

                // Each selling row sets both the petrol and diesel readings, so the last row wins.
                val selling = list[0]["selling"] as List<Map<String, *>>
                selling.forEach {
                    inventory.p_prev_selling = it["p_tank_reading"].toString()
                    inventory.d_prev_selling = it["d_tank_reading"].toString()
                }

                val modelTanksPetrolList: MutableList<ModelTankChart> = ArrayList()
                val modelTanksDieselList: MutableList<ModelTankChart> = ArrayList()
                // A tank is kept only if xp_type is "Yes" and fuel_type equals Config.typePetrol
                // or Config.typeDiesel. Only id and tank_name are copied, and fuelType becomes the
                // matching xp type. For example, a diesel tank with xp_type "No" is dropped.
                val tanks_xp = list[0]["tanks"] as List<Map<String, *>>
                for (i in tanks_xp) {
                    if (i["xp_type"].toString() == "Yes" && i["fuel_type"].toString() == Config.typePetrol) {
                        modelTanksPetrolList.add(
                            ModelTankChart(
                                "",
                                i["id"].toString(),
                                i["tank_name"].toString(),
                                "",
                                fuelType = Config.typePetrolxp
                            )
                        )
                    } else if (i["xp_type"].toString() == "Yes" && i["fuel_type"].toString() == Config.typeDiesel) {
                        modelTanksDieselList.add(
                            ModelTankChart(
                                "",
                                i["id"].toString(),
                                i["tank_name"].toString(),
                                "",
                                fuelType = Config.typeDieselxp
                            )
                        )
                    }
                }

                // New adapters replace the old ones on every successful response. An empty list
                // leaves the view empty.
                inventory.findViewById<RecyclerView>(R.id.recyclerViewPetrolTank).adapter =
                    inventory.RecylerAdapterTank(modelTanksPetrolList)
                inventory.findViewById<RecyclerView>(R.id.recyclerViewDieselTank).adapter =
                    inventory.RecylerAdapterTank(modelTanksDieselList)
            } else {
                // A successful status with an empty data list shows the server's error_msg.
                inventory.showdialog(response.body()!!.error_msg, 0, true) { }
            }
        } else {
            inventory.showdialog(response.body()!!.error_msg, 0, true) { }
        }
    }

    override fun onFailure(call: Call<GenericClass>, t: Throwable) {
        progressBarDialog.dismiss()
        // The block passed to the dialog calls getPreviousStock again with the same date.
        inventory.showdialog(Config.serverError, 0, true) {
            inventory.getPreviousStock(prevDate)
        }
    }
}
