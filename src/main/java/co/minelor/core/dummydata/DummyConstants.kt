/*
 * Serves canned JSON for a Ktor client through a MockEngine so the client can run without a
 * network. Two of the three bodies embed an expiry about seven days ahead, computed from the
 * system clock and time zone. The response strings are property initializers, so they are built
 * once when an instance is constructed. Later requests therefore reuse the same timestamps, and
 * the engine lambda reads those stored strings on each request.
 */
package co.minelor.core.dummydata

import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.utils.io.ByteReadChannel

import kotlin.time.Duration.Companion.days

import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Offline fixture: a Ktor MockEngine that answers three endpoints with fixed JSON bodies and
 * rejects every other request.
 */
internal class DummyConstants {
    /**
     * Kept on the companion so the constant can be read as DummyConstants.SEAM_DUMMY_CST without
     * constructing the engine.
     */
    companion object {
        /**
         * Compile-time string constant; nothing in this class reads it, and the mock engine does
         * not inspect request headers or bodies for it.
         */
        const val SEAM_DUMMY_CST = "seam_cstxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"
    }

    /**
     * Adds exactly seven days to the current instant, then drops the time of day and pins it to
     * 13:00:00 in the system zone before converting back. Instant.toString gives ISO-8601 in UTC.
     * For example, in a UTC zone at 2025-03-01T22:00Z the result is "2025-03-08T13:00:00Z", about
     * 6 days 15 hours ahead. At 05:00 the gap is instead 7 days 8 hours, so the offset is seven
     * days only to the calendar day.
     */
    private fun getSevenDaysFromCurrentDateTime(): String {
        // Each call reads the clock afresh, and this helper is called separately by both response
        // properties.
        return Clock.System
            .now()
            .plus(7.days)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date
            .atTime(hour = 13, minute = 0, second = 0)
            .toInstant(TimeZone.currentSystemDefault())
            .toString()
    }

    /**
     * A single-line raw literal returned unchanged for any URL containing /health. Unlike the
     * other two bodies, every timestamp in it is fixed rather than derived from the clock.
     */
    private val healthResponse =
        """{"ok":true,"msg":"I'm one with the Force. The Force is with me.","last_service_evaluation_at":"2025-02-15T19:34:00.660Z","service_health_statuses":[{"service":"brivo.sandbox.login","status":"down","description":"this endpoint is deprecated"},{"service":"genie.sandbox.login","status":"healthy","description":"this endpoint is deprecated"},{"service":"akuvox.sandbox.login","status":"down","description":"this endpoint is deprecated"},{"service":"august.sandbox.login","status":"healthy","description":"this endpoint is deprecated"},{"service":"linear.sandbox.login","status":"down","description":"this endpoint is deprecated"},{"service":"schlage.sandbox.login","status":"healthy","description":"this endpoint is deprecated"},{"service":"doorking.sandbox.login","status":"down","description":"this endpoint is deprecated"},{"service":"genie.production.login","status":"down","description":"this endpoint is deprecated"},{"service":"august.production.login","status":"down","description":"this endpoint is deprecated"},{"service":"schlage.production.login","status":"healthy","description":"this endpoint is deprecated"},{"service":"butterflymx.sandbox.login","status":"down","description":"this endpoint is deprecated"},{"service":"smartthings.sandbox.login","status":"healthy","description":"this endpoint is deprecated"},{"service":"seam_relay_admin.sandbox.login","status":"down","description":"this endpoint is deprecated"}]}"""

    /**
     * Declares one provider session holding one mobile_key credential whose ends_at comes from the
     * seven-day helper. The template is substituted before trimIndent runs, but the inserted
     * timestamp is a single line, so it does not change the common indentation that trimIndent
     * strips. The helper is called again for clientSessionResponse, so the credential end and the
     * session expiry match unless the local date changes between those two initializers.
     */
    private val getOrCreateResponse = """
        {
          "phone_session": {
            "provider_sessions": [
              {
                "phone_registration": {
                  "phone_registration_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
                  "invitation_type": "dummy",
                  "provider_state": {
                  },
                  "is_being_activated": false,
                  "provider_name": "dummy",
                  "third_party_account_id": "",
                  "credential_manager_acs_system_id": ""
                },
                "acs_credentials": [
                  {
                    "acs_credential_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
                    "acs_user_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
                    "connected_account_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
                    "parent_acs_credential_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
                    "display_name": "Room 101",
                    "acs_system_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
                    "access_method": "mobile_key",
                    "errors": [],
                    "warnings": [],
                    "workspace_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
                    "created_at": "2025-10-27T18:02:06.770Z",
                    "ends_at": "${getSevenDaysFromCurrentDateTime()}",
                    "invalidated_at": null,
                    "is_one_time_use": false,
                    "is_multi_phone_sync_credential": false,
                    "is_managed": true,
                    "acs_entrances": []
                  }
                ]
              }
            ],
            "user_identity": {
              "user_identity_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
              "user_identity_key": null,
              "phone_number": "+15555555",
              "display_name": "Dummy Dummy",
              "full_name": "Dummy Dummy",
              "created_at": "2025-05-12T21:21:06.706Z",
              "workspace_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a",
              "errors": [],
              "warnings": [],
              "acs_user_ids": []
            },
            "workspace_id": "00a000aa-0000-44444-aaaaa-aa00a00a00a"
          },
          "ok": true
        }
    """.trimIndent()

    /**
     * The dummy client session, expiring with the credential about seven days ahead.
     */
    private val clientSessionResponse =
        """{"client_session":{"expires_at":"${getSevenDaysFromCurrentDateTime()}"},"ok":true}"""

    /**
     * Matching is by substring of the full URL, so any host or path prefix containing /health,
     * /get_or_create or /client_sessions/get matches, and /health is tested first. Any other request throws
     * IllegalStateException, so an unexpected call fails loudly rather than getting an empty
     * reply.
     */
    val mockEngine =
        MockEngine { requestData ->
            when {
                "/health" in requestData.url.toString() ->
                    respond(
                        content = ByteReadChannel(healthResponse),
                        status = HttpStatusCode.OK,
                        headers =
                            headersOf(
                                HttpHeaders.ContentType,
                                "application/json; charset=utf-8",
                            ),
                    )

                "/get_or_create" in requestData.url.toString() ->
                    respond(
                        content = ByteReadChannel(getOrCreateResponse),
                        status = HttpStatusCode.OK,
                        headers =
                            headersOf(
                                HttpHeaders.ContentType,
                                "application/json; charset=utf-8",
                            ),
                    )

                "/client_sessions/get" in requestData.url.toString() ->
                    respond(
                        content = ByteReadChannel(clientSessionResponse),
                        status = HttpStatusCode.OK,
                        headers =
                            headersOf(
                                HttpHeaders.ContentType,
                                "application/json; charset=utf-8",
                            ),
                    )

                else ->
                    throw IllegalStateException("Unhandled request: ${requestData.url}")
            }
        }
}
