package app.ui.sub

/**
 * titleRes is passed to Context.getString, so it must be a string resource id.
 */
class SubItem(val subId: String, val titleRes: Int)
