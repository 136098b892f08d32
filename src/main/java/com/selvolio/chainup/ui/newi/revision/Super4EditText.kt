package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.text.InputFilter
import android.util.AttributeSet
import android.util.Log
import android.view.inputmethod.InputMethodManager
import com.selvolio.chainup.R
import kotlin.jvm.JvmOverloads

class Super4EditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     *  密码框显示光标
     */
    var showCursor = true

    private var spacing: Int = 0

    var maxLength: Int = 0

    //密码框乱码关键字段
    var isPwd: Boolean = false

    private var textPaint: Paint? = null
    private var borderPaint: Paint? = null
    private var paint: Paint? = null
    private var borderRectF: RectF? = null
    private var boxRectF: RectF? = null

    var borderColor: Int = 0
    var focusableBlockColor: Int = 0
    var borderWidth: Int = 0
    var focusableBorderWidth: Int = 0

    private var contentText: CharSequence? = null
    private var boxWidth: Int = 0
    private var boxHeight: Int = 0

    var width1: Int = 0
    private var height1: Int = 0
    var textChangedListener: TextChangedListener? = null
    var text_color : Int = 0 //文字颜色

    interface TextChangedListener {
        fun textCompleted(text: CharSequence)
        fun textChanged(charSequence: CharSequence)
    }

    init {
        // Without attributes init() is never called, so the paints stay null and onDraw would fail
        // at textPaint!!.
        attrs?.let {
            val typedArray: TypedArray = context.obtainStyledAttributes(it, R.styleable.Super4EditText, 0, 0)
            isPwd = typedArray.getBoolean(R.styleable.Super4EditText_isPassword, false)
            showCursor = typedArray.getBoolean(R.styleable.Super4EditText_is_Show_Cursor, true)
            borderColor =
                typedArray.getColor(R.styleable.Super4EditText_inactive_border_color, ContextCompat.getColor(getContext(), R.color.c_314167))
            focusableBlockColor =
                typedArray.getColor(R.styleable.Super4EditText_active_border_color, ContextCompat.getColor(getContext(), R.color.c_E3ECFF))
            borderWidth = typedArray.getDimension(R.styleable.Super4EditText_border_width, 5f).toInt()
            focusableBorderWidth = typedArray.getDimension(R.styleable.Super4EditText_active_border_width, 10f).toInt()
            spacing = typedArray.getDimension(R.styleable.Super4EditText_border_space, 0f).toInt()
            maxLength = typedArray.getInt(R.styleable.Super4EditText_box_count, 6)
            text_color = typedArray.getColor(R.styleable.Super4EditText_text_color, ContextCompat.getColor(getContext(), R.color.main_font_color))
            typedArray.recycle()
            init()
        }
    }

    fun init() {
        isFocusableInTouchMode = true
        isFocusable = true
        requestFocus()
        setCursorVisible(false)
        // The length filter keeps the text at most maxLength, which is what the completion check
        // in onTextChanged relies on.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        // The soft keyboard is toggled after a 500 ms delay instead of at once.
        Handler().postDelayed(
            {
                val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            },
            500
        )
        textPaint = Paint()
        textPaint?.isAntiAlias = true
        // The paint colour is read here; setTextColor later updates text_color and this paint's
        // colour, then redraws.
        textPaint?.color = text_color
        textPaint?.style = Paint.Style.FILL_AND_STROKE
        textPaint?.strokeWidth = 1f
        //Set up the paint for borderPaint, border of the edit text box (inactive)
        //用于设置编辑文本框的边框(inactive)
        borderPaint = Paint()
        borderPaint?.isAntiAlias = true
        borderPaint?.color = borderColor
        borderPaint?.style = Paint.Style.STROKE
        borderPaint?.strokeWidth = borderWidth.toFloat()
        //Block of edit text box
        //编辑文本框的块
        boxRectF = RectF()
        //Set up picket paint for the current box (focused box) - The bottom part of the edit text box currently has a focus
        //为当前框(聚焦框)设置拾取画笔- -编辑文本框目前有焦点的底部
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.color = focusableBlockColor
        paint?.style = Paint.Style.STROKE
        // The focused underline uses a fixed 10 px stroke; focusableBorderWidth is not applied.
        paint?.strokeWidth = 10f
    }

    override fun setTextColor(color: Int) {
        text_color = color
        textPaint?.color = color
        postInvalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width1 = w
        height1 = h
        //Set the width and height of the edit text box
        //设置编辑文本框的宽和高
        boxWidth = (width - spacing * (maxLength + 1)) / maxLength
        boxHeight = this.height
        //Set up the rectangle border[the flanek]
        //设置矩形边框[the flanek]
        borderRectF?.set(0f, 0f, this.width.toFloat(), this.height.toFloat())
        //Set the text size
        //设置文字大小
        textPaint?.textSize = (boxWidth / 2).toFloat()
    }

    /**
     * @name drawRect
     * Draw the square
     * 绘制密码框
     * @param canvas
     */
    private fun drawRect(canvas: Canvas) {
        //The number of this board is the same as the maximum number of passwords
        //此板的数量同最大密码数量相等
        for (count in 0 until maxLength) {
            boxRectF?.set((spacing * (count + 1) + boxWidth * count).toFloat(), 0f, (spacing * (count + 1) + boxWidth * count + boxWidth).toFloat(), boxHeight.toFloat())
            canvas.drawLine(boxRectF!!.left, boxRectF!!.bottom, boxRectF!!.right, boxRectF!!.bottom, borderPaint)
        }
    }

    /**
     * draw the text box character
     * 绘制文本框字符
     * @param canvas  TextView Drawing canvas
     */
    private fun drawText(canvas: Canvas, charSequence: CharSequence) {
        Log.d("+++++++++++", "" + charSequence.toString().length)
        // With no text the loop below runs zero times, so the first cell's active underline is
        // drawn here directly.
        if (charSequence.isEmpty()) {
            boxRectF?.set((spacing * 1 + boxWidth * 0).toFloat(), 0f, (spacing * 1 + boxWidth + boxWidth * 0).toFloat(), boxHeight.toFloat())
            canvas.drawLine(boxRectF!!.left, boxRectF!!.bottom, boxRectF!!.right, boxRectF!!.bottom, paint)
        }
        if (charSequence.length < maxLength) {
            // Moves the box to the next empty cell, index equal to the current length; when the
            // text is full the box keeps the position set by the last drawRect iteration, which is
            // the final cell.
            boxRectF?.set((spacing * (charSequence!!.length + 1) + boxWidth * charSequence.length).toFloat(), 0f, (spacing * (charSequence.length + 1) + boxWidth * charSequence!!.length + boxWidth).toFloat(), boxHeight.toFloat())
        }
        // Each iteration draws on the same boxRectF, so this loop repaints one cell's underline,
        // not one line per character.
        for (count in 1..charSequence.length) {
            // Only the next empty cell gets the active paint, and only while the text is shorter
            // than maxLength; a full entry draws every line with the inactive paint.
            if (charSequence!!.length === count && count !== maxLength) {
                canvas.drawLine(boxRectF!!.left, boxRectF!!.bottom, boxRectF!!.right, boxRectF!!.bottom, paint)
            } else {
                canvas.drawLine(boxRectF!!.left, boxRectF!!.bottom, boxRectF!!.right, boxRectF!!.bottom, borderPaint)
            }
        }
        //The character of each cell
        //Draw the character according to the cell number
        //每个单元格的字符
        //根据单元格编号绘制字符
        for (count in 0 until charSequence.length) {
            val textX = (spacing * (count + 1)
                    + boxWidth * count + boxWidth / 2 - textPaint!!.measureText(charSequence.get(count).toString()) / 2).toInt()
            // Baseline is shifted by half of ascent plus descent so the glyph is vertically
            // centred in the cell.
            val textY = ((boxHeight / 2 - (textPaint!!.descent() + textPaint!!.ascent()) / 2)).toInt()
            var centerX = spacing * (count + 1) + boxWidth * count + boxWidth / 2
            var centerY = boxHeight / 2
            // Password dots take a third of the cell width as diameter.
            val radius = boxWidth / 6
            //Whether it is the password box, if it is a circular representation
            //是否为密码框，如果是，则为圆形表示
            if (isPwd) {
                canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius.toFloat(), textPaint)
            } else {
                canvas.drawText(charSequence.get(count).toString(), textX.toFloat(), textY.toFloat(), textPaint)
            }
        }
    }

    /**
     * 清空文本
     */
    fun clearText() {
        setText("")
    }

    override fun onDraw(canvas: Canvas?) {
        //调用draw square的方法
        drawRect(canvas!!)
        // The second box pass repaints every underline with the inactive paint before the text
        // pass, so the focused underline drawn in drawText stays on top.
        drawRect(canvas)
        //调用draw text的方法
        drawText(canvas, contentText ?: "")
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        contentText = text
        invalidate()//如果有文字输入或删除，刷新
        if (textChangedListener != null) {
            val listener = textChangedListener
            // A completed entry goes only to textCompleted; textChanged is not called for that
            // same change.
            if (text != null && text.length == maxLength) {
                listener?.textCompleted(text)
            } else {
                listener?.textChanged(text!!)
            }
        }
    }
}
