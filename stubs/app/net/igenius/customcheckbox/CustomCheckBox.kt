// Stand-in for the CustomCheckBox library, which is not served here: a view that draws itself as a box,
// filled when checked. A click only calls its click listener; its callers set the state themselves.
package net.igenius.customcheckbox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CustomCheckBox(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var isChecked = false
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    /**
     * animate is ignored here, while the library animates the change when it is true.
     */
    fun setChecked(checked: Boolean, animate: Boolean) {
        isChecked = checked
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = if (isChecked) Color.parseColor("#27AE60") else Color.GRAY
        paint.style = if (isChecked) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawRect(2f, 2f, width - 2f, height - 2f, paint)
    }
}
