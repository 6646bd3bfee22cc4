/*
 * Rules that placeTips applies in list order, each setting one coordinate of the tip. A later rule
 * on the same axis overrides an earlier one, and with no vertical rule the tip sits at the
 * highlight's bottom.
 */
package libm.cameraapp.main.ui.highlight.parameter

/**
 * Where a step's tip sits against the highlighted view, one edge rule each; two rules (one
 * vertical, one horizontal) are joined with plus.
 */
sealed class Constraints {

    /** The tip's top at the highlight's bottom: the tip below the view. */
    object TopToBottomOfHighlight : Constraints()

    /** The tip's bottom at the highlight's top: the tip above the view. */
    object BottomToTopOfHighlight : Constraints()

    /** The tip's end edge on the highlight's end edge. */
    object EndToEndOfHighlight : Constraints()

    /** The tip's start edge on the highlight's start edge. */
    object StartToStartOfHighlight : Constraints()

    /** The tip centred on the highlight horizontally. */
    object CenterHorizontalOfHighlight : Constraints()

    /**
     * a + b builds a two-item list for setConstraints.
     */
    operator fun plus(other: Constraints): List<Constraints> = listOf(this, other)
}
