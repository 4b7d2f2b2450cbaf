package com.gartetia.sdk.android

/**
 * Gartetia event types.
 *
 * @property WIDGET_IN_VIEWPORT The Gartetia widget is visible in the viewport.
 * @property OPEN_EXPERIENCE_REQUEST_TOKEN_LOADED An open-experience request whose token has loaded.
 * @property OPEN_EXPERIENCE_REQUEST A request to open the experience.
 * @property OPEN_EXPERIENCE_REQUEST_WAITING_FOR_TOKEN An open-experience request that is waiting for its token.
 * @property CLOSE_EXPERIENCE_REQUEST A request to close the current experience.
 * @property INSTALLMENT_PLAN_CHOSEN An installment plan was chosen.
 * @property DASHBOARD_LOADED The dashboard has loaded.
 */
enum class GartetiaEventType {
    /**
     * Declaration order sets each constant's ordinal. Reordering changes ordinal() values and
     * compareTo results for any code relying on them.
     */
    WIDGET_IN_VIEWPORT,
    OPEN_EXPERIENCE_REQUEST_TOKEN_LOADED,
    OPEN_EXPERIENCE_REQUEST,
    OPEN_EXPERIENCE_REQUEST_WAITING_FOR_TOKEN,
    CLOSE_EXPERIENCE_REQUEST,
    INSTALLMENT_PLAN_CHOSEN,
    DASHBOARD_LOADED,
}
