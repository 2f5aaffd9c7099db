/*
 * Renders a two-button tab control that drives a shared PagerState and takes its highlight from
 * that state. Tapping a button launches an animated scroll to the page whose index is the ordinal
 * of the matching BarrelStore entry. Because currentPage is read during composition, swiping the
 * pager also recolors the buttons. The pager's pages must therefore be in the same order as those
 * enum entries.
 */
package solmelin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import kotlinx.coroutines.launch
import app.ui.theme.ColorPalette
import app.ui.theme.Dimens
import app.ui.theme.Typography
import bralaza.BarrelStore
import androidx.compose.ui.graphics.Color

@Composable
fun BralaZaListToggle(
    unmovedBarrelsLabel: String,
    movedBarrelsLabel: String,
    pagerState: PagerState,
    modifier: Modifier = Modifier
) {
    // animateScrollToPage is a suspend function, so clicks launch it in this scope, which is tied
    // to the composition and cancels a running scroll if the toggle leaves the screen.
    val scope = rememberCoroutineScope()
    Row(
        modifier = modifier.fillMaxWidth().background(Color.White)
    ) {
        // Rounded, bordered container holding the two tab buttons
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.small)
                .height(Dimens.action)
                .clip(RoundedCornerShape(Dimens.xSmall))
                .border(Dimens.hairline, ColorPalette.clay, RoundedCornerShape(Dimens.xSmall))
                .background(ColorPalette.slate),
            horizontalArrangement = Arrangement.Center
        ) {
            // Clip comes before background so the selected color fills only the rounded shape;
            // weight(1f) gives both buttons equal width.
            TextButton(
                onClick = {
                    scope.launch {
                        // The enum ordinal serves as the page index. For example, if
                        // UnmovedBarrels is declared first, its ordinal is 0 and this scrolls to
                        // page 0.
                        pagerState.animateScrollToPage(BarrelStore.UnmovedBarrels.ordinal)
                    }
                }, modifier = Modifier.clip(RoundedCornerShape(Dimens.xSmall)).weight(1f).background(if (pagerState.currentPage == BarrelStore.UnmovedBarrels.ordinal) ColorPalette.tealDeep else ColorPalette.slate)
            ) {

                Text(
                    text = unmovedBarrelsLabel,
                    color = if (pagerState.currentPage == BarrelStore.UnmovedBarrels.ordinal) Color.White else Color.Black,
                    style = Typography.semiBoldMedium
                )
            }
            // The highlight tests for this button are the inverse of the UnmovedBarrels check, so
            // it is highlighted for every page other than the UnmovedBarrels page, not only for
            // the MovedBarrels page.
            TextButton(
                onClick = {
                    scope.launch {
                        pagerState.animateScrollToPage(BarrelStore.MovedBarrels.ordinal)
                    }
                },
                modifier = Modifier.clip(RoundedCornerShape(Dimens.xSmall)).weight(1f).background(if (pagerState.currentPage == BarrelStore.UnmovedBarrels.ordinal) ColorPalette.slate else ColorPalette.tealDeep)
            ) {
                // The text color flips with the background (white on tealDeep, black on slate) so
                // the label stays readable in both states.
                Text(
                    text = movedBarrelsLabel,
                    color = if (pagerState.currentPage == BarrelStore.UnmovedBarrels.ordinal) Color.Black else Color.White,
                    style = Typography.semiBoldMedium
                )
            }
        }
    }
}
