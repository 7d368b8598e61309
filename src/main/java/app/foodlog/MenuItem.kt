package app.foodlog

/**
 * Marker row of the diary list: the header with its menu.
 */
class MenuItem
