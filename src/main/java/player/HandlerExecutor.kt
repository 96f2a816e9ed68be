package player

import android.os.Handler
import androidx.media3.common.util.HandlerWrapper
import java.util.concurrent.Executor

/** Runs each task on a handler: kind 0 a media3 HandlerWrapper, kind 1 an android Handler. */
class HandlerExecutor(private val kind: Int, private val handler: Any) : Executor {
    override fun execute(command: Runnable) {
        // Any kind other than 0 is taken as an android Handler, so a handler of the other type
        // throws ClassCastException.
        if (kind == 0) (handler as HandlerWrapper).post(command) else (handler as Handler).post(command)
    }
}
