/*
 * A feedback form whose send action checks the required fields, builds a plain-text email body
 * from them and hands it to a mail app through a chooser. Other button handlers clear the form,
 * open a blank email to the support address, or open the link stored in the fb_link string. The
 * screen view is logged once in onCreate.
 */
package com.norvono.dmvapp.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.norvono.dmvapp.R
import com.norvono.dmvapp.util.FbLogger

class ContactUsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        setSupportActionBar(findViewById(R.id.toolBar))
        supportActionBar!!.title = getString(R.string.suggest_us)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // log screen fb
        FbLogger.logScreen(this, "Contact us screen")
    }

    /**
     * Clears all five fields and puts the cursor back in the name field; the View argument is
     * unused.
     */
    fun reset(view: View) {
        findViewById<EditText>(R.id.name).setText(null)
        findViewById<EditText>(R.id.email).setText(null)
        findViewById<EditText>(R.id.phone).setText(null)
        findViewById<EditText>(R.id.message).setText(null)
        findViewById<EditText>(R.id.city).setText(null)
        findViewById<EditText>(R.id.name).requestFocus()
    }

    /**
     * Checks the name, then the email field (treated as the subject), then the message; the first
     * empty one gets an inline error and a toast, and the send stops there.
     */
    fun send(view: View) {
        val name = findViewById<EditText>(R.id.name).text
        if (name.length == 0) {
            findViewById<EditText>(R.id.name).error = "Enter the name"
            Toast.makeText(this, "Enter name", Toast.LENGTH_SHORT).show()
            return
        }
        val subject = findViewById<EditText>(R.id.email).text
        if (subject.length == 0) {
            findViewById<EditText>(R.id.email).error = "Enter the subject"
            Toast.makeText(this, "Enter subject", Toast.LENGTH_SHORT).show()
            return
        }
        val message = findViewById<EditText>(R.id.message).text
        if (message.length == 0) {
            findViewById<EditText>(R.id.message).error = "Enter the message"
            Toast.makeText(this, "Enter message", Toast.LENGTH_SHORT).show()
            return
        }

        // msg body
        val content = StringBuilder()
        content.append(findViewById<EditText>(R.id.message).text.toString())
        content.append(" \n\nRegards,\n")
        content.append(findViewById<EditText>(R.id.name).text.toString() + "\n")
        content.append(findViewById<EditText>(R.id.email).text.toString() + "\n")

        // phone
        val phone = findViewById<EditText>(R.id.phone).text
        // Phone stays empty when not given, so the body then ends with the newline after the city.
        var phoneText = ""
        if (phone.length != 0) {
            phoneText = findViewById<EditText>(R.id.phone).text.toString()
        }

        // city
        val city = findViewById<EditText>(R.id.city).text
        if (city.length != 0) {
            content.append(findViewById<EditText>(R.id.city).text.toString())
        }
        content.append("\n")
        content.append(phoneText)
        //recipients
        val recipients = getString(R.string.support_email)

        val email = Intent(Intent.ACTION_SEND)

        email.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipients))
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Suggestions")
        email.putExtra(Intent.EXTRA_TEXT, content.toString())

        //need this to prompts email client only
        email.type = "message/rfc822"
        try {
            // The chooser lets the user pick among the apps that accept the intent; the catch
            // covers a start that fails for lack of a handler.
            startActivity(Intent.createChooser(email, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    fun sendEmail(view: View) {
        val recipients = getString(R.string.support_email)

        val email = Intent(Intent.ACTION_SEND)
        // Only the recipient is filled in, so the user writes the subject and body in the mail
        // app.
        email.type = "text/email"

        email.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipients))

        try {
            startActivity(Intent.createChooser(email, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    fun openFacebook(view: View) {
        val str = getString(R.string.fb_link)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(str)))
    }
}
