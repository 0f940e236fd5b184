package core

/** Where the cloud login and the login to a host stand. */
enum class LoginStatus {
    INIT_CLOUD, LOGGING_CLOUD, LOGGED_CLOUD, FAILED_CLOUD,
    INIT_HOST, LOGGING_HOST, LOGGED_HOST, FAILED_HOST, EMPTY_HOST, WAIT_AUTHORIZE_HOST, MARK_ERROR_HOST, PERMISSION_LOSE
}
