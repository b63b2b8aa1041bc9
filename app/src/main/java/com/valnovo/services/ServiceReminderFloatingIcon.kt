/*
 * Shows a draggable app icon over other apps during a call. onCreate reads the first selected
 * Setting row and the first enabled service-6 Callservice row, and stops the service without
 * showing anything if either is missing. Otherwise it adds the icon at the top left of the screen.
 * onCreate runs before onStartCommand, so the number arrives after the icon is shown, and the tap
 * handler reads it only when the user taps. Drags move the same LayoutParams object that the
 * window manager holds.
 */
package com.valnovo.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.valnovo.R
import com.valnovo.common.CommonUtils
import com.valnovo.common.Conts
import com.valnovo.model.Callservice
import com.valnovo.model.Setting
import com.orm.SugarRecord

/**
 * The floating icon of the first selected app during a call; ServiceReminderFloatingIcon2 shows
 * the second. It can be dragged, and a tap opens the app with the during-call (service 6) text for
 * the MOBILE_NO extra's number.
 */
class ServiceReminderFloatingIcon : Service() {

    /**
     * Assigned in onCreate before the gesture listener is built, because the listener keeps this
     * same object as paramsF.
     */
    lateinit var params: WindowManager.LayoutParams
    private var mDetector: GestureDetector? = null
    private var windowManager: WindowManager? = null
    internal var myView: View? = null

    var commonUtils: CommonUtils? = null
    lateinit var msgList: List<Callservice>
    internal var number: String = ""
    internal var appname: String = ""
    internal var message: String = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // getStringExtra gives null for a missing extra, and calling toString on that gives the
        // text "null", not an empty string.
        if (intent != null) number = intent.getStringExtra(Conts.MOBILE_NO).toString()
        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        commonUtils = CommonUtils(this)
        // Android 8 (API 26) and later accept only TYPE_APPLICATION_OVERLAY for this kind of
        // window, so older versions use TYPE_SYSTEM_ALERT; both need the draw-over-other-apps
        // permission.
        val layoutParamsType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        // Because the window is not focusable, the call screen keeps key input, and because it is
        // not touch modal, touches outside the icon reach the windows below.
        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            layoutParamsType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        )
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // This must come after params is set, because MyGestureListener reads params when it is
        // built and reading a lateinit property before it is assigned throws.
        mDetector = GestureDetector(this, MyGestureListener())

        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        myView = inflater.inflate(R.layout.custome_image, null)
        val imgBtn = myView!!.findViewById<View>(R.id.image) as ImageView
        val settingDetails = SugarRecord.findWithQuery(Setting::class.java,
            "Select * from Setting where isselected = ?", "true")
        msgList = SugarRecord.findWithQuery(
                Callservice::class.java,
                "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "6", "true"
        )
        // Only row 0 of each query is used below, and an empty result for either query ends the
        // service here.
        if (settingDetails.isEmpty() || msgList.isEmpty()) {
            stopSelf()
            return
        }
        appname = settingDetails.get(0).appname.toString()
        message = msgList.get(0).message.toString()
        commonUtils!!.setIconsInDialog(appname, imgBtn)

        // Placed above the second icon (y = 250), so both can be seen at the start.
        params.gravity = Gravity.TOP or Gravity.LEFT
        params.x = 0
        params.y = 100
        windowManager!!.addView(myView, params)
        // Every touch goes to the detector, and its result tells the view whether the event was
        // consumed.
        myView!!.setOnTouchListener { _, event -> mDetector!!.onTouchEvent(event) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // If onCreate stopped early, myView was inflated but never added, so removeView throws;
        // the catch ignores that.
        try {
            if (myView != null) {
                windowManager!!.removeView(myView)
                myView = null
            }
        } catch (e: Exception) {
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * This is the same object as the outer params, so changing x and y here and then calling
         * updateViewLayout moves the shown window.
         */
        private val paramsF: WindowManager.LayoutParams = params
        private var initialX: Int = 0
        private var initialY: Int = 0
        private var initialTouchX: Float = 0.0f
        private var initialTouchY: Float = 0.0f

        // Returning true here is what lets the tap and scroll callbacks below arrive.
        override fun onDown(event: MotionEvent): Boolean {
            initialX = paramsF.x
            initialY = paramsF.y
            initialTouchX = event.rawX
            initialTouchY = event.rawY
            return true
        }

        /**
         * This fires only for a tap that no second tap or drag follows, and it passes the number
         * from the latest onStartCommand.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            commonUtils!!.onClickOfIcons(appname, message, this@ServiceReminderFloatingIcon, number)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            try {
                // The new position is the start position plus the total finger travel since
                // onDown, not the per-event distanceX: for example, with x at 0 and rawX moving
                // from 40 to 140, x becomes 100.
                paramsF.x = initialX + (e2.rawX - initialTouchX).toInt()
                paramsF.y = initialY + (e2.rawY - initialTouchY).toInt()
                // updateViewLayout throws when the view is not attached, and the catch drops that
                // move.
                windowManager!!.updateViewLayout(myView, paramsF)
            } catch (e: Exception) {
            }
            return true
        }
    }
}
