/*
 * Builds the settings screen and wires its rows to dialogs, preference writes and other screens.
 * onCreate sets up the toolbar, then initialise and checkDailyReminderStatus fill each row's
 * spinner text from PreferenceUtil. The public methods that take a View are click handlers: state,
 * language and reminder choices open dialogs that save the choice and rewrite the matching row.
 * The other handlers start other activities or send intents. A language change saves the locale
 * and recreates the activity, so onCreate runs again and rereads every stored value.
 */
package com.norvono.dmvapp.ui

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvono.dmvapp.R
import com.norvono.dmvapp.SettingsItem
import com.norvono.dmvapp.adapter.StateAdapter
import com.norvono.dmvapp.util.FbLogger
import com.norvono.dmvapp.util.LocaleManager
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils
import com.norvono.dmvapp.util.toast
import java.util.Calendar

/**
 * Most handlers ignore their View argument, and this annotation silences the resulting warnings.
 */
@Suppress("UNUSED_PARAMETER")
class SettingsActivity : BaseActivity() {
    /**
     * Holds the latest reminder options dialog so that timePopup, which is created once, can
     * dismiss whichever dialog is open.
     */
    private var reminderDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = this.findViewById<Toolbar>(R.id.toolBar)
        this.setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = this.getString(R.string.settings_and_help)

        // The layout must be set before initialise and checkDailyReminderStatus look up the
        // SettingsItem rows.
        this.initialise()
        // firebase screen logger
        FbLogger.logScreen(this, "Settings screen")
        this.checkDailyReminderStatus()
    }

    private fun initialise() { //set state initially
        val locale = PreferenceUtil.getLocale(this)
        // The stored index is read with the current locale and used directly into R.array.states,
        // so it must fall within that array's bounds.
        val stateIndex = PreferenceUtil.getStateIndex(this, locale)
        val stateArray = resources.getStringArray(R.array.states)
        val currState = stateArray[stateIndex]
        val stateSettingsItem = this.findViewById<SettingsItem>(R.id.state)
        val tvStateText = stateSettingsItem.findViewById<TextView>(R.id.spinner)
        tvStateText.text = currState
        // Any locale other than LOCALE_EN is shown as Spanish.
        if (locale == PreferenceUtil.LOCALE_EN) {
            val languageSettingsItem = this.findViewById<SettingsItem>(R.id.language)
            val tvLanguage = languageSettingsItem.findViewById<TextView>(R.id.spinner)
            tvLanguage.text = this.getString(R.string.english)
        } else {
            val languageSettingsItem = this.findViewById<SettingsItem>(R.id.language)
            val tvLanguage = languageSettingsItem.findViewById<TextView>(R.id.spinner)
            tvLanguage.text = this.getString(R.string.spanish)
        }
    }

    fun showDisclaimer(view: View) {
        //show disclaimer of app
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.disclaimer).setMessage(R.string.disclaimer_string).setPositiveButton(R.string.close) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                .show()
    }

    fun startContactUs(view: View) {
        //goto contact us activity
        val intent = Intent(this, ContactUsActivity::class.java)
        this.startActivity(intent)
    }

    fun showStates(stateItem: View) {
        //state selection
        val view = LayoutInflater.from(this).inflate(R.layout.layout_state_dialog, null)
        val dialog = Dialog(this)
        val window = dialog.window
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // The dialog builds a new StateAdapter each time it opens, so a filter typed earlier does
        // not carry over.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        val adapter = StateAdapter(this, object : StateAdapter.ItemClickListener {
            override fun onClick(state: String) {
                dialog.dismiss()
                // stateItem is the settings row that was tapped, so the chosen state replaces that
                // row's own spinner text.
                val tv = stateItem.findViewById<TextView>(R.id.spinner)
                tv.text = state
            }
        })
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
        view.findViewById<EditText>(R.id.filter).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null text counts as an empty filter.
                if (s != null) adapter.filterText(s) else adapter.filterText("")
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        dialog.show()
    }

    fun showLanguageDialog(languageItem: View) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_language, null)
        val dialog = Dialog(this)
        val window = dialog.window
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        view.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
        // The current locale decides which option is shown darkened and ticked, again treating
        // every non-English value as Spanish.
        val locale = PreferenceUtil.getLocale(this)
        if (PreferenceUtil.LOCALE_EN == locale) {
            view.findViewById<TextView>(R.id.english).setTextColor(resources.getColor(R.color.black))
            view.findViewById<ImageView>(R.id.tickEnglish).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.spanish).setTextColor(resources.getColor(R.color.black))
            view.findViewById<ImageView>(R.id.tickSpanish).visibility = View.VISIBLE
        }
        view.findViewById<LinearLayout>(R.id.spanishLayout).setOnClickListener {
            // The choice is saved and the row relabelled before changeLocale recreates the
            // activity; onCreate then reads the saved locale.
            PreferenceUtil.setLocale(this@SettingsActivity, PreferenceUtil.LOCALE_ES)
            val languageSettingsItem = this@SettingsActivity.findViewById<SettingsItem>(R.id.language)
            val tvLanguage = languageSettingsItem.findViewById<TextView>(R.id.spinner)
            tvLanguage.text = this@SettingsActivity.getString(R.string.spanish)
            dialog.dismiss()
            changeLocale(PreferenceUtil.LOCALE_ES)
        }
        view.findViewById<LinearLayout>(R.id.englishLayout).setOnClickListener {
            PreferenceUtil.setLocale(this@SettingsActivity, PreferenceUtil.LOCALE_EN)
            val languageSettingsItem = this@SettingsActivity.findViewById<SettingsItem>(R.id.language)
            val tvLanguage = languageSettingsItem.findViewById<TextView>(R.id.spinner)
            tvLanguage.text = this@SettingsActivity.getString(R.string.english)
            dialog.dismiss()
            changeLocale(PreferenceUtil.LOCALE_EN)
        }
        dialog.show()
    }

    private fun changeLocale(locale: String) {
        LocaleManager.setNewLocale(this, locale)
        FbLogger.logLanguageSelection(this, locale)
        // recreate rebuilds the activity so every string reloads in the new locale.
        recreate()
    }

    fun showCommonVisitActivity(view: View) {
        // The row's tag must be a String, or the cast throws; it is forwarded as the "tag" extra.
        val tag = view.tag as String
        val intent = Intent(this, CommonVisitActivity::class.java)
        intent.putExtra("tag", tag)
        this.startActivity(intent)
    }

    fun rateApp(view: View) {
        // Opens the same support mail chooser as sendEmail.
        sendEmail()
    }

    fun shareApp(view: View) {
        var shareText: String = getString(R.string.share_string)
        // Appends a store link built from this app's packageName to the share message.
        shareText = shareText + "\n https://play.google.com/store/apps/details?id=" + packageName
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        try {
            startActivity(shareIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Created once and reused by each notifyMe dialog; it closes that dialog first so only the
     * time picker stays on screen.
     */
    private val timePopup = View.OnClickListener {
        reminderDialog?.dismiss()
        val c = Calendar.getInstance()
        val h = c[Calendar.HOUR_OF_DAY]
        val m = c[Calendar.MINUTE]
        // The picker opens at the current time, for example 14:30 if tapped then, and the final
        // true selects 24-hour mode.
        val timePickerDialog = TimePickerDialog(this,
                { _: TimePicker?, hour: Int, minute: Int ->
                    PreferenceUtil.cancelDailyReminder(this)
                    // The old reminder is cancelled before the new time is stored, so only one
                    // daily reminder remains.
                    PreferenceUtil.setDailyReminder(this, hour, minute)
                    // Uses the same hint-plus-HH:MM text that checkDailyReminderStatus builds at
                    // startup, so the row reads alike either way.
                    val text = getString(R.string.reminder_hint) + Utils.twoDigit(hour) +
                        ":" + Utils.twoDigit(minute)
                    val item = this.findViewById<SettingsItem>(R.id.reminder)
                    item.setSpinnerText(text)
                    this.toast(String.format(this.getString(R.string.toast_daily_reminder_on),
                        Utils.twoDigit(hour) + ":" + Utils.twoDigit(minute)))
                }, h, m, true)
        timePickerDialog.show()
    }

    fun notifyMe(view: View) {
        // daily reminder options: turn off or pick a time
        reminderDialog = Dialog(this)
        reminderDialog!!.setContentView(R.layout.norify_me)
        val off: TextView = reminderDialog!!.findViewById(R.id.off)
        val timeTextView: TextView = reminderDialog!!.findViewById(R.id.time)
        // Turning the reminder off cancels it, marks the row as turned off and confirms this with
        // a toast.
        off.setOnClickListener {
            PreferenceUtil.cancelDailyReminder(this)
            val item = this.findViewById<SettingsItem>(R.id.reminder)
            item.setSpinnerText(this.getString(R.string.turned_off))
            this.toast(R.string.toast_daily_reminder_off)
            reminderDialog?.dismiss()
        }
        timeTextView.setOnClickListener(timePopup)
        // The size is set after the content so the dialog spans the full width and wraps its
        // height.
        reminderDialog?.window?.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        reminderDialog?.show()
    }

    fun changeNotificationSettings(view: View) {
        this.startActivity(Intent(this.applicationContext, NotificationSettingsActivity::class.java))
    }

    fun changeAppSoundVibrationSettings(view: View) {
        this.startActivity(Intent(this.applicationContext, AppAudioVibrationSettingsActivity::class.java))
    }

    /**
     * Runs once from onCreate, so the reminder row shows the stored time or turned off before any
     * dialog is used.
     */
    private fun checkDailyReminderStatus() {
        if (PreferenceUtil.isDailyReminderActive(this)) {
            // The stored reminder comes back as a Calendar; only its hour and minute are shown.
            val calendar = PreferenceUtil.getDailyReminder(this)
            val text = this.getString(R.string.reminder_hint) + Utils.twoDigit(calendar[Calendar.HOUR_OF_DAY]) +
                    ":" + Utils.twoDigit(calendar[Calendar.MINUTE])
            val item = this.findViewById<SettingsItem>(R.id.reminder)
            item.setSpinnerText(text)
        } else {
            val item = this.findViewById<SettingsItem>(R.id.reminder)
            item.setSpinnerText(this.getString(R.string.turned_off))
        }
    }

    fun sendEmail() {
        val email = getString(R.string.support_email)
        val i = Intent(
            Intent.ACTION_SEND)
        i.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Suggestions")
        i.putExtra(Intent.EXTRA_TEXT, "Regards, ")
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.type = "message/rfc822"
        try {
            startActivity(Intent.createChooser(i, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

}
