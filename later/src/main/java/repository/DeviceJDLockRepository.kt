package repository

import javax.inject.Inject
import javax.inject.Singleton

/** The JD locks' requests to the host; a lock's control (its unlock) goes through DeviceRepository. */
@Singleton
class DeviceJDLockRepository @Inject constructor()
