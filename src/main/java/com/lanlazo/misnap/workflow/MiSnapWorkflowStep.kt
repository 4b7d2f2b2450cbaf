package com.lanlazo.misnap.workflow

import androidx.annotation.NavigationRes
import com.lanlazo.misnap.core.MiSnapSettings
import java.io.Serializable

/** One capture of the workflow screen: its settings and the navigation graph of its screens. */
class MiSnapWorkflowStep(val settings: MiSnapSettings, @NavigationRes val navGraphId: Int) : Serializable {
    class ErrorResult(val error: MiSnapWorkflowError)

    sealed class Result {
        class Error(val errorResult: ErrorResult) : Result()

        class Success(val result: MiSnapFinalResult) : Result()
    }
}
