package com.selvolio.chainup.ui.newi

/**
 * Request code used when starting FunctionServiceActivity for a result.
 */
const val SERVICE_CODE = 8888
