package com.lanlazo.misnap.workflow

/** Why a workflow step ended without a result. */
sealed class MiSnapWorkflowError {
    /** The user left the screen. */
    object Cancelled : MiSnapWorkflowError() {
        override fun toString() = "Cancelled"
    }

    /** No camera, or it could not be opened. */
    data class Camera(val message: String) : MiSnapWorkflowError()

    /** The capture is not permitted: the licence refused it. */
    data class Permission(val message: String) : MiSnapWorkflowError()
}
