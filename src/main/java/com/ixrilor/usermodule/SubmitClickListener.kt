/*
 * Checks the sales form when submit is clicked, then works out sold litres, amounts and VAT for
 * each fuel type and asks the user to confirm. Checks run in a fixed order: pump meter readings
 * first, then tank deep readings, then the text fields. The first failure shows one snackbar or
 * field error and stops the click. All input comes from the Sales instance: its pump, tank and oil
 * lists, preferences, prices and views. When every check passes, the totals go into the form's
 * fields and into a SubmitDialogListener that is attached to the confirmation dialog's Submit
 * button.
 */
package com.ixrilor.usermodule

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ixrilor.R
import com.ixrilor.extras.Config
import com.ixrilor.extras.Utils
import com.ixrilor.models.FuelModel

/**
 * Holds only the Sales instance, so each click reads the form's current state afresh.
 */
class SubmitClickListener(val sales: Sales) : View.OnClickListener {

    /**
     * The canContinue flag carries a failure from the pump stage to the tank stage and then to the
     * field stage.
     */
    override fun onClick(view: View) {

       Log.e(sales.TAG,"recyclerOilList :"+"\n" + Gson().toJson(sales.recyclerOilList)
       + "\n" + "pumpList:" + "\n"+ Gson().toJson(sales.pumpList))

        // Set to false by the first pump or tank row that fails, so later stages are skipped.
        var canContinue = true
        // Collects the pump rows that pass the checks, then the oil entries as FuelModel rows; the
        // finished list goes to SubmitDialogListener.
        val recyclerList = ArrayList<FuelModel>()
        for (i in sales.pumpList) {
            // Header rows stay in pumpList but are neither checked nor sent on.
            if(i.viewType==Config.typeHeader){
                continue
            }
            if (!i.reading.isNullOrEmpty()) {
                // Equal readings pass. A reading that is not a number counts as 0.0, as in
                // PumpViewHolderTextWatcher. prevReading must parse as a number and be non-null
                // once a reading is entered.
                if ((i.reading!!.toDoubleOrNull() ?: 0.0) < i.prevReading!!.toDouble()) {

                    val root = sales.findViewById<LinearLayout>(R.id.root1)
                    sales.showSnackbar(root, "Reading of ${i.name} Must Be Greater Than ${i.prevReading}")
                    val recyclerView = sales.findViewById<RecyclerView>(R.id.recyclerViewPumpList);
                    // The scroll position is the row's index in pumpList, counting header rows, so
                    // the failing row comes into view.
                    recyclerView.layoutManager!!.scrollToPosition(sales.pumpList.indexOf(i))
                    canContinue = false
                    // Stopping at the first bad row means only one message shows at a time.
                    break
                }
                recyclerList.add(i)
            } else {
                val root = sales.findViewById<LinearLayout>(R.id.root1)
                sales.showSnackbar(root, "Enter Reading of ${i.name} First !")
                val recyclerView = sales.findViewById<RecyclerView>(R.id.recyclerViewPumpList);
                recyclerView.layoutManager!!.scrollToPosition(sales.pumpList.indexOf(i))
                canContinue = false
                break
            }
        }
        // Deep-reading totals for each fuel type; a tank whose fuelType matches none of the four
        // adds to no total but still passes.
        var p_tank_reading = 0.0
        var d_tank_reading = 0.0

        var XP_p_tank_reading = 0.0
        var XP_d_tank_reading = 0.0
        if (canContinue) {
            for (i in sales.allTankList) {
                // An empty deep reading gives the "can't be empty" message, and a reading that
                // converts to zero or less, such as "0", gives "invalid"; both stop at that tank.
                if (! i.deepReading.isNullOrEmpty()
                ) {
                if(sales.convertToDouble(i.deepReading) > 0) {
                        if (i.fuelType.equals(Config.typePetrol)) {
                            p_tank_reading += sales.convertToDouble(i.deepReading)
                        } else if (i.fuelType.equals(Config.typeDiesel)) {
                            d_tank_reading += sales.convertToDouble(i.deepReading)
                        }else if (i.fuelType.equals(Config.typePetrolxp)) {
                            XP_p_tank_reading += sales.convertToDouble(i.deepReading)
                        } else if (i.fuelType.equals(Config.typeDieselxp)) {
                            XP_d_tank_reading += sales.convertToDouble(i.deepReading)
                        }
                    }else{
                        val root = sales.findViewById<LinearLayout>(R.id.root1)
                        sales.showSnackbar(root, "Invalid Deep Reading of ${i.reading} !")
                        val recyclerView = sales.findViewById<RecyclerView>(R.id.recyclerViewTank);
                        // The position is the tank's index in allTankList, and the scroll acts on
                        // the tank RecyclerView.
                        recyclerView.layoutManager!!.scrollToPosition(sales.allTankList.indexOf(i))

                        canContinue = false
                        break
                    }
                } else {
                    val root = sales.findViewById<LinearLayout>(R.id.root1)
                    sales.showSnackbar(root, "${i.reading} Can't Be Empty !")
                    val recyclerView = sales.findViewById<RecyclerView>(R.id.recyclerViewTank);
                    recyclerView.layoutManager!!.scrollToPosition(sales.allTankList.indexOf(i))

                    canContinue = false
                    break
                }
            }
        }
        if (canContinue) {
            // Oil entries come after the pump rows, each as a Config.typeOil FuelModel whose qty
            // is set to the oil's value.
            for (i in sales.recyclerOilList) {
                recyclerList.add(FuelModel(i.id, i.name, i.value, Config.typeOil, "", i.status,Config.typeData).apply {
                    this.qty = i.value
                })
            }
            // Only the first empty field in this chain gets an error, so the user fixes fields one
            // at a time, in order.
            if (Utils.validateEmpty(sales.findViewById<TextInputLayout>(R.id.txtInputPetrolTesting))) {
                sales.findViewById<TextInputLayout>(R.id.txtInputPetrolTesting).setError(Utils.getPetrolTestingEmptyValidation())
            } else if (Utils.validateEmpty(sales.findViewById<TextInputLayout>(R.id.txtInputDieselTesting))) {
                sales.findViewById<TextInputLayout>(R.id.txtInputDieselTesting).setError(Utils.getDieselTestingEmptyValidation())
            } else if (Utils.validateEmpty(sales.findViewById<TextInputLayout>(R.id.txtInputCashOnHand)) || sales.findViewById<EditText>(R.id.edtCashOnHand).text.toString().toDoubleOrNull() == null) {
                sales.findViewById<TextInputLayout>(R.id.txtInputCashOnHand).setError(Utils.getCashOnHandEmptyValidation())
            } else if ( ( Utils.validateEmpty(sales.findViewById<TextInputLayout>(R.id.txtInputXPPetrol))         &&  sales.preferences.getBoolean(Config.IS_XP_PETROL,false)) ){
                sales.findViewById<TextInputLayout>(R.id.txtInputXPPetrol).setError(Utils.getXppetrolTestingEmptyValidation())
            }else if ((Utils.validateEmpty(sales.findViewById<TextInputLayout>(R.id.txtInputXPDiesel))           &&  sales.preferences.getBoolean(Config.IS_XP_DIESEL,false)) ){
                sales.findViewById<TextInputLayout>(R.id.txtInputXPDiesel).setError(Utils.getXpDieselTestingEmptyValidation())
            }
            else if ( (!sales.recyclerOilList.isEmpty()   && Utils.validateEmpty(sales.findViewById<TextInputLayout>(R.id.txtInputOilSalesAmount)))) {
                sales.findViewById<TextInputLayout>(R.id.txtInputOilSalesAmount).setError(Utils.getOilSalesEmptyValidation())
                return
            }else {
                var petrolTotalSelling = 0.0
                var dieselTotalSelling = 0.0

                var XPpetrolTotalSelling = 0.0
                var XPdieselTotalSelling = 0.0
                // Adds up qty for each fuel type; rows whose qty is null or blank after trimming
                // are skipped.
                for (i in sales.pumpList) {

                    if (i.qty!=null &&(i.qty?.trim()!!.length > 0)) {
                        if (i.fuelType.equals(Config.typePetrol)) {
                            petrolTotalSelling += sales.convertToDouble(i.qty)
                        } else if (i.fuelType.equals(Config.typeDiesel)) {
                            dieselTotalSelling += sales.convertToDouble(i.qty)
                        }

                        else if (i.fuelType.equals(Config.typePetrolxp)) {
                            XPpetrolTotalSelling += sales.convertToDouble(i.qty)
                        }  else if (i.fuelType.equals(Config.typeDieselxp)) {
                            XPdieselTotalSelling += sales.convertToDouble(i.qty)
                        }
                    }
                }
                // Testing litres are taken off the sold litres, so 120 petrol litres with 5 in
                // testing gives 115.
                petrolTotalSelling -= sales.convertToDouble(sales.findViewById<EditText>(R.id.edtPetrolTesting).text.toString())
                dieselTotalSelling -= sales.convertToDouble(sales.findViewById<EditText>(R.id.edtDieselTesting).text.toString())

                XPpetrolTotalSelling -= sales.convertToDouble(sales.findViewById<EditText>(R.id.edtXPPetrolTesting).text.toString())
                XPdieselTotalSelling -= sales.convertToDouble(sales.findViewById<EditText>(R.id.edtXPDieselTesting).text.toString())

                // Litres times unit price, so 115 litres at 100.0 gives 11500.0.
                val petrolSellingPrice = petrolTotalSelling * sales.convertToDouble(sales.pet_price)
                val dieselSellingPrice = dieselTotalSelling * sales.convertToDouble(sales.dis_price)

                val XppetrolSellingPrice = XPpetrolTotalSelling * sales.convertToDouble(sales.xp_pet_price)
                val XpDieselSellingPrice = XPdieselTotalSelling * sales.convertToDouble(sales.xp_dis_price)

                // Takes the VAT share out of an amount that already includes VAT, as amount × rate
                // / (100 + rate). For example, 11500 at 15 gives 1500. If the rate is not set, it
                // defaults to 0 and the VAT is 0.
                val petrolSellingVAT = petrolSellingPrice * sales.preferences.getFloat(Config.petrolSalesVAT, 0f).toDouble() /
                        (100 + sales.preferences.getFloat(Config.petrolSalesVAT, 0f)).toDouble()
                val dieselSellingVAT = dieselSellingPrice * sales.preferences.getFloat(Config.dieselSalesVAT, 0f).toDouble() /
                        (100 + sales.preferences.getFloat(Config.dieselSalesVAT, 0f)).toDouble()

               val XPpetrolSellingVAT = XppetrolSellingPrice * sales.preferences.getFloat(Config.xppetrolSalesVAT, 0f).toDouble() /
                       (100 + sales.preferences.getFloat(Config.xppetrolSalesVAT, 0f)).toDouble()
               val XPdieselSellingVAT = XpDieselSellingPrice * sales.preferences.getFloat(Config.xpdieselSalesVAT, 0f).toDouble() /
                       (100 + sales.preferences.getFloat(Config.xpdieselSalesVAT, 0f)).toDouble()


                //oil Pure Benefit
                var oilPureBenefit = 0.0
                // Each oil value is multiplied by the "oilBenefitRatio" preference, which defaults
                // to 0; values 200 and 300 with a ratio of 0.1 give 50.
                for (i in sales.recyclerOilList) {
                    oilPureBenefit += (sales.convertToDouble(i.value) * sales.preferences.getFloat("oilBenefitRatio", 0f))
                }
                Log.e(sales.TAG, "\npetrolTotalSelling:$petrolTotalSelling"  +
                        " \ndieselTotalSelling:$dieselTotalSelling" +
                        " \n p_tank_reading:$p_tank_reading" +
                        " \n d_tank_reading:$d_tank_reading" +
                        " \npetrolSellingPrice:$petrolSellingPrice" +
                        " \ndieselSellingPrice:$dieselSellingPrice" +
                        " \npetrolSellingVAT:$petrolSellingVAT" +
                        " \ndieselSellingVAT:$dieselSellingVAT" +
                        " \noilPureBenefit:$oilPureBenefit" +
                        " \nrecyclerList:" + "\n" + Gson().toJson(recyclerList) + "\ndeepReading\n${Gson().toJson(sales.allTankList)}" +
                        "\nXppetrolSellingPrice:$XppetrolSellingPrice" +
                        "\nXpDieselSellingPrice:$XpDieselSellingPrice" +
                        "\nXPpetrolSellingVAT:$XPpetrolSellingVAT" +
                        " \nXPdieselSellingVAT:$XPdieselSellingVAT"+
                        " \nXPpetrolTotalSelling:$XPpetrolTotalSelling"+
                        " \nXPdieselTotalSelling:$XPdieselTotalSelling" +
                " \n XP_p_tank_reading:$XP_p_tank_reading" +
                " \n XP_d_tank_reading:$XP_d_tank_reading ")

                // The litres, amounts and VAT fill the form's own fields, so they show while the
                // user confirms.
                mapOf(R.id.edtPetrolSalesAmount to petrolTotalSelling, R.id.edtTotalPetrolSalesAmount to petrolSellingPrice,
                        R.id.edtPetrolSellingVAT to petrolSellingVAT, R.id.edtDieselSalesAmount to dieselTotalSelling,
                        R.id.edtTotalDieselSalesAmount to dieselSellingPrice, R.id.edtDieselSellingVAT to dieselSellingVAT,
                        R.id.edtXPPetrolSalesAmount to XPpetrolTotalSelling, R.id.edtTotalXPPetrolSalesAmount to XppetrolSellingPrice,
                        R.id.edtXPPetrolSellingVAT to XPpetrolSellingVAT, R.id.edtXPDieselSalesAmount to XPdieselTotalSelling,
                        R.id.edtTotalXPDieselSalesAmount to XpDieselSellingPrice, R.id.edtXPDieselSellingVAT to XPdieselSellingVAT)
                    .forEach { (id, value) -> sales.findViewById<EditText>(id).setText(sales.roundOffTwoDigit(value)) }

                // The figures reach SubmitDialogListener, along with this listener, only when
                // Submit is pressed. Cancel goes to CancelDialogListener, and the form keeps the
                // values just written into it.
                AlertDialog.Builder(sales).setTitle("Confirmation").setMessage("Please Confirm The Data Before Submitting !")
                        .setPositiveButton("Submit", SubmitDialogListener(this,
                                recyclerList, p_tank_reading, d_tank_reading, petrolTotalSelling, petrolSellingPrice, dieselTotalSelling, dieselSellingPrice, petrolSellingVAT,
                                dieselSellingVAT, oilPureBenefit,XP_p_tank_reading,XP_d_tank_reading,XPpetrolTotalSelling,XppetrolSellingPrice,XPdieselTotalSelling,
                                XpDieselSellingPrice,XPpetrolSellingVAT,XPdieselSellingVAT))
                        .setNegativeButton("Cancel", CancelDialogListener)
                        .create().show()


            }
        }
    }

}
