/*
 * Types a message on the feedback screen, presses submit and checks the one activity it started: a
 * chooser wrapping an email send intent addressed to the email_id string, with the message as
 * body. It also checks that the screen then finishes.
 */
package com.miriza.bangalorebusinfo

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @Test
    fun submitSendsTheMessageToAnEmailChooserAndCloses() {
        val feedback = Robolectric.buildActivity(Feedback::class.java).setup().get()
        feedback.findViewById<EditText>(R.id.editTextMessage).setText("Please add night buses")
        feedback.findViewById<Button>(R.id.btnSubmit).performClick()
        val chooser = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Choose an Email client :", chooser.getStringExtra(Intent.EXTRA_TITLE))
        // The send intent travels inside the chooser as EXTRA_INTENT, and the !! fails the test
        // right here if the chooser carries none.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("message/rfc822", send.type)
        assertArrayEquals(arrayOf(feedback.getString(R.string.email_id)), send.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The subject must be the app name with " - 1.0" appended.
        assertEquals(feedback.getString(R.string.app_name) + " - 1.0", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Please add night buses", send.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(feedback.isFinishing)
    }
}
