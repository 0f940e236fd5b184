/*
 * Holds a parsed update record and compares its string version code with the installed version.
 */
package com.alnonix.lmiotappv4.network.http.bean.alnonix

data class AppUpdate(
    val message: String,   //更新信息
    val versionCode: String,   //最新app内部版本号
    val downloadUrl: String,   //app下载地址
    val date: String    //消息发布时间
) {
    /**
     * Set only by checkUpdate, so getUpdateMessage shows 0 until checkUpdate has run.
     */
    private var currentAppVersionCode: Int = 0

    //比对当前安装的app版本号
    fun checkUpdate(currentAppVersionCode: Int): Boolean {
        try {
            this.currentAppVersionCode = currentAppVersionCode
            // A non-numeric versionCode throws here and the catch returns false; for example "12"
            // against 11 gives true.
            return versionCode.toInt() > currentAppVersionCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getUpdateMessage(): String {
        val sb = StringBuilder()
        sb.append("当前版本号: ")
        sb.append(currentAppVersionCode)
        sb.append("\n最新版本号: ")
        sb.append(versionCode)
        sb.append("\n\n更新内容: \n")
        sb.append(message)
        return sb.toString()
    }
}
