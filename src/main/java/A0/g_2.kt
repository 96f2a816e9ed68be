package A0

/** What A0.f_2 kind 0 holds in n; the library class is unidentified and the tree reads none of it. */
class g_2
