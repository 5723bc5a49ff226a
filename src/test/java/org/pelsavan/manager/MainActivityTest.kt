/*
 * Checks that the launch intent the package manager builds from the manifest starts MainActivity,
 * and that the activity shows its own layout.
 */
package org.pelsavan.manager

import android.app.Activity
import android.view.ViewGroup

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherOpensMainActivityShowingItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the launch intent rather than being named, so the test fails if the
        // manifest points the launcher elsewhere.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)

        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        assertEquals(MainActivity::class.java, activity.javaClass)
        // The first child of the content frame is the root that setContentView inflated, and
        // Robolectric records which layout resource produced it.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals(R.layout.activity_main, content.sourceLayoutResId)
    }

}
