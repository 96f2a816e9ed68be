package org.vellevia.ds

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsAndShowsTheHomeScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val binding = activity.binding
        assertEquals(Screen.HOME, activity.currentScreen)
        assertEquals(View.VISIBLE, binding.listLayout.visibility)
        assertEquals(View.GONE, binding.playerLayout.visibility)
        assertTrue(binding.likeText.isSelected)
        assertTrue(binding.itemList.isShown)
    }
}
