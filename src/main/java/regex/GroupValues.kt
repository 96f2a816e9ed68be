package regex

import app.json.ActivityState
import java.util.regex.Matcher

/** The group values of a match (ActivityState kind 20), as kotlin's MatcherMatchResult.groupValues: "" for a group that did not take part. */
class GroupValues(private val result: ActivityState) : AbstractList<String>() {
    /**
     * Group 0, the whole match, is counted too, so a pattern with two groups gives size 3.
     */
    override val size: Int
        get() = (result.primary as Matcher).groupCount() + 1

    override fun get(index: Int): String = (result.primary as Matcher).group(index) ?: ""
}
