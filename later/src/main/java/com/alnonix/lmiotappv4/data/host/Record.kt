/*
 * Turns raw device history records into display rows and builds the lock-event text shown for each
 * row. handleRecordData and handleNBRecordData reverse the incoming list in place, split each
 * timestamp into date and time, and map each item through a toAppRecord overload into Record. A
 * date header is set only on the first row of each run of consecutive rows with the same date. The
 * parse extension functions then read the stored status strings back out of a Record to produce
 * labels, lock-way text and icons.
 */
package com.alnonix.lmiotappv4.data.host

import lock.LockWay
import android.content.Context
import com.alnonix.lmiotappv4.R
import com.alnonix.alnonix_mqtt_sdk.bean.device.nb_lock.NBLockState
import com.alnonix.alnonix_mqtt_sdk.bean.device.DeviceRecord as ObjectRecord
import util.DateUtil

/**
 * showOffDate is empty when the row shares its date with the row before it; otherwise it holds the
 * date formatted by DateUtil.formatDate. showOffTime is the raw text after the space in the
 * timestamp.
 */
data class Record(val id: String,
             val name: String,
             val status: String,
             val recordType: String,
             val execTime: String,
             val reportTime: String,
             val reportStatus: String,
             var showOffDate: String = "",
             var showOffTime: String = "") {

    /**
     * Defaults to the way_1 icon and an empty description, which are also the fallback values for
     * any status that cannot be parsed.
     */
    data class LockRecord(var iconResId: Int = R.drawable.ic_device_nb_un_lock_way_1, var desc: String = "")

    companion object {

        /**
         * Returns a new list, but it also reverses the caller's list because reverse() works in
         * place. Each execTime must contain a space, because index 1 of the split is read.
         */
        fun handleRecordData(context: Context, records: MutableList<ObjectRecord.Recv.Record>): MutableList<Record> {
            if (records.isEmpty()) return mutableListOf()
            records.reverse()
            val top = mutableListOf<Record>()
            for (i in records.indices) {
                val item = records[i]
                val execTime = item.execTime.split(" ")
                val date = execTime[0]
                val time = execTime[1]
                // Example: after reversal, with timestamps "D1 t1", "D1 t2", "D2 t3", the rows get
                // headers formatted D1, "", and formatted D2. Only the neighbouring row is
                // compared, so a date that comes back later gets a new header.
                val record = if (i == 0) {
                    toAppRecord(item, DateUtil.formatDate(context, date), time)
                } else {
                    val dateBefore = records[i-1].execTime.split(" ")[0]
                    if (dateBefore.equals(date, false)) {
                        toAppRecord(item, "", time)
                    } else {
                        toAppRecord(item, DateUtil.formatDate(context, date), time)
                    }
                }
                top.add(record)
            }
            return top
        }

        /**
         * Works the same way as handleRecordData, but reads the timestamp from dateTime.
         */
        fun handleNBRecordData(context: Context, records: MutableList<NBLockState.Recv>): MutableList<Record> {
            if (records.isEmpty()) return mutableListOf()
            records.reverse()
            val top = mutableListOf<Record>()
            for (i in records.indices) {
                val item = records[i]
                val dateTime = item.dateTime.split(" ")
                val date = dateTime[0]
                val time = dateTime[1]
                val record = if (i == 0) {
                    toAppRecord(item, DateUtil.formatDate(context, date), time)
                } else {
                    val dateBefore = records[i-1].dateTime.split(" ")[0]
                    if (dateBefore.equals(date, false)) {
                        toAppRecord(item, "", time)
                    } else {
                        toAppRecord(item, DateUtil.formatDate(context, date), time)
                    }
                }
                top.add(record)
            }
            return top
        }

        private fun toAppRecord(it: ObjectRecord.Recv.Record, showOffDate: String = "", showOffTime: String = ""): Record {
            return Record(
                it.id ?: "",
                it.name ?: "",
                it.status ?: "",
                it.recordType ?: "",
                it.execTime ?: "",
                it.reportTime ?: "",
                it.reportStatus ?: "",
                showOffDate,
                showOffTime
            )
        }

        /**
         * NB data has no id or record type, so both are left empty. dateTime fills both execTime
         * and reportTime. userCode goes into name, value goes into status, and lockWay goes into
         * reportStatus, which is where parseNBLockRecord reads it back.
         */
        private fun toAppRecord(it: NBLockState.Recv, showOffDate: String = "", showOffTime: String = ""): Record {
            return Record(
                "",
                it.userCode ?: "",
                it.value ?: "",
                "",
                it.dateTime ?: "",
                it.dateTime ?: "",
                it.lockWay ?: "",
                showOffDate,
                showOffTime
            )
        }

        /**
         * The result always has four entries: display name, lock-way code, raw status, and a
         * two-line detail string.
         */
        fun Record.parseNBLockRecord(
            context: Context, userLabelMap: HashMap<String, String>): Array<String> { // 用户, 开锁方式, 状态, 显示详情
            val nbLockRecords = arrayOf<String>("", "", "", "")
            // Uses the name mapped in userLabelMap if there is one, otherwise the raw user code.
            val userName = userLabelMap[name] ?: name
            nbLockRecords[0] = userName
            nbLockRecords[1] = reportStatus
            nbLockRecords[2] = status
            // The match is exact and case-sensitive: only "on" counts as success, so "ON" is shown
            // as failure.
            val actionResString = if ("on".equals(this.status, false)) {
                // 开了
                context.getString(R.string.device_lock_lock_way_success)
            } else {
                context.getString(R.string.device_lock_lock_way_failure)
            }
            nbLockRecords[3] = userName + "\n" + context.getString(LockWay.get(nbLockRecords[1]).nbTextResId) + " " + actionResString
            return nbLockRecords
        }

        /**
         * Reads status in one of three forms: empty, a bare lock-way code, or '#'-separated
         * fields. Three fields are read with oldZigbeeLock and four with newZigbeeLock. Any other
         * field count gives the default LockRecord.
         */
        fun Record.parseZigbeeLockRecord(
            context: Context, hostUserMap: HashMap<String, String>): LockRecord {
            val originalStatus = this.status
            return when {
                originalStatus.isEmpty() -> {
                    LockRecord(R.drawable.ic_device_nb_un_lock_way_1, "")
                }
                !originalStatus.contains("#") -> {
                    val lockWayDesc = context.getString(LockWay.get(originalStatus).textResId)
                    LockRecord(R.drawable.ic_device_nb_un_lock_way_1, lockWayDesc)
                }
                else -> {
                    // 包含"#"
                    val statusList = originalStatus.split("#")
                    if (statusList.size == 3) { // 用于兼容旧的Zigbee锁记录
                        oldZigbeeLock(context, statusList, hostUserMap)
                    } else if (statusList.size == 4) {
                        newZigbeeLock(context, statusList, hostUserMap)
                    } else {
                        LockRecord(iconResId = R.drawable.ic_device_nb_un_lock_way_1, desc = "")
                    }
                }
            }
        }

        /**
         * Field 0 is the user number and field 1 is the lock-way code. The icon always stays at
         * the default.
         */
        private fun oldZigbeeLock(
            context: Context,
            statusList: List<String>,
            hostUserMap: java.util.HashMap<String, String>
        ): LockRecord {
            val lockRecord = LockRecord()
            val index = 0
            // A four-character field that parses as hex becomes its decimal form, for example
            // "000A" becomes "10". Any other value is used as it is for the lookup in hostUserMap.
            val useLockNum = if (statusList[index].length == 4) {
                val lockNum = statusList[index].toIntOrNull(16)
                if (lockNum != null) {
                    lockNum.toString() ?: statusList[index]
                } else {
                    statusList[index]
                }
            } else {
                statusList[index]
            }
            val lockWay = statusList[1]
            lockRecord.desc = context.getString(LockWay.get(lockWay).textResId)
            // The user line is added only when the map has entries. An unknown number still adds
            // the line, with an empty name.
            if (hostUserMap.isNotEmpty()) {
                lockRecord.desc += ("\n" + context.getString(R.string.device_lock_lock_user, hostUserMap[useLockNum] ?: ""))
            }
            return lockRecord
        }

        /**
         * Fields are: 0 user number, 1 lock-way code, 2 event type, 3 action or warning code. The
         * event type is matched without regard to case.
         */
        private fun newZigbeeLock(
            context: Context,
            statusList: List<String>,
            hostUserMap: java.util.HashMap<String, String>
        ): LockRecord {
            val lockRecord = LockRecord()
            when (statusList[2].lowercase()) {
                "unlock", "lock" -> {
                    // The code is lowercased before lookup. Only the four listed ways get their
                    // own icon; every other way falls back to way_1.
                    val lockWay = LockWay.get(statusList[1].lowercase())
                    val iconRes = when (lockWay) {
                        LockWay._01 -> R.drawable.ic_device_nb_un_lock_way_2
                        LockWay._02 -> R.drawable.ic_device_nb_un_lock_way_3
                        LockWay._03 -> R.drawable.ic_device_nb_un_lock_way_4
                        LockWay._05 -> R.drawable.ic_device_nb_un_lock_way_5
                        else -> R.drawable.ic_device_nb_un_lock_way_1
                    }
                    lockRecord.iconResId = iconRes
                    val lockWayRes = lockWay.textResId
                    val index = 0
                    // Only lock-way "00" looks up a name in hostUserMap by the raw field 0. Every
                    // other way shows field 0 decoded from hex into a decimal number, for example
                    // "0A" becomes 10, or an empty string if it is not valid hex.
                    val useLockNum = if ("00" == statusList[1]) {
                        hostUserMap[statusList[index]] ?: ""
                    } else {
                        statusList[index].toIntOrNull(16) ?: ""
                    }
                    // The user line is shown only when hostUserMap has entries, even though the
                    // map is not read for ways other than "00".
                    lockRecord.desc = if (hostUserMap.isNotEmpty()) {
                        context.getString(lockWayRes) + "\n" + context.getString(R.string.device_lock_lock_user, useLockNum)
                    } else {
                        context.getString(lockWayRes)
                    }
                }
                "user" -> {
                    // The action in field 3 is edit, add or delete, in any case. Any other action
                    // gives empty text, but the user line can still be added.
                    lockRecord.iconResId = R.drawable.ic_device_nb_un_lock_way_3
                    val userAction = when (statusList[3].lowercase()) {
                        "edit" -> context.getString(R.string.device_lock_lock_user_edit)
                        "add" -> context.getString(R.string.device_lock_lock_user_add)
                        "delete" -> context.getString(R.string.device_lock_lock_user_delete)
                        else -> ""
                    }
                    lockRecord.desc = if (hostUserMap.isNotEmpty()) {
                        // Shows the decoded user number, not a name from the map.
                        userAction + "\n" + context.getString(R.string.device_lock_lock_user, statusList[0].toIntOrNull(16) ?: "")
                    } else {
                        userAction
                    }
                }
                "warning" -> {
                    // For warnings, field 3 is looked up as a LockWay code, and the icon stays at
                    // the default.
                    lockRecord.desc = context.getString(LockWay.get(statusList[3].lowercase()).textResId)
                }
                else -> {
                    lockRecord.desc = ""
                }
            }
            return lockRecord
        }
    }
}
