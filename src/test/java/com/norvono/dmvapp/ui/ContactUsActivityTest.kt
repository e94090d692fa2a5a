/*
 * Calls the contact form's send method directly. A filled form must start a chooser that wraps a
 * mail whose text begins with the message and includes the name and subject lines. An empty
 * required field must set an error on that field and start nothing.
 */
package com.norvono.dmvapp.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.norvono.dmvapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactUsActivityTest {

    /**
     * The subject is typed into the view whose id is email.
     */
    private fun fill(activity: ContactUsActivity, name: String, subject: String, message: String) {
        activity.findViewById<EditText>(R.id.name).setText(name)
        activity.findViewById<EditText>(R.id.email).setText(subject)
        activity.findViewById<EditText>(R.id.message).setText(message)
    }

    @Test
    fun filledFormComposesTheMail() {
        val activity = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        fill(activity, "Ana", "Exam dates", "When is the next exam?")
        // send is called as a click handler would call it, with a View argument.
        activity.send(View(activity))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("When is the next exam?") && text.contains("Ana\n") && text.contains("Exam dates\n"))
    }

    @Test
    fun eachRequiredFieldStopsTheSend() {
        // Each entry leaves exactly one field empty and names the field that must show the error.
        for ((field, values) in listOf(
            R.id.name to listOf("", "Exam dates", "Hello"),
            R.id.email to listOf("Ana", "", "Hello"),
            R.id.message to listOf("Ana", "Exam dates", "")
        )) {
            // A new activity for each case, so no error or started intent is left over from the
            // case before.
            val activity = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
            fill(activity, values[0], values[1], values[2])
            activity.send(View(activity))
            assertNotNull(activity.findViewById<EditText>(field).error)
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }
}
