/*
 * Settings row that inflates settings_item_layout into itself and configures it from XML
 * attributes. These give an optional grey-tinted icon, a title, an optional spinner row with
 * starting text, and a divider line that shows unless itemLine is false. The row gets a ripple
 * background and is made clickable and focusable. setSpinnerText changes the spinner text
 * afterwards.
 */
package com.norvono.dmvapp

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so layout inflation finds
 * the (Context, AttributeSet) form. attrs is kept as a property because initializeViews reads it.
 */
class SettingsItem @JvmOverloads constructor(
    context: Context?, private val attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        initializeViews(context!!)
    }

    private fun initializeViews(context: Context) {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.settings_item_layout, this)

        val styledAttributes: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.SettingsItem)

        val icon = styledAttributes.getResourceId(
            R.styleable.SettingsItem_itemIcon,
            Resources.ID_NULL
        )
        val title = styledAttributes.getString(R.styleable.SettingsItem_itemTitle)
        val isSpinner = styledAttributes.getBoolean(R.styleable.SettingsItem_itemSpinner, false)
        val isLine = styledAttributes.getBoolean(R.styleable.SettingsItem_itemLine, true)

        // A missing icon (ID_NULL) keeps the layout's own image. A set icon gets a fixed opaque grey
        // tint.
        if (icon != Resources.ID_NULL) findViewById<ImageView>(R.id.icon).setImageResource(icon)
            .also {
                findViewById<ImageView>(R.id.icon)
                    .setColorFilter(Color.argb(255, 117, 117, 117))
            }
        // The null check lets a layout without a title view skip the title.
        if (findViewById<TextView>(R.id.title) != null) {

            findViewById<TextView>(R.id.title).text = title

        }
        if (isSpinner) {

            findViewById<LinearLayout>(R.id.spinnerLayout).visibility = View.VISIBLE
            // itemSpinnerText becomes the spinner row's initial text.
            val spinnerText =
                styledAttributes.getString(R.styleable.SettingsItem_itemSpinnerText)
            findViewById<TextView>(R.id.spinner).text = spinnerText
        }
        if (!isLine) findViewById<View>(R.id.line).visibility = View.GONE

        this.setBackgroundResource(R.drawable.ripple_effect)
        this.isClickable = true
        this.isFocusable = true
        // Recycling comes last because every attribute, including itemSpinnerText, must be read
        // before the TypedArray is released.
        styledAttributes.recycle()
    }

    /**
     * Replaces the spinner row's text after inflation; the row stays hidden unless itemSpinner was
     * true.
     */
    fun setSpinnerText(text: String) {
        findViewById<TextView>(R.id.spinner).text = text
    }

}
