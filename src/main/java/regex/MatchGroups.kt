package regex

import app.json.ActivityState

/** The groups of a match (ActivityState kind 20), kotlin's MatcherMatchResult.groups (private there). */
class MatchGroups(@JvmField val result: ActivityState)
