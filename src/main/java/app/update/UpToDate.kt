package app.update

/** The check's answer when the release is not newer than the installed version. */
object UpToDate : UpdateResult {
    /**
     * A fixed name, because an object has no data fields to print.
     */
    override fun toString() = "UpToDate"
}
