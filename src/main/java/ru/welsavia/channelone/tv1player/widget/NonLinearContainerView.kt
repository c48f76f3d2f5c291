package ru.welsavia.channelone.tv1player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Layout that maintains the “position” of an attached view with respect to itself.
 *
 * Call [setVideoResolution] and [setPositions] to set up the location and size of the child view.
 */
class NonLinearContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private data class Size(val width: Float, val height: Float)

    private data class Position(val left: Float, val top: Float, val width: Float, val height: Float)

    private var videoResolution: Size? = null

    /**
     * Defaults to STRETCH_TO_ASPECT_RATIO until setVideoResolution supplies a mode.
     */
    private var stretch: Int = STRETCH_TO_ASPECT_RATIO

    /**
     * Fractions of the stretched video; the default covers the whole stretched area.
     */
    private var position = Position(0f, 0f, 1f, 1f)

    /**
     * Scales the video to the container by the chosen mode; unknown modes fill the container
     * exactly, ignoring aspect ratio.
     */
    private fun getStretched(
        containerSize: Size,
        videoSize: Size,
        stretch: Int
    ): Size {
        // A zero video width or height gives infinite or NaN ratios, which flow into the child
        // bounds.
        val heightRatio = videoSize.height / videoSize.width
        val widthRatio = videoSize.width / videoSize.height
        return when (stretch) {
            STRETCH_TO_WIDTH -> Size(
                containerSize.width,
                containerSize.width * heightRatio
            )
            STRETCH_TO_HEIGHT -> Size(
                containerSize.height * widthRatio,
                containerSize.height
            )
            STRETCH_TO_ASPECT_RATIO -> {
                // Compared against the video's own ratio, so the video fits inside the container.
                // Example: container 1000x500, video
                // 400x100 gives 1000x250.
                val containerAspectRatio = containerSize.width / containerSize.height
                if (containerAspectRatio > widthRatio) { // container is wider than the video -> stretch height to container height
                    Size(containerSize.height * widthRatio, containerSize.height)
                } else { // container is narrower than the video -> stretch width to container width
                    Size(containerSize.width, containerSize.width * heightRatio)
                }
            }
            else -> Size(containerSize.width, containerSize.height)
        }
    }

    private fun getCalculatedPosition(
        containerSize: Size,
        convertedSize: Size,
        contentPosition: Position
    ): Position {
        // The stretched video is centred in the container and the offsets are measured from its
        // top-left corner. Example: container 1000x500, stretched 1000x562.5, top 0.1 gives -31.25
        // + 56.25 = 25.
        val left = containerSize.width / 2 - convertedSize.width / 2f +
                convertedSize.width * contentPosition.left
        val top = containerSize.height / 2 - convertedSize.height / 2f +
                convertedSize.height * contentPosition.top

        val width = convertedSize.width * contentPosition.width
        val height = convertedSize.height * contentPosition.height
        return Position(left, top, width, height)
    }

    /**
     * @param width video width
     * @param height video height
     * @param stretch how to stretch video to container (one of the [STRETCH_TO_CONTAINER],
     * [STRETCH_TO_WIDTH], [STRETCH_TO_HEIGHT], [STRETCH_TO_ASPECT_RATIO])
     */
    fun setVideoResolution(width: Int, height: Int, stretch: Int) {
        this.stretch = stretch
        videoResolution = Size(width.toFloat(), height.toFloat())
        requestLayout()
        invalidate()
    }

    /**
     * @param left X offset of the child from the left edge of the stretched video, as a fraction of its width
     * @param top Y offset of the child from the top edge of the stretched video, as a fraction of its height
     * @param width the child's width as a fraction of the stretched video width
     * @param height the child's height as a fraction of the stretched video height
     */
    fun setPositions(left: Float, top: Float, width: Float, height: Float) {
        this.position = Position(left, top, width, height)
        requestLayout()
        invalidate()
    }

    /**
     * Returns null until a video resolution is set, so children are neither measured nor laid out
     * before that.
     */
    private fun calculate(widthSize: Float, heightSize: Float): Position? {
        val size = videoResolution ?: return null
        val widthModeSize = Size(widthSize, heightSize)
        val stretched: Size =
            getStretched(widthModeSize, size, stretch)
        return getCalculatedPosition(widthModeSize, stretched, position)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Uses the container's own size, so the result is relative to this view's origin, as child
        // layout expects.
        calculate((r - l).toFloat(), (b - t).toFloat())
            ?.apply {

                // Every child gets the same bounds; the float edges are truncated separately, so
                // the width may differ from the measured width by one pixel.
                for (i in 0 until childCount) {
                    val predictedWidth = left + width
                    val predictedHeight = top + height
                    getChildAt(i).layout(
                        left.toInt(), top.toInt(), predictedWidth.toInt(), predictedHeight.toInt()
                    )
                }
            }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        val heightSize = MeasureSpec.getSize(heightMeasureSpec).toFloat()

        // Uses spec sizes regardless of mode; an UNSPECIFIED spec of size 0 yields zero-sized
        // children.
        calculate(widthSize, heightSize)
            ?.apply {
                measureChildren(
                    MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY)
                )
            }

        // Reports the raw specs, so the container's size does not depend on its children.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        const val STRETCH_TO_CONTAINER = 0
        const val STRETCH_TO_HEIGHT = 1
        const val STRETCH_TO_WIDTH = 2
        const val STRETCH_TO_ASPECT_RATIO = 3
    }
}
