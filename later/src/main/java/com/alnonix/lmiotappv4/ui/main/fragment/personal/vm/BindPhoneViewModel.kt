/*
 * Exposes the phone-binding calls of UserRepository as pairs of flows: each method emits a
 * repository ApiResult into a public MutableSharedFlow, and the screen collects the matching
 * SharedFlow built by asRepositoryResultSharedFlow. fetchUserInfo, sendVerificationCode, bindPhone
 * and unbindPhone launch in viewModelScope, so their work stops when the ViewModel is cleared.
 * getCode and verifyCode are suspend functions that run in the caller's coroutine. Because the
 * request flows are public, code outside the class can emit into them as well.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserBindUnbind
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserGetIdByPhoneNumber
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserVerificationCode
import kotlinx.coroutines.flow.MutableSharedFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import javax.inject.Inject
import repository.UserRepository
import result.ApiResult

@HiltViewModel
class BindPhoneViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    // --- 用户信息请求 ---
    val userInfoRequest: MutableSharedFlow<ApiResult<UserInfo.Recv>> = MutableSharedFlow()
    /**
     * The request flow is created with no replay, so it keeps no past value; what late collectors
     * of this result see depends on asRepositoryResultSharedFlow.
     */
    val userInfoResult: SharedFlow<ApiResult<UserInfo.Recv>> =
        userInfoRequest.asRepositoryResultSharedFlow()

    // --- 手机号验证码请求 ---
    val verificationCodeRequest: MutableSharedFlow<ApiResult<UserVerificationCode.Recv>> = MutableSharedFlow()
    val verificationCodeResult: SharedFlow<ApiResult<UserVerificationCode.Recv>> =
        verificationCodeRequest.asRepositoryResultSharedFlow()

    // --- 绑定手机号请求 ---
    val bindRequest: MutableSharedFlow<ApiResult<UserBindUnbind.Recv>> = MutableSharedFlow()
    val bindResult: SharedFlow<ApiResult<UserBindUnbind.Recv>> =
        bindRequest.asRepositoryResultSharedFlow()

    // --- 解绑手机号请求 ---
    val unbindRequest: MutableSharedFlow<ApiResult<UserBindUnbind.Recv>> = MutableSharedFlow()
    val unbindResult: SharedFlow<ApiResult<UserBindUnbind.Recv>> =
        unbindRequest.asRepositoryResultSharedFlow()

    // --- 获取用户ID请求 ---
    val userIdRequest: MutableSharedFlow<ApiResult<UserGetIdByPhoneNumber.Recv>> = MutableSharedFlow()
    val userIdResult: SharedFlow<ApiResult<UserGetIdByPhoneNumber.Recv>> =
        userIdRequest.asRepositoryResultSharedFlow()

    /** The user's account at the cloud (its bound phone), into [userInfoResult]. */
    fun fetchUserInfo() {
        // The repository call completes first, and its ApiResult, success or failure, is then
        // emitted once; if viewModelScope is cancelled before that, nothing is emitted.
        viewModelScope.launch { userInfoRequest.emit(userRepository.getUserInfo()) }
    }

    /** Has the cloud send a code to the phone (the code comes back in [verificationCodeResult]). */
    suspend fun getCode(phoneNumber: String) {
        // Suspends until the repository answers and the emission is taken, so a caller can start
        // its next step after this returns.
        verificationCodeRequest.emit(userRepository.getVerificationCode(phoneNumber))
    }

    fun sendVerificationCode(phoneNumber: String) {
        // Does the same as getCode, for callers that are not inside a coroutine.
        viewModelScope.launch { getCode(phoneNumber) }
    }

    fun bindPhone(phoneNumber: String) {
        viewModelScope.launch { bindRequest.emit(userRepository.bindPhone(phoneNumber)) }
    }

    fun unbindPhone() {
        viewModelScope.launch { unbindRequest.emit(userRepository.unbindPhone()) }
    }

    /** Once the phone's code is confirmed: the user id bound to the phone, into [userIdResult]. */
    suspend fun verifyCode(phoneNumber: String) {
        // Like getCode, this returns only after the result has been emitted, so the next step can
        // be ordered after it.
        userIdRequest.emit(userRepository.getUserIdByPhoneNumber(phoneNumber))
    }
}
