package typeface

import android.graphics.Typeface

/** A font request's result (androidx.core FontRequestWorker.TypefaceResult, package-private there): the typeface and the status (0 found). */
class TypefaceResult(@JvmField val typeface: Typeface?, @JvmField val result: Int)
