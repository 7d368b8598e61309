/*
 * Immutable holder wrapping one UserProfile as its goal property.
 */
package app.model

import model.UserProfile

class GoalHolder(val goal: UserProfile)
