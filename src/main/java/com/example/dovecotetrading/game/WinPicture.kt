/*
 * Draws the win picture on a bitmap and writes it to a PNG in the app cache for sharing through a
 * FileProvider content Uri. save calls draw, which paints the parts in order on a navy background:
 * the wheel turned so the won slice sits under the pointer, the round logo seal at the centre, the
 * pointer, then the prize line and code. Every helper uses the same fixed size, centre and radius,
 * so the pieces line up.
 */
package com.example.dovecotetrading.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.FileProvider
import com.example.dovecotetrading.R
import com.example.dovecotetrading.ui.theme.BrandGold
import com.example.dovecotetrading.ui.theme.BrandNavy
import java.io.File
import java.io.IOException

/**
 * Draws the win as a PNG — a little wheel that stopped on the prize, the
 * code underneath — to attach to an email to the shop.
 *
 * Built with Android's Canvas so the image can be written out to a file and
 * shared with EXTRA_STREAM.
 */
object WinPicture {

    /**
     * The canvas is 1000 by 1260. The wheel centre is at (500, 520) with radius 420, so the wheel
     * runs from y 100 to y 940.
     */
    private const val WIDTH = 1000
    private const val HEIGHT = 1260
    private const val RADIUS = 420f
    private const val CENTRE_X = WIDTH / 2f
    private const val CENTRE_Y = 520f
    private const val WHITE = 0xFFFFFFFF.toInt()

    /**
     * Compose brand colours are turned into ARGB ints because android.graphics.Paint takes ints.
     */
    private val navy = BrandNavy.toArgb()

    /** Writes the picture to the cache and returns a shareable content Uri for it. */
    @Throws(IOException::class)
    fun save(context: Context, percent: Int, code: String): Uri {
        // mkdirs makes sure the cache subfolder exists before the file is opened.
        val dir = File(context.cacheDir, "win").apply { mkdirs() }
        // One fixed name, overwritten on each win.
        val file = File(dir, "dovecote-spin-and-win.png")
        // Opening or writing the file can throw IOException, which goes back to the caller.
        file.outputStream().use { out ->
            draw(context, percent, code).compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        // FileProvider.getUriForFile throws when no provider with this authority covers the cache
        // file's path.
        return FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }

    private fun draw(context: Context, percent: Int, code: String): Bitmap {
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The pointer is drawn after the wheel and seal so it sits on top of the rim.
        canvas.drawColor(navy)
        drawWheel(canvas, percent)
        drawSeal(context, canvas)
        drawPointer(canvas)

        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = WHITE
            textAlign = Paint.Align.CENTER
        }
        text.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
        text.textSize = 84f
        // The prize line's baseline is at 520 + 420 + 125 = 1065 and the code's at 1180, both
        // under the wheel and inside the 1260 height.
        canvas.drawText("You won $percent% off!", CENTRE_X, CENTRE_Y + RADIUS + 125f, text)

        text.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        text.textSize = 72f
        canvas.drawText(code, CENTRE_X, CENTRE_Y + RADIUS + 240f, text)
        return bitmap
    }

    private fun drawWheel(canvas: Canvas, percent: Int) {
        val slices = DiscountPrize.wheel
        val sweep = 360f / slices.size
        // A percent that is not on the wheel gives indexOf -1, which is raised to 0, so the first
        // slice is shown as the prize.
        val winner = DiscountPrize.wheel.indexOf(percent).coerceAtLeast(0)
        val bounds = RectF(
            CENTRE_X - RADIUS, CENTRE_Y - RADIUS,
            CENTRE_X + RADIUS, CENTRE_Y + RADIUS,
        )
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = WHITE
            style = Paint.Style.STROKE
            strokeWidth = 5f
        }
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textAlign = Paint.Align.CENTER
        }
        label.typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
        label.textSize = 60f

        // Spin the wheel so the prize sits at the pointer, drawn from the top.
        canvas.save()
        // Slice i covers the angles from -90 + i*sweep, measured clockwise from the top, so its
        // middle is at -90 + (i+0.5)*sweep; turning back by (i+0.5)*sweep puts that middle at the
        // top, under the pointer. For example, with eight slices sweep is 45, and winner 2 gives a
        // turn of -112.5 degrees.
        canvas.rotate(-(winner + 0.5f) * sweep, CENTRE_X, CENTRE_Y)
        slices.indices.forEach { i ->
            val start = -90f + i * sweep
            // Slices alternate white and navy, and each label takes the other colour so it stays
            // readable.
            val light = i % 2 == 0
            fill.color = if (light) WHITE else navy
            canvas.drawArc(bounds, start, sweep, true, fill)
            // Each slice gets a white outline on top of its fill.
            canvas.drawArc(bounds, start, sweep, true, stroke)

            label.color = if (light) navy else WHITE
            canvas.save()
            // Text drawn at the top of the wheel and then turned by the slice's mid-angle lands
            // upright along the middle of that slice.
            canvas.rotate((i + 0.5f) * sweep, CENTRE_X, CENTRE_Y)
            canvas.drawText("${slices[i]}%", CENTRE_X, CENTRE_Y - RADIUS + 134.4f, label)
            canvas.restore()
        }
        // Restoring here undoes the winner turn before the rim is drawn; the rim is a circle, so
        // the turn does not change it.
        canvas.restore()

        // White rim around the whole wheel.
        stroke.strokeWidth = 10f
        canvas.drawCircle(CENTRE_X, CENTRE_Y, RADIUS, stroke)
    }

    private fun drawSeal(context: Context, canvas: Canvas) {
        // If the logo cannot be decoded, no seal is drawn and the wheel centre stays visible.
        val logo = BitmapFactory.decodeResource(context.resources, R.drawable.dovecote_logo)
            ?: return
        val size = 109.2f
        // Scaling so the shorter side of the logo equals the circle's diameter, then centring it,
        // means the shader covers the whole disc.
        val scale = size * 2f / minOf(logo.width, logo.height)
        val matrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(
                CENTRE_X - logo.width * scale / 2f,
                CENTRE_Y - logo.height * scale / 2f,
            )
        }
        // Navy fill behind the logo so its transparent parts show navy.
        val backing = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = navy }
        canvas.drawCircle(CENTRE_X, CENTRE_Y, size, backing)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // CLAMP repeats the edge pixels wherever the scaled logo falls short of the circle, which
        // can happen along its longer side.
        paint.shader = BitmapShader(logo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            .apply { setLocalMatrix(matrix) }
        canvas.drawCircle(CENTRE_X, CENTRE_Y, size, paint)

        // White ring around the seal.
        val rim = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = WHITE
            style = Paint.Style.STROKE
            strokeWidth = 7f
        }
        canvas.drawCircle(CENTRE_X, CENTRE_Y, size, rim)
    }

    private fun drawPointer(canvas: Canvas) {
        // The triangle's base is 55 above the wheel top and its tip is 40 below it, so it points
        // down into the won slice.
        val top = CENTRE_Y - RADIUS
        val path = Path().apply {
            moveTo(CENTRE_X - 40f, top - 55f)
            lineTo(CENTRE_X + 40f, top - 55f)
            lineTo(CENTRE_X, top + 40f)
            close()
        }
        // Gold fill with a white edge.
        val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = BrandGold.toArgb() }
        canvas.drawPath(path, fill)
        val edge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = WHITE
            style = Paint.Style.STROKE
            strokeWidth = 5f
        }
        canvas.drawPath(path, edge)
    }
}
