/*
 * Fetches a list of strings from the remote service and shows each one as a tappable text chip in
 * the fragment's flow layout, running in the fragment's scope.
 */
package com.gm.powersave.carefree.ui.ring

import android.view.LayoutInflater
import android.widget.TextView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.apib.CarefreeRetrofitClient
import com.gm.powersave.carefree.ext.once
import java.util.HashMap
import java.util.UUID

suspend fun loadRmssList(fragment: CarefreeRingFragment) = with(fragment) {
    try {
        val hm = HashMap<String, Any>()
        hm["a"] = "YOUR_APP_KEY"
        // random request token without dashes
        hm["tc"] = UUID.randomUUID().toString().replace("-", "")
        val apiService = CarefreeRetrofitClient(3).service
        val rmssBean = apiService.getRmSearchList(hm)
        val flow = requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu)
        // Clearing first keeps repeated loads from stacking duplicate chips.
        flow.removeAllViews()

        // A null data list throws here, and the catch below passes it to toException like any
        // network failure.
        rmssBean.data!!.forEachIndexed { index, _ ->
            val itemView = LayoutInflater.from(requireActivity())
                .inflate(R.layout.zx_flow_txt, null, false)
            val tv = itemView.findViewById<TextView>(R.id.tv_value)
            val value = rmssBean.data!!.get(index)
            tv.text = value
            requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).addView(itemView)
            // Each listener gets the whole bean plus its index, so the click handler can look up
            // the tapped entry.
            tv.once(CarefreeRingFragmentRmssListClickListener(this, rmssBean, index))
        }
    } catch (e: Exception) {
        toException(e)
    }
}
