/*
 * Lets the user pick an exam date on a CalendarView and saves it. The date listener stores the
 * chosen day as epoch millis, and Confirm then saves it through PreferenceUtil, opens
 * PlannerActivity and finishes.
 */
package com.norvono.dmvapp.ui.planner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CalendarView
import android.widget.Toast
import com.norvono.dmvapp.R
import com.norvono.dmvapp.ui.BaseActivity
import com.norvono.dmvapp.util.PreferenceUtil
import java.util.Calendar

class AddPlannerActivity : BaseActivity() {

    /**
     * -1 means no date picked yet. The listener fires only on a change, so confirming the
     * calendar's first shown date still gives the error toast.
     */
    var selectedTimestamp : Long = -1

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, AddPlannerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_exam_planner);
        findViewById<CalendarView>(R.id.calendarView).setOnDateChangeListener { view, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            calendar.set(Calendar.YEAR, year)
            selectedTimestamp = calendar.getTimeInMillis()
        }

        findViewById<Button>(R.id.btConfirm).setOnClickListener {
            if (selectedTimestamp == -1L) {
                Toast.makeText(this, getString(R.string.err_provide_date), Toast.LENGTH_LONG).show()
            } else {
                PreferenceUtil.setExamDate(this, selectedTimestamp)
                PlannerActivity.start(this)
                finish()
            }
        }
    }
}
