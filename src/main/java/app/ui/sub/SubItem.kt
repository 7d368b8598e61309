package app.ui.sub

/**
 * count is passed to Context.getString, so it must be a string resource id.
 */
class SubItem(val subId: String, val count: Int)
