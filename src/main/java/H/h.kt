package H

import android.graphics.Typeface

/** A font request's result (androidx.core FontRequestWorker.TypefaceResult, package-private there): a the typeface, b the status (0 found). */
class h(@JvmField val a: Typeface?, @JvmField val b: Int)
