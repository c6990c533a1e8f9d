/*
 * Defines a screen whose inner adapter turns a list of FuelModel items into name and value rows,
 * reusing the expense report row layout. The holder looks up only the name and value views, and
 * each bind copies the model's name and value into them as they are.
 */
package com.ixrilor.companymodule.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.ixrilor.R
import com.ixrilor.models.FuelModel

class MeterReadingReportDetail : AppCompatActivity() {
    val TAG = "MeterReadingReportDetail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_reading_report_detail)
        findViews()
    }

    private fun findViews() {

    }


    /**
     * Inner, so inflation uses this activity as context; its list is read directly on every bind.
     */
    inner class RecycleviewAdapter(var list: List<FuelModel>) :
        RecyclerView.Adapter<RecycleviewAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
            var txtName: TextView = itemView!!.findViewById(R.id.txtName)
            var txtValue: TextView = itemView!!.findViewById(R.id.txtValue)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(this@MeterReadingReportDetail)
                .inflate(R.layout.row_expense_report_details, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.txtName.text = model.name
            holder.txtValue.text = model.value
        }

    }

    /**
     * Returning false keeps the options menu from showing on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }
}
