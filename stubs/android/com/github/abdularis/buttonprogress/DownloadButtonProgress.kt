// A small working replacement of the third-party library DownloadButtonProgress, written for this
// app: only the members it calls. A round button with idle, indeterminate, determinate (percentage)
// and finished states; a click calls the listener callback that matches the current state.
package com.github.abdularis.buttonprogress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

class DownloadButtonProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    interface OnClickListener {
        fun onIdleButtonClick(view: View?)
        fun onCancelButtonClick(view: View?)
        fun onFinishButtonClick(view: View?)
    }

    private enum class State { IDLE, INDETERMINATE, DETERMINATE, FINISHED }

    private val mListeners = ArrayList<OnClickListener>()
    private var mState = State.IDLE
    private var mProgress = 0
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mArc = RectF()

    init {
        isClickable = true
    }

    fun addOnClickListener(listener: OnClickListener) {
        mListeners.add(listener)
    }

    fun setIdle() {
        mProgress = 0
        setState(State.IDLE)
    }

    fun setIndeterminate() {
        setState(State.INDETERMINATE)
    }

    fun setDeterminate() {
        setState(State.DETERMINATE)
    }

    fun setFinish() {
        setState(State.FINISHED)
    }

    /** Progress in percent, 0 to 100. */
    fun setCurrentProgress(progress: Int) {
        mProgress = progress.coerceIn(0, 100)
        invalidate()
    }

    private fun setState(state: State) {
        mState = state
        invalidate()
    }

    override fun performClick(): Boolean {
        super.performClick()
        val state = mState
        for (listener in ArrayList(mListeners)) when (state) {
            State.IDLE -> listener.onIdleButtonClick(this)
            State.INDETERMINATE, State.DETERMINATE -> listener.onCancelButtonClick(this)
            State.FINISHED -> listener.onFinishButtonClick(this)
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = (48 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = minOf(width, height) / 12f
        val r = minOf(width, height) / 2f - stroke
        val cx = width / 2f
        val cy = height / 2f
        mArc.set(cx - r, cy - r, cx + r, cy + r)
        mPaint.strokeWidth = stroke
        var textColor = Color.WHITE
        when (mState) {
            State.IDLE, State.FINISHED -> {
                mPaint.style = Paint.Style.FILL
                mPaint.color = if (mState == State.IDLE) Color.rgb(25, 118, 210) else Color.rgb(56, 142, 60)
                canvas.drawCircle(cx, cy, r, mPaint)
            }
            State.INDETERMINATE, State.DETERMINATE -> {
                textColor = Color.DKGRAY
                mPaint.style = Paint.Style.STROKE
                mPaint.color = Color.LTGRAY
                canvas.drawCircle(cx, cy, r, mPaint)
                mPaint.color = Color.rgb(245, 124, 0)
                if (mState == State.DETERMINATE) {
                    canvas.drawArc(mArc, -90f, 360f * mProgress / 100, false, mPaint)
                } else {
                    // A quarter arc turning once a second while the size is unknown.
                    canvas.drawArc(mArc, SystemClock.uptimeMillis() % 1000 * 0.36f, 90f, false, mPaint)
                    postInvalidateOnAnimation()
                }
            }
        }
        val word = when (mState) {
            State.IDLE -> "Get"
            State.INDETERMINATE -> "Wait"
            State.DETERMINATE -> "$mProgress%"
            State.FINISHED -> "Done"
        }
        mPaint.style = Paint.Style.FILL
        mPaint.color = textColor
        mPaint.textSize = r * 0.55f
        mPaint.textAlign = Paint.Align.CENTER
        canvas.drawText(word, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint)
    }
}
