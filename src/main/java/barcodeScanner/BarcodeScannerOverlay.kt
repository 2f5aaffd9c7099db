/*
 * Draws a barcode scanner overlay for a camera view in Compose: a dimmed shadow with a clear
 * rounded scan window and white corner brackets, top-row back and torch buttons with an optional
 * centred title, and a teal rounded rectangle around a detected barcode. BarcodeScannerOverlay
 * emits these layers in that order. The caller owns the torch state. The torch button only reports
 * the requested new value, so its icon changes only after the caller passes the updated torchOn
 * back in.
 */
package barcodeScanner

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import com.ixrozo.norvano.R
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography

@Composable
fun BarcodeScannerOverlay(
	text: String? = null,
	backOnClick: () -> Unit,
	@DrawableRes iconRes: Int,
	torchOnClick: (Boolean) -> Unit,
	torchOn: Boolean,
	barcodeOutline: BarcodeOutline?,
) {
	TargetOverlay()
	IconsOverlay(
		text = text,
		iconRes = iconRes,
		backOnClick = backOnClick,
		torchOn = torchOn,
		torchOnClick = torchOnClick,
	)
	// The outline is drawn only when a barcode outline is supplied. Its x, y, width and height are
	// used directly as canvas pixels, so they must already be in this overlay's coordinate space.
	barcodeOutline?.let {
		BarcodeOutline(it)
	}
}

@Composable
private fun BarcodeOutline(
	outline: BarcodeOutline,
) {
	Canvas(modifier = Modifier.fillMaxSize()) {

		// The stroke width is a fixed 5 pixels and is not scaled by density, unlike the corner
		// radius.
		drawRoundRect(
			color = ColorPalette.tealDeep,
			topLeft = Offset(outline.x, outline.y),
			size = Size(outline.width, outline.height),
			cornerRadius = CornerRadius(Dimens.small.toPx(), Dimens.small.toPx()),
			style = Stroke(width = 5F, join = StrokeJoin.Round)
		)
	}
}

@Composable
private fun IconsOverlay(
	modifier: Modifier = Modifier,
	text: String? = null,
	@DrawableRes iconRes: Int,
	backOnClick: () -> Unit,
	torchOn: Boolean,
	torchOnClick: (Boolean) -> Unit,
) {
	Box(
		modifier = modifier
			.fillMaxSize()
			.padding(Dimens.compact), contentAlignment = Alignment.TopStart
	) {
		IconButton(
			onClick = backOnClick, modifier = Modifier
				.align(Alignment.TopStart)
				.testTag("backIcon")
		) {
			Image(
				painter = painterResource(iconRes),
				contentDescription = "back icon",
				modifier = Modifier.testTag("backIcon"),
			)
		}
		// The title is shown only when text is non-null. It sits top-centre, between the back
		// button at the start and the torch button at the end.
		text?.let {
			Text(
				text = it, modifier = Modifier
					.align(Alignment.TopCenter)
					.padding(top = Dimens.small),
				color = Color.White,
				style = Typography.semiBoldMedium
			)
		}
		val turnedOffFlashRes = R.drawable.baseline_flash_off_24
		val turnedOnFlashRes = R.drawable.baseline_flash_on_24
		val torchRes =  if (torchOn) turnedOnFlashRes else turnedOffFlashRes
		// The callback gets the negated current state. With torchOn false, a tap calls
		// torchOnClick(true).
		IconButton(onClick = {
			torchOnClick(!torchOn)
		}, modifier = Modifier
			.align(Alignment.TopEnd)
			.testTag("torchOffIcon")) {
			Image(
				painter = painterResource(torchRes),
				contentDescription = "torch icon",
			)
		}
	}
}

@Composable
private fun TargetOverlay(
	modifier: Modifier = Modifier
) {
	Canvas(
		modifier = modifier.fillMaxSize()
	) {
		// For a 1000 by 2000 canvas the window is 850 by 1500, with left 75, top 250, right 925
		// and bottom 1750.
		val boxWidth = size.width * 0.85F
		val boxHeight = size.height * 0.75F
		val left = (size.width - boxWidth) / 2
		val top = (size.height - boxHeight) / 2
		val right = left + boxWidth
		val bottom = top + boxHeight
		val lineLength = Dimens.targetCornerSize.toPx()
		val radius = Dimens.targetCornerLine.toPx()
		drawRect(
			color = ColorPalette.shadow, size = size
		)

		// Clears the scan window out of the shadow
		drawRoundRect(
			color = Color.Transparent,
			topLeft = Offset(left, top),
			size = Size(boxWidth, boxHeight),
			cornerRadius = CornerRadius(Dimens.compact.toPx(), Dimens.compact.toPx()),
			blendMode = BlendMode.Clear
		)

		// The brackets are drawn after the clear so they stay visible on the edge of the window.
		drawPath(
			path = cornerPath(left, top, right, bottom, lineLength, radius),
			color = Color.White,
			style = Stroke(width = 5F)
		)
	}
}

// Rounded corner brackets around the scan window
private fun cornerPath(
	left: Float, top: Float, right: Float, bottom: Float, lineLength: Float, radius: Float
): Path {
	// Each corner gets a quarter arc inscribed in a lineLength square, so its radius is lineLength
	// / 2. It also gets two straight segments, each radius long, that continue from the arc's ends
	// along the window edges. forceMoveTo = true starts every arc as a new contour at its own
	// start point, so the moveTo before each arc does not set where the arc begins.
	val path = Path()

	path.moveTo(left, top + lineLength)
	// Screen angles grow clockwise. 180° to 270° runs from (left, top + L/2) to (left + L/2, top),
	// where L is lineLength.
	path.arcTo(
		rect = Rect(left, top, left + lineLength, top + lineLength),
		startAngleDegrees = 180F,
		sweepAngleDegrees = 90F,
		forceMoveTo = true,
	)

	path.moveTo(left + lineLength / 2, top)
	path.lineTo(left + lineLength / 2 + radius, top)
	path.moveTo(left, top + lineLength / 2)
	path.lineTo(left, top + lineLength / 2 + radius)

	path.moveTo(right - lineLength, top)
	path.arcTo(
		rect = Rect(right - lineLength, top, right, top + lineLength),
		startAngleDegrees = 270F,
		sweepAngleDegrees = 90F,
		forceMoveTo = true,
	)

	path.moveTo(right - lineLength / 2, top)
	// On the right-hand corners the horizontal segments extend leftward, away from the corner.
	path.lineTo(right - lineLength / 2 - radius, top)
	path.moveTo(right, top + lineLength / 2)
	path.lineTo(right, top + lineLength / 2 + radius)

	path.moveTo(left, bottom - lineLength)
	path.arcTo(
		rect = Rect(left, bottom - lineLength, left + lineLength, bottom),
		startAngleDegrees = 90F,
		sweepAngleDegrees = 90F,
		forceMoveTo = true,
	)

	path.moveTo(left + lineLength / 2, bottom)
	path.lineTo(left + lineLength / 2 + radius, bottom)
	path.moveTo(left, bottom - lineLength / 2)
	// On the bottom corners the vertical segments extend upward.
	path.lineTo(left, bottom - lineLength / 2 - radius)

	path.moveTo(left, bottom - lineLength)
	// The sweep from 0° to 90° runs from the right-middle to the bottom-middle of the bottom-right
	// square.
	path.arcTo(
		rect = Rect(right - lineLength, bottom - lineLength, right, bottom),
		startAngleDegrees = 0F,
		sweepAngleDegrees = 90F,
		forceMoveTo = true,
	)

	path.moveTo(right - lineLength / 2, bottom)
	path.lineTo(right - lineLength / 2 - radius, bottom)
	path.moveTo(right, bottom - lineLength / 2)
	path.lineTo(right, bottom - lineLength / 2 - radius)

	return path
}
