/*
 * Holds composable lambdas for the select-location screen: an empty slot, snackbar content that
 * delegates to CustomSnackbar, and icons drawn from drawable resources. Because they are vals in
 * an object, each lambda is created once and the same instance is passed to every slot that uses
 * it. Callers pick an entry by name and pass it as a content parameter.
 */
package selectlocation

import androidx.compose.material3.SnackbarData
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import app.ui.theme.ColorPalette
import com.ixrozo.norvano.R
import ui.snackbar.CustomSnackbar

internal object SelectLocationComposables {
    /**
     * Passed to a slot that must render nothing.
     */
    val emptyContent: @Composable () -> Unit = { }

    /**
     * Receives the SnackbarData from a snackbar host and renders it with CustomSnackbar.
     */
    val searchBarContent: @Composable (SnackbarData) -> Unit = {
        CustomSnackbar(it)
    }

    /**
     * The tint recolors every non-transparent pixel of the drawable to ColorPalette.tealDeep.
     */
    val searchIconContent: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_location_search_colored),
            contentDescription = "Search icon",
            colorFilter = ColorFilter.tint(ColorPalette.tealDeep)
        )
    }

    /**
     * Without a colorFilter the drawable keeps its own colors.
     */
    val searchIconSmallContent: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_location_search_small),
            contentDescription = "Search icon",
        )
    }

    /**
     * The contentDescription is the text accessibility services read; the four edit entries render
     * the same drawable and text.
     */
    val editIconContentA: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_action_edit),
            contentDescription = "Edit icon"
        )
    }

    val editIconContentB: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_action_edit),
            contentDescription = "Edit icon"
        )
    }

    val editIconContentC: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_action_edit),
            contentDescription = "Edit icon"
        )
    }

    val editIconContentD: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_action_edit),
            contentDescription = "Edit icon"
        )
    }

    val downChevronContent: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_location_search_colored),
            contentDescription = "Down chevron icon",
            colorFilter = ColorFilter.tint(ColorPalette.tealDeep)
        )
    }

    /**
     * Unlike downChevronContent this draws the drawable untinted.
     */
    val chevronDownContent: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_location_search_colored),
            contentDescription = "Chevron down"
        )
    }

    /**
     * Tinted white so the icon keeps one color whatever the drawable's own colors are; both back
     * entries render the same image.
     */
    val backChevronContentA: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_content_new_label),
            contentDescription = "Chevron back",
            colorFilter = ColorFilter.tint(Color.White)
        )
    }

    val backChevronContentB: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_content_new_label),
            contentDescription = "Chevron back",
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}
