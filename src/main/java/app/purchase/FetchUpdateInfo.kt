/*
 * Hands the update check to the activity's update manager unchanged.
 */
package app.purchase

import app.update.UpdateResult
import org.vellevia.ds.MainActivity

internal suspend fun MainActivity.fetchUpdateInfo(): UpdateResult = updateManager.checkUpdate()
