package W

/** A special-effects operation of androidx.fragment (package-private there), named in the animator log. */
class T_2
