/*
 * Runs the home screen: it shows the battery level, opens other screens, and checks for an app
 * update. initView gets a battery view model scoped to this fragment and observes two streams from
 * it. Connection events open the charging screen when power becomes connected, and they always
 * call reftime. Change events write the new level into the shared percent field, which reftime
 * also reads, and then redraw the level text and icon. initData sends an update request through
 * the Koin-provided main view model, and startObserve shows a version dialog when the reply names
 * a newer version.
 */
package com.gm.powersave.carefree.ui.home

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.config.BatteryInfoProvider
import com.gm.powersave.carefree.dialog.CarefreeNewVersionDialog
import com.gm.powersave.carefree.model.CarefreeBatteryChangeEvent
import com.gm.powersave.carefree.model.CarefreeBatteryConnectEvent
import com.gm.powersave.carefree.model.CarefreeUpdateBean
import com.gm.powersave.carefree.model.CarefreeUpdateInfoBean
import com.gm.powersave.carefree.model.CarefreeUpdateRequest
import com.gm.powersave.carefree.ui.base.BaseCarefreeVMFragment
import com.gm.powersave.carefree.ui.mine.CarefreeMeActivity
import com.gm.powersave.carefree.ui.phonecool.CarefreeStartCoolingActivity
import com.gm.powersave.carefree.ui.tools.CarefreeToolsActivity
import com.gm.powersave.carefree.util.AppVersionUtils
import com.gm.powersave.carefree.util.ChannelUtils
import com.gm.powersave.carefree.util.PreferenceStore
import com.gm.powersave.carefree.util.StatusBarHelper
import com.gm.powersave.carefree.util.TryAgainClickBinder
import com.gm.powersave.carefree.util.UpdateChecker
import com.gm.powersave.carefree.vm.CarefreeBatteryViewModel
import com.gm.powersave.carefree.vm.CarefreeMainViewModel
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.math.abs

class CarefreeHomeFragmentNew : BaseCarefreeVMFragment<CarefreeMainViewModel>() {
    var builder: NotificationCompat.Builder? = null
    /**
     * Last connection state that was seen; it starts false, so a first event that reports
     * connected counts as a change and opens the charging screen.
     */
    private var isConnected = false
    private var versionDialogYJD: CarefreeNewVersionDialog? = null
    var bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    var clearSize = 1.0
    var wxSize = 46.0
    var deepSize = 1.0

    val permissions = arrayOf(
        "android.permission.WRITE_SETTINGS",
    )

    /**
     * -1 means no battery reading has arrived yet; the change observer replaces it, and reftime
     * returns early until then.
     */
    private var percent = -1

    override fun initView() {
        StatusBarHelper.applyTopInset(
            requireContext(),
            requireView().findViewById(R.id.rl_home_top)
        )
        // Written as true on every initView call, not only the first.
        PreferenceStore.put("isFirst1", true)
        // Scoped to this fragment through ViewModelProviders, apart from the Koin-resolved
        // mViewModel used for version checks.
        val batteryViewModel = ViewModelProviders.of(this).get(CarefreeBatteryViewModel::class.java)

        batteryViewModel.batteryConnectEvent().observe(this, object : Observer<CarefreeBatteryConnectEvent> {
            override fun onChanged(event: CarefreeBatteryConnectEvent) {
                // Only a change in state starts the charging activity, so repeated connected
                // events don't open it again; reftime below still runs for every event.
                if (isConnected != event.isConnected) {
                    isConnected = event.isConnected
                    if (event.isConnected) {
                        startActivity(
                            Intent(
                                requireActivity(),
                                CarefreeChargingPowerActivity::class.java
                            )
                        )
                    }
                }
                reftime(event.isConnected)
            }
        })

        batteryViewModel.batteryChangeEvent().observe(this,
            object : Observer<CarefreeBatteryChangeEvent> {
                override fun onChanged(event: CarefreeBatteryChangeEvent) {
                    // Skips events with an unchanged level: 57 followed by 57 redraws once, and
                    // percent stays in step with the last redraw.
                    if (percent != event.percent) {
                        percent =  event.percent
                        refreshUI(event)
                    }

                }
            })

        // Each bind below sends a tap on one view to an explicit intent that starts a single
        // activity from the host activity.
        TryAgainClickBinder.bind(requireView().findViewById(R.id.iv_setting),
            object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    startActivity(
                        Intent(
                            requireActivity(),
                            CarefreeMeActivity::class.java
                        )
                    )
                }
            })
        TryAgainClickBinder.bind(requireView().findViewById(R.id.iv_dcyj),
            object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    startActivity(
                        Intent(
                            requireActivity(),
                            CarefreeBatteryLifeWarnActivity::class.java
                        )
                    )
                }
            })
        TryAgainClickBinder.bind(requireView().findViewById(R.id.iv_cool),
            object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    startActivity(
                        Intent(
                            requireActivity(),
                            CarefreeStartCoolingActivity::class.java
                        )
                    )
                }
            })
        TryAgainClickBinder.bind(requireView().findViewById(R.id.iv_bmi),
            object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    startActivity(
                        Intent(
                            requireActivity(),
                            CarefreeToolsActivity::class.java
                        )
                    )
                }
            })
        TryAgainClickBinder.bind(requireView().findViewById(R.id.ll_history),
            object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    startActivity(
                        Intent(
                            requireActivity(),
                            CarefreeChargingHistoryActivity::class.java
                        )
                    )
                }
            })
        TryAgainClickBinder.bind(requireView().findViewById(R.id.ll_detail),
            object : TryAgainClickBinder.OnEventClickListener {
                override fun onEventClick() {
                    startActivity(
                        Intent(
                            requireActivity(),
                            CarefreePhoneDetailActivity::class.java
                        )
                    )
                }
            })
    }

    private fun refreshUI(event: CarefreeBatteryChangeEvent) {
        if (!TextUtils.isEmpty(event.batteryTem)) {
            BatteryInfoProvider.getInstance().setTemperature(event.batteryTem!!.toDouble())

        }
        // Uses the event's value, which equals the percent field because refreshUI runs only after
        // that field is set.
        requireView().findViewById<TextView>(R.id.tv_electricity_top)
            .text = event.percent.toString()
        // Chooses the icon by level band, for example 3 gives ic_battery, 37 gives ic_battery_two
        // and 96 gives ic_battery_four; negative values leave the current icon unchanged.
        if (percent in 0..4) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery)
        } else if (percent in 5..20) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_one)
        } else if (percent in 21..50) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_two)
        } else if (percent in 51..95) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_three)
        } else if (percent > 95) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_four)
        }

    }


    private fun reftime(isConnectd: Boolean) {
        // No level has been seen yet, so the system battery service is not queried.
        if (percent == -1) return
        val mBatteryManager =
            requireContext().getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
        // The current reading is taken but not used yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBatteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
    }

    /**
     * Splits fractional hours into whole hours and minutes, both made positive with abs: 2.5 gives
     * "2小时30分钟", and -1.25 gives hours abs(-1) = 1 and minutes abs(-0.25 × 60) = 15.
     */
    private fun getTime(f: Float): String {
        return "${abs(f.toInt())}小时${abs(((f - f.toInt()) * 60).toInt())}分钟"
    }

    /**
     * Builds the update request from a fixed app source, the install channel and a config key; the
     * reply comes back through versionInfo, which startObserve observes.
     */
    override fun initData() {
        //version
        val request = CarefreeUpdateRequest()
        request.appSource = "xyyhds"
        request.channelName = ChannelUtils.getChannel(requireActivity())
        request.configKey = "version_message_info"
        mViewModel.updateRequest(request)
    }

    override fun startObserve() {
        mViewModel.versionInfo().observe(this, object : Observer<CarefreeUpdateBean> {
            override fun onChanged(respose: CarefreeUpdateBean) {
                // configValue holds the update details as a JSON string; Gson returns null for
                // null input, which the check below covers.
                val updateInfoBean =
                    Gson().fromJson(respose.configValue, CarefreeUpdateInfoBean::class.java)
                // A dialog appears only when status is 1, the JSON parsed, versionId is present
                // and UpdateChecker.isNewer ranks it above the installed version name.
                if (respose.status == 1 && updateInfoBean != null) {
                    if (updateInfoBean.versionId != null && UpdateChecker.isNewer(
                            AppVersionUtils.getVersionName(),
                            updateInfoBean.versionId!!
                        )
                    ) {
                        // Every matching reply builds and shows a new dialog and keeps only the
                        // newest one in the field.
                        versionDialogYJD = CarefreeNewVersionDialog(
                            requireActivity(),
                            updateInfoBean.versionId,
                            updateInfoBean.versionBody,
                            updateInfoBean.downloadUrl,
                            updateInfoBean.mustUpdate
                        )
                        versionDialogYJD!!.show()
                    }
                }
            }
        })
    }


    /**
     * Resolved through Koin and exposed to the base class as mViewModel.
     */
    override fun initVM(): CarefreeMainViewModel = getViewModel()

    /**
     * Layout inflated for this fragment; every findViewById id above must exist in it.
     */
    override fun setLayoutResId(): Int {
        return R.layout.sj_fragment_home_new
    }
}
