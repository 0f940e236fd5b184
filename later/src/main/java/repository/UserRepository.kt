package repository

import com.alnonix.lmiotappv4.persistence.AppDatabase
import javax.inject.Inject
import javax.inject.Singleton

/** The user data of the hosts (the screens that use more of it add their members). */
@Singleton
class UserRepository @Inject constructor(val database: AppDatabase)
