package compat

/** Material's MaterialBackOrchestrator back-callback delegates for API 33 and 34 (private there). */
open class Api33Delegate

/**
 * A subclass, so it can stand wherever an Api33Delegate is expected.
 */
class Api34Delegate : Api33Delegate()
