package repository

import com.alnonix.alnonix_mqtt_sdk.api.UserApi
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserBindUnbind
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserGetIdByPhoneNumber
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserVerificationCode
import com.alnonix.lmiotappv4.persistence.AppDatabase
import com.taltatro.mqtt.sdk.TaltatroMqtt
import result.ApiResult
import javax.inject.Inject
import javax.inject.Singleton

/** The user data of the hosts (the screens that use more of it add their members). */
@Singleton
class UserRepository @Inject constructor(val database: AppDatabase) {

    /** The user's account at the cloud (3006): its bound phone. */
    suspend fun getUserInfo(): ApiResult<UserInfo.Recv> = apiResult {
        val api = UserApi(mainServer(), TaltatroMqtt.getInstance().userId)
        awaitAnswer(api::removeAllCallbacks) { api.getUserInfo(it) }
    }

    /** Has the cloud send a verification code to the phone (5001); the code it sent. */
    suspend fun getVerificationCode(phoneNumber: String): ApiResult<UserVerificationCode.Recv> = apiResult {
        val api = UserApi(mainServer(), TaltatroMqtt.getInstance().userId)
        awaitAnswer(api::removeAllCallbacks) { api.getVerificationCode(phoneNumber, it) }
    }

    /** Binds the phone to the user's account (3003). */
    suspend fun bindPhone(phoneNumber: String): ApiResult<UserBindUnbind.Recv> = apiResult {
        val api = UserApi(mainServer(), TaltatroMqtt.getInstance().userId)
        awaitAnswer(api::removeAllCallbacks) { api.bindUserPhone(phoneNumber, it) }
    }

    /** Unbinds the account's phone (3005). */
    suspend fun unbindPhone(): ApiResult<UserBindUnbind.Recv> = apiResult {
        val api = UserApi(mainServer(), TaltatroMqtt.getInstance().userId)
        awaitAnswer(api::removeAllCallbacks) { api.unbindUserPhone(it) }
    }

    /** The user id the phone is bound to (3004). */
    suspend fun getUserIdByPhoneNumber(phoneNumber: String): ApiResult<UserGetIdByPhoneNumber.Recv> = apiResult {
        val api = UserApi(mainServer(), TaltatroMqtt.getInstance().userId)
        awaitAnswer(api::removeAllCallbacks) { api.getUserIdByPhoneNumber(phoneNumber, it) }
    }
}
