/*
 * Shows a looping Lottie promo screen with a use-now button that opens the picture-selection
 * activity once both storage permissions are granted. initView loads the animation and binds the
 * button to checkAndRequestPermission. onResume, onPause and onDestroy then play, pause and cancel
 * that same animation. When permission is granted, pos is set to 1 and passed through showPopup
 * into an Intent. When it is refused, the tip dialog is shown instead.
 */
package com.gm.powersave.carefree.ui.huoshan.page

import android.Manifest
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.gm.powersave.carefree.R
import com.gm.powersave.carefree.ui.base.BaseCarefreeFragment
import com.gm.powersave.carefree.ui.huoshan.camera.CarefreeSelectPictureBaseVMActivity
import com.gm.powersave.carefree.ui.huoshan.dialog.CarefreePermissionsTipDialog
import com.gm.powersave.carefree.ui.huoshan.dialog.CarefreeUseSpecialEffectDialog
import com.gm.powersave.carefree.util.PermissionUtils
import com.gm.powersave.carefree.util.TryAgainClickBinder
import com.gm.powersave.carefree.util.StatusBarHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tbruyelle.rxpermissions2.Permission

import io.reactivex.functions.Consumer

class CarefreeFunctionalDisplayFragment: BaseCarefreeFragment() {
    override fun initData() {

    }
    private var wmUseSpecialEffectDialog: CarefreeUseSpecialEffectDialog? = null
    /**
     * Holds the type last sent to the picture activity; it is set to 1 right before showPopup
     * whenever the permissions are granted.
     */
    private var pos: Int = 0
    private var wmPermissionsDialog: CarefreePermissionsTipDialog? = null
    /**
     * Both entries are sent as one combined request, so a single result covers the pair.
     */
    val permissions  = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )

    override fun initView() {
        // Every lookup here uses view!!, so this must run only after the fragment's view exists,
        // or it throws.
        StatusBarHelper.applyTopInset(requireActivity(), view!!.findViewById<LinearLayout>(R.id.ll_functional_display_all))
     view!!.findViewById<TextView>(R.id.functional_display_message).setText("一键生成专属你的漫画神颜")
        // The images folder is set before setAnimation, so the composition's image assets are read
        // from display_mhl/images in assets.
        view!!.findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder = "display_mhl/images" //lottie动画图片所在的assets目录
        view!!.findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json") //lottie动画数据文件
        view!!.findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()

        // Whenever the binder reports a click, a new permission request starts, with a fresh
        // subscription each time.
        TryAgainClickBinder.bind(view!!.findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : TryAgainClickBinder.OnEventClickListener {
            override fun onEventClick() {
                checkAndRequestPermission()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback on each return to the foreground; this pairs with the pause in onPause.
        view!!.findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
    }

    override fun onPause() {
        super.onPause()
        view!!.findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // the view is already gone once onDestroyView has run
        view?.findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.cancelAnimation()
    }

    private fun checkAndRequestPermission() {
            // A new RxPermissions is built for each request and bound to this fragment.
            val rxPermissions = RxPermissions(this)
            // requestEachCombined emits one Permission for the whole array. It is granted only
            // when both permissions are granted, and its rationale flag is true if any refused
            // permission may still be asked for again.
            rxPermissions.requestEachCombined(
                *permissions
            )
               .subscribe(object : Consumer<Permission?> {
                    override fun accept(permission: Permission?) {
                        // Both refusal branches below show the same tip dialog, so the rationale
                        // flag does not change what the user sees.
                        if (permission!!.granted) {
                            pos = 1
                            showPopup(pos)
                        } else {
                            //没授权，判断是否选中禁止存储权限
                            if (permission.shouldShowRequestPermissionRationale) {
                                //没有彻底禁止，弹出一个弹框提示用户同意权限
                                showPermissionDialog()
                            } else {
                                //已经禁止存储权限，需要去设置中手动开启
                                showPermissionDialog()
                            }
                        }
                    }
                })
    }



    /**
     * Passes type through unchanged to toFunctionalDisplayActivity.
     */
    fun showPopup(type: Int) {
         toFunctionalDisplayActivity(type)

    }

    /**
     * requireActivity throws if the fragment is no longer attached when the permission result
     * arrives.
     */
    private fun toFunctionalDisplayActivity(type: Int) {
        val intent = Intent(requireActivity(), CarefreeSelectPictureBaseVMActivity::class.java)
        //设置类型
        intent.putExtra("type", type)
        intent.putExtra("isCameraToGallery",false)
        startActivity(intent)
    }


    private fun showPermissionDialog() {
        // A new dialog is built on each refusal and replaces the stored reference; confirming
        // calls PermissionUtils.openAppSettings.
        wmPermissionsDialog = CarefreePermissionsTipDialog(requireActivity())
        wmPermissionsDialog!!.setOnSelectButtonListener(object :
            CarefreePermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                PermissionUtils.openAppSettings(requireActivity())
            }
        })
        wmPermissionsDialog!!.show()
    }


    /**
     * Supplies the layout whose ids initView and the lifecycle methods look up.
     */
    override fun setLayoutResId(): Int {
        return R.layout.activity_functional_display
    }
}
