package com.lanlazo.misnap.core

import java.io.Serializable

/**
 * What a capture is for, with the licence key it runs under; travels to the workflow screen in its intent.
 */
class MiSnapSettings(val useCase: UseCase, val license: String) : Serializable {
    val analysis = Analysis()

    enum class UseCase { CHECK_FRONT, CHECK_BACK }

    class Analysis : Serializable {
        val document = Document()

        class Document : Serializable {
            /** Null leaves the choice to the use case. */
            var documentExtractionRequirement: ExtractionRequirement? = null

            enum class ExtractionRequirement { REQUIRED }
        }
    }
}
