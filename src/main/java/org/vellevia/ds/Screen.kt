package org.vellevia.ds

/** The screen that MainActivity shows (`currentScreen`, `showScreen`). */
enum class Screen {
    /**
     * Reordering these entries changes each screen's ordinal and its position in values() and
     * entries.
     */
    HOME,
    PURCHASED,
    MINE,
    ORDERS,
    COMPLAINTS,
    COMPLAINT_DETAIL,
    PLAYER,
}
