package app.model

import app.goal.UserProfile

/**
 * The goal reference is read-only once the holder is built.
 */
class GoalHolder(val goal: UserProfile)
