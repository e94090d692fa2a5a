/*
 * Shows a fixed two-level list of form names in an ExpandableListView: two headers, each mapped to
 * its list of entries, with an anonymous adapter reading both structures by position. The
 * launching intent's "tag" extra only picks the toolbar title; the list itself is built the same
 * way every time. The header list fixes the group order, while the map supplies each group's
 * children by header text.
 */
package com.norvono.dmvapp.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import com.norvono.dmvapp.R
import java.util.ArrayList
import java.util.HashMap

class CommonVisitActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_visit)
        setSupportActionBar(findViewById(R.id.toolBar))

        // A missing extra gives null, which matches neither string and falls through to the
        // driving licence process title.
        if (intent.getStringExtra("tag") == "form") {
            supportActionBar?.title = getString(R.string.forms)
        } else if (intent.getStringExtra("tag") == "office") {
            supportActionBar?.title = getString(R.string.rto_offices)
        } else {
            supportActionBar?.title = getString(R.string.process_of_driving_licence)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // get the listview
        val expandableListView: ExpandableListView = findViewById(R.id.expandableList)

        // preparing list data
        val listDataChild: HashMap<String, List<String>> = HashMap()
        // Adding child data
        val licencing: MutableList<String> = ArrayList()
        licencing.add("Form 1 - Application-cum-declaration As To Physical Fitness.")
        licencing.add("Form 1 A - Medical Certificate.")
        licencing.add("Form 2 - Applicant for the grant of learner's licence.")
        licencing.add("Form 4 - Applicant for licence to drive a Motor Vehicle.")

        val registration: MutableList<String> = ArrayList()
        registration.add("Form 1 - Application-cum-declaration As To Physical Fitness.")
        registration.add("Form 2 - Applicant for the grant of learner's licence.")

        // Headers are kept in an ArrayList because the HashMap has no order; group positions index
        // this list, and the text is then used as the map key.
        val listDataHeader = ArrayList<String>()
        listDataHeader.add("Driving licence forms")
        listDataHeader.add("Registration forms")

        // Adding child data
        listDataChild[listDataHeader[0]] = licencing
        listDataChild[listDataHeader[1]] = registration

        // setting list adapter
        expandableListView.setAdapter(object : BaseExpandableListAdapter() {
            override fun getGroupView(
                groupPosition: Int,
                isExpanded: Boolean,
                convertView: View?,
                parent: ViewGroup?
            ): View {
                // Reuses a recycled row when the list supplies one and inflates the platform
                // single-line item otherwise; only the text is rebound.
                val v = convertView ?: LayoutInflater.from(this@CommonVisitActivity)
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
                v.findViewById<TextView>(android.R.id.text1).text = listDataHeader[groupPosition]
                return v
            }

            override fun getChildView(
                groupPosition: Int,
                childPosition: Int,
                isLastChild: Boolean,
                convertView: View?,
                parent: ViewGroup?
            ): View {
                val v = convertView ?: LayoutInflater.from(this@CommonVisitActivity)
                    .inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
                // Resolves the group position to header text, then the header to its child list;
                // for group 1, child 0 this gives the registration "Form 1" entry.
                v.findViewById<TextView>(android.R.id.text1).text = listDataChild[listDataHeader[groupPosition]]!![childPosition]
                return v
            }

            override fun getChildrenCount(groupPosition: Int): Int {
                return listDataChild[listDataHeader[groupPosition]]!!.size
            }

            override fun getGroup(groupPosition: Int): Any {
                return listDataHeader[groupPosition]
            }

            override fun getChild(groupPosition: Int, childPosition: Int): Any {
                return listDataChild[listDataHeader[groupPosition]]!![childPosition]
            }

            // Counts map entries rather than headers; the two agree only while the header strings
            // are distinct, since a repeated header would collapse into one key.
            override fun getGroupCount(): Int {
                return listDataChild.size
            }

            // Ids are plain positions, which hold as stable ids because the data never changes
            // after setup; child ids repeat across groups, so both groups have a child with id 0.
            override fun getChildId(groupPosition: Int, childPosition: Int): Long {
                return childPosition.toLong()
            }

            override fun getGroupId(groupPosition: Int): Long {
                return groupPosition.toLong()
            }

            override fun hasStableIds(): Boolean {
                return true
            }

            override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
                return true
            }
        })

    }
}
