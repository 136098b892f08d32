package com.selvolio.chainup.bean

/**
 * The newest app version (common/app_version); force 1 means the update is required.
 */
data class AppUpdateBean(
        var id: Int = 0,
        var build: Int = 0,
        var content: String = "",
        var downloadUrl: String = "",
        var force: Int = 0
)
