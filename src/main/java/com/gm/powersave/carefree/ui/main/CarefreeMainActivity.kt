/*
 * Switches four tabs inside one container. tabIds and fragments share indexes, and showTab does
 * all the switching in one transaction. Fragments are made on demand and kept in the array, so a
 * tab keeps its state while it is hidden.
 */
package com.gm.powersave.carefree.ui.main

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeActivity
import com.gm.powersave.carefree.ui.home.CarefreeHomeFragmentNew
import com.gm.powersave.carefree.ui.huoshan.page.CarefreeFunctionalDisplayFragment
import com.gm.powersave.carefree.ui.mulcall.MulCallFragment
import com.gm.powersave.carefree.ui.ring.CarefreeRingFragment

/**
 * The launcher: four tabs, each showing its fragment; a tab's fragment is made on its first
 * selection and hidden, not destroyed, when another tab is chosen.
 */
class CarefreeMainActivity : BaseCarefreeActivity() {
    private val tabIds = intArrayOf(R.id.tab_home, R.id.tab_call, R.id.tab_ring, R.id.tab_camera)
    /**
     * Slot i holds the fragment for tabIds[i], and stays null until that tab is first shown.
     */
    private val fragments = arrayOfNulls<Fragment>(tabIds.size)

    override fun setLayoutId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        tabIds.forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener { showTab(index) }
        }
        showTab(0)
    }

    override fun initData() {
    }

    fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding every existing fragment first leaves only the chosen one visible.
        fragments.forEach { if (it != null) transaction.hide(it) }
        val fragment = fragments[index] ?: newFragment(index).also {
            fragments[index] = it
            transaction.add(R.id.fl_main, it)
        }
        // commitNow applies the change before returning, so the next click finds the added
        // fragment already in place.
        transaction.show(fragment).commitNow()
        tabIds.forEachIndexed { i, id -> findViewById<TextView>(id).isSelected = i == index }
    }

    /**
     * Every index above 2 gives CarefreeFunctionalDisplayFragment.
     */
    private fun newFragment(index: Int): Fragment = when (index) {
        0 -> CarefreeHomeFragmentNew()
        1 -> MulCallFragment()
        2 -> CarefreeRingFragment()
        else -> CarefreeFunctionalDisplayFragment()
    }
}
