package co.minelor.logger

import co.minelor.analytics.logger.SeamLogger
import co.minelor.analytics.logger.SeamLoggerRepository
import co.minelor.analytics.logger.SeamLoggerService
import co.minelor.api.SeamApi
import co.minelor.common.models.IDeviceInfo
import co.minelor.common.models.SeamFailure
import co.minelor.common.models.SeamSuccess
import co.minelor.network.seamlogger.SeamLoggerHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The SeamLoggerIngestHelper class periodically sends the newest Seam logger
 * entries through a [SeamLoggerRepository].
 *
 * @property installationId The ID for the installation to be used to group logs.
 * If new logs need to be grouped together across one installation, the same
 * installationId should be used.
 * @property pollRate The number of milliseconds it should wait in between ingests.
 */
public class SeamLoggerIngestHelper internal constructor(
  private val installationId: String,
  private val pollRate: Long,
  private val backgroundScope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
  private val logger = SeamLogger("seam-logger-fly")

  private lateinit var seamLoggerService: SeamLoggerService
  @Volatile
  private lateinit var seamLoggerRepository: SeamLoggerRepository
  private lateinit var seamLoggerHttpClient: SeamLoggerHttpClient
  private var job: Job? = null
  /**
   * Long.MAX_VALUE keeps reinitIfTokenExpired from calling initialize until a token has been
   * stored.
   */
  private var tokenWillExpireAt: Long = Long.MAX_VALUE

  // Volatile, so a setter on the caller's thread and initialize on the IO thread see each other's writes.
  @Volatile private var deviceInfo: IDeviceInfo? = null
  @Volatile private var phoneRegistrationId: String? = null
  @Volatile private var providerNames: Set<String>? = null

  init {
    backgroundScope.launch {
      initialize()
    }
  }

  private suspend fun initialize() {
    val metricToken = SeamApi.getInstance().getMetricToken(this.installationId)
    when(metricToken) {
      is SeamFailure -> {
        // On failure a repository built from an older token stays in use, and the token is asked
        // for again on the next poll.
        logger.error(metricToken.error.message, metricToken.error.underlyingError)
        this.tokenWillExpireAt = 0
        return
      }
      is SeamSuccess -> {
        val token = metricToken.data.token
        this.tokenWillExpireAt = metricToken.data.expiresAt

        // Each token builds a fresh client, service and repository.
        this.seamLoggerHttpClient = SeamLoggerHttpClient(apiToken = token, logger = null)
        this.seamLoggerService = SeamLoggerService(this.seamLoggerHttpClient.getHttpClient())
        this.seamLoggerRepository = SeamLoggerRepository(
          service = this.seamLoggerService
        )

        seamLoggerRepository.setInstallationIdToMetadata(installationId = this.installationId)
        // Values set before a repository existed were cached and are applied here.
        deviceInfo?.let {
          seamLoggerRepository.setDeviceInfoToMetadata(deviceInfo = it)
        }
        phoneRegistrationId?.let {
          seamLoggerRepository.setPhoneRegistrationIdToMetadata(phoneRegistrationId = it)
        }
        providerNames?.let {
          seamLoggerRepository.setProviderNames(providerNames = it)
        }
      }
    }
  }

  private suspend fun reinitIfTokenExpired() {
    // Regenerate the token if it expires within the next minute
    if (this.tokenWillExpireAt - SIXTY_SECONDS_IN_MILLIS <= System.currentTimeMillis()) {
      this.initialize()
    }
  }

  /**
   * Method to start the Seam logger ingest on a polling interval
   * specified by the [pollRate].
   */
  public fun startLoggerIngest() {
    // Cancels any previous loop so only one polling job runs.
    this.stopLoggerIngest()
    job = backgroundScope.launch {
      while(isActive) {
        this@SeamLoggerIngestHelper.reinitIfTokenExpired()
        // initialize runs asynchronously from init and may not have finished, or may have failed,
        // so nothing is sent until a repository exists.
        if (this@SeamLoggerIngestHelper::seamLoggerRepository.isInitialized) {
          seamLoggerRepository.sendNewestLogs()
        }
        // The wait comes after each send; delay is cancellable, so stopLoggerIngest ends the loop
        // here.
        delay(pollRate)
      }
    }
  }

  /**
   * Method to stop the Seam logger ingest.
   */
  public fun stopLoggerIngest() {
    job?.cancel()
    job = null
  }

  /**
   * By setting this, the [deviceInfo] object is added to the logger event metadata.
   */
  public fun setDeviceInfoToMetadata(deviceInfo: IDeviceInfo) {
    // Cached first, so a repository built for a later token gets it too, then passed to the current one.
    this.deviceInfo = deviceInfo
    if (this::seamLoggerRepository.isInitialized) {
      seamLoggerRepository.setDeviceInfoToMetadata(deviceInfo)
    }
  }

  /**
   * By setting this, the [phoneRegistrationId] is added to the logger event metadata.
   */
  public fun setPhoneRegistrationIdToMetadata(phoneRegistrationId: String?) {
    this.phoneRegistrationId = phoneRegistrationId
    if (this::seamLoggerRepository.isInitialized) {
      seamLoggerRepository.setPhoneRegistrationIdToMetadata(phoneRegistrationId)
    }
  }

  /**
   * By setting this, the providerNames are added to the logger event metadata.
   */
  public fun setProviderNames(providerNames: Set<String>?) {
    this.providerNames = providerNames
    if (this::seamLoggerRepository.isInitialized) {
      seamLoggerRepository.setProviderNames(providerNames)
    }
  }

  public companion object {
    private const val SIXTY_SECONDS_IN_MILLIS = 60 * 1000
  }
}
