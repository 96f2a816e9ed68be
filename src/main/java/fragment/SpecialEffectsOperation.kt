package fragment

/** A special-effects operation of androidx.fragment (package-private there), named in the animator log. */
class SpecialEffectsOperation
