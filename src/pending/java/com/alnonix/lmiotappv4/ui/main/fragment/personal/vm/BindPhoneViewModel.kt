package com.alnonix.lmiotappv4.ui.main.fragment.personal.vm

import androidx.lifecycle.ViewModel
import com.google.android.gms.internal.mlkit_common.d0_2
import com.alnonix.lmiotappv4.extensions.asRepositoryResultSharedFlow
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserBindUnbind
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserGetIdByPhoneNumber
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserInfo
import com.alnonix.alnonix_mqtt_sdk.bean.user.UserVerificationCode
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import repository.UserRepository
import result.ApiResult

/**
 * Each phone operation has its own request flow and a result flow derived from it. A response
 * emitted for one operation never reaches collectors of another.
 */
class BindPhoneViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    // --- 用户信息请求 ---
    val userInfoRequest: MutableSharedFlow<ApiResult<UserInfo.Recv>> = d0_2.b(0, 7)
    /**
     * Callers emit into the public request flows; screens collect these result flows.
     */
    val userInfoResult: SharedFlow<ApiResult<UserInfo.Recv>> =
        userInfoRequest.asRepositoryResultSharedFlow()

    // --- 手机号验证码请求 ---
    val verificationCodeRequest: MutableSharedFlow<ApiResult<UserVerificationCode.Recv>> = d0_2.b(0, 7)
    val verificationCodeResult: SharedFlow<ApiResult<UserVerificationCode.Recv>> =
        verificationCodeRequest.asRepositoryResultSharedFlow()

    // --- 绑定手机号请求 ---
    val bindRequest: MutableSharedFlow<ApiResult<UserBindUnbind.Recv>> = d0_2.b(0, 7)
    val bindResult: SharedFlow<ApiResult<UserBindUnbind.Recv>> =
        bindRequest.asRepositoryResultSharedFlow()

    // --- 解绑手机号请求 ---
    val unbindRequest: MutableSharedFlow<ApiResult<UserBindUnbind.Recv>> = d0_2.b(0, 7)
    val unbindResult: SharedFlow<ApiResult<UserBindUnbind.Recv>> =
        unbindRequest.asRepositoryResultSharedFlow()

    // --- 获取用户ID请求 ---
    val userIdRequest: MutableSharedFlow<ApiResult<UserGetIdByPhoneNumber.Recv>> = d0_2.b(0, 7)
    val userIdResult: SharedFlow<ApiResult<UserGetIdByPhoneNumber.Recv>> =
        userIdRequest.asRepositoryResultSharedFlow()
}
