package app.model

/**
 * Immutable wrapper carrying one Long timestamp as a read-only property.
 */
class TimestampHolder(val timestamp: Long)
