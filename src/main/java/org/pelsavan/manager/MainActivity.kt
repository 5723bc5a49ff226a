/*
 * The app's entry screen: the launcher opens it, and so does tapping an alert notification.
 */
package org.pelsavan.manager

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

}
