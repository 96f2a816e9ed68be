package app.update

/** The answer of an update check: [UpToDate], [UpdateAvailable] or [UpdateFailed]. */
interface UpdateResult : coroutines.Result
