/*
 * Pairs each kind of host user that can be created with its display name, icon and SDK type, and
 * keeps the six kinds as shared constants.
 */
package usertype

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.alnonix.lmiotappv4.R
import com.taltatro.mqtt.sdk.constant.ThirdPartyUserType

/** A kind of host user that can be created: its name, icon and type. */
class UserTypeItem(@StringRes val nameResId: Int, @DrawableRes val iconResId: Int, val type: ThirdPartyUserType) {

    /**
     * Each item is made once, when the companion is first used, and shared by every caller. The
     * class has no equals, so two items made separately never compare equal.
     */
    companion object {
        val tm = UserTypeItem(R.string.user_type_tm, R.drawable.ic_user_type_tm, ThirdPartyUserType.TM)
        val dingdong = UserTypeItem(R.string.user_type_dingdong, R.drawable.ic_user_type_dingdong, ThirdPartyUserType.DINGDONG)
        val xiaobai = UserTypeItem(R.string.user_type_xiaobai, R.drawable.ic_user_type_xiaobai, ThirdPartyUserType.XIAOBAI)
        val bgmusic = UserTypeItem(R.string.user_type_bgmusic, R.drawable.ic_user_type_bgmusic, ThirdPartyUserType.BGMUSIC)
        val mz = UserTypeItem(R.string.user_type_mz, R.drawable.ic_user_type_mz, ThirdPartyUserType.MZ)
        val xiaodu = UserTypeItem(R.string.user_type_xiaodu, R.drawable.ic_user_type_xiaodu, ThirdPartyUserType.XIAODU)
    }
}
