package com.selvolio.chainup.net

import okhttp3.Request

/**
 * Reading this before assignment throws UninitializedPropertyAccessException.
 */
lateinit var originalRequest: Request
