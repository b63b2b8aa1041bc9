/*
 * Shows a draggable floating icon over other apps for the second selected Setting row, but only
 * while a Callservice row with SERVICEID 6 is on. onCreate reads both tables, builds overlay
 * layout params, inflates and fills the icon view, adds it to the window manager and routes its
 * touches to a GestureDetector. The inner listener moves the window while the finger drags and, on
 * a confirmed single tap, passes appname, message and the number from onStartCommand to
 * CommonUtils. onCreate runs before onStartCommand, so number stays empty until a start intent
 * carrying it arrives. onDestroy removes the view.
 */
package com.valnovo.services

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.util.Log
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

class ServiceReminderFloatingIcon2 : Service() {

    /**
     * The same object is held by MyGestureListener as paramsF, so the listener's changes to x and
     * y are what move the window.
     */
    lateinit var params: WindowManager.LayoutParams
    private var mDetector: GestureDetector? = null
    private var windowManager: WindowManager? = null

    internal var myView: View? = null
    internal var downTime: Long = 0
    internal var lastPressTime: Long = 0
    internal var mHasMove = false // Set while the icon is being dragged
    internal var mHasDoubleClicked = false

    var commonUtils: CommonUtils? = null
    lateinit var msgList: List<Callservice>
    internal var number: String = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Kept for the tap handler, which passes it to onClickOfIcons.
        // A restart after the service was killed brings no intent, and so no number.
        if (intent != null) number = intent.getStringExtra(Conts.MOBILE_NO).toString()

        return START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        commonUtils = CommonUtils(this)
        // TYPE_APPLICATION_OVERLAY is required for overlays from Android O on; older releases use
        // TYPE_SYSTEM_ALERT.
        val layoutParamsType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT

        // Not focusable, so keys and back go to the app underneath; not touch modal, so touches
        // outside the icon pass through to it.
        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            layoutParamsType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        )
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // Must come after params is assigned, because MyGestureListener's paramsF initializer
        // reads params and would throw on an unset lateinit.
        mDetector = GestureDetector(this, MyGestureListener())
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager

        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        myView = inflater.inflate(R.layout.custome_image, null)
        val imgBtn = myView!!.findViewById<View>(R.id.image) as ImageView
        val settingDetails = SugarRecord.findWithQuery(Setting::class.java,
            "Select * from Setting where isselected = ?", "true")

        msgList = SugarRecord.findWithQuery(
                Callservice::class.java,
                "Select * from CALLSERVICE where SERVICEID = ? and SERVICEON = ?", "6", "true"
        )
        // The second icon is for the second selected app; without it, or with service 6 off,
        // there is nothing to show.
        if (settingDetails.size < 2 || msgList.isEmpty()) {
            stopSelf()
            return
        }
        // Index 1 is the second selected app, which the size check above guarantees exists.
        appname = settingDetails.get(1).appname.toString()
        message = msgList.get(0).message.toString()
        if (settingDetails != null && settingDetails.size != 0)
            commonUtils!!.setIconsInDialog(appname, imgBtn)

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so onScroll can add
        // raw drag distances to them directly.
        params.gravity = Gravity.TOP or Gravity.LEFT
        params.x = 0
        params.y = 250
        wm.addView(myView, params)
        try {
            // The detector's result is returned as the touch listener's result, so the view's own
            // click handling never sees an event the detector consumed.
            myView!!.setOnTouchListener { v, event -> mDetector!!.onTouchEvent(event) }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (myView != null) {
                val mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
                mWindowManager.removeView(myView)
                // Nulling the view makes a second onDestroy skip removeView.
                myView = null
            }
        } catch (e: Exception) {
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    internal var appname: String = ""
    internal var message: String = ""

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {

        private val paramsF: WindowManager.LayoutParams = params
        private var initialX: Int = 0
        private var initialY: Int = 0
        private var initialTouchX: Float = 0.0f
        private var initialTouchY: Float = 0.0f

        override fun onDown(event: MotionEvent): Boolean {
            Log.d("TAG", "onDown: ");
            // don't return false here or else none of the other
            // gestures will work
            mHasMove = false
            // Used only by the tap log line to print milliseconds since the press.
            downTime = System.currentTimeMillis()
            lastPressTime = downTime
            // Remember the initial position.
            initialX = paramsF.x
            // Both the window position and the raw screen touch point are captured, so each scroll
            // step is measured from the press rather than from the previous step.
            initialY = paramsF.y

            // Get the touch location
            initialTouchX = event.rawX
            initialTouchY = event.rawY
            return true

        }

        /**
         * Fires only after the double-tap timeout passes with no second tap, so a double tap never
         * opens the app.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            Log.i("TAG", "onSingleTapConfirmed: ");
            Log.e("ClickFloatingIcon", "================ " + (System.currentTimeMillis() - downTime));
            Log.e("ClickFloatingIcon", "================");
            // this@ServiceReminderFloatingIcon2 passes the service itself, not the listener, as
            // the context.
            commonUtils!!.onClickOfIcons(appname, message, this@ServiceReminderFloatingIcon2, number)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            Log.i("TAG", "onLongPress: ");
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            Log.i("TAG", "onDoubleTap: ");
            return true
        }

        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            Log.i("TAG", "onScroll: ");
            // Reset to false in onDown, so it marks only the drag currently under way.
            mHasMove = true

            try {
                // Example: window at (0, 250), press at raw (40, 300), finger now at (100, 420): x
                // = 0 + 60 = 60, y = 250 + 120 = 370. Raw coordinates are used so the offset is
                // not skewed by the window moving under the finger.
                paramsF.x = initialX + (e2.rawX - initialTouchX).toInt()
                paramsF.y = initialY + (e2.rawY - initialTouchY).toInt()
                windowManager!!.updateViewLayout(myView, paramsF)
            } catch (e: Exception) {
            }

            return true
        }

        override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            Log.d("TAG", "onFling: ");
            // do nothing
            return true
        }

    }
}
