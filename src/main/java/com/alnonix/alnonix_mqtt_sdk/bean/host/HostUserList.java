/*
 * Pairs a host's user-list request with its reply. Publish carries the host id and an owner id,
 * sending the owner id both as own_id and as DataPublish's user id. Its opCmd, opCode, subtype,
 * type and config are all empty strings. Recv holds the reply's userlist array as User objects,
 * whose equality looks only at rights and type.
 */
package com.alnonix.alnonix_mqtt_sdk.bean.host;

import com.google.gson.annotations.SerializedName;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataPublish;
import com.alnonix.alnonix_mqtt_sdk.bean.base.DataRecv;

import java.util.List;

public class HostUserList {
    public static class Recv extends DataRecv {
        public List<User> getUserList() {
            return userList;
        }

        public void setUserList(List<User> userList) {
            this.userList = userList;
        }

        /**
         * The JSON key is userlist in one word, not user_list; Gson leaves the field null when
         * that key is absent.
         */
        @SerializedName("userlist")
        private List<User> userList;

        public static class User {
            @SerializedName("user_id")
            private String id;
            private String email;
            private String phone;
            @SerializedName("phone_os")
            private String phoneOs;
            private String zone;
            private String sspen;
            @SerializedName("user_rights")
            private String userRights;
            @SerializedName("user_type")
            private String userType;
            @SerializedName("login_state")
            private boolean loginState;

            /**
             * Compares only userRights and userType, each null-safely; id, email, phone and login
             * state are ignored. Example: two users with different user_id values but the same
             * rights and type strings are equal, so a HashSet built from the list keeps just one
             * of them. The class check requires exactly User, so no subclass instance ever passes
             * it.
             */
            @Override
            public boolean equals(Object obj) {

                if (this == obj) {
                    return true;
                }

                if (obj != null && obj.getClass() == User.class) {
                    User user = (User) obj;
                    if (userRights == null ? user.userRights != null : !userRights.equals(user.userRights)) return false;
                    return userType == null ? user.userType == null : userType.equals(user.userType);
                }
                return false;
            }

            public String getEmail() {
                return email;
            }

            public String getId() {
                return id;
            }

            public String getPhone() {
                return phone;
            }

            public String getPhoneOs() {
                return phoneOs;
            }

            public String getSspen() {
                return sspen;
            }

            public String getUserRights() {
                return userRights;
            }

            public String getUserType() {
                return userType;
            }

            public String getZone() {
                return zone;
            }

            /**
             * Built from the same two fields as equals, a null counting as 0, so equal users hash
             * alike.
             */
            @Override
            public int hashCode() {
                int result = userRights != null ? userRights.hashCode() : 0;
                result = 31 * result + (userType != null ? userType.hashCode() : 0);
                return result;
            }

            public boolean isLoginState() {
                return loginState;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setLoginState(boolean loginState) {
                this.loginState = loginState;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setPhoneOs(String phoneOs) {
                this.phoneOs = phoneOs;
            }

            public void setSspen(String sspen) {
                this.sspen = sspen;
            }

            public void setUserRights(String userRights) {
                this.userRights = userRights;
            }

            public void setUserType(String userType) {
                this.userType = userType;
            }

            public void setZone(String zone) {
                this.zone = zone;
            }
        }
    }

    public static class Publish extends DataPublish {
        @SerializedName("own_id")
        private String ownerId;

        /**
         * Takes the host id first and the owner id second, the reverse of the userId, hostId order
         * used by the other Publish constructors here.
         */
        public Publish(String hostId, String ownerId) {
            super();
            this.ownerId = ownerId;
            // The owner id doubles as the sender's user id, so no separate user id can be passed.
            setUserId(ownerId);
            setHostId(hostId);
            setConfig("");
            setOpCmd("");
            setOpCode("");
            setSubtype("");
            setType("");
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }
    }
}
