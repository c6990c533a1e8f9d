/*
 * Hands the adapter's list and the tapped row's layout position to sealList on the adapter's
 * listner.
 */
package com.ixrilor.usermodule

import android.view.View

class SealCancelClickListener(private val holder: AddFuelInventory.RecyclerSealAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(v: View?) {

        holder.adapter.listner.sealList(holder.adapter.list, holder.layoutPosition)
    }

}
